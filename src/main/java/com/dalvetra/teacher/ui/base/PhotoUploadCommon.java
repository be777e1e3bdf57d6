/*
 * Uploads a task's images one at a time and then submits the album description, reporting task
 * start, success or failure to a PhotoUploadListener. The order field is the shared cursor.
 * commitPhotoOneByOne uploads the image at order while one remains and otherwise calls
 * commitDescription. Each request's callback drives the next call, so only one request is in
 * flight at a time. A successful image is marked "2" and advances order. A failed image raises its
 * failure count in SingleImageInfoService and is retried until hasReachFailedTimes, then marked
 * "1" and the task is reported failed. Description failures are counted per task in
 * PhotoUploadInfoService and retried the same way. Since order is never reset, an instance walks
 * its list only once.
 */
package com.dalvetra.teacher.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.BaseInfo;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.database.entity.SingleImageInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.database.service.SingleImageInfoService;
import com.dalvetra.teacher.utils.BitmapUtilities;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpEntity;

/**提供照片上传功能，包含图片和照片描述一系列的上传工作*/
public class PhotoUploadCommon {
	/**该照片上传者持有的Context*/
	private Context context;
	/**该照片上传者要上传的数据集合*/
	private List<SingleImageInfo> singleImageInfoList;
	/**日签ID*/
	private String albumId;
	/**日签描述*/
	private String albumDescText;
	/**任务的id*/
	private String taskId;
	/**照片上传监听*/
	private PhotoUploadListener listener;
	
	/**
	 * Keeps references to the given list and listener. taskId is the value passed back in every
	 * listener call.
	 */
	public PhotoUploadCommon(Context context,List<SingleImageInfo> singleImageInfoList,
			String albumId,String albumDescText,String taskId,PhotoUploadListener listener) {
		this.context = context;
		this.singleImageInfoList = singleImageInfoList;
		this.albumId = albumId;
		this.albumDescText = albumDescText;
		this.taskId = taskId;
		this.listener = listener;
	}
	
	
	/**当前要上传的照片在集合中的序号，全部照片上传完后再提交描述*/
	private int order = 0;
	/**逐个提交照片和描述*/
	public void commitPhotoOneByOne(){
		// 从第一张开始时通知开始上传
		if(order == 0 && listener != null){
			// onStart fires whenever order is 0. Because order stays 0 until the first image
			// succeeds, a retry of the first image calls onStart again, and so does a description
			// retry when the list is empty.
			listener.onStart(taskId);
		}
		//获取任务中要提交的照片总数
		int count = 0;
		// A null list counts as 0 images, so the first call goes straight to commitDescription.
		if(singleImageInfoList != null){
			count = singleImageInfoList.size();
		}
		//当order不超过图片总数时继续上传
		if(order <= count -1){
			SingleImageInfo singleImageInfo = singleImageInfoList.get(order);
			commitPhoto(singleImageInfo.getImagePath(),singleImageInfo.getPosition());
		}
		//命令提交照片描述
		else{
			commitDescription();
		}
	}
	
	/**提交照片*/
	public void commitPhoto(String imagePath, final int position) {
		// Uses the shared HttpUtils from HttpCommonUtils, while commitDescription creates its own.
		final HttpUtils utils = HttpCommonUtils.getInstance();
		String token = SharedPreferencesUtils.getString(context.getApplicationContext(), "token");
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
		String user_id = "";
		String class_no = "";
		if(loginInfo != null && loginInfo.result != null){
			user_id = loginInfo.result.user_id;
			// The class id is read only when login info exists. Otherwise both user_id and
			// class_id are sent empty.
			class_no = SharedPreferencesUtils.getString(context, "DEFAULT_CLASS_ID");
		}
		
		final String selfInfo = ConstantValue.BaseURL + "up_photo";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("class_id", class_no);
		params.addQueryStringParameter("token",token);
		// A null albumId is replaced with "" in the field itself, so commitDescription later sends
		// "" as well.
		if(albumId == null)
			albumId = "";
		params.addQueryStringParameter("album_id",albumId);
		params.addQueryStringParameter("task_id",taskId);
		// position is the one stored with the image, not the list index. Database updates are
		// keyed on taskId plus this position.
		Bitmap bitmap = null;
		
		// Any decoding exception leaves bitmap null, which leads to the no-retry failure branch
		// below.
		try {
			bitmap = BitmapUtilities.GetUploadImage(imagePath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		byte[] bytes = null;
		if(bitmap != null){
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes as JPEG at quality 80. A compression exception is swallowed and
				// leaves bytes null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				bytes = baos.toByteArray();
			} catch (Exception e) {
			}
		}
		
		if(bytes != null){
			// The request body is the raw JPEG bytes with their exact length. The identifying
			// fields travel as query parameters.
			HttpEntity photoentity = new InputStreamUploadEntity(new BufferedInputStream(new ByteArrayInputStream(bytes)), bytes.length);
			// 设置params
			params.setBodyEntity(photoentity);
			
			new Thread(){
				public void run() {
					// 把params和接口传给此类的send方法，就可以上传到服务器
					utils.send(HttpRequest.HttpMethod.POST, selfInfo, params, new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							BaseInfo baseInfo;
							try {
								baseInfo = GsonUtils.parser(
										responseInfo.result, BaseInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
								if(listener != null){
									listener.failed(taskId);
								}
								return;
							}

							Log.e("result",responseInfo.result);
							// 接口状态
							if (baseInfo != null && "true".equals(baseInfo.getStatus())) {
								SingleImageInfoService singleService = new SingleImageInfoService(context);
								// The image is marked "2" before order is incremented, so the next
								// call uploads the following entry.
								singleService.changeData("2", taskId, position);
								order++;
								commitPhotoOneByOne();
							} else {
								//对对应的信息进行数据库操作
								SingleImageInfoService singleService = new SingleImageInfoService(context);
								// The failure count is raised before the limit check. Order is
								// unchanged, so the retry uploads the same image.
								singleService.changeFailedTimes(taskId, position);
								//没有达到失败次数则继续上传
								if(!singleService.hasReachFailedTimes(taskId,position)){
									Log.e("没有达到失败次数","没有达到失败次数");
									commitPhotoOneByOne();
								}
								//达到次数就把任务终止
								else{
									Log.e("达到失败次数","达到失败次数");
									// At the limit, the count is reset and the image is marked
									// "1". Order still points at this image, so a later
									// commitPhotoOneByOne call on this instance resumes here.
									singleService.resetFailedTimes(taskId, position);
									singleService.changeData("1", taskId, position);
									if(listener != null){
										listener.failed(taskId);
									}
								}
							}
						}

						// A network failure follows the same count-retry-or-stop path as a
						// rejected status.
						@Override
						public void onFailure(
								HttpException error, String msg) {
							//对对应的信息进行数据库操作
							SingleImageInfoService singleService = new SingleImageInfoService(context);
							singleService.changeFailedTimes(taskId, position);
							
							//没有达到失败次数则继续上传
							if(!singleService.hasReachFailedTimes(taskId,position)){
								Log.e("没有达到失败次数failed","没有达到失败次数");
								commitPhotoOneByOne();
							}
							//达到次数就把任务终止
							else{
								Log.e("达到失败次数failed","达到失败次数");
								singleService.resetFailedTimes(taskId, position);
								singleService.changeData("1", taskId, position);
								if(listener != null){
									listener.failed(taskId);
								}
							}
						}
					});
				}
			}.start();
		} else {
			// 照片已删除或无法读取：该照片记为失败并终止任务
			Log.e("commitPhoto","bytes is null");
			// An unreadable or missing image is not retried. It is marked "1" and the task fails
			// at once.
			new SingleImageInfoService(context).changeData("1", taskId, position);
			if(listener != null){
				listener.failed(taskId);
			}
		}
	}
	
	/**提交照片描述*/
	public void commitDescription() {
		// The description is sent as GET query parameters, unlike the photo POST.
		final HttpUtils utils = new HttpUtils();
		String token = SharedPreferencesUtils.getString(context, "token");
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
		String user_id = "";
		String class_no = "";
		if(loginInfo != null && loginInfo.result != null){
			user_id = loginInfo.result.user_id;
			class_no = SharedPreferencesUtils.getString(context, "DEFAULT_CLASS_ID");
		}
		// 设置接口
		final String selfInfo = ConstantValue.BaseURL + "photo_desc";

		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("album_id", albumId);
		params.addQueryStringParameter("class_id", class_no);
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("photo_desc", albumDescText);
		params.addQueryStringParameter("task_id", taskId);

		Log.e("aaa", albumId+","+class_no+","+albumDescText+","+taskId);
		new Thread(){
			public void run() {
				// 把params和接口传给此类的send方法，就可以上传到服务器
				utils.send(HttpRequest.HttpMethod.GET, selfInfo, params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseInfo baseInfo;
						try {
							baseInfo = GsonUtils.parser(
									responseInfo.result, BaseInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
							if(listener != null){
								listener.failed(taskId);
							}
							return;
						}

						Log.e("result",responseInfo.result);
						// 接口状态
						if (baseInfo != null && "true".equals(baseInfo.getStatus())) {
							Log.e("上传文字描述","上传文字描述");
							// On success, broadcasts this action before calling listener.success.
							Intent intnet = new Intent("com.hmkcode.android.USER_ACTION");
							context.sendBroadcast(intnet);
							if(listener != null){
								listener.success(taskId);
							}
						} else {
							//数据库操作
							PhotoUploadInfoService infoService = new PhotoUploadInfoService(context);
							// This failure count is per task, not per image.
							infoService.changeFailedTimes(taskId);
							//没有达到失败次数则继续上传
							if(!infoService.hasReachFailedTimes(taskId)){
								// Order is already past the list, so commitPhotoOneByOne goes
								// straight back to commitDescription without re-uploading any
								// image.
								commitPhotoOneByOne();
							}
							//达到次数就把任务终止
							else{
								infoService.resetFailedTimes(taskId);
								if(listener != null){
									listener.failed(taskId);
								}
							}
						}						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						//数据库操作
						PhotoUploadInfoService infoService = new PhotoUploadInfoService(context);
						// A network failure here is counted and retried exactly like a rejected
						// description.
						infoService.changeFailedTimes(taskId);
						//没有达到失败次数则继续上传
						if(!infoService.hasReachFailedTimes(taskId)){
							commitPhotoOneByOne();
						}
						//达到次数就把任务终止
						else{
							infoService.resetFailedTimes(taskId);
							if(listener != null){
								listener.failed(taskId);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Each method receives the taskId given to the constructor. failed ends the task, and no
	 * further request is sent after it.
	 */
	public interface PhotoUploadListener{
		public void failed(String taskId);
		public void success(String taskId);
		public void onStart(String taskId);
	}
}
