/*
 * Pages full-size images for a viewer. Each page inflates a layout with a TouchImageView and a
 * progress bar, turns the address into an image URL through ThumborUtil, and loads it with
 * Universal Image Loader. The load uses a decoded loading drawable, a fallback image for empty or
 * failed URIs, a 200 ms fade-in, and memory and disk caching. Pages are added to the container in
 * instantiateItem and removed in destroyItem, and isViewFromObject matches them by identity
 * because each page's view is its key object.
 */
package com.dalvetra.teacher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.view.TouchImageView;
import com.dalvetra.teacher.utils.ThumborUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeShowImagePagerAdapter extends PagerAdapter {
	/* 动态加载图片 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Activity cActivity;
	private String[] mDatas;
	/**
	 * Overwritten by every instantiateItem call, so it always points to the newest page's bar; the
	 * listeners use a local copy so each one hides its own page's bar.
	 */
	ProgressBar bar;

	public HomeShowImagePagerAdapter(Activity cActivity, String[] mDatas) {
		this.cActivity = cActivity;
		this.mDatas = mDatas;
		// Lowers thread priority to NORM_PRIORITY - 2, keeps one size per image in the memory
		// cache, names disk cache files by MD5, and loads the most recently requested page first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				cActivity)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// init is called on the shared singleton; Universal Image Loader keeps its earlier
		// configuration if it has already been initialised.
		imageLoader.init(config);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View view = View.inflate(cActivity, R.layout.pro_image, null);
		final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);
		bar = (ProgressBar) view.findViewById(R.id.bar);
		final ProgressBar pageBar = bar;

		String imageUrl = ThumborUtil.handleNormalImage(mDatas[position]);
		Log.d("instantiateItem imageUrl", imageUrl);

		try {
			// The loading drawable is decoded again for every page; the stream can be closed right
			// away because decodeStream has already read it.
			InputStream in = cActivity.getResources().openRawResource(R.drawable.loading_1);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			BitmapDrawable bd = new BitmapDrawable(bmp);
			// CENTER gravity draws the bitmap at its own size in the middle of the view instead of
			// stretching it.
			bd.setGravity(Gravity.CENTER);
			Log.e("image**********", "image************");
			DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(bd)
					.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
					.showImageOnFail(R.drawable.friends_sends_pictures_no)
					.displayer(new FadeInBitmapDisplayer(200))
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisc(true).build();

			imageLoader.displayImage(imageUrl, imageView,
					mDisplayImageOptions, new ImageLoadingListener() {
						// The list belongs to this page's listener only, so it records at most
						// this page's URI and affects nothing but the printed line.
						public final List<String> displayedImages = Collections
								.synchronizedList(new LinkedList<String>());

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The bar is hidden as soon as loading starts, which leaves the
							// loading drawable as the only visible progress indicator.
							pageBar.setVisibility(View.GONE);
							Log.e("onloadStarted", "onloadStarted");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							pageBar.setVisibility(View.GONE);
							Log.e("onLoadingFailed", "onLoadingFailed");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							Log.e("onLoadingComplete", "onLoadingComplete");
							pageBar.setVisibility(View.GONE);
							// The image view is made visible only when loading completes; failure
							// and cancel leave its visibility as inflated.
							imageView.setVisibility(View.VISIBLE);

							if (bitmap != null) {
								boolean firstDisplay = !displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									displayedImages.add(imageUri);
									System.out.println("===> loading "
											+ imageUri);
								}
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							pageBar.setVisibility(View.GONE);
						}
					});
		} catch (Exception e) {
			// If preparation fails, for example while decoding the resource, the error is printed
			// and the page is still added without an image request.
			e.printStackTrace();
		}

		container.addView(view, 0);
		return view;
	}

	@Override
	public int getCount() {
		return mDatas.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the inflated page view itself.
		return view == object;
	}

}
