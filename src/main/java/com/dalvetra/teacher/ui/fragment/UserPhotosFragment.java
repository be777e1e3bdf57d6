package com.dalvetra.teacher.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.ChildAdapter;
import com.dalvetra.teacher.ui.activity.PhotoUploadActivity;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机中的全部照片(JPEG/PNG，新的在前)，点选要上传的照片(最多9张，选中状态在RestorePictureStatusUtil中)，
 * 确定后打开PhotoUploadActivity
 */
public class UserPhotosFragment extends AbstractPhotosFragment {

	@ViewInject(R.id.gv_photos)
	private GridView gridView;
	@ViewInject(R.id.confirm_button)
	private Button confirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_photos, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * 每次回到界面都重新查询，显示新拍的照片和别处改过的选中状态
	 */
	@Override
	public void onResume() {
		super.onResume();
		confirmButton.setText(RestorePictureStatusUtil.getConfirmText());
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> paths = new ArrayList<String>();
				Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path != null && path.length() > 0) {
							paths.add(path);
						}
					}
					cursor.close();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.setAdapter(new ChildAdapter(activity, paths, gridView, confirmButton));
					}
				});
			}
		}).start();
	}

	@OnClick(R.id.confirm_button)
	public void confirmClick(View v) {
		if (RestorePictureStatusUtil.getSelectedSize() == 0) {
			PromptManager.showToast(getActivity(), "请选择照片");
			return;
		}
		Intent intent = new Intent(getActivity(), PhotoUploadActivity.class);
		((BRBaseActivity) getActivity()).startActivity(intent, -1);
	}
}
