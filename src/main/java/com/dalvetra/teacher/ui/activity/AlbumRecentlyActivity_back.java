/*
 * Shows a grid of recent photos from which the user picks up to nine to upload, and can also take
 * a new photo with the camera. The grid lists files from an external-storage temp folder and
 * MediaStore JPEG and PNG images whose path contains /DCIM/Camera. Each onResume seeds imgPaths
 * with a "default" entry and the temp-folder files, then a worker thread queries MediaStore on a
 * copy and posts it to mHandler, which rebinds the adapter. The adapter calls invokingCamera to
 * launch the camera. onActivityResult then handles the new file, and RestorePictureStatusUtil
 * keeps the selection count that the confirm button and back dialog read.
 */
package com.dalvetra.teacher.ui.activity;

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
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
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
import com.dalvetra.teacher.utils.BitmapUtil;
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

public class AlbumRecentlyActivity_back extends BRBaseActivity {

    private GridView gridImage;

    private Button photoAlbum;

    private Button confirmButton;

    private RecentPhotoAdapter adapter;

    private List<String> imgPaths;

    private ImageButton goBack;

    private TextView title;

    /**
     * Message code the worker thread posts when its MediaStore query ends; mHandler switches on
     * it.
     */
    private final static int SCAN_OK = 1;

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private final int CAMERA=1;

    // 本地暂存的图片目录名称

    private String localTempImgDir = "camera_temp";

    // 本地暂存的图片文件的文件名称

    private String localTempImgFileName = "";

    // bitmap

    private BitmapUtils bitmapUtils = new BitmapUtils(this);

    /**
     * File the camera is asked to write into, replaced on every camera launch; it stays null until
     * the first launch, so allScan and onActivityResult skip it before then.
     */
    File mFileTemp = null;
    /**
     * Passed to every RecentPhotoAdapter built here, so the adapter can start the camera from the
     * grid.
     */
    private RecentPhotoAdapter.HandlerInvokingCamera invokingCamera = new RecentPhotoAdapter.HandlerInvokingCamera() {
        @Override
        public void onClickInvokingCamera() {
            // 得到外部储存的状态
            String state = Environment.getExternalStorageState();
            // The name has one-second resolution, so two shots taken within the same second map to
            // the same file.
            localTempImgFileName = DateFormat.format("yyyyMMdd_HHmmss",
                    Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // 是否有外存卡
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                Intent intent;
                Uri uri;
                try {

                    File dir = new File(
                            Environment.getExternalStorageDirectory() + "/"
                                    + localTempImgDir);

                    // 如果文件不存在，则创建dir文件
                    if (!dir.exists()) {
                        // mkdirs also creates any missing parent directories.
                        dir.mkdirs();
                    }
                    localTempImgFileName = DateFormat.format("yyyyMMdd_HHmmss",
                            Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    mFileTemp = new File(dir.getAbsoluteFile(), localTempImgFileName );

                    intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // uri gets the file URI below only when storage is mounted, which the outer
                    // check already requires here.
                    uri = null;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AlbumRecentlyActivity_back.this, "没有找到储存目录",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // 是否有外存卡
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        uri = Uri.fromFile(mFileTemp);
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    // The result comes back to onActivityResult with request code CAMERA.
                    startActivityForResult(intent, CAMERA);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AlbumRecentlyActivity_back.this, "没有找到储存目录",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(AlbumRecentlyActivity_back.this, "请检查SD卡",
                        Toast.LENGTH_LONG).show();
                return;
            }

        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so handleMessage
     * runs on that thread, which is where the worker's results reach the views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    // The adapter is rebuilt on the list the worker filled, which becomes imgPaths.
                    imgPaths = (List<String>) msg.obj;
                    adapter = new RecentPhotoAdapter(AlbumRecentlyActivity_back.this, imgPaths,
                            gridImage, confirmButton,invokingCamera,bitmapUtils);
                    gridImage.setAdapter(adapter);
                    // The confirm label comes from RestorePictureStatusUtil here, unlike onResume,
                    // which formats it itself.
                    confirmButton.setText(RestorePictureStatusUtil.getConfirmText());
                    break;
                default:
                    break;

            }
        }

    };

    @Override
    protected void init() {
        Log.e("init", "init");
        super.init();

        gridImage = (GridView) findViewById(R.id.gridImage);
        photoAlbum = (Button) findViewById(R.id.photoAlbum);
        photoAlbum.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);

        goBack = (ImageButton) findViewById(R.id.goBack);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText("传照片");

        // The title-bar back asks for confirmation only when at least one photo is selected.
        // Confirming clears the selection before finishing, and cancelling leaves everything as it
        // was.
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                if (RestorePictureStatusUtil.getSelectedSize() > 0) {
                    MessageBox.showConfirmDialog(AlbumRecentlyActivity_back.this, "", "确定要放弃本次照片上传吗？", new MessageBox.ConfirmDialogListener() {
                        @Override
                        public void onOK(DialogInterface dialog, int which) {
                            RestorePictureStatusUtil.clearPictureStatus();
                            AlbumRecentlyActivity_back.this.finish();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    AlbumRecentlyActivity_back.this.finish();
                }
            }
        });

    }

    @Override
    protected int setView() {
        return R.layout.album_recent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes at once, without the discard dialog the title-bar back
        // button shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlbumRecentlyActivity_back.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the list each time the activity comes to the front, so photos taken or picked
     * elsewhere appear. The grid first shows "default" plus the temp-folder files, and the full
     * list replaces it when the worker posts SCAN_OK.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("resume", "resume");
        imgPaths = new ArrayList<String>();
        imgPaths.add("default");
        int count = RestorePictureStatusUtil.getSelectedSize();
        // For example, with three photos selected the button reads 确定(3/9).
        confirmButton.setText("确定(" + count + "/9)");
        getImages();
        // The two true arguments make bitmapUtils pause image loading both while scrolling and
        // while flinging.
        gridImage.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
                true, true));
        adapter = new RecentPhotoAdapter(this, imgPaths,
                gridImage, confirmButton,invokingCamera,bitmapUtils);
        gridImage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    //通知系统扫描媒体文件
    public void allScan() {
        // Broadcasts a media-scanner request for the last camera file so MediaStore can index it.
        // It does nothing until a photo has been taken in this activity.
        Intent scanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        if (mFileTemp != null) {
            Uri contentUri = Uri.fromFile(new File(
                    mFileTemp.getAbsolutePath()));
            scanIntent.setData(contentUri);
            sendBroadcast(scanIntent);
        }
    }
    /**
     * 收集本地暂存目录中的图片，并在子线程中利用ContentProvider查询相机拍摄的图片，完成后通知Handler
     */
    private void getImages() {
        // The scan broadcast is asynchronous, and the query below does not wait for it.
        allScan();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        } else {
            File fileCamera = new File(Environment.getExternalStorageDirectory() + File.separator + localTempImgDir);
            if(fileCamera.exists())
            {
                String[]listFile =ListFile(Environment.getExternalStorageDirectory() + File.separator + localTempImgDir);
                Log.e("listFile",listFile.length+"camera_temp下图片的个数");
                // Files are added in reverse of the order listFiles returns, after the "default"
                // entry.
                for (int i=listFile.length-1;i>=0;i--)
                {
                    imgPaths.add(listFile[i]);
                }
            }
            // The worker fills its own copy, so the list bound to the grid never changes under it.
            final List<String> paths = new ArrayList<String>(imgPaths);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = AlbumRecentlyActivity_back.this
                            .getContentResolver();
                    // 只查询jpeg和png的图片
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},MediaStore.Images.Media.DATE_MODIFIED);
                    // Walking from the last row backward with moveToPrevious yields newest first.
                    // On an empty cursor the do block still runs once, and the failed read is
                    // caught below.
                    mCursor.moveToLast();            //定位到第一张照片，若用的是mCursor.moveToFirst，取得就是最后一张照片
                    do{
                        try{
                            int columnIndex = mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA);
                            String path = mCursor.getString(columnIndex);
                            Log.e("path",path);
                            // Only camera-roll paths are kept, so temp-folder photos reach the
                            // list only through the directory listing above.
                            if(path.contains("/DCIM/Camera")) {
                                paths.add(path);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }while(mCursor.moveToPrevious());
                    mCursor.close();
                    // 通知Handler扫描图片完成
                    mHandler.obtainMessage(SCAN_OK, paths).sendToTarget();
                }
            }).start();

        }

    }

    /**
     * The album button opens AlbumListActivity with isNeedFinish set to false. The confirm button
     * opens PhotoUploadActivity only when the selection is within range.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.photoAlbum:
                Intent intent = new Intent(this, AlbumListActivity.class);
                intent.putExtra("isNeedFinish", false);
                startActivity(intent, -1);
                break;

            case R.id.confirmButton:
                int count = RestorePictureStatusUtil.getSelectedSize();
                // For example, 0 selected or 10 selected each shows a toast and stays here, while
                // 1 to 9 continues to the upload screen.
                if(count==0){
                    Toast.makeText(AlbumRecentlyActivity_back.this, "请选择照片", Toast.LENGTH_SHORT).show();
                    break;
                }else if(count>9){
                    Toast.makeText(AlbumRecentlyActivity_back.this, "照片选择数量不能超过9张", Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(this, PhotoUploadActivity.class);
                startActivity(intent, -1);
                break;
            default:

                break;
        }
    }

    /**
     * Acts only on a successful CAMERA result while storage is mounted. The photo counts only if
     * it decodes through BitmapUtil.getCompressBitmap, and that bitmap is used just as a check and
     * recycled at once.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // onResume runs after this returns and rebuilds imgPaths. The list changes made here are
        // then replaced, but the selection remains.
        if(requestCode == CAMERA && resultCode ==RESULT_OK) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (mFileTemp != null) {
                    Bitmap cameraBitmap = BitmapUtil.getCompressBitmap(mFileTemp.getAbsolutePath());
                    if (cameraBitmap != null) {
                        String imgPath = mFileTemp.getAbsolutePath();
                        if (cameraBitmap != null) {
                            cameraBitmap.recycle();
                        }
                        MediaScannerConnection.scanFile(this, new String[]{"file://" + Environment.getExternalStorageDirectory()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri url) {
                                Log.e("path=====", path);
                            }
                        });
                        Log.e("abc", imgPath + "----------------------------imgPath------" + RestorePictureStatusUtil.getSelectedSize());
                        try {
                            try {
                                // Asks the scanner to index the new photo so later MediaStore
                                // queries can return it.
                                MediaScannerConnection.scanFile(this, new String[]{imgPath}, null, null);
                                imgPaths.add(imgPath);
                                // The new photo is selected only while fewer than nine are
                                // selected. For example, with 8 selected it becomes the ninth, and
                                // with 9 it is logged and left unselected.
                                if (RestorePictureStatusUtil.getSelectedSize() < 9) {
                                    RestorePictureStatusUtil.changePictureStatus(imgPath);
                                    RestorePictureStatusUtil.changePictureStatus(imgPath, true);
                                } else {
                                    Log.e("abc", "选择的张数已经超过了9张……………………");
                                }
                                // A fresh adapter over the extended list makes the new photo
                                // visible right away, before onResume rebuilds the list.
                                adapter = new RecentPhotoAdapter(AlbumRecentlyActivity_back.this, imgPaths,
                                        gridImage, confirmButton,invokingCamera,bitmapUtils);
                                gridImage.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                MobclickAgent.reportError(this, e.getLocalizedMessage());
                            }
                        } catch (Error e) {
                            e.printStackTrace();
                            MobclickAgent.reportError(this, e.getLocalizedMessage());
                        }
                        if (cameraBitmap != null) {
                            cameraBitmap.recycle();
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns the path of every entry listFiles gives, in that order, including any subdirectories
     * or non-image files. An empty directory yields an empty array.
     */
    public static String[] ListFile(String path)
    {
        File file=new File(path);
        File[] f=file.listFiles();
        String[] Path = new String[f.length];
        for(int i=0;i<f.length;i++)
        {
            Path[i]=f[i].getPath();
            Log.e("ListFile",f[i].getPath()+"---------------path");
        }
        return Path;
    }
}
