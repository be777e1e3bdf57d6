/*
 * Drives, under Robolectric, screens, a dialog and helpers that no other screen opens, the way a
 * user or caller would, and checks what they show and what they leave behind. Each test first sets
 * up its inputs. These are sign records in the server state, always written inside synchronized
 * blocks on that state, picture files made through PhotoUploadTest.putInMedia, or paths marked in
 * RestorePictureStatusUtil. It then builds the screen and uses waitFor for loads that finish
 * later. Last, it clicks views and reads the result from the views, the latest toast, the next
 * started intent, the server records or the selection.
 */
package com.dalvetra.teacher;

import static com.dalvetra.teacher.PhotoUploadTest.cell;
import static com.dalvetra.teacher.PhotoUploadTest.putInMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.bean.ClassInfo;
import com.dalvetra.teacher.bean.SchoolInfo;
import com.dalvetra.teacher.bean.UserInfo;
import com.dalvetra.teacher.database.MessageSQLService;
import com.dalvetra.teacher.egine.impl.GetuserInfoEgineImpl;
import com.dalvetra.teacher.ui.activity.AlbumRecentlyActivity;
import com.dalvetra.teacher.ui.activity.ChoosePhotos;
import com.dalvetra.teacher.ui.activity.MyInformation;
import com.dalvetra.teacher.ui.activity.PhotoPreviewActivity;
import com.dalvetra.teacher.ui.activity.PhotoUploadActivity;
import com.dalvetra.teacher.ui.activity.SchoolAcitivity;
import com.dalvetra.teacher.ui.activity.SignInActivity;
import com.dalvetra.teacher.ui.dialog.SelectYMDialog;
import com.dalvetra.teacher.utils.AsyncImageLoader;
import com.dalvetra.teacher.utils.FileUtil;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import schoolserver.State;

/** Screens that no other screen opens, opened as a caller would. */
public class UnlinkedScreensTest extends AppTestBase {

	@Before
	public void deviceWithCard() {
		// Every test starts with the card mounted, since the image cache and FileUtil tests below
		// write their files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void signInListSignsTheTappedRow() throws Exception {
		login(TEACHER_PHONE, PASSWORD);
		// The screen sends dates in this same form, as the check on out.date below shows, so the
		// seeded records and the new one share a date string.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// 小刚 came in twice and left once today: his rows are (in, -) and (-, out)
		synchronized (server.state()) {
			// Two sign-ins come before one sign-out. The first row shows the later sign-in, 08:10,
			// as asserted below, and the 11:00 sign-out gets a row of its own.
			sign("2003", today, "1", "08:00");
			sign("2003", today, "1", "08:10");
			sign("2003", today, "2", "11:00");
		}
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The list fills only after the server answers, so the test waits for four laid-out child
		// rows before reading any of them.
		waitFor(() -> laidOut(activity.findViewById(R.id.signin_list), 4000).getChildCount() == 4);

		ListView xiaogang = days(activity, "小刚");
		View first = xiaogang.getChildAt(0);
		View second = xiaogang.getChildAt(1);
		assertEquals("08:10", text(first, R.id.sign_item_tv_checkin));
		// Signing out on the first row fills its time and hides its button. The second row already
		// holds the 11:00 sign-out, so it keeps its sign-in button shown.
		first.findViewById(R.id.sign_item_checkout).performClick();
		waitFor(() -> first.findViewById(R.id.sign_item_tv_checkout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, first.findViewById(R.id.sign_item_checkout).getVisibility());
		assertEquals("11:00", text(second, R.id.sign_item_tv_checkout));
		assertEquals(View.VISIBLE, second.findViewById(R.id.sign_item_checkin).getVisibility());
		assertEquals("离园成功！", ShadowToast.getTextOfLatestToast());
		// The newest record is the one the click sent: type 2 for student 2003, dated today, under
		// user 1001.
		synchronized (server.state()) {
			State.SignRecord out = server.state().signs.get(server.state().signs.size() - 1);
			assertEquals("2003", out.student_id);
			assertEquals("2", out.sign_type);
			assertEquals(today, out.date);
			assertEquals("1001", out.user_id);
		}

		// 小明 has no record today: one row with only the sign-in box
		View xiaoming = days(activity, "小明").getChildAt(0);
		assertEquals(View.GONE, xiaoming.findViewById(R.id.sign_item_checkout).getVisibility());
		// Signing in on an empty row brings up the sign-out box that was hidden above, and the new
		// record is a type 1 for student 2001.
		xiaoming.findViewById(R.id.sign_item_checkin).performClick();
		waitFor(() -> xiaoming.findViewById(R.id.sign_item_tv_checkin).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, xiaoming.findViewById(R.id.sign_item_checkout).getVisibility());
		synchronized (server.state()) {
			State.SignRecord in = server.state().signs.get(server.state().signs.size() - 1);
			assertEquals("2001", in.student_id);
			assertEquals("1", in.sign_type);
		}
	}

	@Test
	public void recentPhotosListTheCameraRollNewestFirst() throws Exception {
		// Two pictures go in DCIM/Camera and one in Pictures/Outing. Only the camera ones are
		// listed, so the grid holds the camera tile plus two items.
		String older = putInMedia("DCIM/Camera", "a.jpg", 100);
		String newer = putInMedia("DCIM/Camera", "b.jpg", 200);
		putInMedia("Pictures/Outing", "c.jpg", 300);
		AlbumRecentlyActivity recent = Robolectric.buildActivity(AlbumRecentlyActivity.class).setup().get();
		AdapterView<?> grid = recent.findViewById(R.id.gridImage);
		// the camera tile first
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Index 0 is the camera tile. b.jpg, which was put in with the larger number, comes before
		// a.jpg.
		assertEquals(newer, grid.getAdapter().getItem(1));
		assertEquals(older, grid.getAdapter().getItem(2));
		// a camera that hands back no picture selects nothing
		cell(grid, 0).performClick();
		// The started camera activity returns RESULT_OK with an empty Intent, and that must add
		// nothing to the selection.
		shadowOf(recent).receiveResult(shadowOf(recent).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(0, RestorePictureStatusUtil.getSelectedSize());
		// The tap goes to the image inside cell 2 (a.jpg), and the button then counts 1 picture
		// against its limit of 9.
		cell(grid, 2).findViewById(R.id.child_image).performClick();
		assertEquals("确定(1/9)", text(recent.getWindow().getDecorView(), R.id.confirmButton));
		recent.findViewById(R.id.confirmButton).performClick();
		assertEquals(PhotoUploadActivity.class.getName(), nextStarted(recent).getComponent().getClassName());
		assertEquals(Arrays.asList(older), RestorePictureStatusUtil.getSelectedPic());
	}

	@Test
	public void choosePhotosPicksFromEveryFolder() throws Exception {
		String roll = putInMedia("DCIM/Camera", "a.jpg", 100);
		String outing = putInMedia("Pictures/Outing", "b.jpg", 200);
		ChoosePhotos choose = Robolectric.buildActivity(ChoosePhotos.class).setup().get();
		AdapterView<?> grid = choose.findViewById(R.id.gv_photos);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// This grid has no camera tile and also lists Pictures/Outing, whose b.jpg comes first.
		assertEquals(outing, grid.getAdapter().getItem(0));
		// With nothing chosen, confirming only shows a toast and starts no activity.
		choose.findViewById(R.id.confirm_button).performClick();
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(choose).getNextStartedActivity());

		cell(grid, 1).findViewById(R.id.child_image).performClick();
		assertEquals("确定(1/9)", text(choose.getWindow().getDecorView(), R.id.confirm_button));
		choose.findViewById(R.id.confirm_button).performClick();
		assertEquals(PhotoUploadActivity.class.getName(), nextStarted(choose).getComponent().getClassName());
		assertEquals(Arrays.asList(roll), RestorePictureStatusUtil.getSelectedPic());
	}

	@Test
	public void previewTakesTheShownPictureOutAndAsksBeforeLeaving() throws Exception {
		for (String name : new String[] { "a", "b", "c" }) {
			// Only the selection is set and no files are made, yet the gallery shows all 3 paths.
			RestorePictureStatusUtil.changePictureStatus("/sdcard/DCIM/Camera/" + name + ".jpg", true);
		}
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class).setup().get();
		Gallery gallery = preview.findViewById(R.id.gallery1);
		assertEquals(3, gallery.getAdapter().getCount());
		// the title's first picture is the one shown
		assertEquals("1/3", text(preview.getWindow().getDecorView(), R.id.title));
		assertEquals(RestorePictureStatusUtil.getSelectedPic().get(0), gallery.getSelectedItem());
		String shown = (String) gallery.getSelectedItem();
		// The button takes the shown picture out of both the gallery and the selection, so each
		// count drops from 3 to 2.
		preview.findViewById(R.id.add_micro_button).performClick();
		assertEquals(2, gallery.getAdapter().getCount());
		assertFalse(RestorePictureStatusUtil.getPictureStatus(shown));
		assertEquals(2, RestorePictureStatusUtil.getSelectedSize());

		preview.findViewById(R.id.goBack).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要放弃本次照片上传吗？", shadowOf(ask).getMessage().toString());
		assertFalse(preview.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click queued on the main looper, so the finish the positive button
		// asks for has taken place before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void profilePagesShowTheTeacherAndHerSchools() throws Exception {
		login(TEACHER_PHONE, PASSWORD);
		View info = Robolectric.buildActivity(MyInformation.class).setup().get().getWindow().getDecorView();
		assertEquals("王老师", text(info, R.id.user_name));
		assertEquals(TEACHER_PHONE, text(info, R.id.tellphone));
		SchoolAcitivity school = Robolectric.buildActivity(SchoolAcitivity.class).setup().get();
		AdapterView<?> schools = school.findViewById(R.id.school_listview);
		assertEquals(1, schools.getAdapter().getCount());
		assertEquals("阳光幼儿园", schools.getAdapter().getItem(0));
	}

	@Test
	public void userInfoEngineReadsTheClassFeed() throws Exception {
		login(TEACHER_PHONE, PASSWORD);
		// Called after login with user 1001 and class 21, the ids the sign records carry. The
		// status comes back as the string "true".
		UserInfo info = new GetuserInfoEgineImpl().getUserInfo("1001", "21");
		assertEquals("true", info.status);
		assertEquals("冬季如何预防感冒", info.result.get(0).send_title);
	}

	@Test
	public void schoolInfoIsSavedForTheUserItNames() throws Exception {
		SchoolInfo si = new SchoolInfo(11, "阳光幼儿园", new ClassInfo(21, "大一班"));
		si.setUser_id("1001");
		MessageSQLService sql = MessageSQLService.getInstance(RuntimeEnvironment.getApplication());
		// The user id is saved as the string "1001" but looked up by the int 1001, so the query
		// must match the two. Another user's id gets an empty list.
		sql.save(si);
		assertEquals("阳光幼儿园", sql.getSchools(1001).get(0).getSchool_name());
		assertEquals(0, sql.getSchools(1002).size());
	}

	@Test
	public void imageLoaderShowsAPictureSavedOnTheCardAtOnce() throws Exception {
		// as on a device, a missing file decodes to no picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Context app = RuntimeEnvironment.getApplication();
		String url = server.baseAddress() + "/files/blue.jpg";
		// Both cached copies are deleted, so the first load below must fetch from the server.
		File saved = new File(AsyncImageLoader.imageCachePath + "blue.jpg");
		saved.delete();
		new File(AsyncImageLoader.imageCachePath_data + "blue.jpg").delete();
		// This first loader fetches the picture and writes it to imageCachePath. The view it is
		// given is never checked.
		new AsyncImageLoader().getImageView(app, url, true, new ImageView(app));
		// Because invalid image data is disallowed above, decodeFile returns null while the file
		// is missing, so this waits for a readable file on the card.
		waitFor(() -> BitmapFactory.decodeFile(saved.getPath()) != null);
		// a screen opened later has its own loader: the picture comes from the card, not the placeholder
		ImageView item = new ImageView(app);
		new AsyncImageLoader().getImageViewItem(app, url, true, item, new FrameLayout(app));
		// The drawable is read right after the call returns, so the bitmap must have been set at
		// once from the card file, with the decoded width of 64.
		assertEquals(64, ((BitmapDrawable) item.getDrawable()).getBitmap().getWidth());
		ImageView single = new ImageView(app);
		new AsyncImageLoader().getImageView(app, url, true, single);
		assertEquals(64, ((BitmapDrawable) single.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void copyToTheCardThatBreaksOffLeavesNoFile() throws Exception {
		// Yields 10000 zero bytes, then throws on the next read, as a dropped connection would.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[10000]), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// The broken copy returns null and leaves no file at itcast/part.jpg.
		assertNull(FileUtil.write2SDFromInput("itcast/", "part.jpg", broken));
		assertFalse(FileUtil.isFileExist("itcast/part.jpg"));
		// A whole copy returns the written File, holding all 10000 bytes.
		assertEquals(10000, FileUtil.write2SDFromInput("itcast/", "whole.jpg", new ByteArrayInputStream(new byte[10000])).length());
	}

	@Test
	public void yearMonthPickerKeepsThisYear() throws Exception {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// The dialog is given the current Calendar, so the wheel starts on this year.
		SelectYMDialog dialog = new SelectYMDialog(Robolectric.buildActivity(Activity.class).setup().get(), now);
		final Calendar[] picked = new Calendar[1];
		dialog.setmObtainValue(c -> picked[0] = c);
		dialog.show();
		// the year wheel is touched and let go where it stands
		View wheel = dialog.findViewById(R.id.yearwheel);
		// Down at y 100, then a move and a release 1 px lower at 10 and 20 ms, make a touch with
		// almost no drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 101, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 101, 0));
		assertEquals(year, picked[0].get(Calendar.YEAR));
	}

	/**
	 * Appends one record to the server state, so callers hold that state's lock around it. The
	 * record uses class 21 and user 1001, the ids the checks above expect.
	 */
	private static void sign(String studentId, String date, String type, String time) {
		State.SignRecord r = new State.SignRecord();
		r.id = server.state().newId();
		r.student_id = studentId;
		r.class_id = "21";
		r.date = date;
		r.time = time;
		r.sign_type = type;
		r.device_type = "4";
		r.verifymode = "4";
		r.user_id = "1001";
		server.state().signs.add(r);
	}

	/** The student's rows of sign pairs. */
	private static ListView days(Activity activity, String name) {
		ListView students = activity.findViewById(R.id.signin_list);
		for (int i = 0; i < students.getChildCount(); i++) {
			View row = students.getChildAt(i);
			// Rows without a sign_name view are skipped, and the first row whose name matches is
			// used.
			if (row.findViewById(R.id.sign_name) != null && name.equals(text(row, R.id.sign_name))) {
				return row.findViewById(R.id.sign_datalist);
			}
		}
		// Fails with the name, so a missing student is reported here instead of as a null later.
		throw new AssertionError("no row " + name);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
