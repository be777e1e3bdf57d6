/*
 * Uploads every pending photo task stored in the local database each time the service is started;
 * it offers no binding. onCreate keeps the application context, which the shared upload listener
 * and onStart both use. Each onStart reads all upload rows, loads each task's images and hands
 * them to a PhotoUploadCommon that commits them one by one. The listener then writes the task's
 * new status back and refreshes the task list screen if it is in front.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.database.entity.SingleImageInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.database.service.SingleImageInfoService;
import com.dalvetra.teacher.ui.base.PhotoUploadCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台上图服务
 */
public class PhotoUploadBackgroundService extends Service {
    // 消息请求监听器
    public static List<NoticeListener> noticeListListener = new ArrayList<PhotoUploadBackgroundService.NoticeListener>();
    // 上图监听
    private PhotoUploadCommon.PhotoUploadListener photoUploadListener = new PhotoUploadCommon.PhotoUploadListener() {
        // On success the task row gets status "3" and the task list is refreshed if it is the
        // current screen. The upload table is then queried again, and only when that query returns
        // null or an empty list and MainActivity is in front is it told through onSuccess with an
        // empty id. Any exception is printed and dropped, so the callback never throws back into
        // the uploader.
        @Override
        public void success(String task_id) {
            Log.e("success", task_id + "");

            try {
                PhotoUploadInfoService infoService = new PhotoUploadInfoService(context);
                infoService.changeData("3", task_id);

                Activity activity = LSBApplication.getInstance().getCurrentActivity();
                if (activity instanceof TaskListActivity) {
                    TaskListActivity taskActivity = (TaskListActivity) activity;
                    taskActivity.refresh();
                }

                List<PhotoUploadInfo> photoUploadInfo = infoService.queryData();
                if (photoUploadInfo == null || photoUploadInfo.size() == 0) {//上图任务数据为空
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.onSuccess("");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Failure writes status "2" and refreshes the task list, but does not re-query the table
        // or notify MainActivity.
        @Override
        public void failed(String task_id) {//上传图片失败
            try {
                PhotoUploadInfoService infoService = new PhotoUploadInfoService(context);
                //状态2:代表上传失败
				infoService.changeData("2", task_id);

                Activity activity = LSBApplication.getInstance().getCurrentActivity();
                if (activity instanceof TaskListActivity) {
                    TaskListActivity taskActivity = (TaskListActivity) activity;
                    taskActivity.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart(String task_id) {//开始上传图片

        }
    };
    /**
     * Set in onCreate, which Android runs before any start request, so the listener and onStart
     * always find it assigned.
     */
    private Context context;

    /**
     * Returns null, so the service cannot be bound and runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("PhotoUploadBackgroundService", "PhotoUploadBackgroundService onCreate");
        context = this.getApplicationContext();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Each start re-reads the whole table, so starting the service again begins another
        // PhotoUploadCommon for every row the query returns.
        try {
            PhotoUploadInfoService infoService = new PhotoUploadInfoService(getApplicationContext());
            List<PhotoUploadInfo> listInfo = infoService.queryData();
            if (listInfo != null && listInfo.size() > 0) {
                for (int i = 0; i < listInfo.size(); i++) {
                    PhotoUploadInfo info = listInfo.get(i);
                    // All tasks share the one listener, which receives the task id with each
                    // callback.
                    SingleImageInfoService singleInfoService = new SingleImageInfoService(context);
                    List<SingleImageInfo> singleImageInfoList = singleInfoService.queryData(info.getTaskId());
                    PhotoUploadCommon commitThread = new PhotoUploadCommon(context,
                            singleImageInfoList, info.getAlbumId(),
                            info.getAlbumDescription(), info.getTaskId(), photoUploadListener);
                    commitThread.commitPhotoOneByOne();// 提交图片
                }
            }
        } catch (Exception e) {
            // An exception from any task ends the loop, so later rows are not started on this
            // call.
            e.printStackTrace();
        }

    }

    public interface NoticeListener {
        void onStart(String task_id);

        void onSuccess(String task_id);

        void onFailed(String task_id);
    }
}
