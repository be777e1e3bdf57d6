/*
 * Base activity that gives subclasses a fixed order of creation hooks. Subclasses must supply the
 * layout id; the other hooks are empty by default. An optional GoBackListener takes over both
 * goBack and the back key. Touches outside a focused EditText hide the soft keyboard, and the
 * extra start methods attach a GO_BACK value to the intent.
 */
package com.drametro.libs.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drametro.libs.i.GoBackListener;

/**
 * 公共的Activity基类：onCreate中依次调用 preCreate → setContentView(setView()) → findViews → init →
 * initEvent → loadData
 */
public abstract class BRLibsBaseActivity extends FragmentActivity implements View.OnClickListener {
	/** 启动下一个界面时放在Intent中的返回标记 */
	private static final String GO_BACK = "GO_BACK";

	/**
	 * When set, it replaces both finish() in goBack and the platform's back handling.
	 */
	private GoBackListener goBackListener;
	/** 点击输入框以外的地方时是否隐藏软键盘 */
	private boolean hideSoftInput = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preCreate runs before the layout is set, so a subclass can prepare the window first.
		// findViews runs after setContentView so the views exist, and loadData runs last, once
		// init and initEvent are done.
		preCreate();
		setContentView(setView());
		findViews();
		init();
		initEvent();
		loadData();
	}

	/**
	 * @return 界面的布局id
	 */
	protected abstract int setView();

	protected void preCreate() {
	}

	protected void findViews() {
	}

	protected void init() {
	}

	protected void initEvent() {
	}

	protected void loadData() {
	}

	/**
	 * 设置返回监听，标题栏的返回按钮和返回键都交给它处理
	 */
	public void setGoBackListener(GoBackListener goBackListener) {
		this.goBackListener = goBackListener;
	}

	/**
	 * 返回：有返回监听时交给监听处理，否则关闭界面
	 */
	protected void goBack() {
		if (goBackListener != null) {
			goBackListener.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (goBackListener != null) {
			goBackListener.goBack();
		} else {
			// Without a listener the platform's back handling runs.
			super.onBackPressed();
		}
	}

	/**
	 * 设置点击输入框以外的地方时是否隐藏软键盘
	 */
	public void setHideSoftInput(boolean hideSoftInput) {
		this.hideSoftInput = hideSoftInput;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down of each gesture is checked, so a touch hides the keyboard at most once.
		if (hideSoftInput && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View focus = getCurrentFocus();
			if (focus instanceof EditText) {
				Rect rect = new Rect();
				focus.getGlobalVisibleRect(rect);
				// The field's visible rectangle is compared with the raw touch position. A touch
				// outside it hides the keyboard but leaves the focus on the field.
				if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					}
				}
			}
		}
		// The event is always passed on, so the touched view still gets it.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 启动界面，并带上返回标记GO_BACK
	 */
	public void startActivity(Intent intent, int goBack) {
		// The value is stored under the key "GO_BACK"; its meaning is left to the started screen.
		intent.putExtra(GO_BACK, goBack);
		startActivity(intent);
	}

	/**
	 * 启动界面并等待结果，并带上返回标记GO_BACK
	 */
	public void startActivityForResult(Intent intent, int requestCode, int goBack) {
		intent.putExtra(GO_BACK, goBack);
		startActivityForResult(intent, requestCode);
	}
}
