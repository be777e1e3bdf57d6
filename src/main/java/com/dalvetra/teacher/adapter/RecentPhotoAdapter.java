package com.dalvetra.teacher.adapter;

import android.content.Context;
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

/**
 * 最近的照片：路径为"default"的一格是拍照按钮，其余每格一张照片，选中状态保存在RestorePictureStatusUtil中
 */
public class RecentPhotoAdapter extends BaseAdapter {
	private static final String CAMERA_ITEM = "default";

	private List<String> list;
	protected LayoutInflater mInflater;
	private Context context;
	private Button confirmButton;
	private HandlerInvokingCamera invokingCamera;
	private BitmapUtils bitmapUtils;

	public RecentPhotoAdapter(Context context, List<String> list, GridView mGridView, Button confirmButton,
			HandlerInvokingCamera invokingCamera, BitmapUtils bitmapUtils) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.confirmButton = confirmButton;
		this.invokingCamera = invokingCamera;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return CAMERA_ITEM.equals(list.get(position)) ? 0 : 1;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public ImageView checkedImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = list.get(position);
		// 拍照按钮
		if (CAMERA_ITEM.equals(path)) {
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

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_child_item, null);
			holder = new ViewHolder();
			holder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			holder.checkedImage = (ImageView) convertView.findViewById(R.id.checkedImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		holder.mImageView.setTag(path);

		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RestorePictureStatusUtil.getPictureStatus(path)) {// 已经选中则取消
					holder.checkedImage.setVisibility(View.INVISIBLE);
					RestorePictureStatusUtil.changePictureStatus(path, false);
				} else {
					if (RestorePictureStatusUtil.getSelectedSize() >= RestorePictureStatusUtil.maxSize) {
						Toast.makeText(context, "选取图片不能超过9个", Toast.LENGTH_SHORT).show();
						return;
					}
					holder.checkedImage.setVisibility(View.VISIBLE);
					RestorePictureStatusUtil.changePictureStatus(path, true);
				}
				confirmButton.setText(RestorePictureStatusUtil.getConfirmText());
			}
		});

		if (RestorePictureStatusUtil.getPictureStatus(path)) {
			holder.checkedImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}

		try {
			bitmapUtils.display(holder.mImageView, path);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e.getLocalizedMessage());
		}
		return convertView;
	}

	/**
	 * 点击拍照按钮
	 */
	public interface HandlerInvokingCamera {
		public void onClickInvokingCamera();
	}
}
