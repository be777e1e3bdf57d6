/*
 * Region screen that binds the citys layout, wires the back button to close the activity and sets
 * the title in init. init relies on findViews having run first, since it writes to the title view
 * found there.
 */
package com.dalvetra.teacher.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;

public class City extends BRBaseActivity {

	private ListView listView;
	private ImageButton back;
	private TextView title;

	@Override
	protected int setView() {
		return R.layout.citys;
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.city);
		back = (ImageButton) findViewById(R.id.goBack);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void init() {
		super.init();
		title.setText("地区");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, by finishing the activity. Any other id falls through
		// to default.
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over a fixed array. Count, item and id all come from sCitys, with the position used
	 * as the row id. For example, position 2 gives id 2 and item sCitys[2].
	 */
	class MyAdapter extends BaseAdapter {

		String[] sCitys = new String[] { "安徽", "北京", "重庆", "广东", "甘肃", "广西",
				"贵州", "湖北", "河南", "福建", "湖北", };

		@Override
		public int getCount() {
			return sCitys.length;
		}

		@Override
		public Object getItem(int position) {
			return sCitys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}
}
