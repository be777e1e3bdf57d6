/*
 * Feeds a GridView with the photos chosen for upload, followed by one add-photo cell. The backing
 * list comes from RestorePictureStatusUtil.getSelectedPic() when the field is initialized; it is
 * created empty if that returns null, and the constructor appends a trailing "add" marker. getView
 * treats every position except the last as a photo path. Photo cells load their image through a
 * lazily created BitmapUtils and report taps with their position. The add cell reports taps
 * through handlerClickAdd and hides itself once the selection reaches
 * RestorePictureStatusUtil.maxSize.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.view.MyImageView;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadGridViewAdapter extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	private Context context;
	/**
	 * Receives every cell tap; it is called without a null check, so the constructor needs a
	 * non-null listener.
	 */
	private HandlerClickListener clickListener;

	/**
	 * Callbacks for the two cell kinds: a photo tap passes its grid position and the tapped image
	 * view, and an add tap passes nothing.
	 */
	public interface HandlerClickListener {
		public void handlerClickPhotoPic(int position, View v);

		public void handlerClickAdd();
	}

	public PhotoUploadGridViewAdapter(Context context, GridView mGridView,
			HandlerClickListener clickListener) {
		// Field initializers, including list, run before this body, so the null check sees the
		// result of getSelectedPic().
		if (list == null) {
			list = new ArrayList<String>();
		}
		// the trailing "add" entry is shown as the add-photo button
		list.add("add");

		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.clickListener = clickListener;
	}

	/**
	 * Each cell's measure listener writes its image view's last measured width and height here;
	 * one Point is shared by all cells.
	 */
	private Point mPoint = new Point(0, 0);
	protected LayoutInflater mInflater;
	private GridView mGridView;
	private List<String> list = RestorePictureStatusUtil.getSelectedPic();

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The last position returns the "add" marker string, not a photo path.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Positions 0 to size-2 are photos. For example, with ["a.jpg", "b.jpg", "add"] the size
		// is 3, so positions 0 and 1 take this branch and position 2 gets the add cell.
		if (position <= list.size() - 2) {
			final String path = list.get(position);

			// Both branches inflate the same layout with the same holder, so a view recycled from
			// either kind of cell can be rebound here.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.photo_upload_gridview_child_item, null);
				ViewHolder mHolder = new ViewHolder();
				mHolder.mImageView = (MyImageView) convertView
						.findViewById(R.id.child_image);
				mHolder.mImageView
						.setOnMeasureListener(new MyImageView.OnMeasureListener() {
							@Override
							public void onMeasureSize(int width, int height) {
								mPoint.set(width, height);
							}
						});
				convertView.setTag(mHolder);
			}

			ViewHolder mHolder = (ViewHolder) convertView.getTag();

			// The placeholder is set first so that a recycled view does not keep showing the
			// previous cell's bitmap while this path loads.
			mHolder.mImageView
					.setImageResource(R.drawable.friends_sends_pictures_no);
			// The path is kept as the image view's tag, separate from the holder, which is kept on
			// the cell view.
			mHolder.mImageView.setTag(path);

			// Created once, on the first photo cell bound, and reused for all later cells.
			if (null == bitmapUtils) {
				bitmapUtils = new BitmapUtils(context);
			}
			try {
				bitmapUtils.display(mHolder.mImageView, path);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(context, e.getLocalizedMessage());
			}

			// The listener is replaced on every bind so that a recycled view reports its current
			// position.
			mHolder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickListener.handlerClickPhotoPic(position, v);
				}
			});
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.photo_upload_gridview_child_item, null);
				ViewHolder mHolder = new ViewHolder();
				mHolder.mImageView = (MyImageView) convertView
						.findViewById(R.id.child_image);
				mHolder.mImageView
						.setOnMeasureListener(new MyImageView.OnMeasureListener() {
							@Override
							public void onMeasureSize(int width, int height) {
								mPoint.set(width, height);
							}
						});
				convertView.setTag(mHolder);
			}

			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			// This branch always reassigns the image and the click listener, so a view recycled
			// from a photo cell loses its photo and its photo handler.
			mHolder.mImageView.setImageResource(R.drawable.add_photo);

			mHolder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickListener.handlerClickAdd();
				}

			});

			// This local list shadows the field and is fetched again from RestorePictureStatusUtil
			// on each bind.
			List<String> list = RestorePictureStatusUtil.getSelectedPic();
			// At or above maxSize the add cell is GONE; a null list counts as room for more.
			if (list != null && list.size() >= RestorePictureStatusUtil.maxSize) {
				mHolder.mImageView.setVisibility(View.GONE);
			} else {
				mHolder.mImageView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
	}
}
