/*
 * Renders a conversation as chat bubbles, choosing a left or right layout for each message from
 * its message-type flag, and plays voice messages on tap. Playback goes through one MediaPlayer
 * field. The playing item is tracked through each entity's play state and the shared
 * LSBApplication.preIndex. Changing a state and calling notifyDataSetChanged redraws the bubble
 * with or without the playing animation. Avatar and resend-mask taps are passed to the
 * HandleClickImageListener given to the constructor, which may be null.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ChatMsgEntity;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.fragment.ChatItemAcitivityFragment;
import com.dalvetra.teacher.utils.Md5JiaMi;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * These are the values returned by getItemViewType; they must stay below getViewTypeCount,
	 * which is 2.
	 */
	public static interface IMsgViewType {
		// 消息视图类型
		public static final int IMVT_COM_MSG = 0;
		public static final int IMVT_TO_MSG = 1;
	}

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	private BitmapUtils bitmapUtils;
	/**
	 * Holds the current voice player; a new tap stops and releases the previous one before
	 * creating another.
	 */
	private MediaPlayer mPlayer;
	private int count = 0;
	
	public static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		ImageView im_voice_all;
		public ImageView ivUserhead;
		/**
		 * Set when the row is built. A recycled row keeps the side it was inflated for, because
		 * ListView only hands back views of the same view type.
		 */
		public boolean isComMsg = true;
		ImageView maskImage;
	}

	private List<ChatMsgEntity> coll;

	private LayoutInflater mInflater;
	private Context ctx;
	// 头像点击及重发的listener
	private HandleClickImageListener clickImageListener;
	
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, HandleClickImageListener clickImageListener) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.clickImageListener = clickImageListener;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A true message type maps to type 0 and the left layout, and false maps to type 1 and the
	 * right layout, matching the inflation in getView.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);

		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得自己的头像url地址
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();

		// A conversation still drawn after an expired login logs out has no loginInfo, so no own
		// avatar or name.
		final String photoUrl = loginInfo == null ? null : loginInfo.result.photo_url;

		final ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		ViewHolder viewHolder;

		// 设置消息Item的内容
		if (convertView == null) {
			// Only new rows pick a layout here; a recycled convertView already has the matching
			// one, since its view type is the same.
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.im_voice_all = (ImageView) convertView
					.findViewById(R.id.im_voice_all);
			viewHolder.ivUserhead = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;
			viewHolder.maskImage = (ImageView) convertView
					.findViewById(R.id.maskImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Tapping the failure mask hides it and hands the message to the listener for
		// resending. Set on every bind, as a recycled row shows another message.
		viewHolder.maskImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				if(clickImageListener != null){
					clickImageListener.clickResendImage(entity);
				}							
			}
		});
	


		System.out.println(
				coll.get(position).getPlaystate()+"-----------------------语音播放的状态");
		// Play state 1 marks the item that is playing and starts the frame animation of the voice
		// icon; any other state shows the static icon for that side.
		if (coll.get(position).getPlaystate() == 1) {
			// 通过消息的状态是否为正播放，来设置播放动画
			if (isComMsg) {
				viewHolder.im_voice_all
						.setImageResource(R.drawable.chatting_item_left_voiceanim);
			} else {
				viewHolder.im_voice_all
						.setImageResource(R.drawable.chatting_item_right_voiceanim);
			}
			AnimationDrawable ad = (AnimationDrawable) viewHolder.im_voice_all
					.getDrawable();
			ad.start();

		} else {
			if (isComMsg) {
				viewHolder.im_voice_all
						.setImageResource(R.drawable.chat_voice_all_from);
			} else {
				viewHolder.im_voice_all
						.setImageResource(R.drawable.chat_voice_all);
			}
		}
		
		// 发送失败时显示重发标记
		if(!isComMsg){
			//status=-1,表示发送失败
			if(entity.getStatus()==-1){
				Log.e("showerror", "showerror--------------");
				// Only right-side messages with status -1 show the resend mask. Their text width
				// is capped at two thirds of the stored screen width using integer division: a
				// screenW of 1000 gives 333 * 2 = 666 pixels.
				viewHolder.maskImage.setVisibility(View.VISIBLE);
				//设置文字的最大宽度
				viewHolder.tvContent.setMaxWidth(LSBApplication.map.get("screenW")/3*2);
			}else{
				viewHolder.maskImage.setVisibility(View.GONE);
			}
		}
		
		// 设置对话用户图像
		if (bitmapUtils == null) {
			// Created on the first bind and reused for every avatar afterwards.
			bitmapUtils = new BitmapUtils(ctx);
		}
		if (isComMsg) {
			// A message with no head path takes the fragment's static headUrl, and the entity
			// keeps it for later binds.
			if(entity.getHeadPath()==null||"".equals(entity.getHeadPath())){
				entity.setHeadPath(ChatItemAcitivityFragment.headUrl);
			}
			try {
				bitmapUtils.display(viewHolder.ivUserhead, entity.getHeadPath());
			} catch (Exception e) {
			}
		} else {
			try {
				// Right-side rows show the logged-in user's photo, which is null when there is no
				// login info.
				bitmapUtils.display(viewHolder.ivUserhead, photoUrl);
			} catch (Exception e) {
			}
		}
		
		//点击图片的事件回调实现
		viewHolder.ivUserhead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickImageListener != null){
					clickImageListener.clickImage(entity);
				}
			}
		});

		// 消息发送的时间
		viewHolder.tvSendTime.setText(entity.getDate());

		// 发送消息用户的名字
		if (isComMsg) {
			viewHolder.tvUserName.setText(entity.getName());
		} else {
			viewHolder.tvUserName
					.setText(loginInfo == null ? "" : loginInfo.result.user_name);
		}

		// 消息的内容
		viewHolder.tvContent.setTag(entity.getType());
		if ("100".equals(entity.getType())) {
			viewHolder.tvContent.setText(entity.getText());
			viewHolder.im_voice_all.setVisibility(View.GONE);
		} else if ("110".equals(entity.getType())) {
			// 语音文件的处理
			viewHolder.tvContent.setText("");
			viewHolder.im_voice_all.setVisibility(View.VISIBLE);

			if ("110".equals(viewHolder.tvContent.getTag())) {
				viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("110".equals(v.getTag())) {
							// Only one clip plays at a time. The item at LSBApplication.preIndex
							// goes to state 2, and its player is stopped, reset and released before
							// a new one starts; a player that is done is released too.
							if (mPlayer != null && mPlayer.isPlaying() == true) {
								System.out.println("暂停播放--------------");
								// 停止上一个点击的条目的播放
								coll.get(LSBApplication.preIndex).setPlaystate(2);
								notifyDataSetChanged();
								
								mPlayer.stop();// 停止播放
								mPlayer.reset(); // 重置为初始状态
								mPlayer.release();

								mPlayer = null;
													
							}

							// State 1 is set before playback starts so the redraw shows the
							// animation immediately; a failure below sets it back to 2.
							coll.get(position).setPlaystate(1);
							notifyDataSetChanged();
							// 音频文件的地址保存在text里面
							if (mPlayer != null) {
								mPlayer.release();
							}
							mPlayer = new MediaPlayer();

							// The file name is the MD5 of the entity's text with ".amr" appended,
							// under LSBApplication's dirName on external storage. If that file is
							// absent, the text itself is given to the player as the source.
							try {
								// 找到在Md5编码的音频文件，
								String filePath = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ new LSBApplication().dirName
										+ File.separator
										+ new Md5JiaMi().MD5(entity.getText())
										+ ".amr";
								File file = new File(filePath);

								if (file.exists()) {
									mPlayer.setDataSource(file
											.getAbsolutePath());
								} else {
									mPlayer.setDataSource(entity
											.getText());
								}
								// prepare is synchronous, so a source that is not local blocks the
								// click handler until it is ready.
								mPlayer.prepare();
								mPlayer.start();
								// 记录当前播放的条目
								LSBApplication.preIndex = position;

							} catch (Exception e) {
								e.printStackTrace();
								PromptManager
										.showToast(ctx, "播放失败！");
								coll.get(position).setPlaystate(2);
								notifyDataSetChanged();
							}

							// 播放结束之后停止语音的播放动画
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								// Uses the captured position: when this player finishes, the
								// message at that position returns to state 2. The catch covers a
								// list that no longer has that position.
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									try {
										// 语音播放完毕后，将状态改成未播放
										coll.get(position).setPlaystate(2);
										notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}
					}
				});
			}

		} else if ("120".equals(entity.getType())) {
			viewHolder.tvContent.setText("");
		}

		return convertView;
	}

	/**
	 * clickResendImage receives a failed message after its mask has been hidden; clickImage
	 * receives the message whose avatar was tapped.
	 */
	public interface HandleClickImageListener{
		public void clickResendImage(ChatMsgEntity entity);//重新发送的图片
		public void clickImage(ChatMsgEntity entity);//点击的图片
	}
}
