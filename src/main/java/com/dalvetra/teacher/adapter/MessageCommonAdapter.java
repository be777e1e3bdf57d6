/*
 * Lists message notifications in one of two modes chosen by action_type. When it equals "赞", rows
 * come from messageZanResults and are filled by initZanData; otherwise they come from
 * commentResults and are filled by initPingData. getCount, getItem and getView all branch on the
 * same test, so the constructor used must match the mode: the first sets only commentResults and
 * prepares a BitmapUtils, the second sets only messageZanResults. getView inflates
 * message_common_item only for fresh rows and caches its views in a ViewHolder. Because rows are
 * recycled, visibility is set explicitly on both sides of most tests.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.MessageCommentResult;
import com.dalvetra.teacher.bean.MessageZanResult;
import com.dalvetra.teacher.ui.activity.HomeDetailActivity;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;
import com.dalvetra.teacher.utils.BitmapCommonUtil;
import com.dalvetra.teacher.utils.CircularImage;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ThumborUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MessageCommonAdapter extends BaseAdapter {
	private List<MessageCommentResult> commentResults;
	private List<MessageZanResult> messageZanResults;
	private Context context;
	/**
	 * Mode switch: only the exact string "赞" selects the like list, and any other value, null
	 * included, selects comments.
	 */
	private String action_type;
	/**
	 * Overwritten by each like row bound with a URL, so it holds only the most recently built grid
	 * adapter.
	 */
	private HomeGridViewAdatper adatper;
	/**
	 * Set only by the comment-mode constructor and read only by initPingData for the single image.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Comment mode: the BitmapUtils shows home_item_pic_bg both while a picture loads and when it
	 * fails.
	 */
	public MessageCommonAdapter(Context context, String action_type,
			List<MessageCommentResult> dataList) {
		this.context = context;
		this.action_type = action_type;
		this.commentResults = dataList;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources()
				.getDrawable(R.drawable.home_item_pic_bg));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources()
				.getDrawable(R.drawable.home_item_pic_bg));
	}

	/**
	 * Like mode: no BitmapUtils is built here, and initZanData loads its images through
	 * BitmapCommonUtil and HomeGridViewAdatper instead.
	 */
	public MessageCommonAdapter(Context context, String action_type,
			List<MessageZanResult> dataList, String type) {
		this.context = context;
		this.action_type = action_type;
		this.messageZanResults = dataList;
	}

	@Override
	public int getCount() {
		// A null list for the active mode gives zero rows.
		int countNum = 0;
		if ("赞".equals(action_type)) {
			if (messageZanResults != null) {

				countNum = messageZanResults.size();
			}
		} else {
			if (commentResults != null) {
				countNum = commentResults.size();
			}
		}
		return countNum;
	}

	@Override
	public Object getItem(int position) {
		// Uses the same mode test as getCount, so the other mode's list is never read.
		return "赞".equals(action_type) ? messageZanResults.get(position)
				: commentResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_common_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.action_type = (TextView) convertView
					.findViewById(R.id.msg_action_type);
			viewHolder.head = (CircularImage) convertView
					.findViewById(R.id.msg_head_photo);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.msg_fname);
			viewHolder.msg_action_type = (TextView) convertView
					.findViewById(R.id.msg_message_type_name);
			viewHolder.msg_reply_con = (TextView) convertView
					.findViewById(R.id.msg_reply_con);
			viewHolder.single_image = (ImageView) convertView
					.findViewById(R.id.msg_single_image);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.msg_send_content);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.msg_gridview);
			viewHolder.time = (TextView) convertView.findViewById(R.id.msg_time);
			viewHolder.content_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_lin_content);
			viewHolder.contment_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_lin);
			viewHolder.bt_reply_name = (TextView) convertView
					.findViewById(R.id.reply_msg_name);
			viewHolder.bt_reply_content = (TextView) convertView
					.findViewById(R.id.reply_msg_content);
			viewHolder.tv_reply = (TextView) convertView
					.findViewById(R.id.msg_reply);

			viewHolder.msg_content_div = (LinearLayout) convertView
					.findViewById(R.id.msg_content_div);
			viewHolder.msg_content = (TextView) convertView
					.findViewById(R.id.msg_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Like rows show action_type itself as the verb, while comment rows get their verb text
		// inside initPingData.
		if ("赞".equals(action_type)) {
			initZanData(viewHolder, messageZanResults.get(position));
			viewHolder.action_type.setText(action_type);
		} else {
			final MessageCommentResult commentResult = commentResults
					.get(position);
			initPingData(viewHolder, commentResult);

		}
		return convertView;
	}

	/**
	 * 初始化评论内容
	 * 
	 * @param viewHolder
	 * @param commentResult
	 */
	private void initPingData(ViewHolder viewHolder,
			final MessageCommentResult commentResult) {
		// The reply button is shown only on comment rows; initZanData hides it again when a row is
		// reused.
		viewHolder.tv_reply.setVisibility(View.VISIBLE);

		// Listeners capture this row's commentResult, so they are rebound on every bind to follow
		// recycling.
		viewHolder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, HomeDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("result", commentResult);
				intent.putExtra("GO_BACK", 1);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		viewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No FLAG_ACTIVITY_NEW_TASK is added here, whereas the avatar handler in
				// initZanData adds it.
				Intent intent = new Intent(context, ShowUserInfoActivity.class);
				intent.putExtra("user_id", commentResult.getComment_user_id());
				intent.putExtra("GO_BACK", -1);
				context.startActivity(intent);
			}
		});
		// Any exception while loading the 50x50 avatar is swallowed so the rest of the row still
		// binds.
		try {
			BitmapCommonUtil.DisplayhandleSmartServerImage(context,
					viewHolder.head, commentResult.getUser_header(), 50, 50);
		} catch (Exception e) {
		}

		viewHolder.name.setText(commentResult.getComment_user_name());
		if (commentResult.getComment_content() == null
				|| TextUtils.isEmpty(commentResult.getComment_content())) {
			// Empty comment text hides the line, so a recycled row does not keep the previous
			// row's text.
			viewHolder.msg_reply_con.setVisibility(View.GONE);
		} else {
			viewHolder.msg_reply_con.setVisibility(View.VISIBLE);
			viewHolder.msg_reply_con.setText(commentResult.getComment_content());
		}
		if (commentResult.getTime() == null
				|| TextUtils.isEmpty(commentResult.getTime())) {
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.time.setVisibility(View.VISIBLE);
			// getTime holds seconds as a decimal string, and multiplying by 1000 gives
			// milliseconds: "90" becomes 90000. A non-numeric value makes parseLong throw.
			viewHolder.time.setText(CommonUtils.getSpecialDate(Long
					.parseLong(commentResult.getTime()) * 1000));
		}

		// 内容
		if (commentResult.getContent_info().getContent() == null
				|| TextUtils
						.isEmpty(commentResult.getContent_info().getContent())) {
			// getContent_info() is dereferenced without a null check, so every comment must carry
			// content info. Empty content hides both the full text and the quoted excerpt block.
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.content.setVisibility(View.GONE);
			viewHolder.msg_content_div.setVisibility(View.GONE);
			viewHolder.msg_content.setVisibility(View.GONE);
		} else {

			viewHolder.content_layout.setVisibility(View.VISIBLE);
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(commentResult.getContent_info()
					.getContent());
			viewHolder.msg_content_div.setVisibility(View.VISIBLE);
			viewHolder.msg_content.setVisibility(View.VISIBLE);
			// The excerpt is cut to the first 60 characters plus "...": a 75-character text shows
			// 63 characters, and one of exactly 60 is shown whole.
			if (commentResult.getContent_info().getContent().length() > 60) {
				viewHolder.msg_content.setText(commentResult.getContent_info()
						.getContent().substring(0, 60) + "...");
			} else {
				viewHolder.msg_content.setText(commentResult.getContent_info()
						.getContent());
			}
		}
		// 回复内容
		if (commentResult.getReply_to_comment_info() != null) {
			// A reply target switches to reply wording and shows the quoted reply block; its name
			// and content lines hide separately when empty.
			viewHolder.contment_layout.setVisibility(View.VISIBLE);
			viewHolder.msg_action_type.setVisibility(View.VISIBLE);
			viewHolder.action_type.setText("回复");
			viewHolder.msg_action_type.setText("了我");
			if (commentResult.getReply_to_comment_info()
					.getReply_to_comment_user_name() == null
					|| TextUtils.isEmpty(commentResult
							.getReply_to_comment_info()
							.getReply_to_comment_user_name())) {
				// 无回复人
				viewHolder.bt_reply_name.setVisibility(View.GONE);
			} else {
				// 有回复人
				viewHolder.bt_reply_name.setVisibility(View.VISIBLE);
				// The colon makes the name read as a prefix to the reply content beside it.
				viewHolder.bt_reply_name.setText(commentResult
						.getReply_to_comment_info()
						.getReply_to_comment_user_name() + ":");

			}
			if (commentResult.getReply_to_comment_info()
					.getReply_to_comment_content() == null
					|| TextUtils.isEmpty(commentResult
							.getReply_to_comment_info()
							.getReply_to_comment_content())) {
				viewHolder.bt_reply_content.setVisibility(View.GONE);
			} else {
				viewHolder.bt_reply_content.setVisibility(View.VISIBLE);
				viewHolder.bt_reply_content.setText(commentResult
						.getReply_to_comment_info()
						.getReply_to_comment_content());

			}
		} else {
			// A plain comment hides the reply block, colours the verb #333333 and appends the
			// module name to the suffix text.
			viewHolder.contment_layout.setVisibility(View.GONE);
			viewHolder.msg_action_type.setVisibility(View.VISIBLE);
			viewHolder.action_type.setText("评论");// “评论了我的”
			viewHolder.action_type.setTextColor(Color.parseColor("#333333"));
			viewHolder.msg_action_type.setText("了我的"
					+ commentResult.getContent_info().getModule_name());
		}

		// 图片是单独模块
		if ((commentResult.getContent_info().getUrl() == null || TextUtils
				.isEmpty(commentResult.getContent_info().getUrl()))) {
			// This test runs after the content test and sets content_layout again, so a row with
			// text but no URL ends with the layout hidden.
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.single_image.setVisibility(View.GONE);

		} else {
			// xutils 显示图片
			viewHolder.content_layout.setVisibility(View.VISIBLE);
			viewHolder.single_image.setVisibility(View.VISIBLE);
			try {
				// The thumbnail is asked for at a third of screen width in both sides (1080 gives
				// 360 x 360). A missing "screenW" entry fails on unboxing, and the catch absorbs
				// it.
				bitmapUtils.display(viewHolder.single_image, ThumborUtil
						.handleSmartImage(commentResult
								.getContent_info().getUrl(), LSBApplication.map
								.get("screenW") / 3,
								LSBApplication.map.get("screenW") / 3));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 初始化赞的内容
	 * 
	 * @param viewHolder
	 * @param messageZanResults
	 */
	private void initZanData(ViewHolder viewHolder,
			final MessageZanResult messageZanResults) {
		// Like rows never show the reply button, the reply block or comment text, so all three are
		// hidden first on reused rows.
		viewHolder.tv_reply.setVisibility(View.GONE);
		viewHolder.contment_layout.setVisibility(View.GONE);
		viewHolder.msg_reply_con.setVisibility(View.GONE);

		viewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowUserInfoActivity.class);
				intent.putExtra("user_id", messageZanResults.getZan_user_id());
				// Unlike the comment path, this launch adds FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("GO_BACK", -1);
				context.startActivity(intent);
			}
		});

		try {
			BitmapCommonUtil.DisplayhandleSmartServerImage(context,
					viewHolder.head, messageZanResults.getUser_header(), 50, 50);

		} catch (Exception e) {
		}

		viewHolder.name.setText(messageZanResults.getZan_user_name());
		// With no module name, the verb suffix line is hidden; otherwise "了我的" plus the module
		// name follows the verb.
		if (messageZanResults.getContent_info().getModule_name() == null
				|| TextUtils.isEmpty(messageZanResults.getContent_info()
						.getModule_name())) {
			viewHolder.msg_action_type.setVisibility(View.GONE);
		} else {
			viewHolder.msg_action_type.setVisibility(View.VISIBLE);
			viewHolder.msg_action_type.setText("了我的"
					+ messageZanResults.getContent_info().getModule_name());

		}

		if (messageZanResults.getTime() == null
				|| TextUtils.isEmpty(messageZanResults.getTime())) {
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.time.setVisibility(View.VISIBLE);
			// Seconds to milliseconds, as in initPingData.
			viewHolder.time.setText(CommonUtils.getSpecialDate(Long
					.parseLong(messageZanResults.getTime()) * 1000));
		}
		// 内容
		if (messageZanResults.getContent_info().getContent() == null
				|| TextUtils.isEmpty(messageZanResults.getContent_info()
						.getContent())
				|| "班级相册".equals(messageZanResults.getContent_info()
						.getModule_name())) {
			// Content is also hidden when the module name is "班级相册", so for that module only the
			// image grid below can show.
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.content.setVisibility(View.GONE);
			viewHolder.msg_content_div.setVisibility(View.GONE);
			viewHolder.msg_content.setVisibility(View.GONE);
		} else {

			viewHolder.content_layout.setVisibility(View.VISIBLE);
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(messageZanResults.getContent_info()
					.getContent());
			viewHolder.msg_content_div.setVisibility(View.VISIBLE);
			viewHolder.msg_content.setVisibility(View.VISIBLE);
			// Same 60-character cut as the comment excerpt.
			if (messageZanResults.getContent_info().getContent().length() > 60) {
				viewHolder.msg_content.setText(messageZanResults
						.getContent_info().getContent().substring(0, 60)
						+ "...");
			} else {
				viewHolder.msg_content.setText(messageZanResults
						.getContent_info().getContent());
			}
		}

		// 图片
		if ((messageZanResults.getContent_info().getUrl() == null || TextUtils
				.isEmpty(messageZanResults.getContent_info().getUrl()))) {
			// As in the comment path, this last test sets content_layout again and overrides the
			// content test's choice.
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.gridView.setVisibility(View.GONE);

		} else {
			// 组装成字符串数组
			viewHolder.content_layout.setVisibility(View.VISIBLE);
			viewHolder.gridView.setVisibility(View.VISIBLE);
			// HomeGridViewAdatper is built from a String array, so the single URL becomes a
			// one-element array.
			String photos[] = { messageZanResults.getContent_info().getUrl() };

			// A fresh grid adapter on every bind keeps a recycled row from showing the previous
			// row's photo.
			adatper = new HomeGridViewAdatper(photos, context);
			viewHolder.gridView.setAdapter(adatper);

		}

	}

	/**
	 * Per-row cache of looked-up views kept in the row's tag. contment_layout is the quoted reply
	 * block, and content_layout wraps the content and image area.
	 */
	class ViewHolder {
		TextView action_type;
		CircularImage head;
		TextView name;
		TextView msg_action_type;
		TextView msg_reply_con;
		TextView content;
		GridView gridView;
		TextView bt_reply_name;
		TextView bt_reply_content;
		// 单张图页
		ImageView single_image;
		TextView time;
		LinearLayout content_layout;
		LinearLayout contment_layout;
		// 回复
		TextView tv_reply;
		// 引用内容部分
		LinearLayout msg_content_div;
		TextView msg_content;

	}

}
