/*
 * Lists per-student sign-in totals for one date. Each row shows a student's name, sign-in count
 * and total time from a SignInfo_result array. Tapping the name opens StudentSignDetailActivity
 * for that student and date. Rows are recycled through a Viewholder stored as the view's tag.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.SignInQueryResult;
import com.dalvetra.teacher.ui.activity.StudentSignDetailActivity;

public class CheckInQueryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null, in which case getCount returns 0 and no row is bound.
	 */
	private SignInQueryResult.SignInfo_result[] result;
	private String date;

	public CheckInQueryAdapter(Context context,
			SignInQueryResult.SignInfo_result[] signInfo_result, String date) {
		super();
		this.context = context;
		this.result = signInfo_result;
		this.date = date;
	}

	@Override
	public int getCount() {
		return result == null ? 0 : result.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		Viewholder holder = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.querycheckin_item, null);
			holder = new Viewholder();
			holder.name = (TextView) view.findViewById(R.id.check_name);
			holder.checkDay = (TextView) view.findViewById(R.id.check_day);
			holder.checkTime = (TextView) view.findViewById(R.id.check_houre);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Viewholder) view.getTag();
		}
		holder.name.setText(result[position].getStudent_name());
		holder.checkDay.setText(result[position].getTurn_out_num());
		holder.checkTime.setText(result[position].getTurn_out_totaltime());
		// Set on every bind with the current position, so a recycled row opens the student it now
		// shows.
		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 跳转到签到详细页面
				Intent intent = new Intent(context,
						StudentSignDetailActivity.class);
				intent.putExtra("date", date);
				intent.putExtra("student_id", result[position].getStudent_id());
				// Starting an activity from a context that is not an Activity requires a new task,
				// so this flag lets any context passed in start the detail screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("GO_BACK", -1);

				context.startActivity(intent);
			}
		});

		return view;
	}

	class Viewholder {
		TextView name;
		TextView checkDay;
		TextView checkTime;
	}

}
