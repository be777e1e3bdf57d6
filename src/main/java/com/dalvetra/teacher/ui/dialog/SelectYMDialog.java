/*
 * A year-and-month picker dialog, anchored at the bottom left, with two wheels: years from 1990 to
 * the current year, and months 1 to 12. Both wheels start at the Calendar passed to the
 * constructor. When either wheel stops scrolling, the matching field of that same Calendar is set
 * and the Calendar is passed to the obtainValue callback. The caller's Calendar is therefore
 * changed in place. setmObtainValue must be called before the user scrolls, because both listeners
 * call the callback without checking it.
 */
package com.dalvetra.teacher.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.view.signview.NumericWheelAdapter;
import com.dalvetra.teacher.ui.view.signview.OnWheelScrollListener;
import com.dalvetra.teacher.ui.view.signview.WheelView;

import java.util.Calendar;

public class SelectYMDialog extends Dialog {
	
	private WheelView yearView;
	private WheelView monthView;
	private obtainValue mObtainValue;
	
	/**
	 * Receives the dialog's own Calendar after every wheel change; it is the same instance each
	 * time, so holding on to it also reflects later changes.
	 */
	public interface obtainValue{
		void value(Calendar calendar);
	}
	
	public void setmObtainValue(obtainValue mObtainValue) {
		this.mObtainValue = mObtainValue;
	}
	
	public Calendar getCalendar() {
		return calendar;
	}
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	private Calendar calendar;
	
	
	public SelectYMDialog(Context context,Calendar calendar) {
		super(context);
		this.calendar=calendar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.select_ym_dialog);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		// These sizes are raw pixels, so the dialog has the same pixel size whatever the screen
		// density.
		lp.width = 800; //设置宽度
		lp.height=600; //设置高度
		lp.alpha = 0.7f; //设置透明度
		//将属性设置给窗体
		dialogWindow.setAttributes(lp);
		
		yearView=(WheelView) findViewById(R.id.yearwheel);
		// The upper bound is the year when onCreate runs, not the year of the passed Calendar.
		yearView.setAdapter(new NumericWheelAdapter(1990, Calendar.getInstance().get(Calendar.YEAR)));
		yearView.setLabel("年");
		yearView.setCyclic(true);
		// The year wheel covers 1990 to this year, so the item index is year minus 1990. For example,
		// 2015 becomes item 25.
		yearView.setCurrentItem(calendar.get(Calendar.YEAR)-1990);
		
		monthView=(WheelView) findViewById(R.id.monthwheel);
		monthView.setAdapter(new NumericWheelAdapter(1, 12));
		monthView.setLabel("月");
		monthView.setCyclic(true);
		// Calendar.MONTH is zero-based, so it is the item index directly; for example, March is
		// MONTH 2, which is item 2 and shows the label 3.
		monthView.setCurrentItem(calendar.get(Calendar.MONTH));
		
		monthView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// wheel item index matches the zero-based Calendar.MONTH
				calendar.set(Calendar.MONTH, wheel.getCurrentItem());
				mObtainValue.value(calendar);
			}
		});
		yearView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// This reverses the offset used for the initial item; for example, item 25 gives
				// 2015.
				calendar.set(Calendar.YEAR, wheel.getCurrentItem()+1990);
				mObtainValue.value(calendar);
			}
		});
	}
}
