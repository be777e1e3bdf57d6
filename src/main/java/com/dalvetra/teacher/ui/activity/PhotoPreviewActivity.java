/*
 * Shows the pictures from RestorePictureStatusUtil.getSelectedPic in a Gallery, starting at the
 * intent's position, with a "position/count" title. The top button deletes the current picture:
 * changeStatus clears its status in the utility and updates the title, then the path leaves
 * imgPaths, the list handed to the adapter, and the adapter is notified. The back listener asks
 * for confirmation before finishing while any picture stays selected.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.PhotoPreviewAdapter;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.drametro.libs.i.GoBackListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends BRBaseActivity {

	private Button add_micro_button;
	private int position;
	private TextView title;

	private List<String> imgPaths = new ArrayList<String>();
	private PhotoPreviewAdapter adapter;
	private ImageButton goBack;
	private Gallery gallery;

	@Override
	protected void init() {
		super.init();
		gallery = (Gallery) findViewById(R.id.gallery1);

		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);

		// 1-based, defaulting to 1 without the extra: the title shows it as is, and the gallery
		// selects the picture at position - 1.
		position = getIntent().getIntExtra("position", 1);
		title = (TextView) findViewById(R.id.title);
		title.setText(position + "/"
				+ RestorePictureStatusUtil.getSelectedSize());

		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		add_micro_button.setVisibility(View.VISIBLE);
		add_micro_button.setOnClickListener(this);
		add_micro_button.setText("删除");

		imgPaths = RestorePictureStatusUtil.getSelectedPic();

		adapter = new PhotoPreviewAdapter(this, imgPaths, gallery);
		gallery.setAdapter(adapter);

		gallery.setSelection(position - 1);

		GoBackListener listener = new GoBackListener() {

			@Override
			public void goBack() {
				// With nothing selected there is nothing to abandon, so it finishes without
				// asking.
				if (RestorePictureStatusUtil.getSelectedSize() != 0) {
					MessageBox.showConfirmDialog(PhotoPreviewActivity.this, "",
							"确定要放弃本次照片上传吗？",
							new MessageBox.ConfirmDialogListener() {

								@Override
								public void onOK(DialogInterface dialog,
										int which) {
									finish();

								}

								@Override
								public void onCancel(DialogInterface dialog,
										int which) {
								}
							});
				} else {
					finish();
				}

			}
		};
		setGoBackListener(listener);

	}

	/**
	 * position drops by one on each deletion, so from 3 the title starts with 2 whichever picture
	 * went; the count part is whatever getSelectedSize reports after the status change.
	 */
	private void changeStatus(String path) {

		RestorePictureStatusUtil.changePictureStatus(path, false);
		position--;
		title.setText(position + "/"
				+ RestorePictureStatusUtil.getSelectedSize());

	}

	@Override
	protected int setView() {

		return R.layout.photo_preview;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("resume", "resume");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:

			// This case finishes at once, without the confirmation the GoBackListener from init
			// shows.
			finish();
			break;
		case R.id.add_micro_button:

			// Null when the gallery has no selected item, so a delete with nothing left does
			// nothing.
			String item = (String) gallery.getSelectedItem();
			if (item != null) {
				changeStatus(item);
				imgPaths.remove(item);
				adapter.notifyDataSetChanged();
			}
			break;

		}

	}

}
