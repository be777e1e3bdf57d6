/*
 * Supplies a ViewPager with one zoomable TouchImageView per image path in mDatas. Each view is
 * loaded through a BitmapUtils created on first use and tagged with its path. The pager calls
 * instantiateItem and destroyItem as pages come and go, and setPrimaryItem records the page now
 * shown so callers can reach it through getmCurrentView.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetra.teacher.ui.view.TouchImageView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 图片适配器
 */
public class ImagePagerAdapter extends PagerAdapter{
	private List<String> mDatas;
	private BitmapUtils bitmapUtils;
	private Context context;
	private int mLocationX;
	private int mLocationY;
	private int mHeight;
	private int mWidth;
	/**
	 * Last object handed to setPrimaryItem; null until the pager first picks a primary page.
	 */
	private TouchImageView mCurrentView;
	
	public ImagePagerAdapter(List<String> mDatas, Context context,int mLocationX,int mLocationY,int mWidth,
			int mHeight) {
		super();
		this.mDatas = mDatas;
		this.context = context;
		this.mLocationX = mLocationX;
		this.mLocationY = mLocationY;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}

	@Override
	public void destroyItem(ViewGroup container, final int position, Object object) {
		// instantiateItem returns the view itself as the page key, so the key can be removed
		// directly.
		container.removeView((TouchImageView)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		TouchImageView imageView = new TouchImageView(context);
		// Built on the first page rather than in the constructor, then reused for every later
		// page.
		if(bitmapUtils == null){
			bitmapUtils = new BitmapUtils(context);
		}
		// A load failure is printed and reported to analytics, but the view is still tagged, added
		// and returned, so the pager gets a page anyway.
		try {
			bitmapUtils.display(imageView, mDatas.get(position));
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e.getLocalizedMessage());
		}
		imageView.setTag(mDatas.get(position));
		// Index 0 puts the new page first in the container's child order.
		container.addView(imageView,0);
		return imageView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the view as its own key.
		return arg0 == arg1;
	}
	
	@Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = ((TouchImageView) object);
    }
	
	public TouchImageView getmCurrentView() {
		return mCurrentView;
	}
}
