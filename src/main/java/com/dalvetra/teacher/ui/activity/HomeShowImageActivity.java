/*
 * Full-screen image viewer that pages through images in a ViewPager. A single "sigleIm" extra
 * takes precedence over the "images" array. The pager opens at the "position" extra, default 0,
 * and the screen closes without a transition animation.
 */
package com.dalvetra.teacher.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.HomeShowImagePagerAdapter;
import com.dalvetra.teacher.ui.base.BRBaseActivity;


/**
 * 查看大图
 */
public class HomeShowImageActivity extends BRBaseActivity {
	private ViewPager viewPager;
	private int mPosition;
	private HomeShowImagePagerAdapter adapter;
	Animation anim = null;

	@Override
	protected int setView() {
		return R.layout.home_show_image;
	}

	@Override
	protected void findViews() {
		super.findViews();
		viewPager = (ViewPager) findViewById(R.id.vPager);	
	}
	

	@Override
	protected void initEvent() {
		super.initEvent();

	}
	@Override
	protected void init() {
		super.init();
		String[] images = getIntent().getStringArrayExtra("images");
		String sigleIm = getIntent().getStringExtra("sigleIm");
		mPosition = getIntent().getIntExtra("position", 0);
		try {
			if(sigleIm != null){
				// A single image is wrapped in a one-element array, so the pager has one page.
				adapter = new HomeShowImagePagerAdapter(this,new String[]{sigleIm});
			}else{
				adapter = new HomeShowImagePagerAdapter(this,images);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager.setAdapter(adapter);
		// ViewPager clamps the index to the adapter's range, so a position beyond a single image
		// still shows that image.
		viewPager.setCurrentItem(mPosition);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The animation is suppressed only when finishing, so leaving for another screen keeps the
		// default transition.
		if(isFinishing()){
			overridePendingTransition(0, 0);
		}
	}
	@Override
	public void onClick(View v) {
	}
}
