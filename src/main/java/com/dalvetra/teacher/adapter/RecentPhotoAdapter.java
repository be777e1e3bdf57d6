/*
 * Extends the photo grid adapter so that the entry whose path equals "default" becomes a camera
 * button instead of a photo. Two view types keep recycled camera cells and photo cells apart;
 * every other position is rendered by ChildAdapter's getView. Tapping the camera cell calls back
 * to the HandlerInvokingCamera given to the constructor, and a null handler makes the tap do
 * nothing.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.dalvetra.teacher.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 最近的照片：路径为"default"的一格是拍照按钮，其余每格一张照片，与相册里的照片一样选取(ChildAdapter)
 */
public class RecentPhotoAdapter extends ChildAdapter {
	private static final String CAMERA_ITEM = "default";

	private List<String> list;
	private LayoutInflater mInflater;
	private HandlerInvokingCamera invokingCamera;

	public RecentPhotoAdapter(Context context, List<String> list, GridView mGridView, Button confirmButton,
			HandlerInvokingCamera invokingCamera, BitmapUtils bitmapUtils) {
		super(context, list, mGridView, confirmButton);
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.invokingCamera = invokingCamera;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the camera cell and 1 a photo; without separate types a camera view could be
		// handed to the photo code as convertView.
		return CAMERA_ITEM.equals(list.get(position)) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 拍照按钮
		if (CAMERA_ITEM.equals(list.get(position))) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_carema_item, null);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (invokingCamera != null) {
						invokingCamera.onClickInvokingCamera();
					}
				}
			});
			return convertView;
		}
		return super.getView(position, convertView, parent);
	}

	/**
	 * 点击拍照按钮
	 */
	public interface HandlerInvokingCamera {
		public void onClickInvokingCamera();
	}
}
