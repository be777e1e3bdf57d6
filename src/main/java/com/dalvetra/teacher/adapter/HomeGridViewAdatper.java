/*
 * Shows at most nine image addresses as center-cropped square thumbnails. Each one asks
 * ThumborUtil for a version sized to a third of the screen width held in LSBApplication.map.
 * Loading goes through a single BitmapUtils that uses the same placeholder while loading and after
 * a failure. Tapping a thumbnail opens HomeShowImageActivity with the full array, the index, and
 * the view's on-screen position and size.
 */
package com.dalvetra.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.ui.activity.HomeShowImageActivity;
import com.dalvetra.teacher.ui.view.smoothimage.SquareCenterImageView;
import com.dalvetra.teacher.utils.ThumborUtil;
import com.lidroid.xutils.BitmapUtils;

public class HomeGridViewAdatper extends BaseAdapter {
	private String[] pics;
	private Context context;
	private BitmapUtils bitmapUtils;
	public HomeGridViewAdatper(String[] pics, Context context) {
		super();
		this.pics = pics;
		this.context = context;
		// One BitmapUtils is kept per adapter so the placeholder settings below apply to every
		// cell.
		this.bitmapUtils = new BitmapUtils(context);
		this.bitmapUtils.configDefaultLoadingImage(context.getResources()
				.getDrawable(R.drawable.home_item_pic_bg));
		this.bitmapUtils.configDefaultLoadFailedImage(context.getResources()
				.getDrawable(R.drawable.home_item_pic_bg));
	}

	@Override
	public int getCount() {
		// The grid is capped at nine cells, so an array of 12 shows 9; a null array throws here.
		return pics.length <= 9 ? pics.length : 9;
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

		holder = (ViewHolder) currentview.getTag();
		try {
			// Integer division: a screenW of 1080 asks for 360 by 360. If the "screenW" entry is
			// missing, unboxing fails and the exception is caught below, so the cell keeps its
			// placeholder.
			bitmapUtils.display(
					holder.imageView,
					ThumborUtil.handleSmartImage(pics[position],
							LSBApplication.map.get("screenW") / 3,
							LSBApplication.map.get("screenW") / 3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final ViewHolder clickHolder = holder;
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						HomeShowImageActivity.class);
				// The whole array is sent, not only the first nine, so the viewer can page past
				// the ninth image.
				intent.putExtra("images", pics);
				intent.putExtra("position", position);
				int[] location = new int[2];
				clickHolder.imageView.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);

				System.out
						.println("HomeGridViewAdapter-----------------单张图片的宽高：："
								+ clickHolder.imageView.getWidth() + " , "
								+ clickHolder.imageView.getHeight());
				// Width and height are read at tap time, once the view has been laid out.
				intent.putExtra("width", clickHolder.imageView.getWidth());
				intent.putExtra("height", clickHolder.imageView.getHeight());
				// The context must be an Activity for the cast that turns off the transition
				// animation.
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
