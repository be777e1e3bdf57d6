/*
 * Exercises the photo upload flow. Pictures are written into the device media store, picked in the
 * picker screens and gathered on the upload screen. That screen queues them as a stored task,
 * which an upload service then sends to the school server. Robolectric only records the activities
 * and services that are started, so each step takes the next started intent, checks its target and
 * builds that screen or service by hand. The steps therefore must follow the app's own order.
 * Tasks are read back through PhotoUploadInfoService, with status "1" while sending, "2" after a
 * failure and "3" once sent. Server faults are made by editing its state or by adding HTTP
 * contexts.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.ui.activity.AlbumListActivity;
import com.dalvetra.teacher.ui.activity.AlbumRecentlyActivity_back;
import com.dalvetra.teacher.ui.activity.ImagePreviewActivity;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.NewPhotoAlbumActivity;
import com.dalvetra.teacher.ui.activity.PhotoUploadActivity;
import com.dalvetra.teacher.ui.activity.PhotoUploadBackgroundService;
import com.dalvetra.teacher.ui.activity.PhotoUploadService;
import com.dalvetra.teacher.ui.activity.ShowImageActivity;
import com.dalvetra.teacher.ui.activity.TaskListActivity;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import schoolserver.SchoolServer;
import schoolserver.State;

public class PhotoUploadTest extends AppTestBase {

	/**
	 * The application context is where the app keeps its preferences and its task database. The
	 * tests read and write both through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void deviceWithCard() {
		// This runs before every test, so each one starts with external storage reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void picturesFromCameraRollAndFolderGoToNewAlbum() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		// A larger modified value means a newer picture. Only the DCIM/Camera folder counts as the
		// camera roll here.
		String roll = putInMedia("DCIM/Camera", "a.jpg", 200);
		putInMedia("Pictures/Outing", "b.jpg", 100);
		AlbumRecentlyActivity_back recent = openRecent(main).get();
		AdapterView<?> grid = recent.findViewById(R.id.gridImage);
		// the camera tile, then the camera roll only
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(roll, grid.getAdapter().getItem(1));
		cell(grid, 1).findViewById(R.id.child_image).performClick();
		// The button shows the picked count against the limit, here 1 of 9.
		assertEquals("确定(1/9)", text(recent, R.id.confirmButton));

		recent.findViewById(R.id.photoAlbum).performClick();
		AlbumListActivity albums = open(AlbumListActivity.class, recent).get();
		AdapterView<?> folders = albums.findViewById(R.id.choose_list);
		waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
		// The folder at index 1 is Outing, as the title check below confirms.
		folders.performItemClick(cell(folders, 1), 1, 1);
		ShowImageActivity show = open(ShowImageActivity.class, albums).get();
		assertEquals("Outing", text(show, R.id.title));
		cell(show.findViewById(R.id.child_grid), 0).findViewById(R.id.child_image).performClick();
		// Confirming carries both picks, one from the camera roll and one from Outing, into the
		// upload screen.
		show.findViewById(R.id.confirmButton).performClick();

		ActivityController<PhotoUploadActivity> controller = open(PhotoUploadActivity.class, show);
		PhotoUploadActivity upload = controller.get();
		// The default album name is loaded from the server, so the test waits for it.
		waitFor(() -> "六一儿童节".equals(text(upload, R.id.photoName)));
		// The grid has three cells for the two picks. The resend test sees the same count for two
		// pictures.
		assertEquals(3, ((AdapterView<?>) upload.findViewById(R.id.photoGrid)).getAdapter().getCount());

		// the chosen album stays chosen when the screen shows again; the new album joins the list
		upload.findViewById(R.id.choose_class_div).performClick();
		// Dialog item 2 is the album 春游. Item 0 opens the screen that creates a new album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("春游", text(upload, R.id.photoName));
		upload.findViewById(R.id.choose_class_div).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		NewPhotoAlbumActivity newAlbum = open(NewPhotoAlbumActivity.class, upload).get();
		((EditText) newAlbum.findViewById(R.id.albumName)).setText("毕业照");
		((EditText) newAlbum.findViewById(R.id.albumDes)).setText("大一班毕业典礼");
		newAlbum.findViewById(R.id.add_micro_button).performClick();
		waitFor(() -> newAlbum.isFinishing());
		// Pausing and resuming stands in for coming back from the new-album screen, which makes
		// the upload screen reload its albums.
		controller.pause().resume();
		// Each poll opens a fresh dialog, because the reload finishes at an unknown moment. The
		// four items are the create entry and three albums: the class's two plus the new one,
		// listed first at index 1.
		waitFor(() -> {
			upload.findViewById(R.id.choose_class_div).performClick();
			return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 4;
		});
		assertEquals("春游", text(upload, R.id.photoName));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("毕业照", text(upload, R.id.photoName));

		// Robolectric's network is mobile data, so the Wi-Fi-only setting asks first
		SharedPreferencesUtils.saveBoolean(app, "ONLY_ALOW_WIFY_PIC", true);
		((EditText) upload.findViewById(R.id.albumDes)).setText("毕业那天");
		upload.findViewById(R.id.add_micro_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前网络不是WIFI,确定要上传照片吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends the user back to the main screen and clears the shared selection.
		assertEquals(MainActivity.class.getName(), nextStarted(upload).getComponent().getClassName());
		assertEquals(0, RestorePictureStatusUtil.getSelectedSize());

		String taskId = run(PhotoUploadService.class);
		// The loop ends when queryData no longer lists the task. The task can still be looked up
		// by id, as the later tests do.
		waitFor(() -> new PhotoUploadInfoService(app).queryData().isEmpty());
		synchronized (server.state()) {
			// The album created above is the last one in the server's list.
			State.Album album = server.state().albums.get(server.state().albums.size() - 1);
			assertEquals("毕业照", album.name);
			State.Post post = post(taskId);
			assertEquals("班级相册", post.type_name);
			assertEquals("21", post.class_id);
			assertEquals(album.id, post.album_id);
			assertEquals("毕业那天", post.photo_desc);
			// The post has two pictures: the camera roll pick and the Outing pick.
			assertEquals(2, post.pictures.size());
		}
	}

	@Test
	public void failedUploadIsListedAndResendCompletesIt() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ActivityController<PhotoUploadActivity> controller = pickAll(main, 3);
		PhotoUploadActivity upload = controller.get();
		waitFor(() -> "六一儿童节".equals(text(upload, R.id.photoName)));

		// the preview takes one picture out again
		AdapterView<?> photos = upload.findViewById(R.id.photoGrid);
		cell(photos, 0).findViewById(R.id.child_image).performClick();
		ImagePreviewActivity preview = open(ImagePreviewActivity.class, upload).get();
		// The title is the shown index over the number picked. Removing a picture drops the total
		// from 3 to 2.
		assertEquals("1/3", text(preview, R.id.title));
		String removed = RestorePictureStatusUtil.getSelectedPic().get(0);
		preview.findViewById(R.id.add_micro_button).performClick();
		assertEquals("1/2", text(preview, R.id.title));
		assertFalse(RestorePictureStatusUtil.getPictureStatus(removed));
		controller.pause().resume();
		// Back on the upload screen, three cells are shown for the two pictures left.
		assertEquals(3, photos.getAdapter().getCount());

		((EditText) upload.findViewById(R.id.albumDes)).setText("运动会");
		upload.findViewById(R.id.add_micro_button).performClick();
		State.Album album;
		synchronized (server.state()) {
			// the album is gone on the server while the pictures go up
			album = server.state().album("302");
			server.state().albums.remove(album);
		}
		String taskId = run(PhotoUploadService.class);
		waitFor(() -> "2".equals(task(taskId).getStatus()));

		TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class,
				new Intent(main, TaskListActivity.class)).setup().get();
		AdapterView<?> list = tasks.findViewById(R.id.task_list);
		View row = cell(list, 0);
		assertEquals("六一儿童节", ((TextView) row.findViewById(R.id.group_title)).getText().toString());
		// The count is the number of pictures still in the task, which is 2 after the preview
		// removed one.
		assertEquals("2", ((TextView) row.findViewById(R.id.group_count)).getText().toString());
		assertEquals("上传失败", ((TextView) row.findViewById(R.id.statusName)).getText().toString());
		synchronized (server.state()) {
			assertNull(post(taskId));
			// Putting the album back lets the resend succeed.
			server.state().albums.add(album);
		}
		row.findViewById(R.id.resend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在上传", ((TextView) cell(list, 0).findViewById(R.id.statusName)).getText().toString());
		// stored too, so the list opened again while it goes up says the same
		assertEquals("1", task(taskId).getStatus());
		// The resend starts the upload service again, and it is run here by hand.
		run(PhotoUploadService.class);
		// sent, so the list drops it
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("3", task(taskId).getStatus());
		synchronized (server.state()) {
			assertEquals("302", post(taskId).album_id);
			assertEquals(2, post(taskId).pictures.size());
		}
	}

	@Test
	public void cameraShotIsListedAndSelected() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		String roll = putInMedia("DCIM/Camera", "a.jpg", 200);
		ActivityController<AlbumRecentlyActivity_back> controller = openRecent(main);
		AlbumRecentlyActivity_back recent = controller.get();
		AdapterView<?> grid = recent.findViewById(R.id.gridImage);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Cell 0 is the camera tile, which starts the system capture intent with an output file.
		cell(grid, 0).performClick();
		Intent capture = shadowOf(recent).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the file the camera app would have written to the output path, then
		// reports success.
		writeJpeg(new FileOutputStream(output.getPath()), 0);
		shadowOf(recent).receiveResult(capture, Activity.RESULT_OK, new Intent());
		controller.pause().resume();
		// The three cells are the tile, the new shot and the camera roll picture. The shot is
		// newest, so it sits at index 1.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(output.getPath(), grid.getAdapter().getItem(1));
		// the shot only: the newest camera roll picture stays unpicked
		assertEquals("确定(1/9)", text(recent, R.id.confirmButton));
		assertFalse(RestorePictureStatusUtil.getPictureStatus(roll));
	}

	@Test
	public void queuedTaskIsUploadedByTheBackgroundServiceAtNextLogin() throws Exception {
		PhotoUploadActivity upload = pickAll(login(TEACHER_PHONE, PASSWORD), 1).get();
		waitFor(() -> "六一儿童节".equals(text(upload, R.id.photoName)));
		((EditText) upload.findViewById(R.id.albumDes)).setText("午睡");
		// This queues the task, but the service it starts is never run.
		upload.findViewById(R.id.add_micro_button).performClick();
		String taskId = new PhotoUploadInfoService(app).queryData().get(0).getTaskId();
		// the app was closed before its upload ran
		login(TEACHER_PHONE, PASSWORD);
		// The background service is the one the new login started, and it picks up the stored
		// task.
		run(PhotoUploadBackgroundService.class);
		waitFor(() -> "3".equals(task(taskId).getStatus()));
		synchronized (server.state()) {
			assertEquals("午睡", post(taskId).photo_desc);
			assertEquals(1, post(taskId).pictures.size());
		}
	}

	@Test
	public void pictureDeletedBeforeItsUploadFailsTheTask() throws Exception {
		// as on a device, a missing file decodes to no picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		PhotoUploadActivity upload = pickAll(login(TEACHER_PHONE, PASSWORD), 1).get();
		waitFor(() -> "六一儿童节".equals(text(upload, R.id.photoName)));
		String picture = RestorePictureStatusUtil.getSelectedPic().get(0);
		((EditText) upload.findViewById(R.id.albumDes)).setText("午睡");
		upload.findViewById(R.id.add_micro_button).performClick();
		// The file is deleted after queueing, so the service finds it gone when it sends.
		assertTrue(new File(picture).delete());
		String taskId = run(PhotoUploadService.class);
		waitFor(() -> "2".equals(task(taskId).getStatus()));
		synchronized (server.state()) {
			assertNull(post(taskId));
		}
	}

	@Test
	public void emptyAnswersToThePictureAndTheDescriptionFailTheTask() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		PhotoUploadActivity upload = pickAll(main, 1).get();
		waitFor(() -> "六一儿童节".equals(text(upload, R.id.photoName)));
		((EditText) upload.findViewById(R.id.albumDes)).setText("午睡");
		upload.findViewById(R.id.add_micro_button).performClick();
		// the server answers the picture with an empty body
		Field field = SchoolServer.class.getDeclaredField("http");
		field.setAccessible(true);
		HttpServer http = (HttpServer) field.get(server);
		// Sending a length of -1 means the response has no body.
		HttpHandler empty = ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		};
		// HttpServer sends a request to the context with the longest matching path. This context
		// therefore takes only the picture uploads, and every other request still reaches the
		// server's own handler.
		http.createContext("/v1/api/app/teacher/up_photo", empty);
		final String taskId;
		try {
			taskId = run(PhotoUploadService.class);
			waitFor(() -> "2".equals(task(taskId).getStatus()));
		} finally {
			// The context is removed in finally so a failed wait cannot leave it in place for
			// later requests.
			http.removeContext("/v1/api/app/teacher/up_photo");
		}

		// sent again, the picture goes up and the description is answered with an empty body
		http.createContext("/v1/api/app/teacher/photo_desc", empty);
		try {
			TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class,
					new Intent(main, TaskListActivity.class)).setup().get();
			cell(tasks.findViewById(R.id.task_list), 0).findViewById(R.id.resend).performClick();
			assertEquals("1", task(taskId).getStatus());
			run(PhotoUploadService.class);
			waitFor(() -> "2".equals(task(taskId).getStatus()));
		} finally {
			http.removeContext("/v1/api/app/teacher/photo_desc");
		}
		synchronized (server.state()) {
			List<State.Upload> uploads = server.state().uploads;
			// The last upload the server recorded carries this task's id, so the picture did go up
			// on the resend. There is still no post, because the description step failed.
			assertEquals(taskId, uploads.get(uploads.size() - 1).task_id);
			assertNull(post(taskId));
		}
	}

	@Test
	public void emptyAlbumNameAndClassWithoutAdminRightAreRefused() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		Intent intent = new Intent(main, NewPhotoAlbumActivity.class).putExtra("GO_BACK", Activity.RESULT_OK);
		NewPhotoAlbumActivity newAlbum = Robolectric.buildActivity(NewPhotoAlbumActivity.class, intent).setup().get();
		((EditText) newAlbum.findViewById(R.id.albumName)).setText("  ");
		((EditText) newAlbum.findViewById(R.id.albumDes)).setText("没有名字");
		newAlbum.findViewById(R.id.add_micro_button).performClick();
		assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
		assertFalse(newAlbum.isFinishing());
		// a name the class already has: the server's refusal is shown
		((EditText) newAlbum.findViewById(R.id.albumName)).setText("春游");
		newAlbum.findViewById(R.id.add_micro_button).performClick();
		waitFor(() -> "相册名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(newAlbum.isFinishing());
		// The toast is reset so that the later waits only see toasts shown after this point.
		ShadowToast.reset();

		// 中二班: the teacher teaches there but is not its headmaster
		SharedPreferencesUtils.saveString(app, "DEFAULT_CLASS_ID", "22");
		PhotoUploadActivity upload = pickAll(main, 1).get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您不是班级管理员老师，不能传照片", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) upload.findViewById(R.id.albumDes)).setText("运动会");
		upload.findViewById(R.id.add_micro_button).performClick();
		assertEquals("您不是班级管理员老师，不能传照片", ShadowToast.getTextOfLatestToast());
		// No task is stored and the album count is still 2, so neither refusal reached the server.
		assertTrue(new PhotoUploadInfoService(app).queryData().isEmpty());
		synchronized (server.state()) {
			assertEquals(2, server.state().albums.size());
		}
	}

	/** Opens the picker as the home tools row does. */
	private static ActivityController<AlbumRecentlyActivity_back> openRecent(MainActivity main) {
		// The NEW_TASK flag and GO_BACK of -1 match the intent the home tools row builds.
		Intent intent = new Intent(main, AlbumRecentlyActivity_back.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("GO_BACK", -1);
		return Robolectric.buildActivity(AlbumRecentlyActivity_back.class, intent).setup();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) throws Exception {
		// This fails if the screen started anything other than the expected type next.
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	static View cell(AdapterView<?> list, int position) throws Exception {
		// The position is a child index, so only rows already laid out count. The wait covers
		// lists that fill in after a request.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Adds a picture to the device's media as a camera app or a download would. */
	static String putInMedia(String folder, String name, long modified) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		// With RELATIVE_PATH given, the provider decides the file path, and the DATA query below
		// reads it back.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		// Only the media row exists so far, so the folders and the file itself are created here.
		new File(path).getParentFile().mkdirs();
		// The colour comes from the name's hash, so pictures with different names get different
		// contents.
		writeJpeg(new FileOutputStream(path), name.hashCode());
		return path;
	}

	/** A small JPEG of one colour. */
	private static void writeJpeg(OutputStream out, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// OR-ing in 0xFF000000 makes the colour fully opaque whatever the hash's top byte was.
		bitmap.eraseColor(0xFF000000 | colour);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Runs the service as the app started it (Robolectric does not). */
	private static String run(Class<? extends Service> type) {
		Intent started;
		// Services started earlier of other types are skipped. A service of the requested type
		// must have been started, or the loop reaches a null intent.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!type.getName().equals(started.getComponent().getClassName()));
		// The service is created and given one start command with start id 1, as the system would
		// do.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
		// This returns the task id the app put in the intent. It can be null for a service started
		// without one.
		return started.getStringExtra("taskId");
	}

	/** Puts pictures into the camera roll, picks them all and confirms. */
	private ActivityController<PhotoUploadActivity> pickAll(MainActivity main, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			putInMedia("DCIM/Camera", "p" + i + ".jpg", 100 + i);
		}
		AlbumRecentlyActivity_back recent = openRecent(main).get();
		AdapterView<?> grid = recent.findViewById(R.id.gridImage);
		// The cell count is one more than the picture count because of the camera tile at index 0.
		waitFor(() -> grid.getAdapter().getCount() == count + 1);
		// The loop starts at 1 to skip the camera tile.
		for (int i = 1; i <= count; i++) {
			cell(grid, i).findViewById(R.id.child_image).performClick();
		}
		recent.findViewById(R.id.confirmButton).performClick();
		return open(PhotoUploadActivity.class, recent);
	}

	private PhotoUploadInfo task(String taskId) {
		// This takes the first stored record for the id and requires that one exists.
		return new PhotoUploadInfoService(app).queryDataByTaskId(taskId).get(0);
	}

	/**
	 * Posts are matched to tasks by task_id, and the result is null when nothing was posted.
	 * Callers hold the state's lock around this.
	 */
	private static State.Post post(String taskId) {
		for (State.Post p : server.state().posts) {
			if (taskId.equals(p.task_id)) {
				return p;
			}
		}
		return null;
	}
}
