/*
 * Uploads the photos of the one task named in the start intent, on a new thread for each start
 * request. It relays the upload's progress to every listener in the static noticeListListener
 * list. The thread looks up the task's upload row and image rows by task id and hands them to a
 * PhotoUploadCommon. Its callbacks write the new status to the database, refresh the task list if
 * it is in front, and then call onStart, onSuccess or onFailed on each registered listener.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadService extends Service {

    // 消息请求监听器
    public static List<NoticeListener> noticeListListener = new ArrayList<NoticeListener>();
    /**
     * Shared by every task this service starts; because noticeListListener is static, a listener
     * added to it receives events for all tasks, told apart only by the task id passed in.
     */
    private PhotoUploadCommon.PhotoUploadListener photoUploadListener = new PhotoUploadCommon.PhotoUploadListener() {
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

                // Listeners are called only after the database row is set to "3" and the task list
                // refreshed, so a listener that reads the table sees the new status.
                if (noticeListListener != null) {
                    for (int i = 0; i < noticeListListener.size(); i++) {
                        noticeListListener.get(i).onSuccess(task_id);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failed(String task_id) {
            try {
                PhotoUploadInfoService infoService = new PhotoUploadInfoService(context);

                // Status "2" is written before listeners hear onFailed.
                infoService.changeData("2", task_id);

                Activity activity = LSBApplication.getInstance().getCurrentActivity();
                if (activity instanceof TaskListActivity) {
                    TaskListActivity taskActivity = (TaskListActivity) activity;
                    taskActivity.refresh();
                }

                if (noticeListListener != null) {
                    for (int i = 0; i < noticeListListener.size(); i++) {
                        noticeListListener.get(i).onFailed(task_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Start events touch neither the database nor the screen; they are only forwarded to the
        // listeners.
        @Override
        public void onStart(String task_id) {
            if (noticeListListener != null) {
                for (int i = 0; i < noticeListListener.size(); i++) {
                    noticeListListener.get(i).onStart(task_id);
                }
            }
        }


    };
    /**
     * Application context assigned in onCreate, which runs before onStart.
     */
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("service", "service onCreate");
        context = this.getApplicationContext();
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            // The lookups and the upload run off the calling thread. Two start requests for the
            // same task id therefore run two uploads at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e("onstart", "onstart");
                    String taskId = "";
                    try {
                        // If the intent has no extras this throws; the exception is caught and the
                        // lookups below run with taskId left empty.
                        taskId = intent.getExtras().getString("taskId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    PhotoUploadInfo info = null;
                    PhotoUploadInfoService infoService = new PhotoUploadInfoService(getApplicationContext());
                    List<PhotoUploadInfo> listInfo = infoService.queryDataByTaskId(taskId);
                    if (listInfo != null && listInfo.size() > 0) {
                        // Only the first row returned for the id is used.
                        info = listInfo.get(0);
                    }

                    SingleImageInfoService singleInfoService = new SingleImageInfoService(context);
                    List<SingleImageInfo> singleImageInfoList = singleInfoService.queryData(taskId);

                    PhotoUploadCommon commitThread;
                    try {
                        commitThread = new PhotoUploadCommon(context,
                                singleImageInfoList, info.getAlbumId(),
                                info.getAlbumDescription(), taskId, photoUploadListener);
                        commitThread.commitPhotoOneByOne();// 提交图片
                    } catch (Exception e) {
                        // Any exception while building or running the upload is printed and also
                        // sent with its message through MobclickAgent.reportError.
                        e.printStackTrace();
                        MobclickAgent.reportError(context, e.getMessage());

                    }

                }
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface NoticeListener {
        void onStart(String task_id);

        void onSuccess(String task_id);

        void onFailed(String task_id);
    }
}
