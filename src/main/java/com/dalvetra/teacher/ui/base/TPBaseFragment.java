/*
 * Base fragment that inflates the layout id from setView() and, once the activity is created, runs
 * preCreate, findViews, init, initEvent and loadData in that order, so subclasses find views
 * before using them. findViewById searches this fragment's own view, and the two start helpers add
 * a GO_BACK extra before starting an activity.
 */
package com.dalvetra.teacher.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fragment基类：onCreateView加载setView()的布局，onActivityCreated中依次调用 preCreate → findViews → init →
 * initEvent → loadData
 */
public abstract class TPBaseFragment extends Fragment implements View.OnClickListener {
	/** 标题栏的标题 */
	protected TextView titleMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = setView();
		// A layout id of 0 falls back to Fragment's default onCreateView, so a subclass returning
		// 0 builds its own view.
		if (layoutId != 0) {
			return inflater.inflate(layoutId, container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() is set and findViewById in findViews can find
		// controls.
		preCreate();
		findViews();
		init();
		initEvent();
		loadData();
	}

	/**
	 * @return 布局id，为0时由子类自己的onCreateView创建界面
	 */
	public int setView() {
		return 0;
	}

	public void preCreate() {
	}

	public void findViews() {
	}

	public void init() {
	}

	public void initEvent() {
	}

	public void loadData() {
	}

	/**
	 * 在本Fragment的界面中查找控件
	 */
	public View findViewById(int id) {
		View view = getView();
		if (view == null) {
			// Returns null before the view is created or after it is destroyed.
			return null;
		}
		return view.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 启动界面，并带上返回标记GO_BACK
	 */
	public void startActivity(Intent intent, int goBack) {
		intent.putExtra("GO_BACK", goBack);
		startActivity(intent);
	}

	/**
	 * 启动界面并等待结果(结果回到本Fragment)，并带上返回标记GO_BACK
	 */
	public void startActivityForResult(Intent intent, int requestCode, int goBack) {
		intent.putExtra("GO_BACK", goBack);
		startActivityForResult(intent, requestCode);
	}
}
