/*
 * Binds a list of knowledge entries to rows that show each title, tinted by the entry's flag, with
 * an arrow area that opens SummaryContentActivity for that entry. Rows are recycled through a
 * BViewHolder stored as the view's tag, so the view lookups happen only when a row is first
 * inflated.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.KnowledgeInfo;
import com.dalvetra.teacher.ui.activity.SummaryContentActivity;

import java.util.List;

public class BaskKnowledgeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getCount and getView read it on each call, so it must not be null.
	 */
	private List<KnowledgeInfo.KnowledgeResult.Knowledge_Info> knowledgeList;

	LayoutInflater inflater;

	public BaskKnowledgeAdapter(Context context,
			List<KnowledgeInfo.KnowledgeResult.Knowledge_Info> knowledgeList) {
		this.context = context;
		this.knowledgeList = knowledgeList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return knowledgeList.size();
	}

	@Override
	public Object getItem(int position) {
		return knowledgeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BViewHolder holder;

		final KnowledgeInfo.KnowledgeResult.Knowledge_Info info = knowledgeList
				.get(position);

		if (convertView == null) {
			// Inflated against the parent but not attached, so the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.bask_knowlege_item,
					parent, false);
			holder = new BViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.bask_content);

			holder.shareImg = (LinearLayout) convertView
					.findViewById(R.id.bask_arrow);
			convertView.setTag(holder);
		} else
			holder = (BViewHolder) convertView.getTag();

		holder.content.setText(info.getTitle());

		// 判断flag是否为0
		String flag = info.getFlag();
		// Comparing from the literal side means a null flag falls to the else branch and gets the
		// darker color.
		if ("0".equals(flag)) {
			holder.content.setTextColor(context.getResources().getColor(
					R.color.blank_dark));
		} else {
			holder.content.setTextColor(context.getResources().getColor(
					R.color.blank_more_dark));
		}

		// A new listener is set on each bind so that a recycled row opens the entry it now shows,
		// not the one it was first built for.
		holder.shareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开知识条详情页
				Intent intent = new Intent(context,
						SummaryContentActivity.class);
				Bundle bundle = new Bundle();
				// The whole entry is passed as a Serializable extra under the key "knowinfo",
				// alongside GO_BACK set to -1.
				bundle.putSerializable("knowinfo", info);
				intent.putExtras(bundle);
				intent.putExtra("GO_BACK", -1);

				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class BViewHolder {
		TextView content;
		LinearLayout shareImg;
	}

}
