/*
 * Shows a list of plain comment strings, one per row; getItem returns the string itself and the
 * position serves as the id.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetra.teacher.R;

import java.util.List;

/**
 * 常用点评语列表，每行一句
 */
public class CommonCommentAdapter extends BaseAdapter {
	private Context context;
	private List<String> contents;

	public CommonCommentAdapter(Context context, List<String> contents) {
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		// The list must not be null here, since size() is called on it directly.
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflate only when no recycled row is offered.
		if (view == null) {
			view = View.inflate(context, R.layout.common_comment_fragment_item, null);
		}
		TextView content = (TextView) view.findViewById(R.id.com_content);
		content.setText(contents.get(position));
		return view;
	}
}
