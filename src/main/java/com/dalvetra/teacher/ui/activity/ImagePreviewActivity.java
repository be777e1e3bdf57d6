/*
 * Previews the currently selected pictures in a ViewPager and lets the user remove the visible one
 * from the selection. Selection state lives in RestorePictureStatusUtil. The title shows
 * "current/total" with the total taken from getSelectedSize, and after a deletion the list is
 * reloaded from getSelectedPic. The location and size extras are passed unchanged to every
 * ImagePagerAdapter built here.
 */
package com.dalvetra.teacher.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.ImagePagerAdapter;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ImagePreviewActivity extends BRBaseActivity {

	public static DisplayImageOptions mNormalImageOptions;

	private TextView title;
	private ImageButton goBack;
	private Button add_micro_button;
	private ViewPager viewPager;
	private ImagePagerAdapter adapter;
	private int mPosition;
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;
	private List<String> mDatas;

	@Override
	protected int setView() {
		return R.layout.image_preview;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		add_micro_button.setVisibility(View.VISIBLE);
		add_micro_button.setOnClickListener(this);
		add_micro_button.setText("删除");
		viewPager = (ViewPager) findViewById(R.id.vPager);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		super.init();
		mDatas = (List<String>) getIntent().getSerializableExtra("images");
		mPosition = getIntent().getIntExtra("position", 0);
		mLocationX = getIntent().getIntExtra("locationX", 0);
		mLocationY = getIntent().getIntExtra("locationY", 0);
		mWidth = getIntent().getIntExtra("width", 0);
		mHeight = getIntent().getIntExtra("height", 0);
		adapter = new ImagePagerAdapter(mDatas, this, mLocationX, mLocationY,
				mWidth, mHeight);
		viewPager.setAdapter(adapter);
		// The total comes from the shared selection, not from the size of the "images" extra.
		title.setText((mPosition+1) + "/"+ RestorePictureStatusUtil.getSelectedSize());
		viewPager.setCurrentItem(mPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				title.setText((position + 1)
						+ "/" + RestorePictureStatusUtil.getSelectedSize());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.add_micro_button:
			// The list is re-read from the shared selection before counting, so the check reflects
			// the current state.
			mDatas = RestorePictureStatusUtil.getSelectedPic();
			// The last remaining picture cannot be deleted: with one selected, a toast is shown
			// and the delete button is hidden for the rest of this screen.
			if (mDatas.size() < 2) {
				Toast.makeText(this, "至少需要上传一张图片", Toast.LENGTH_LONG).show();
				add_micro_button.setVisibility(View.INVISIBLE);
				break;
			}
			int currentItem = viewPager.getCurrentItem();
			// Marks the visible picture unselected, then rebuilds the adapter from the shortened
			// list instead of editing the old one.
			RestorePictureStatusUtil.changePictureStatus(mDatas.get(currentItem), false);
			mDatas = RestorePictureStatusUtil.getSelectedPic();
			adapter = new ImagePagerAdapter(mDatas, this, mLocationX, mLocationY,
					mWidth, mHeight);
			viewPager.setAdapter(adapter);
			// Keeps the same index unless it is past the end. Deleting index 2 of 3 leaves 2
			// pictures and shows index min(2, 1) = 1 as "2/2"; deleting index 0 shows the next
			// picture as "1/2".
			viewPager.setCurrentItem(Math.min(currentItem, mDatas.size() - 1));
			 // The index is read back from the pager so the title matches the page actually shown.
			 currentItem = viewPager.getCurrentItem();
			title.setText((currentItem + 1)
					+ "/" + RestorePictureStatusUtil.getSelectedSize());
			break;
		}
	}

}
