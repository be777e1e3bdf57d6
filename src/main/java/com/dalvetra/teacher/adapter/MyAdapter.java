/*
 * Feeds an ExpandableListView with groups of contacts from groupList. Each group row shows a
 * checkbox, a name, an arrow and, for groups whose isRelaData is true, its child count; child rows
 * show a contact's name, checkbox and avatar. Checkbox clicks are not applied here: both levels
 * only forward positions to the HandlerOnClickListener given at construction. Rows are drawn from
 * the isChecked flags of Group and ContactItemEntity, so the listener must update those flags for
 * a tick to survive redraws.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.ContactItemEntity;
import com.dalvetra.teacher.bean.Group;
import com.dalvetra.teacher.utils.CircularImage;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 组装Adapter
 */
public class MyAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	private List<Group> groupList;
	LayoutInflater inflater;
	/**
	 * May be null, in which case checkbox clicks change nothing beyond the box's own toggle.
	 */
	private HandlerOnClickListener handlerOnclickListener;
	int num;
	int count;
	BitmapUtils bitmapUtils;

	public MyAdapter(Context ctx, List<Group> groupList,
			HandlerOnClickListener handlerOnclickListener) {
		this.ctx = ctx;
		this.groupList = groupList;
		this.handlerOnclickListener = handlerOnclickListener;
		inflater = LayoutInflater.from(ctx);
	}

	public int getGroupCount() {
		// Unlike the other lookups this is not null-guarded, so groupList must be non-null.
		return this.groupList.size();
	}

	public int getChildrenCount(int groupPosition) {
		// An out-of-range group, a null group or a null contact list all count as zero children.
		if ((this.groupList != null) && (this.groupList.size() > groupPosition)
				&& (this.groupList.get(groupPosition) != null)
				&& (this.groupList.get(groupPosition).getContactItemList() != null))
			return this.groupList.get(groupPosition).getContactItemList()
					.size();
		return 0;
	}

	public Object getGroup(int groupPosition) {
		if ((this.groupList != null) && (this.groupList.size() > groupPosition))
			return this.groupList.get(groupPosition);
		return null;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Indexes without checks; relies on the list asking only for positions below
		// getChildrenCount.
		return this.groupList.get(groupPosition).getContactItemList()
				.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are bare positions, so they are declared unstable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final Group group = (Group) getGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item, null);
		}
		TextView groupText = (TextView) convertView
				.findViewById(R.id.groupText);
		TextView num = (TextView) convertView.findViewById(R.id.group_num);
		ImageView arrow = (ImageView) convertView
				.findViewById(R.id.group_arrow);
		CheckBox groupCheckBox = (CheckBox) convertView
				.findViewById(R.id.groupCheckBox);
		groupText.setText(group.getName());
		groupCheckBox.setChecked(group.isChecked());
		// 给分组的checkBox设置事件
		groupCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.e("abc", "fGroupPosition = " + groupPosition + "-----------"
						+ handlerOnclickListener);
				// The listener captures this row's group and position and is rebound on every bind
				// to follow recycling.
				if (handlerOnclickListener != null) {
					handlerOnclickListener.handleParentCheckBoxClickListener(
							group, groupPosition);

				}
			}
		});
		// Expanded groups get a down arrow and #333333 text; collapsed ones get a right arrow and
		// DKGRAY text.
		if (isExpanded) {
			arrow.setBackgroundResource(R.drawable.blue_arrow_down);
			groupText.setTextColor(Color.parseColor("#333333"));
		} else {
			arrow.setBackgroundResource(R.drawable.go_right);
			groupText.setTextColor(Color.DKGRAY);
		}
		num.setVisibility(View.VISIBLE);
		// Only groups with isRelaData show the count and the arrow (three contacts give "(3)");
		// the others get empty text and no arrow.
		if (group.isRelaData()) {
			num.setText("("
					+ groupList.get(groupPosition).getContactItemList().size()
					+ ")");
			arrow.setVisibility(View.VISIBLE);
		} else {
			num.setText("");
			arrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ContactItemEntity contactItem = (ContactItemEntity) getChild(
				groupPosition, childPosition);

		if (convertView == null)
			convertView = inflater.inflate(R.layout.child_item, null);
		TextView childText = (TextView) convertView
				.findViewById(R.id.childText);
		final CheckBox childCheckBox = (CheckBox) convertView
				.findViewById(R.id.childCheckBox);
		 CircularImage imageView = (CircularImage)convertView
					.findViewById(R.id.child_headphoto);
		// Created on the first child bind and reused; avatar load failures are only printed.
		if(bitmapUtils == null){
			bitmapUtils = new BitmapUtils(ctx);
		}
		try {
			bitmapUtils.display(imageView,
					contactItem.getHeadImagePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		childText.setText(contactItem.getName());
		// The tick comes from the entity on every bind, so a recycled row does not keep the
		// previous contact's state.
		childCheckBox.setChecked(contactItem.isChecked());
		childCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MyAdapter.this.handlerOnclickListener != null) {
					MyAdapter.this.handlerOnclickListener
							.handleChildCheckBoxClickListener(groupPosition,
									childPosition);
				}
			}
		});
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Receives clicks from both checkbox levels; the implementer owns the checked state held in
	 * Group and ContactItemEntity.
	 */
	public static abstract interface HandlerOnClickListener {
		public abstract void handleParentCheckBoxClickListener(Group group,
				int groupPosition);

		public abstract void handleChildCheckBoxClickListener(int groupPosition,
				int childPosition);
	}
}
