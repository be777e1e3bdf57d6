/*
 * Shows an array of image addresses as square thumbnails loaded through BitmapCommonUtil at 250 by
 * 250. Tapping one opens HomeShowImageActivity and passes the whole array, the tapped index, and
 * the thumbnail's on-screen position and size. A null array gives an empty grid.
 */
package com.dalvetra.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.activity.HomeShowImageActivity;
import com.dalvetra.teacher.ui.view.smoothimage.SquareCenterImageView;
import com.dalvetra.teacher.utils.BitmapCommonUtil;
import com.umeng.socialize.utils.Log;

public class GridViewAdatper extends BaseAdapter {
	private String[] pics;
	private Context context;
	
	public GridViewAdatper(String[] pics, Context context) {
		super();
		this.pics = pics;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pics != null ? pics.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View currentview, ViewGroup parent) {
		ViewHolder holder = null;
		if (currentview == null) {
			currentview = LayoutInflater.from(context).inflate(
					R.layout.home_gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (SquareCenterImageView) currentview
					.findViewById(R.id.grid_image);
	
			currentview.setTag(holder);
		}

		// The holder is read back from the tag on both paths, so a new view and a recycled view
		// are treated alike.
		holder = (ViewHolder) currentview.getTag();
		try {
			BitmapCommonUtil.DisplayhandleSmartServerImage(context,holder.imageView, pics[position],250,250);
		} catch (Exception e) {
			Log.d("getView bitmapUtils.display",e.getLocalizedMessage());
		}
		
		// A final copy is needed because the anonymous listener cannot capture the non-final
		// holder variable.
		final ViewHolder clickHolder = holder;
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						HomeShowImageActivity.class);
				intent.putExtra("images", pics);
				intent.putExtra("position", position);
				// getLocationOnScreen fills index 0 with x and index 1 with y; the values are read
				// at tap time, so any scrolling since the bind is included.
				int[] location = new int[2];
				clickHolder.imageView.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				intent.putExtra("width", clickHolder.imageView.getWidth());
				intent.putExtra("height", clickHolder.imageView.getHeight());
				// The context must be an Activity, because after starting the viewer it is cast to
				// call overridePendingTransition(0, 0), which turns off the default transition.
				context.startActivity(intent);

				((Activity) context).overridePendingTransition(0, 0);
			}
		});

		return currentview;
	}

	class ViewHolder {
		SquareCenterImageView imageView;
	}
}
