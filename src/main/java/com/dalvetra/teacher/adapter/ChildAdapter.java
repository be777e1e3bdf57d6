/*
 * Backs a grid of image paths in which tapping a cell selects or deselects that path in
 * RestorePictureStatusUtil, a static store shared beyond this adapter, and then refreshes the
 * confirm button's text. getView recycles cells through ViewHolder and reads the selection back
 * from the store on every bind. It also loads the bitmap through a single BitmapUtils that is
 * created on first use. Selection survives scrolling because it is kept by path in the store
 * rather than in the views.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.view.MyImageView;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChildAdapter extends BaseAdapter
{
	private List<String> list;
	private GridView mGridView;
	protected LayoutInflater mInflater;
	private Context context;
	private Button confirmButton;
	
	/**
	 * Holds the latest size reported by any cell's MyImageView; each measure callback overwrites
	 * it.
	 */
	private Point mPoint = new Point(0, 0);
	private BitmapUtils bitmapUtils;

	public ChildAdapter(Context context, List<String> list, GridView mGridView,Button confirmButton)
	{
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.confirmButton=confirmButton;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public static class ViewHolder
	{
		public MyImageView mImageView;
		public ImageView checkedImage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final String path = list.get(position);
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.grid_child_item, null);
			holder = new ViewHolder();
			holder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			holder.checkedImage = (ImageView) convertView.findViewById(R.id.checkedImage);
			holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener()
			{
				@Override
				public void onMeasureSize(int width, int height)
				{
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled cell still shows the previous path's bitmap, so it is reset to the
			// placeholder before the new load starts.
			holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		// 通过tag来绑定图片地址
		holder.mImageView.setTag(path);
	
		// A new listener is attached on every bind so it captures this bind's path and holder; a
		// listener kept from an earlier bind would toggle the old path.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(RestorePictureStatusUtil.getPictureStatus(path)){//如果已经选中，则反选
					holder.checkedImage.setVisibility(View.INVISIBLE);
					RestorePictureStatusUtil.changePictureStatus(path, false);
				}else{
					// Only adding a selection is capped: once the store holds maxSize paths a new
					// pick is refused with a toast, while deselecting is never blocked.
					if (RestorePictureStatusUtil.getSelectedSize() >= RestorePictureStatusUtil.maxSize) {
						Toast.makeText(context, "选取图片不能超过9个",
								Toast.LENGTH_SHORT).show();
						return;
					}
					holder.checkedImage.setVisibility(View.VISIBLE);
					RestorePictureStatusUtil.changePictureStatus(path, true);
				}
				confirmButton.setText(RestorePictureStatusUtil.getConfirmText());
			}
		});

		
		// Visibility is set in both branches because a recycled holder may still carry the check
		// mark of another path.
		if(RestorePictureStatusUtil.getPictureStatus(path)){
			holder.checkedImage.setVisibility(View.VISIBLE);
		}else{
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}

		if(bitmapUtils==null)
			bitmapUtils = new BitmapUtils(context);
		// A failed load is printed and reported to analytics so that one bad path does not break
		// the whole grid.
		try {
			bitmapUtils.display(holder.mImageView, path);
		} catch(Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(context, e.getLocalizedMessage());
		}

		return convertView;
	}

}
