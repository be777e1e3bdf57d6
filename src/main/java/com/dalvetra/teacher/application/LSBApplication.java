/*
 * Application subclass holding state for the whole process. It keeps the static instance, the
 * logged-in user and login info, the current activity, a list of registered activities that can be
 * closed together, static change flags and a message list. onCreate sets the static instance and
 * configures the sharing service, so getInstance and getUMSocialService return null until onCreate
 * has run. Thread pools are built on first request and rebuilt if a previous pool was shut down.
 */
package com.dalvetra.teacher.application;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.frontia.FrontiaApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.UserInfo;
import com.dalvetra.teacher.database.entity.MessageInfo;
import com.drametro.libs.application.DCApplication;
import com.drametro.libs.ui.BRLibsBaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photup.PhotoUploadController;
import uk.co.senab.photup.tasks.PhotupThreadFactory;

public class LSBApplication extends DCApplication{

    static final String LOG_TAG = "LSBApplication";
    /**
     * Threads per processor for the multi-thread pool; for example 4 cores times 1.5 gives 6
     * threads.
     */
    static final float EXECUTOR_POOL_SIZE_PER_CORE = 1.5f;

    private Activity currentActivity;

    private PhotoUploadController mPhotoController;

    private ExecutorService mMultiThreadExecutor, mSingleThreadExecutor, mDatabaseThreadExecutor;

    /**
     * Assigned in onCreate and null before that.
     */
    private static LSBApplication mInstance = null;

    
    /**
     * 通过这个类来进行管理activity，通过结束，获取当前activity等操作
     */
    private List<BRLibsBaseActivity> activities = null;
    private UserInfo info = null;
    private LoginInfo loginInfo = null;

	public List<MessageInfo> dataList = new ArrayList<MessageInfo>();

    public static final String THREAD_FILTERS = "filters_thread";
    public static final String ADDRESS_DB = "address.db";
    
    public static Map<String, Integer> map = new HashMap<String, Integer>();
    
    public String dirName = "drametro_teacher_voice";
    /**
     * Sizes in bytes: 20 * 1024 * 1024 = 20971520 for the disc cache and 10485760 for the memory
     * cache.
     */
    public int DISC_CACHE_SIZE = 20 * 1024 * 1024;
    public int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;
    
    public static boolean isUpdated = false;
    
    public static boolean isChangeClassId = false;
    
    public static boolean isChangeClassMsg = false;
    
    public static boolean isChangeChat = false;
    
    public static boolean isZan = false;
    
    public static int preIndex;
    public static String user_id_info;
    
	public static File adFile = null; // 广告文件
    /**
     * The list is created on the first add; there is no duplicate check, so the same activity
     * added twice is stored twice.
     */
    public void addActivity(BRLibsBaseActivity activity){
        if (activities == null){
        	activities = new ArrayList<BRLibsBaseActivity>();
        }
        activities.add(activity);
    }
    
    /**
     * The loop runs over a copy, so removing from activities inside it does not throw
     * ConcurrentModificationException. Each activity is removed before it is finished, which
     * leaves the list empty but not null.
     */
    public void finshActivity(){
        if (activities != null){
            for (BRLibsBaseActivity activity : new ArrayList<BRLibsBaseActivity>(activities)) {
                activities.remove(activity);
                activity.finish();
            }
         } 
    }
    
    public Activity getCurrentActivity(){
        return currentActivity;
    }
    
    public void setCurrentActivity(Activity currentActivity){
        this.currentActivity = currentActivity;
    }

    public UserInfo getUserInfo(){
    	return info;
    }
    
    /**
     * Returns mController, which stays null until onCreate has configured it.
     */
    public UMSocialService getUMSocialService(){
    	return mController;
    }
    
    public void setUserInfo(UserInfo info){
    	this.info = info;
    }
    
    
    public static LSBApplication getInstance(){
        return mInstance;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate(); 
    	FrontiaApplication.initFrontiaApplication(getApplicationContext());
    	mInstance = this;
    	
    	// The share service is set up once here, with empty content and an empty image, SINA first
    	// in platform order, and two platforms removed.
    	mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    	mController.setShareContent("");
    	mController.setShareMedia(new UMImage(this, ""));
        // 设置平台优先级
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA);
        mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN);
    }

   
    
    UMSocialService mController;
    
        
    /**
     * Returns the shorter side of the default display in pixels, so a 720x1280 screen gives 720 in
     * either orientation.
     */
    public int getSmallestScreenDimension() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return Math.min(display.getHeight(), display.getWidth());
    }
   
    /**
     * The thread count is cores times 1.5 rounded half up: 1 core gives 2 threads, 2 cores give 3,
     * and 3 cores give 5 (4.5 rounded up). The pool is rebuilt whenever the old one has been shut
     * down.
     */
    public ExecutorService getMultiThreadExecutorService() {
        if (mMultiThreadExecutor == null || mMultiThreadExecutor.isShutdown()) {
            int numThreads = Math.round(Runtime.getRuntime().availableProcessors() * EXECUTOR_POOL_SIZE_PER_CORE);
            mMultiThreadExecutor = Executors.newFixedThreadPool(numThreads, new PhotupThreadFactory());
        }
        return mMultiThreadExecutor;
    }
  
    /**
     * A single thread runs database tasks one at a time in the order they were submitted; the
     * executor is rebuilt after shutdown.
     */
    public ExecutorService getDatabaseThreadExecutorService() {
        if (mDatabaseThreadExecutor == null || mDatabaseThreadExecutor.isShutdown()) {
            mDatabaseThreadExecutor = Executors.newSingleThreadExecutor(new PhotupThreadFactory());
        }
        return mDatabaseThreadExecutor;
    }
    
    public LoginInfo getLoginInfo() {
		return loginInfo;
	}
    
    public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

}
