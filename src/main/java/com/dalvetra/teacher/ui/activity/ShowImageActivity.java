/*
 * Shows the image paths passed in the "data" extra as a selectable grid. The selection count and
 * the confirm button text come from RestorePictureStatusUtil, which keeps its own selection state.
 * Confirming needs at least one picked image; then the screen either just closes or opens
 * PhotoUploadActivity, depending on the "isNeedFinish" extra.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.ChildAdapter;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;

import java.util.List;

public class ShowImageActivity extends BRBaseActivity {

	private List<String> list;
	private GridView mGridView;
	private ChildAdapter adapter;
	private Button confirmButton;
	private TextView title;
	private boolean isNeedFinish;

	private ImageButton goBack;

	@Override
	protected int setView() {

		return R.layout.show_image_activity;
	}

	@Override
	protected void findViews() {
		super.findViews();
		mGridView = (GridView) findViewById(R.id.child_grid);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);

	}

	@Override
	protected void init() {
		super.init();

		// Defaults to true, so without the extra the confirm button just closes the screen.
		isNeedFinish = getIntent().getBooleanExtra("isNeedFinish", true);

		list = getIntent().getStringArrayListExtra("data");
		adapter = new ChildAdapter(ShowImageActivity.this, list, mGridView, confirmButton);
		mGridView.setAdapter(adapter);
		Log.e("title", "***" + getIntent().getStringExtra("title"));
		title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void onBackPressed() {
		// Shows the current selection count before the back press closes the screen.
		Toast.makeText(this, " " + RestorePictureStatusUtil.getSelectedSize() + " item", Toast.LENGTH_LONG).show();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the adapter and button text on every resume makes the grid show selection
		// changes made in the selection state while this screen was not in front.
		confirmButton.setText(RestorePictureStatusUtil.getConfirmText());
		adapter = new ChildAdapter(ShowImageActivity.this, list, mGridView, confirmButton);
		mGridView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.confirmButton:

			// An empty selection only shows a toast and keeps the screen open.
			if (RestorePictureStatusUtil.getSelectedSize() == 0) {
				PromptManager.showToast(ShowImageActivity.this, "请选择图片");
				return;
			}
			if (isNeedFinish) {
				this.finish();
			} else {
				Intent intent = new Intent(ShowImageActivity.this, PhotoUploadActivity.class);
				startActivity(intent, -1);
				this.finish();
			}

			break;

		default:
			break;
		}
	}

}
