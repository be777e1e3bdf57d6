package com.dalvetra.teacher.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.dalvetra.teacher.R;

import java.util.Calendar;

/**
 * 选择年月日的对话框：打开时显示传入的日期，确定时把选中的日期交给监听
 */
public class DateTimePicker implements View.OnClickListener {

	private Context context;
	private DateTimePickerListener listener;
	private Calendar calendar;
	private Dialog dialog;
	private DatePicker datePicker;

	public DateTimePicker(Context context, DateTimePickerListener listener, Calendar calendar) {
		this.context = context;
		this.listener = listener;
		this.calendar = calendar;
	}

	public void showDateTimePicker() {
		dialog = new Dialog(context);
		dialog.setTitle("选择日期");
		dialog.setContentView(R.layout.time_layout);
		datePicker = (DatePicker) dialog.findViewById(R.id.timePicker1);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(this);
		dialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.btn_datetime_sure:
			Calendar c = (Calendar) calendar.clone();
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			listener.onSureClick(c);
			break;
		case R.id.btn_datetime_cancel:
			listener.onCancelClick();
			break;
		default:
			break;
		}
	}

	public interface DateTimePickerListener {
		void onSureClick(Calendar calendar);

		void onCancelClick();
	}
}
