/*
 * Shows recent camera photos in a grid so the user can pick up to nine for upload, take a new
 * picture or open the full album. On every resume it starts a list with a "default" entry and
 * binds it at once. A worker thread then queries MediaStore for JPEG and PNG files under
 * /DCIM/Camera, newest first, and hands its list to mHandler on the main thread, which rebinds the
 * adapter. The selection lives in RestorePictureStatusUtil, shared with the adapter and the upload
 * screen, and the confirm button shows its count. A camera shot is shrunk, inserted into
 * MediaStore, scanned and recorded there, and isFirstChecked makes the next scan also select the
 * newest camera photo.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.RecentPhotoAdapter;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.ImageThumbnail;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.drametro.libs.i.GoBackListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AlbumRecentlyActivity extends BRBaseActivity {
    private GridView gridImage;
    private RecentPhotoAdapter adapter;
    private Button photoAlbum;

    private Button confirmButton;

    private TextView title;
    private ImageButton goBack;
    // 显示的图片列表
    private List<String> imgPaths;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This binds the views and installs a go-back handler. When any photo is selected, that
     * handler asks first, and confirming clears the shared selection before finishing. With
     * nothing selected it finishes at once.
     */
    @Override
    protected void init() {
        Log.e("init","init");
        super.init();
        gridImage = (GridView) findViewById(R.id.gridImage);
        photoAlbum = (Button) findViewById(R.id.photoAlbum);
        photoAlbum.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        goBack = (ImageButton)findViewById(R.id.goBack);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);

        title = (TextView)findViewById(R.id.title);
        title.setText("传照片");
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                if(RestorePictureStatusUtil.getSelectedSize() > 0){
                    MessageBox.showConfirmDialog(AlbumRecentlyActivity.this, "","确定要放弃本次照片上传吗？", new MessageBox.ConfirmDialogListener() {
                        @Override
                        public void onOK(DialogInterface dialog, int which) {
                            RestorePictureStatusUtil.clearPictureStatus();
                            AlbumRecentlyActivity.this.finish();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog, int which) {
                        }
                    });
                }else{
                    AlbumRecentlyActivity.this.finish();
                }
            }
        });
    }
    @Override
    protected int setView() {
        return R.layout.album_recent;
    }

    /**
     * The hardware back key finishes directly, without the confirm dialog of the go-back listener
     * and without clearing the selection.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The list and adapter are rebuilt on every resume, including a return from the camera, album
     * or upload screen, so the grid and the count follow the current shared selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("resume","resume");
        imgPaths = new ArrayList<String>();
        // The "default" entry is a fixed first item ahead of the real paths. The worker copies
        // this list, so the entry also leads the scanned list.
        imgPaths.add("default");
        int count = RestorePictureStatusUtil.getSelectedSize();
        // Nine is the cap shown in the label, and confirm enforces it in onClick. For example, 3
        // selected reads as 3/9.
        confirmButton.setText("确定(" + count + "/9)");
        getImages();
        gridImage.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        // Binding the placeholder-only list at once keeps the grid from staying unset while the
        // scan runs, and mHandler replaces this adapter when the scan ends.
        adapter = new RecentPhotoAdapter(this, imgPaths, gridImage, confirmButton, invokingCamera, bitmapUtils);
        gridImage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private ProgressDialog mProgressDialog;
    private static final int SCAN_OK = 1;
    /**
     * This asks the media scanner to scan the storage root so recent files get into MediaStore.
     * The broadcast is asynchronous, so the query in getImages can run before the scan has
     * finished.
     */
    public void allScan()
    {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+Environment.getExternalStorageDirectory())));
    }
    /**
     * 利用ContentProvider扫描手机中的图片，此方法在子线程中完成图片的扫描，只收集相机目录下的照片
     */
    private void getImages()
    {
        //扫描
        allScan();

        // 判断是否有SD卡
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            // With no mounted storage the method returns here, leaving only the placeholder list
            // bound in onResume.
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in mHandler when the SCAN_OK message arrives.
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        // The worker fills its own copy, so the list bound to the grid never changes under it.
        final List<String> paths = new ArrayList<String>(imgPaths);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // The query is sorted by DATE_MODIFIED in the default ascending order, so the last
                // row is the most recently modified picture.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = AlbumRecentlyActivity.this
                        .getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" },
                        MediaStore.Images.Media.DATE_MODIFIED);

                // 从最近修改的图片开始倒序遍历
                mCursor.moveToLast();

                // The cursor walks from the last row to the first. On an empty result the body
                // still runs once, the read fails, and the catch absorbs it.
                do{
                    try {
                        // 获取图片的路径
                        int columnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String path = mCursor.getString(columnIndex);
                        // 只取相机目录下的照片
                        if(path.contains("/DCIM/Camera")){
                            paths.add(path);
                            // 刚拍过照且未选满9张时，将最新的一张照片设为选中
                            if(mCursor.isLast() && isFirstChecked){
                                // With 8 already selected, the newest camera photo becomes the
                                // ninth. With 9 selected it is left unselected.
                                int needSelected = RestorePictureStatusUtil.getSelectedSize();
                                if(needSelected < 9){
                                    RestorePictureStatusUtil.changePictureStatus(path, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A row that fails is skipped and the walk goes on with the earlier rows.
                        e.printStackTrace();
                    }
                }while(mCursor.moveToPrevious());

                mCursor.close();

                // 通知Handler扫描图片完成
                mHandler.obtainMessage(SCAN_OK, paths).sendToTarget();

            }
        }).start();

    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views. The scanned list arrives in msg.obj.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case SCAN_OK:
                    mProgressDialog.dismiss();
                    // 为View绑定数据
                    imgPaths = (List<String>) msg.obj;
                    adapter = new RecentPhotoAdapter(AlbumRecentlyActivity.this,
                            imgPaths, gridImage, confirmButton, invokingCamera, bitmapUtils);
                    gridImage.setAdapter(adapter);
                    confirmButton.setText(RestorePictureStatusUtil.getConfirmText());
                    break;
            }
        };
    };

    /**
     * This is the request code for the camera intent, checked in onActivityResult.
     */
    private final int CAMERA = 1;
    private boolean isFirstChecked = false; // 是否第一次选择了一个拍照的照片
    /**
     * The adapter uses this image loader, and the PauseOnScrollListener set in onResume pauses its
     * loading while the grid scrolls or flings.
     */
    private BitmapUtils bitmapUtils = new BitmapUtils(this);
    /**
     * The adapter receives this callback and calls it to start the camera. It runs only when
     * external storage is mounted.
     */
    private RecentPhotoAdapter.HandlerInvokingCamera invokingCamera = new RecentPhotoAdapter.HandlerInvokingCamera(){

        @Override
        public void onClickInvokingCamera() {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                try{
                    // The folder and timestamped file name are only created and logged. The intent
                    // carries no output location, so the picture comes back through the result
                    // Intent handled in onActivityResult.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
                    if(!tempFile.exists()){
                        tempFile.mkdirs();
                    }
                    localTempImgFileName = DateFormat.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA)) + ".jpg";

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    Log.e("file:",new File(tempFile,localTempImgFileName).getAbsolutePath());

                    intent.putExtra("orientation", 0);
                    startActivityForResult(intent, CAMERA);// 打开相机

                }catch(ActivityNotFoundException e){
                    Toast.makeText(AlbumRecentlyActivity.this ,
                            "没有找到储存目录", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(AlbumRecentlyActivity.this ,
                        "没有储存卡", Toast.LENGTH_LONG).show();
            }
        }
    };
    private String localTempImgDir = "camera_temp";
    private String localTempImgFileName = "";

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.photoAlbum:
                intent = new Intent(this, AlbumListActivity.class);
                intent.putExtra("isNeedFinish", false);
                startActivity(intent, -1);
                // 照片全部待上传，点击相册初始化标示
                isFirstChecked = false;
                break;
            case R.id.confirmButton:
                // Only a selection of 1 to 9 photos reaches PhotoUploadActivity. Zero, or anything
                // above nine, shows a toast and stays on this screen.
                int count = RestorePictureStatusUtil.getSelectedSize();
                if(count == 0){
                    Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
                    break;
                }else if(count > 9){
                    Toast.makeText(this, "照片选择数量不能超过9张", Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(this, PhotoUploadActivity.class);
                startActivity(intent, -1);
                // 照片全部待上传，点击确定初始化标示
                isFirstChecked = false;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful CAMERA result is handled, so a cancelled shot leaves the selection and
        // isFirstChecked unchanged.
        if (requestCode == CAMERA && resultCode == RESULT_OK) {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                Log.e("file:",new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName).getAbsolutePath());
                Bitmap bitmap = null;

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                // The returned Uri is preferred. Otherwise the bitmap comes from the "data" extra,
                // which the camera fills with a small picture when no output location was given.
                Uri mImageCaptureUri = data.getData();
                if (mImageCaptureUri != null)
                {
                    try
                    {
                        bitmap = android.provider.MediaStore.Images.Media
                                .getBitmap(getContentResolver(),
                                        mImageCaptureUri);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (data.getExtras() != null)
                {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
                // No picture came back: nothing is saved or selected.
                if (bitmap == null)
                {
                    return;
                }

                Log.e("abc", bitmap.getWidth() + "----------------"
                        + bitmap.getHeight() + "--------------拍照的图片大小");

                // Both sides are divided by the same minScale, which keeps the aspect ratio. With
                // minScale 2, a 1000x1200 picture becomes 500x600.
                int minScale = ImageThumbnail.reckonThumbnail(bitmap.getWidth(),
                        bitmap.getHeight(), 500, 600);

                bitmap = ImageThumbnail.PicZoom(bitmap,
                        bitmap.getWidth() / minScale, bitmap.getHeight()
                                / minScale);

                String path="";
                try{
                    path=MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    // insertImage answers with the content Uri; the scan and the selection take
                    // the picture's file path, as the grid shows it.
                    Cursor cursor = getContentResolver().query(Uri.parse(path),
                            new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    // If any step fails, path keeps its last value: empty if insertImage threw,
                    // null if it returned null, or the content Uri string if the lookup threw.
                    cursor.moveToFirst();
                    path = cursor.getString(0);
                    cursor.close();
                }catch(Exception e){
                    e.printStackTrace();
                    MobclickAgent.reportError(this, e.getLocalizedMessage());
                }catch(Error e){
                    e.printStackTrace();
                    MobclickAgent.reportError(this, e.getLocalizedMessage());
                }

                if (bitmap != null)
                {
                    // bitmap is never null here. Recycling it frees its pixels once MediaStore
                    // holds the stored picture.
                    bitmap.recycle();
                }
                Log.e("path",""+path);
                // The picture was not saved: there is nothing to scan or select.
                if (path == null || "".equals(path))
                {
                    // A null or empty path means nothing was saved, so the scan, the selection and
                    // the isFirstChecked flag are all skipped.
                    return;
                }
                try{
                    // The scanner is asked to index the new file so the next getImages query, run
                    // from onResume, can find it.
                    MediaScannerConnection
                            .scanFile(AlbumRecentlyActivity.this,
                                    new String[] { path },
                                    null, null);
                }catch(Exception e){
                    e.printStackTrace();
                    MobclickAgent.reportError(this, e.getLocalizedMessage());
                }catch(Error e){
                    e.printStackTrace();
                    MobclickAgent.reportError(this, e.getLocalizedMessage());
                }
                // The new path is recorded in the shared picture state. onResume then follows this
                // result and rescans, and isFirstChecked lets that scan select the newest camera
                // photo while fewer than nine are selected.
                RestorePictureStatusUtil.changePictureStatus(path);
                // 照片全部待上传，点击相机初始化标示
                isFirstChecked = true;
            }
        }
    }
}
