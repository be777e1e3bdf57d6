/*
 * Renders each Comments entry as one line of styled HTML, either as "name:content" for a top-level
 * comment or as "name回复target:content" for a reply.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.Comments;

import java.util.List;

public class DetailCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comments> coms;

	public DetailCommentAdapter(Context context, List<Comments> coms) {
		super();
		this.context = context;
		this.coms = coms;
	}

	@Override
	public int getCount() {
		return coms.size();
	}

	@Override
	public Object getItem(int position) {
		return coms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (currentView == null) {
			currentView = View.inflate(context, R.layout.detail_comment_item,
					null);
			holder = new ViewHolder();
			holder.allcontent = (TextView) currentView.findViewById(R.id.allcontent);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();

		}
		// A comment counts as top-level only when reply_to_comment_queue_id is the literal string
		// "null" or "0"; a Java null falls into the reply branch. For example, "0" gives a blue
		// name followed by dark grey content.
		if("null".equals(coms.get(position).reply_to_comment_queue_id)||"0".equals(coms.get(position).reply_to_comment_queue_id)){
			String source="<font color='#4a89e6' size='16px'>"+coms.get(position).user_name+"</font>:<font color='#333333' size='16px'>"+coms.get(position).comment_content +"</font>";
			holder.allcontent.setText(Html.fromHtml(source));
		}else{
			// A reply shows both user names in blue and puts its content in a lighter grey,
			// #666666, than a top-level comment's #333333.
			String source = "<font color='#4a89e6' size='16px'>"+coms.get(position).user_name+"</font>回复<font color='#4a89e6' size='16px'>"+coms.get(position).comment_user_name+"</font>:<font color='#666666' size='16px'>"+coms.get(position).comment_content +"</font>";
			holder.allcontent.setText(Html.fromHtml(source));
		}
		return currentView;
	}

	class ViewHolder {
		TextView allcontent;
		ImageView image_type;
	}
}
