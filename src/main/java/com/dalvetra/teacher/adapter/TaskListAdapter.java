/*
 * Adapts a list of PhotoUploadInfo upload tasks to ListView rows. Each row shows a thumbnail, the
 * album name, the photo count, a status label and, for one status value only, a resend button.
 * getView reuses rows through a ViewHolder kept in the row's tag and rebinds every field on each
 * call. Images load through a BitmapUtils created on first use. A resend tap is handed to the
 * ResendPhotoListener given to the constructor, along with that row's item.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.ui.view.MyImageView;
import com.dalvetra.teacher.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind; the holder is stored as the row's tag.
	 */
	public static class ViewHolder {
		public MyImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
		public TextView statusName;
		public ImageView resend;
	}

	protected LayoutInflater mInflater;

	private BitmapUtils bitmapUtils;

	private List<PhotoUploadInfo> list;

	private ListView listView;
	private Context context;

	private ResendPhotoListener resendPhotoListener;

	/**
	 * The list is kept by reference, so later changes by the caller show up after the adapter is
	 * told the data changed; resendPhotoListener may be null, and resend taps then do nothing.
	 */
	public TaskListAdapter(Context context, List<PhotoUploadInfo> list,
			ListView listView, ResendPhotoListener resendPhotoListener) {
		super();
		this.list = list;
		this.listView = listView;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.resendPhotoListener = resendPhotoListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and getView never reads
		// the null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must lie in range, or list.get throws IndexOutOfBoundsException.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoUploadInfo photoUploadInfo = list.get(position);
		final String path = photoUploadInfo.getDefaultImagePath();

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.task_list_item, null);
			holder.mImageView = (MyImageView) convertView
					.findViewById(R.id.group_image);
			holder.mTextViewTitle = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.mTextViewCounts = (TextView) convertView
					.findViewById(R.id.group_count);
			holder.statusName = (TextView) convertView
					.findViewById(R.id.statusName);
			holder.resend = (ImageView) convertView.findViewById(R.id.resend);
			// Records the image view's measured width and height into mPoint each time it is
			// measured.
			holder.mImageView
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {

						public void onMeasureSize(int w, int h) {
							mPoint.set(w, h);
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set before loading, so a recycled row does not keep showing the
		// previous item's picture while the new one loads.
		holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		holder.mTextViewTitle.setText(photoUploadInfo.getAlbumName() + "");
		holder.mTextViewCounts
				.setText(Integer.toString(photoUploadInfo.getPhotoCount()));
		holder.mImageView.setTag(path);

		// 给上传状态赋值
		String status = photoUploadInfo.getStatus();
		holder.statusName.setText(CommonUtils.getStatusName(status));

		// If the cached holder has no resend view, it is looked up again in the row; without this
		// the setVisibility calls below would throw NullPointerException.
		if (holder.resend == null) {
			// 复用的holder中可能没有resend
			holder.resend = (ImageView) convertView.findViewById(R.id.resend);
		}

		// Only status "2" shows the button; any other status, including null, hides it. GONE must
		// be set explicitly because a recycled row may still be visible from an earlier item.
		if ("2".equals(status)) {// 如果上传状态等于2，即未成功，则开放补录按钮功能
			holder.resend.setVisibility(View.VISIBLE);
			// A new listener is attached on each bind and captures this row's photoUploadInfo, so
			// a recycled view never resends the item it showed before.
			holder.resend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("taskListAdapter", "taskListAdapter");
					if (resendPhotoListener != null) {
						resendPhotoListener.handleSendPhoto(photoUploadInfo);
					}
				}
			});
		} else {
			holder.resend.setVisibility(View.GONE);
		}

		// Created on the first bind and then shared by all rows.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}

		// A failure is printed and reported to analytics with its message, and the row is still
		// returned showing the placeholder.
		try {
			bitmapUtils.display(holder.mImageView, path);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e.getLocalizedMessage());
		}

		return convertView;
	}

	private Point mPoint = new Point(0, 0);

	/**
	 * Receives the PhotoUploadInfo of the row whose resend button was tapped.
	 */
	public static abstract interface ResendPhotoListener {
		public abstract void handleSendPhoto(PhotoUploadInfo photoUploadInfo);
	}
}
