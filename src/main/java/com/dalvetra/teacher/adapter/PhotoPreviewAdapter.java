/*
 * Supplies full-size photo cells to a Gallery from a list of file paths, loading each image
 * through a BitmapUtils instance created once per adapter. getItem hands back the path, so a
 * caller can tell which photo sits at a position.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvetra.teacher.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 预览选中的照片：Gallery中每格一张整幅的照片，getItem返回照片的路径
 */
public class PhotoPreviewAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private Gallery gallery;
	private BitmapUtils bitmapUtils;

	public PhotoPreviewAdapter(Context context, List<String> list, Gallery gallery) {
		this.context = context;
		this.list = list;
		this.gallery = gallery;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Inflated against the gallery with attachToRoot false, so the gallery's layout params
			// apply while the view is returned unattached.
			imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.photo_preview_item, gallery, false);
		}
		String path = list.get(position);
		imageView.setTag(path);
		// The placeholder is set before loading, so a recycled cell does not keep showing the
		// previous photo while the new one loads.
		imageView.setImageResource(R.drawable.friends_sends_pictures_no);
		try {
			bitmapUtils.display(imageView, path);
		} catch (Exception e) {
			e.printStackTrace();
			// Load failures are printed and reported to the analytics service instead of breaking
			// the gallery.
			MobclickAgent.reportError(context, e.getLocalizedMessage());
		}
		return imageView;
	}
}
