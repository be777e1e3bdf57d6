/*
 * Shows the contact list. Each contact becomes a freshly inflated row: either a full conversation
 * row with avatar, name, last-message preview, time, failure marks and an unread badge, or a
 * reduced row with only avatar and name. The choice is made per contact by whether its is_feed
 * value is "1". One BitmapUtils is shared across all rows and created on the first getView call.
 * The list can be swapped with setContacts, and a null list reads as zero rows.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.NewContactInfo;
import com.lidroid.xutils.BitmapUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private List<NewContactInfo.ContactResult.ContactClassInfo.Contact> contacts;
	private Context context;
	/**
	 * Left null by the constructor; getView creates it on first use.
	 */
	private BitmapUtils bitmapUtils;

	public ChatAdapter(
			Context context,
			List<NewContactInfo.ContactResult.ContactClassInfo.Contact> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
	}

	public List<NewContactInfo.ContactResult.ContactClassInfo.Contact> getContacts() {
		return contacts;
	}

	/**
	 * Only replaces the reference; the list redraws only after notifyDataSetChanged is called.
	 */
	public void setContacts(
			List<NewContactInfo.ContactResult.ContactClassInfo.Contact> contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The recycled view argument is never used: both branches inflate a new row on every call,
		// so each row's holder is filled afresh.
		View convertView = null;
		ViewHolder viewHolder;

		final NewContactInfo.ContactResult.ContactClassInfo.Contact contact = contacts
				.get(position);

		String is_feed = contact.getIs_feed();

		// 是feed用户
		if ("1".equals(is_feed)) {

			convertView = View.inflate(context, R.layout.chat_fragment_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.chat_head_photo);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.chat_name);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.chat_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.chat_time);

			viewHolder.maskImage = (ImageView) convertView
					.findViewById(R.id.maskImage);
			// The BadgeView is built around the head image, so the unread count is drawn over the
			// avatar.
			viewHolder.badgeView = new BadgeView(context, viewHolder.head);
			viewHolder.failedImg = (ImageView) convertView
					.findViewById(R.id.failedImg);

			convertView.setTag(viewHolder);

			// A last-message status of -1 shows both failedImg here and the failure mask further
			// down.
			if (contact.getLastMessageStatus() == -1) {
				viewHolder.failedImg.setVisibility(View.VISIBLE);
			} else
				viewHolder.failedImg.setVisibility(View.GONE);

			viewHolder = (ViewHolder) convertView.getTag();

			// The shared BitmapUtils is created lazily, by whichever branch runs first, always with
			// its loading and failure images.
			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(context);
				bitmapUtils.configDefaultLoadFailedImage(context.getResources()
						.getDrawable(R.drawable.loadfailed));
				bitmapUtils.configDefaultLoadingImage(context.getResources()
						.getDrawable(R.drawable.loadfailed));

			}

			try {
				bitmapUtils.display(viewHolder.head, contact.getFace_url());
			} catch (Exception e) {
			}

			viewHolder.name.setText(contact.getContact_name());

			viewHolder.time.setText(contact.getLastMessageTime());

			int unReadNum = contact.getUnReadNum();

			String type = contact.getLastMessageType();

			// The preview depends on the last-message type. "100" shows the text, cut to 15
			// characters plus "...", so a 20-character message becomes 18 characters. "110" and
			// "120" show fixed labels. Any other type leaves the layout's default text.
			if ("100".equals(type)) {
				String lastMessgeText = contact.getLastMessageContent();
				if (lastMessgeText != null && lastMessgeText.length() > 15) {
					lastMessgeText = lastMessgeText.substring(0, 15) + "...";
				}
				viewHolder.content.setText(lastMessgeText);
			} else if ("110".equals(type)) {
				viewHolder.content.setText("【语音】");
			} else if ("120".equals(type)) {
				viewHolder.content.setText("【视频】");
			}

			if (contact.getLastMessageStatus() == -1) {
				viewHolder.maskImage.setVisibility(View.VISIBLE);
				viewHolder.maskImage
						.setBackgroundResource(R.drawable.mask_failed);
			} else {
				viewHolder.maskImage.setVisibility(View.GONE);
			}

			// Any non-zero count, including a negative one, shows the badge; zero hides it.
			if (unReadNum != 0) {
				Log.e("unReadNum in adapter", unReadNum + "");
				viewHolder.badgeView.setText(unReadNum + "");
				viewHolder.badgeView.setTextColor(Color.WHITE);
				viewHolder.badgeView.setTextSize(10);
				viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				viewHolder.badgeView.show();
			} else {
				viewHolder.badgeView.hide();
			}

		} else {
			// Non-feed contacts get a separate layout and no holder, and the row is marked neither
			// clickable nor focusable.
			convertView = View.inflate(context,
					R.layout.chat_fragment_disable_item, null);
			// 不是feed用户
			ImageView headPhoto = (ImageView) convertView
					.findViewById(R.id.chat_head_photo);

			TextView chatName = (TextView) convertView
					.findViewById(R.id.chat_name);

			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(context);
				bitmapUtils.configDefaultLoadFailedImage(context.getResources()
						.getDrawable(R.drawable.loadfailed));
				bitmapUtils.configDefaultLoadingImage(context.getResources()
						.getDrawable(R.drawable.loadfailed));
			}

			String face_url = contact.getFace_url();
			// A display failure is swallowed so the row still shows the name.
			try {
				bitmapUtils.display(headPhoto, face_url);
			} catch (Exception e) {
			}
			chatName.setText(contact.getContact_name());

			convertView.setClickable(false);
			convertView.setFocusable(false);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView content;
		TextView time;
		// 标记是否是发送失败
		ImageView maskImage;
		BadgeView badgeView;
		ImageView failedImg;
	}
}
