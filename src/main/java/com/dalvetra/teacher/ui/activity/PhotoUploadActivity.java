/*
 * Collects a description, an album and the pictures held by RestorePictureStatusUtil, then queues
 * them as an upload task. On each resume the album list is fetched on a worker thread and the grid
 * adapter is rebuilt; the handler then shows the first album unless the user has already picked
 * one. commit validates the form and may ask for confirmation on a non-Wi-Fi network. sendMessage
 * then writes one task row and one row per image under a random task id, starts PhotoUploadService
 * with that id and returns to MainActivity. commitPhoto posts one image and updates its row and
 * the task row, and a success at the last position triggers commitDescription, which sends the
 * text and settles the task row.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.PhotoUploadGridViewAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.AlbumInfo;
import com.dalvetra.teacher.bean.BaseInfo;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.database.entity.SingleImageInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.database.service.SingleImageInfoService;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyEdittext;
import com.dalvetra.teacher.utils.NetworkUtil;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.i.GoBackListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.FileUploadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadActivity extends BRBaseActivity {

	private ImageButton goback;
	private Button add_micro_button;
	private TextView title;
	private RelativeLayout chooseClassDiv;
	private GridView photoGrid;
	private TextView photoName;
	private MyEdittext albumDes;
	/**
	 * Assigned only in setView. The toasts, dialogs and database services in the callbacks all use
	 * it as their context.
	 */
	private Activity mContext;
	/**
	 * The last album list whose status was "true". It is written from the list callback and read
	 * by the handler and by openDialog.
	 */
	private AlbumInfo album;
	/**
	 * Sent with every upload and description request. It is set from the first album, from a
	 * dialog pick or from a new-album result, and checkBeforeCommit requires it to be non-empty.
	 */
	private String albumId;
	/**
	 * Set true only by a pick in the album dialog. After that the handler no longer replaces the
	 * selection with the first album.
	 */
	private boolean albumChosen;
	/**
	 * Cleared when the album list comes back with a non-"true" status, after which
	 * checkBeforeCommit refuses to submit.
	 */
	private boolean canUploadPic = true;

	@Override
	public void onClick(View v) {
		// Ids other than these two fall through to default and do nothing here.
		switch (v.getId()) {
		case R.id.choose_class_div:
			openDialog();
			break;
		case R.id.add_micro_button:
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected int setView() {
		mContext = this;
		return R.layout.photo_upload;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
		// Reloading on every resume lets an album made in NewPhotoAlbumActivity appear in the
		// list. init then rebuilds the grid adapter, so the grid is redrawn after returning from
		// the screen its add tile opens.
		getAlbumList();
		init();
	}

	/**
	 * 检查数据是否合法
	 */
	private boolean checkBeforeCommit() {
		// The checks run in this order and only the first failure is toasted. For example, an
		// empty description with no pictures selected shows only the description prompt.
		String albumDes_value = albumDes.getText().toString();
		if (albumDes_value == null || "".equals(albumDes_value.trim())) {
			PromptManager.showToast(mContext, "请输入照片描述");
			return false;
		} else if (albumDes_value.length() > 140) {
			PromptManager.showToast(mContext, "照片描述不能超过140个字");
			return false;
		} else if (!NetworkUtil.isNetworkConnected(this)) {
			PromptManager.showToast(mContext, "网络连接不可用");
			return false;
		} else if (RestorePictureStatusUtil.getSelectedSize() == 0) {
			PromptManager.showToast(mContext, "请选择图片");
			return false;	
		} else if (!canUploadPic) {
			PromptManager.showToast(mContext, "您不是班级管理员老师，不能传照片");
			return false;	
		} else if (albumId == null || "".equals(albumId)) {
			PromptManager.showToast(mContext, "请选择相册");
			return false;
		} 
		return true;
	}

	public void commit() {
		if (checkBeforeCommit()) {
			// Type 1 is the case the prompt treats as Wi-Fi. On any other type the confirmation
			// appears only when the ONLY_ALOW_WIFY_PIC preference is true; otherwise the upload
			// starts directly.
			if (NetworkUtil.getNetworkType(this) != 1) {
				boolean b = SharedPreferencesUtils.getBoolean(this, "ONLY_ALOW_WIFY_PIC");
				if (b) {
					String info = "您当前网络不是WIFI,确定要上传照片吗？";
					MessageBox.showConfirmDialog(this, "温馨提示", info, new MessageBox.ConfirmDialogListener() {
						
						@Override
						public void onOK(DialogInterface dialog, int which) {
							sendMessage();
						}
						
						@Override
						public void onCancel(DialogInterface dialog, int which) {
						}
					});
				} else {
					sendMessage();
				}
			} else {
				sendMessage();
			}
		}
	}

	public void sendMessage() {
		PromptManager.showProgressDialog(mContext, getResources().getString(R.string.upload_info));
		// The random task id ties the task row and every image row together, and it is handed to
		// PhotoUploadService as the taskId extra.
		String taskId = UUID.randomUUID().toString();
		List<String> selectedPic =  RestorePictureStatusUtil.getSelectedPic();
		PhotoUploadInfoService photoUploadInfoService = new PhotoUploadInfoService(
				PhotoUploadActivity.this);
		PhotoUploadInfo info = new PhotoUploadInfo();
		info.setAlbumId(albumId);
		info.setAlbumName(photoName.getText().toString());
		info.setAlbumDescription(albumDes.getText().toString());
		// The first selected path becomes the cover image and the photo count is the selection
		// size. For example, 3 pictures give count 3 and image rows at positions 0, 1 and 2.
		info.setDefaultImagePath(selectedPic.get(0));
		info.setPhotoCount(selectedPic.size());
		// Task status starts at "1"; the upload callbacks later move it to "2" or "3".
		info.setStatus("1");
		info.setTaskId(taskId);
		photoUploadInfoService.insertData(info);
		if (selectedPic != null) {
			for (int i = 0; i < selectedPic.size(); i++) {
				SingleImageInfoService singleImageInfoService = new SingleImageInfoService(
						PhotoUploadActivity.this);
				SingleImageInfo sInfo = new SingleImageInfo();
				sInfo.setImagePath(selectedPic.get(i));
				// Each image row starts at "0" and keeps its list index as position, which
				// commitPhoto later uses to update exactly that row.
				sInfo.setImageStatus("0");
				sInfo.setPosition(i);
				sInfo.setTaskId(taskId);
				singleImageInfoService.insertData(sInfo);
			}
		}
		// Clearing comes after the rows are written, because the loop above still reads the
		// selected paths.
		RestorePictureStatusUtil.clearPictureStatus();
		PromptManager.closeProgressDialog();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() only schedules the teardown, so startService below still runs with this
		// activity as its context.
		finish();
		Intent startIntent = new Intent(this, PhotoUploadService.class);
		startIntent.putExtra("taskId", taskId);
		startService(startIntent);
	}
	
	/**
	 * Uploads the file at path as the JPEG body of a POST to up_photo, with the ids, token and
	 * task id in the query string. position picks the image row to update, and count is the task's
	 * image total.
	 */
	public void commitPhoto(final String taskId, String path, final int count, final int position) {
		final HttpUtils utils = HttpCommonUtils.getInstance();
		final String token = SharedPreferencesUtils.getString(getApplicationContext(), "token");
		LoginInfo loginInfo = ((LSBApplication) getApplication())
				.getLoginInfo();
		String user_id = "";
		String classId = "";
		// Without login info the user and class ids go out as empty strings. The class id comes
		// from the DEFAULT_CLASS_ID preference.
		if (loginInfo != null && loginInfo.result != null) {
			user_id = loginInfo.result.user_id;
			classId = SharedPreferencesUtils.getString(PhotoUploadActivity.this,
					"DEFAULT_CLASS_ID");
		}
		
		final String selfInfo = ConstantValue.BaseURL + "up_photo";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("class_id", classId);
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("album_id", albumId);
		params.addQueryStringParameter("task_id", taskId);
		HttpEntity fileUploadEntity = new FileUploadEntity(new File(path), "image/jpeg");
		params.setBodyEntity(fileUploadEntity);

		// The request is started from a new thread, and the result arrives in the callbacks below,
		// which update the task and image rows for this position.
		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.POST, selfInfo, params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									BaseInfo baseInfo = GsonUtils.parser(
											responseInfo.result, BaseInfo.class);
									// Any status other than "true", including a body that parses
									// to null, marks the task "2" and this image "1" and returns.
									// No later step runs for this image.
									if (baseInfo == null	|| !"true".equals(baseInfo.getStatus())) {
										PhotoUploadInfoService photoUploadInfoService 
										= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
										photoUploadInfoService.changeData("2", taskId);
										SingleImageInfoService singleImageInfoService = new SingleImageInfoService(
												PhotoUploadActivity.this.mContext);
										singleImageInfoService.changeData(
												"1", taskId, position);
										return;
									}
									if ("true".equals(baseInfo.getStatus())) {
										PhotoUploadInfoService photoUploadInfoService 
										= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
										// A "2" left by an earlier failed image of the task stays.
										if (!"2".equals(photoUploadInfoService.queryDataByTaskId(taskId).get(0).getStatus())) {
											photoUploadInfoService.changeData("3", taskId);
										}
										SingleImageInfoService singleImageInfoService = new SingleImageInfoService(
												PhotoUploadActivity.this.mContext);
										// A successful image is "2" in the image table, while a
										// successful task is "3".
										singleImageInfoService.changeData(
												"2", taskId, position);
									} else {
										Log.e("456789", "45678");
										PhotoUploadInfoService photoUploadInfoService 
										= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
										photoUploadInfoService.changeData("2", taskId);
										SingleImageInfoService singleImageInfoService = new SingleImageInfoService(
												PhotoUploadActivity.this.mContext);
										singleImageInfoService.changeData(
												"1", taskId, position);
										try {
											JSONObject jsonObject = new JSONObject(responseInfo.result);
											int  error_num = jsonObject.getInt("error_num");
											if (error_num == -1) {
												new ExitTool().exit(PhotoUploadActivity.this.mContext);
												PromptManager.showToast(PhotoUploadActivity.this.mContext, baseInfo.getError_msg());
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Reached only after a "true" status, so the description goes
									// out only when the last position succeeds, and it does not
									// wait for the earlier positions. With 3 images, a failure at
									// position 2 means no description request.
									if (position == count - 1) {
										commitDescription(taskId);
									}
								} catch (Exception e) {
									e.printStackTrace();
									PhotoUploadInfoService photoUploadInfoService 
									= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
									photoUploadInfoService.changeData("2", taskId);
									SingleImageInfoService singleImageInfoService = new SingleImageInfoService(
											PhotoUploadActivity.this.mContext);
									singleImageInfoService.changeData(
											"1", taskId, position);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A transport failure gets the same marks: task "2" and image "1"
								// at this position.
								PhotoUploadInfoService photoUploadInfoService 
								= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
								photoUploadInfoService.changeData("2", taskId);
								SingleImageInfoService singleImageInfoService = new SingleImageInfoService(
										PhotoUploadActivity.this.mContext);
								singleImageInfoService.changeData(
										"1", taskId, position);
							}
						});
			};
		}.start();
	}
	
	
	/**
	 * Sends the description as a GET query parameter once the last image has uploaded. The task
	 * row becomes "3" on a "true" status unless an earlier image failed, and "2" otherwise, or on
	 * failure.
	 */
	public void commitDescription(final String taskId) {
		// The description is read from the field when the last image's response arrives, not when
		// the task was queued.
		String description = albumDes.getText().toString();
		final HttpUtils utils = HttpCommonUtils.getInstance();
		String token = SharedPreferencesUtils.getString(getApplicationContext(), "token");
		LoginInfo loginInfo = ((LSBApplication) getApplication())
				.getLoginInfo();
		String user_id = "";
		String classId = "";
		if (loginInfo != null && loginInfo.result != null) {
			user_id = loginInfo.result.user_id;
			classId = SharedPreferencesUtils.getString(PhotoUploadActivity.this,
					"DEFAULT_CLASS_ID");
		}

		final String selfInfo = ConstantValue.BaseURL + "photo_desc";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("album_id", albumId);
		params.addQueryStringParameter("class_id", classId);
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("photo_desc", description);
		params.addQueryStringParameter("task_id", taskId);
		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, selfInfo, params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								BaseInfo baseInfo = GsonUtils.parser(responseInfo.result,
										BaseInfo.class);
								Log.e("result", responseInfo.result);
								if (baseInfo != null && "true".equals(baseInfo.getStatus())) {
									PhotoUploadInfoService photoUploadInfoService 
									= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
									// An earlier failed image leaves the task row at "2", and it
									// keeps that value. For example, if images 0 and 2 succeed but
									// image 1 fails, the task still ends as "2".
									if (!"2".equals(photoUploadInfoService.queryDataByTaskId(taskId).get(0).getStatus())) {
										photoUploadInfoService.changeData("3", taskId);
									}
								} else {
									PhotoUploadInfoService photoUploadInfoService 
									= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
									photoUploadInfoService.changeData("2", taskId);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								PhotoUploadInfoService photoUploadInfoService 
									= new PhotoUploadInfoService(PhotoUploadActivity.this.mContext);
								photoUploadInfoService.changeData("2", taskId);
							}
						});
			};
		}.start();
	}
	

	/**
	 * Handed to the adapter in init, which calls back on a picture tap or on the add tile.
	 */
	private PhotoUploadGridViewAdapter.HandlerClickListener handlerClickListener = new PhotoUploadGridViewAdapter.HandlerClickListener() {

		// 点击图片进行全屏预览
		@Override
		public void handlerClickPhotoPic(int positon, View imageView) {
			Intent intent = new Intent(PhotoUploadActivity.this,
					ImagePreviewActivity.class);
			intent.putExtra("images",
					(ArrayList<String>) RestorePictureStatusUtil.getSelectedPic());
			intent.putExtra("position", positon);
			int[] locationInt = new int[2];
			imageView.getLocationOnScreen(locationInt);
			intent.putExtra("locationX", locationInt[0]);
			intent.putExtra("locationY", locationInt[1]);
			intent.putExtra("width", imageView.getWidth());
			intent.putExtra("height", imageView.getHeight());
			startActivity(intent, -1);
			// Passing 0 for both animations turns off the system transition between the screens.
			overridePendingTransition(0, 0);
		}

		@Override
		public void handlerClickAdd() {
			Intent intent = new Intent(PhotoUploadActivity.this,
					AlbumListActivity.class);
			startActivity(intent, -1);
		}
	};

	@Override
	protected void findViews() {
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		add_micro_button.setVisibility(View.VISIBLE);
		add_micro_button.setText("上传");
		add_micro_button.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("传照片");
		chooseClassDiv = (RelativeLayout) findViewById(R.id.choose_class_div);
		photoGrid = (GridView) findViewById(R.id.photoGrid);
		photoName = (TextView) findViewById(R.id.photoName);
		albumDes = (MyEdittext) findViewById(R.id.albumDes);
		// The on-screen back arrow and the hardware back key in onKeyDown show the same prompt.
		// Confirming clears the selection, opens MainActivity and finishes; cancelling leaves
		// everything as it is.
		setGoBackListener(new GoBackListener() {
			
			@Override
			public void goBack() {
				MessageBox
				.showConfirmDialog(mContext, "", "确定要放弃本次照片上传吗？", new MessageBox.ConfirmDialogListener() {
					@Override
					public void onOK(DialogInterface dialog, int which) {
						RestorePictureStatusUtil.clearPictureStatus();
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent, -1);
						finish();
					}

					@Override
					public void onCancel(DialogInterface dialog, int which) {
						
					}
				});
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageBox
			.showConfirmDialog(mContext, "", "确定要放弃本次照片上传吗？", new MessageBox.ConfirmDialogListener() {
				@Override
				public void onOK(DialogInterface dialog, int which) {
					RestorePictureStatusUtil.clearPictureStatus();
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent, -1);
					finish();
				}

				@Override
				public void onCancel(DialogInterface dialog, int which) {
					
				}
			});
			// Returning true consumes the key, so the default back handling does not finish the
			// activity before the user answers.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void init() {
		super.init();
		chooseClassDiv.setOnClickListener(this);
		// A new adapter is built on each call, and init runs from every onResume.
		PhotoUploadGridViewAdapter adapter = new PhotoUploadGridViewAdapter(
				getApplicationContext(), photoGrid, handlerClickListener);
		photoGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		albumDes.setMAX_LENGTH(200);
	}
	
	@Override
	protected void loadData() {
		super.loadData();
	}

	/**
	 * Created on the main thread together with the activity, so the list callback's message is
	 * handled there and may update the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs after every successful album load. The first album is the selection only until
			// the user chooses one in the dialog; onResume's reload keeps that choice.
			case 0:
				// 设置默认相册名称
				if (album != null && album.result != null
						&& album.result.length > 0 && !albumChosen) {
					photoName.setText(album.result[0].getAlbum_name());
					albumId = album.result[0].getAlbum_id();
				}
				break;
			}
		}
	};

	public void getAlbumList() {
		final HttpUtils utils = HttpCommonUtils.getInstance();
		// A cache expiry of 0 makes each call fetch a fresh list instead of a cached response.
		utils.configCurrentHttpCacheExpiry(0);
		String token = SharedPreferencesUtils.getString(getApplicationContext(), "token");
		LoginInfo loginInfo = ((LSBApplication) getApplication())
				.getLoginInfo();
		String user_id = "";
		if (loginInfo != null && loginInfo.result != null) {
			user_id = loginInfo.result.user_id;
		}
		String classId = SharedPreferencesUtils.getString(mContext, "DEFAULT_CLASS_ID");

		final String selfInfo = ConstantValue.BaseURL + "album_list?token=" + token + "&user_id="
				+ user_id + "&class_id=" + classId;
		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, selfInfo,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								AlbumInfo result;
								try {
									result = GsonUtils.parser(
											responseInfo.result,
											AlbumInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
									PromptManager.showContentFailed(
											PhotoUploadActivity.this);
									return;
								}
								// An empty body parses to null without throwing.
								if (result == null) {
									PromptManager.showContentFailed(PhotoUploadActivity.this);
									return;
								}
								// Only a "true" list is stored. Any other status shows the server
								// message and blocks uploads through canUploadPic.
								if ("true".equals(result.getStatus())) {
									album = result;
									// The message hands the view update to the handler on the main
									// thread.
									handler.sendEmptyMessage(0);
								} else {
									PromptManager.showToast(mContext, result.getError_msg());
									canUploadPic = false;
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								PromptManager
										.showContentFailed(PhotoUploadActivity.this);
							}
						});
			};
		}.start();
	}

	/**
	 * Item 0 is always "新建相册", so the album at list index i appears at dialog index i + 1. If no
	 * album list has loaded yet, or it came without albums, the new-album screen opens for a result
	 * instead.
	 */
	private void openDialog() {
		if (album != null && album.result != null) {
			AlbumInfo.Album[] albumItem = album.result;
			String[] items =  new String[albumItem.length + 1];
			items[0] = "新建相册";
			for (int i = 0; i < albumItem.length; i++) {
				items[i + 1] = albumItem[i].getAlbum_name();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setTitle("请选择");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Opens the new-album screen without a result, so the new album appears in
						// the list only after onResume's reload.
						Intent intent = new Intent(PhotoUploadActivity.this,
								NewPhotoAlbumActivity.class);
						startActivity(intent, -1);
					} else {
						albumChosen = true;
						// Dialog index which maps to album which - 1. For example, with albums A
						// and B, tapping index 2 selects B.
						albumId = album.result[which - 1].getAlbum_id();
						photoName.setText(album.result[which - 1].getAlbum_name());
					}
				}
			});
			builder.create().show();
		} else {
			Intent intent = new Intent(PhotoUploadActivity.this,
					NewPhotoAlbumActivity.class);
			intent.putExtra("GO_BACK", -1);
			// Uses request code 0 with the GO_BACK extra, and the created album comes back through
			// onActivityResult.
			startActivityForResult(intent, 0);
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. On RESULT_OK the albumName and albumId extras become
		// the current selection.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle b = data.getExtras();
			String albumName = b.getString("albumName");
			String id = b.getString("albumId");
			albumId = id;
			photoName.setText(albumName);
			break;
		default:
			break;
		}
	}

}
