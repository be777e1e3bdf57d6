/*
 * Binds a flat list of SignEntity records into a sign-in list in which consecutive records with
 * the same student id form one group. getView shows the student name only on a group's first row
 * and the separator line only on its last row, so each student's records need to be adjacent in
 * the list. Each row shows a sign-in and a sign-out time, coloured by device type through
 * setColor, or a button in its place. Button taps are passed, with the row's entity, to the
 * SignListAdapterListener when one was given.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.SignEntity;

import java.util.List;

/**
 * 
 * @Description: 签到页面的列表适配类
 *
 */
public class SignListAdapter extends BaseAdapter {
	/**
	 * Views of one sign_item row, cached as the row view's tag.
	 */
	public static class ViewHolder {
		public Button signOutButton;
		public TextView signOutTime;
		public Button signInButton;
		public TextView signInTime;
		public TextView userName;
		public LinearLayout signOutButtonDiv;
		public LinearLayout signInButtonDiv;
		public TextView frontLine;
	}

	private Context context;
	private List<SignEntity> list;
	protected LayoutInflater mInflater;

	/**
	 * May be null, in which case button taps are ignored.
	 */
	private SignListAdapterListener signListAdapterListener;

	@Override
	public int getCount() {
		return list.size();
	}// end getCount

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}// end getItem

	@Override
	public long getItemId(int position) {
		return position;
	}// end getItemId

	public SignListAdapter(Context context, List<SignEntity> list,
			SignListAdapterListener signListAdapterListener) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.signListAdapterListener = signListAdapterListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the view work so that the click listeners below capture this row's
		// entity.
		final SignEntity signEntity = list.get(position);
		if (convertView == null) {

			ViewHolder mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sign_item, null);
			mHolder.signInButton = (Button) convertView
					.findViewById(R.id.signInButton);
			mHolder.signOutButton = (Button) convertView
					.findViewById(R.id.signOutButton);
			mHolder.signInTime = (TextView) convertView
					.findViewById(R.id.signInTime);
			mHolder.signOutTime = (TextView) convertView
					.findViewById(R.id.signOutTime);
			mHolder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			mHolder.signInButtonDiv = (LinearLayout) convertView
					.findViewById(R.id.signInButtonDiv);
			mHolder.signOutButtonDiv = (LinearLayout) convertView
					.findViewById(R.id.signOutButtonDiv);
			mHolder.frontLine = (TextView) convertView
					.findViewById(R.id.frontLine);
			convertView.setTag(mHolder);
		}

		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		// the student name is shown only on the first row of each student
		if (position == 0
				|| !list.get(position - 1).getStudentId()
						.equals(list.get(position).getStudentId())) {
			mHolder.userName.setText(list.get(position).getStudentName());
			mHolder.userName.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the name's space in the row layout.
			mHolder.userName.setVisibility(View.INVISIBLE);
		}
		// Only the empty string counts as not signed in; a null time is treated as present and
		// passed to setText.
		if (!"".equals(signEntity.getSignInTime())) {
			mHolder.signInTime.setVisibility(View.VISIBLE);
			mHolder.signInTime.setText(signEntity.getSignInTime());
			setColor(mHolder.signInTime, signEntity.getSignInDeviceType());
			mHolder.signInButtonDiv.setVisibility(View.GONE);
		} else {
			mHolder.signInTime.setVisibility(View.GONE);
			mHolder.signInButtonDiv.setVisibility(View.VISIBLE);
			// The listener is set again on each bind because row views are recycled across
			// positions.
			mHolder.signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (signListAdapterListener != null) {
						signListAdapterListener.onClickSignIn(signEntity);
					}
				}
			});
		}
		// The same rule applies to sign-out: only an empty string counts as not signed out.
		if (!"".equals(signEntity.getSignOutTime())) {
			mHolder.signOutTime.setVisibility(View.VISIBLE);
			mHolder.signOutTime.setText(signEntity.getSignOutTime());
			setColor(mHolder.signOutTime, signEntity.getSignOutDeviceType());
			mHolder.signOutButtonDiv.setVisibility(View.GONE);
		} else if (!"".equals(signEntity.getSignOutTime())
				|| "".equals(signEntity.getSignInTime())) {
			// This branch is reached only when the sign-out time is empty, so it runs when the
			// sign-in time is empty as well. No sign-out is offered before a sign-in, and
			// INVISIBLE keeps the button's space.
			mHolder.signOutTime.setVisibility(View.GONE);
			mHolder.signOutButtonDiv.setVisibility(View.INVISIBLE);
		} else {
			// The row is signed in but not out, so the sign-out button is offered.
			mHolder.signOutTime.setVisibility(View.GONE);
			mHolder.signOutButtonDiv.setVisibility(View.VISIBLE);
			mHolder.signOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (signListAdapterListener != null) {
						signListAdapterListener.onClickSignOut(signEntity);
					}
				}
			});
		}
		// For example, with student ids [A, A, B]: row 0 hides the line because row 1 is also A,
		// row 1 shows it, and row 2 shows it as the last row.
		if (list.size() > position + 1
				&& list.get(position + 1).getStudentId()
						.equals(list.get(position).getStudentId())) {
			mHolder.frontLine.setVisibility(View.INVISIBLE);
		} else {
			mHolder.frontLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}// end getView

	/**
	 * Device type "4" gives grey #666666; any other value, including null, gives the titlebar_bg
	 * colour.
	 */
	public void setColor(TextView textView, String deviceType) {
		// Logs every call at error level; a null type is logged as "null" through the string
		// concatenation.
		Log.e("deviceType", deviceType + "");
		if ("4".equals(deviceType)) {
			textView.setTextColor(Color.parseColor("#666666"));
		} else {
			textView.setTextColor(context.getResources().getColor(
					R.color.titlebar_bg));
		}
	}

	/**
	 * Receives the tapped row's entity. getView offers sign-out only for a row that already has a
	 * sign-in time.
	 */
	public interface SignListAdapterListener {
		public void onClickSignIn(SignEntity signEntity);

		public void onClickSignOut(SignEntity signEntity);
	}

}
