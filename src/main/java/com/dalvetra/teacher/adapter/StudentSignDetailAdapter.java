/*
 * Lists a student's sign records, one day per row, each row showing the day's date above a nested
 * NoScrollListview. On every bind, getView walks that day's attend_list in order and pairs the
 * records into SignIn entries, with the check-in time in one slot and the check-out time in the
 * other. It then gives the entries to a new StudentSignDetailItemAdapter for the nested list. A
 * sign type that parses to 1 fills the check-in slot, and any other value fills the check-out
 * slot.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.SignIn;
import com.dalvetra.teacher.bean.StudentSignInfo;
import com.dalvetra.teacher.ui.view.NoScrollListview;
import com.dalvetra.teacher.utils.PromptManager;

import java.util.ArrayList;
import java.util.List;

public class StudentSignDetailAdapter extends BaseAdapter {
	private Context context;
	private StudentSignInfo.SignResult result[];

	public StudentSignDetailAdapter(Context context, StudentSignInfo.SignResult[] result) {
		this.context = context;
		this.result = result;
		// An empty array shows a no-data toast once, at construction, and the list then has no
		// rows.
		if (result.length == 0) {
			PromptManager.showToast(context, "暂无数据");
		}
	}

	@Override
	public int getCount() {
		if (result.length == 0) {
			return 0;
		}
		return result.length;
	}

	@Override
	public Object getItem(int position) {

		return result[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.custom_checkbox_list_item,
					null);
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.sign_name);
			holder.listview = (NoScrollListview) view
					.findViewById(R.id.sign_datalist);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.date.setText(result[position].getDate());
		// pair consecutive sign-in / sign-out records into one row each
		List<SignIn> mlist = new ArrayList<SignIn>();
		// mtype and msign hold the open entry: the type of its first record and the SignIn being
		// filled. Both are null when no entry is open.
		String mtype = null;
		SignIn msign = null;
		for (int i = 0; i < result[position].getAttend_list().length; i++) {
			String type = result[position].getAttend_list()[i].getSign_type();
			// For example, with types [1, 2, 1, 1] at 08:00, 17:00, 07:50 and 08:10: record 0
			// opens an entry and record 1 closes it as 08:00 to 17:00. Record 2 opens a new entry.
			// Record 3 repeats type 1, so 07:50 is added alone and 08:10 opens a new entry, which
			// is added as the last record, giving three entries.
			if (mtype == null) {
				mtype = type;
				msign = new SignIn();
				if (Integer.parseInt(result[position].getAttend_list()[i]
						.getSign_type()) == 1) {
					msign.setCheckInTime(result[position].getAttend_list()[i]
							.getTime());
				} else {

					msign.setCheckOutTime(result[position].getAttend_list()[i]
							.getTime());
				}
				msign.setVerifymode(result[position].getAttend_list()[i]
						.getVerifymode());
				// A type "2" record that starts an entry is added at once with only a check-out
				// time. With types [2, 1], the result is one entry holding only a check-out and
				// one holding only a check-in.
				if ("2".equals(type)) {
					mlist.add(msign);
					msign = null;
					mtype = null;
				}
				// The day's last record has no later entry to close it, so an open check-in is
				// added here.
				if (msign != null && i == result[position].getAttend_list().length - 1) {
					mlist.add(msign);
					break;
				}

			} else if (type.equals(mtype)) {
				// A repeated type adds the open entry with its other slot empty and starts a new
				// entry from this record.
				mlist.add(msign);
				msign = new SignIn();
				mtype = result[position].getAttend_list()[i].getSign_type();
				if (Integer.parseInt(result[position].getAttend_list()[i]
						.getSign_type()) == 1) {
					msign.setCheckInTime(result[position].getAttend_list()[i]
							.getTime());
				} else {

					msign.setCheckOutTime(result[position].getAttend_list()[i]
							.getTime());
				}
				msign.setVerifymode(result[position].getAttend_list()[i]
						.getVerifymode());
				// When this is the day's last record, it is added here since the loop ends with it
				// still open.
				if (i == result[position].getAttend_list().length - 1) {
					mlist.add(msign);
					break;
				}

			} else {
				// A different type fills the other slot of the open entry and closes it; this
				// record's verify mode overwrites the one taken from the first record.
				if (Integer.parseInt(result[position].getAttend_list()[i]
						.getSign_type()) == 1) {
					msign.setCheckInTime(result[position].getAttend_list()[i]
							.getTime());
				} else {

					msign.setCheckOutTime(result[position].getAttend_list()[i]
							.getTime());
				}
				msign.setVerifymode(result[position].getAttend_list()[i]
						.getVerifymode());
				mlist.add(msign);
				mtype = null;
				msign = null;
			}

		}

		// A new item adapter is built on every bind, so the nested list always reflects this row's
		// day.
		StudentSignDetailItemAdapter adapter = new StudentSignDetailItemAdapter(
				context, mlist);
		holder.listview.setAdapter(adapter);
		return view;
	}

	class ViewHolder {
		TextView date;
		NoScrollListview listview;
	}
}
