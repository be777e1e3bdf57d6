/*
 * Shows the phone's JPEG and PNG images grouped by folder and passes a tapped folder's images to
 * ShowImageActivity. loadData queries MediaStore on a background thread, builds a folder-to-paths
 * map in newest-first order and hands it to the UI thread, which replaces mGroupMap and folders
 * and installs FolderAdapter. The click listener and the adapter both read folders by list
 * position and then look the folder up in mGroupMap, so the two fields are always replaced
 * together on the UI thread.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 手机相册：按文件夹列出手机中的JPEG/PNG图片(新的在前)，点击文件夹用ShowImageActivity选择其中的图片。
 * isNeedFinish(默认true)原样交给ShowImageActivity；为true时打开文件夹后关闭本界面，确定后回到打开相册的界面
 */
public class AlbumListActivity extends BRBaseActivity {

	private ListView mListView;
	private ImageButton goBack;
	private TextView title;
	/** 文件夹路径 → 其中图片的路径 */
	private LinkedHashMap<String, ArrayList<String>> mGroupMap = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Keys of mGroupMap in its insertion order; a row index in the list is an index into this
	 * list.
	 */
	private List<String> folders = new ArrayList<String>();
	private BitmapUtils bitmapUtils;

	@Override
	protected int setView() {
		return R.layout.album_main;
	}

	@Override
	protected void findViews() {
		super.findViews();
		mListView = (ListView) findViewById(R.id.choose_list);
		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("相册");
	}

	@Override
	protected void init() {
		super.init();
		bitmapUtils = new BitmapUtils(this);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String folder = folders.get(position);
				// Read from the intent that opened this screen, defaulting to true, and forwarded
				// unchanged.
				boolean isNeedFinish = getIntent().getBooleanExtra("isNeedFinish", true);
				Intent intent = new Intent(AlbumListActivity.this, ShowImageActivity.class);
				intent.putStringArrayListExtra("data", mGroupMap.get(folder));
				intent.putExtra("title", new File(folder).getName());
				intent.putExtra("isNeedFinish", isNeedFinish);
				startActivity(intent, -1);
				// When finishing here, this folder list is not on the back stack once the image
				// screen closes.
				if (isNeedFinish) {
					finish();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		super.loadData();
		// 在子线程中查询图片，按文件夹分组后回到主线程显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// Only the file path column is requested; the selection accepts either MIME type,
				// and DATE_MODIFIED DESC puts the newest images first, so each folder's first path
				// is its newest image and folders appear in the order of their newest image.
				Cursor mCursor = mContentResolver.query(mImageUri, new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// Filled locally and published only inside the UI-thread runnable, so the adapter
				// never sees a half-built map.
				final LinkedHashMap<String, ArrayList<String>> groupMap = new LinkedHashMap<String, ArrayList<String>>();
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(0);
						// A null or empty path has no parent folder to group under, so the row is
						// skipped.
						if (path == null || path.length() == 0) {
							continue;
						}
						// For example /sdcard/DCIM/Camera/a.jpg and /sdcard/DCIM/Camera/b.jpg both
						// go under /sdcard/DCIM/Camera.
						String folder = new File(path).getParent();
						if (!groupMap.containsKey(folder)) {
							groupMap.put(folder, new ArrayList<String>());
						}
						groupMap.get(folder).add(path);
					}
					mCursor.close();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGroupMap = groupMap;
						// Copies the key set so folders keeps the map's newest-first folder order.
						folders = new ArrayList<String>(groupMap.keySet());
						mListView.setAdapter(new FolderAdapter());
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 文件夹列表：第一张图片、文件夹名、图片张数
	 */
	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows recycled by the list are reused; every field is set again below, so nothing
			// from another folder remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumListActivity.this).inflate(R.layout.album_list_item, null);
			}
			String folder = folders.get(position);
			List<String> images = mGroupMap.get(folder);
			ImageView image = (ImageView) convertView.findViewById(R.id.group_image);
			((TextView) convertView.findViewById(R.id.group_title)).setText(new File(folder).getName());
			((TextView) convertView.findViewById(R.id.group_count)).setText(images.size() + "张");
			// The placeholder is set first so a recycled row does not show the previous folder's
			// picture while BitmapUtils loads the new one.
			image.setImageResource(R.drawable.friends_sends_pictures_no);
			// Every folder in the map received a path when it was created, so index 0 exists;
			// given the query order it is the folder's newest image.
			bitmapUtils.display(image, images.get(0));
			return convertView;
		}
	}
}
