package com.dalvetra.teacher.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.widget.DateTimePicker.DateTimePickerListener;

import java.util.Calendar;

/**
 * 选择年月的对话框：打开时显示传入的月份，确定时把选中月份的第一天交给监听
 */
public class DateYMPicker implements View.OnClickListener {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private Context context;
	private DateTimePickerListener listener;
	private Calendar calendar;
	private Dialog dialog;
	private NumberPicker year;
	private NumberPicker month;

	public DateYMPicker(Context context, DateTimePickerListener listener, Calendar calendar) {
		this.context = context;
		this.listener = listener;
		this.calendar = calendar;
	}

	public void showDateTimePicker() {
		dialog = new Dialog(context);
		dialog.setTitle("选择月份");
		dialog.setContentView(R.layout.selym_layout);
		year = (NumberPicker) dialog.findViewById(R.id.year);
		year.setMinValue(START_YEAR);
		year.setMaxValue(END_YEAR);
		year.setValue(calendar.get(Calendar.YEAR));
		month = (NumberPicker) dialog.findViewById(R.id.month);
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(calendar.get(Calendar.MONTH) + 1);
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
			c.set(year.getValue(), month.getValue() - 1, 1);
			listener.onSureClick(c);
			break;
		case R.id.btn_datetime_cancel:
			listener.onCancelClick();
			break;
		default:
			break;
		}
	}
}
