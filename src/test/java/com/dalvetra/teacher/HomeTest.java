/*
 * Runs the teacher app's home feed end to end under Robolectric against an in-process school
 * server whose shared state the tests seed, change and inspect. Each test logs in, waits for the
 * feed list to reach an expected row count, then clicks rows, buttons and detail screens, checking
 * both the widgets' text and the server's records. Every touch of the server state happens inside
 * a block synchronized on that state object. The helpers at the bottom write a picture and queue
 * it through the upload screen. They then run the captured service intent directly, so a test
 * decides when the upload happens and can change the server in between.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.Result;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.ui.activity.AlbumRecentlyActivity_back;
import com.dalvetra.teacher.ui.activity.BaskKnowledgeActivity;
import com.dalvetra.teacher.ui.activity.ChooseClass;
import com.dalvetra.teacher.ui.activity.HomeDetailActivity;
import com.dalvetra.teacher.ui.activity.HomeShowImageActivity;
import com.dalvetra.teacher.ui.activity.LeaveHomeWordActivity;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.PhotoUploadActivity;
import com.dalvetra.teacher.ui.activity.PhotoUploadService;
import com.dalvetra.teacher.ui.activity.ReportCommentActivity;
import com.dalvetra.teacher.ui.activity.ReportNotifyActivity;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;
import com.dalvetra.teacher.ui.activity.SignActivity;
import com.dalvetra.teacher.ui.activity.TaskListActivity;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import schoolserver.State;

public class HomeTest extends AppTestBase {

	@Test
	public void feedShowsSeededPostsAndLoadsNextPage() throws Exception {
		// Eight extra class homework posts are added before login. Their ids run 4001–4008 and
		// their times rise with i, so the newer ones come first: the first page ends with 作业4 at
		// row 10, and 作业3 to 作业1 only arrive with the next page.
		synchronized (server.state()) {
			for (int i = 1; i <= 8; i++) {
				State.Post p = new State.Post();
				p.id = String.valueOf(4000 + i);
				p.type = "3";
				p.type_name = "家庭作业";
				p.scope = "class";
				p.school_id = "11";
				p.class_id = "21";
				p.sender_id = "1001";
				p.time = 1732000000 + i;
				p.title = "作业" + i;
				server.state().posts.add(p);
			}
		}
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		// With the extra posts, the first page fills the list to 11 rows.
		waitFor(() -> rows(list) == 11);
		assertEquals("冬季如何预防感冒", text(row(list, 1), R.id.sender_title));
		assertEquals("上传3张照片到相册《春游》", text(row(list, 3), R.id.homelist_album_name));
		assertEquals("作业4", text(row(list, 10), R.id.sender_title));
		// The footer loads the next page and appends to the list, 11 → 14 rows, with the oldest
		// homework (作业1) last at row 13.
		footer(list).performClick();
		waitFor(() -> rows(list) == 14);
		assertEquals("作业1", text(row(list, 13), R.id.sender_title));

		// a pull on the list's top reloads the first page
		synchronized (server.state()) {
			// Post 5006 is removed so the reload is visible: row 1 changes from the earlier title
			// to 认识颜色, and the count drops back to 11 rather than growing, so the first page
			// replaced the list.
			server.state().posts.remove(server.state().post("5006"));
		}
		// The drag goes down at y=50, moves from 90 to 450 in steps of 40 (ten moves), and comes
		// up at 450: a 400-pixel pull from the list's top.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 90; y <= 450; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 50, 450, 0));
		waitFor(() -> rows(list) == 11);
		assertEquals("认识颜色", text(row(list, 1), R.id.sender_title));

		// The six tool buttons in header row 0 are paired by index with the screen each one must
		// open.
		int[] tools = { R.id.mImage_send_photo, R.id.mImage_sign_in, R.id.mImage_send_notice, R.id.mImage_do_comment,
				R.id.mImage_send_knowledge, R.id.mImage_do_work };
		Class<?>[] screens = { AlbumRecentlyActivity_back.class, SignActivity.class, ReportNotifyActivity.class,
				ReportCommentActivity.class, BaskKnowledgeActivity.class, LeaveHomeWordActivity.class };
		for (int i = 0; i < tools.length; i++) {
			row(list, 0).findViewById(tools[i]).performClick();
			// Each click is checked against the intent it started, so the order of both arrays
			// must match.
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void anotherDefaultClassReloadsTheFeedWhenHomeShowsAgain() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) == 6);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioMenu);
		tabs.check(R.id.setting);
		// Idling the main looper lets the tab switch attach the settings fragment, so its view
		// exists before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		main.settingFragment.getView().findViewById(R.id.set_class).performClick();
		// The same intent is used to build ChooseClass and later to hand its result back to main.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		ChooseClass choose = Robolectric.buildActivity(ChooseClass.class, pick).setup().get();
		ListView classes = (ListView) choose.findViewById(R.id.choose_list);
		// Position 1 picks the second class in the list.
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
		// Result code 1 is delivered with ChooseClass's result intent.
		shadowOf(main).receiveResult(pick, 1, shadowOf(choose).getResultIntent());
		assertEquals(6, rows(list));
		tabs.check(R.id.home);
		// 中二班: 李老师's evaluation and the school notice
		waitFor(() -> rows(list) == 3);
		assertEquals("中二班的小朋友们这周表现很棒，午睡都很安静。", text(row(list, 1), R.id.send_content));
		assertFalse(LSBApplication.isChangeClassId);
	}

	@Test
	public void likeAndShareFromTheListAreCounted() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) > 1);
		// homeList_left is the like button; the row's 赞 label shows the server's new count.
		row(list, 1).findViewById(R.id.homeList_left).performClick();
		waitFor(() -> "赞(1)".equals(text(row(list, 1), R.id.homeList_zan)));
		// one like per person: the server refuses the second
		row(list, 1).findViewById(R.id.homeList_left).performClick();
		waitFor(() -> "已赞过".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second like leaves the count at 1.
		assertEquals("赞(1)", text(row(list, 1), R.id.homeList_zan));
		row(list, 1).findViewById(R.id.homeList_right).performClick();
		waitFor(() -> "转(1)".equals(text(row(list, 1), R.id.homeList_zhuang)));
		// Row 1 holds post 5006. The server has one like, from user 1001 (the logged-in teacher),
		// and one share.
		synchronized (server.state()) {
			State.Post p = server.state().post("5006");
			assertEquals(1, p.likes.size());
			assertEquals("1001", p.likes.get(0).user_id);
			assertEquals(1, p.shares.size());
		}
	}

	@Test
	public void aPostWithoutAShareCountKeepsItsLikeButton() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) > 1);
		// a post that comes without a share count keeps its 赞 button and loses its 转 button
		((Result) list.getAdapter().getItem(1 + list.getHeaderViewsCount())).share_num = null;
		View row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.homeList_left).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.homeList_right).getVisibility());
		row.findViewById(R.id.homeList_left).performClick();
		waitFor(() -> "赞(1)".equals(text(row(list, 1), R.id.homeList_zan)));
	}

	@Test
	public void detailTakesCommentReplyLikeAndShareAndFeedGetsTheCounts() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) > 3);
		// Row 3 is post 5003. Its adapter position is offset by the header count.
		list.performItemClick(row(list, 3), 3 + list.getHeaderViewsCount(), 0);
		Intent open = nextStarted(main);
		HomeDetailActivity detail = Robolectric.buildActivity(HomeDetailActivity.class, open).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.detail_listview);
		// The comment adapter is set only once the detail data has arrived.
		waitFor(() -> comments.getAdapter() != null);
		assertEquals("小明妈妈:照片拍得真好，谢谢老师！", commentText(comments, 0));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.home_detail_zans_status).getVisibility());
		assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.detail_comment_gridview)).getAdapter().getCount());

		((EditText) detail.findViewById(R.id.edit_comment)).setText("谢谢家长");
		detail.findViewById(R.id.send_comment).performClick();
		// A plain send adds one comment, written as author:text.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("王老师:谢谢家长", commentText(comments, 1));
		// Tapping a comment switches the input into reply mode; the hint names the comment's
		// author.
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		assertEquals("回复:小明妈妈", ((EditText) detail.findViewById(R.id.edit_comment)).getHint().toString());
		((EditText) detail.findViewById(R.id.edit_comment)).setText("不客气");
		detail.findViewById(R.id.send_comment).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// A reply is shown as sender回复target:text.
		assertEquals("王老师回复小明妈妈:不客气", commentText(comments, 2));
		// after a reply, and after the header is tapped, a send comments on the post again
		((EditText) detail.findViewById(R.id.edit_comment)).setText("明天见");
		detail.findViewById(R.id.send_comment).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 4);
		assertEquals("王老师:明天见", commentText(comments, 3));
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		detail.findViewById(R.id.home_detail_topcontent).performClick();
		((EditText) detail.findViewById(R.id.edit_comment)).setText("大家好");
		detail.findViewById(R.id.send_comment).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 5);
		assertEquals("王老师:大家好", commentText(comments, 4));
		// and so after the 评 button is tapped
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		detail.findViewById(R.id.detail_ping).performClick();
		((EditText) detail.findViewById(R.id.edit_comment)).setText("再见");
		detail.findViewById(R.id.send_comment).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 6);
		assertEquals("王老师:再见", commentText(comments, 5));

		// The seeded post already has one like, so one tap makes it 2.
		detail.findViewById(R.id.detail_zan).performClick();
		waitFor(() -> "赞(2)".equals(text(detail, R.id.detail_zan)));
		detail.findViewById(R.id.detail_zan).performClick();
		assertEquals("已赞过！", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.detail_zhuang).performClick();
		waitFor(() -> "转(1)".equals(text(detail, R.id.detail_zhuang)));
		assertEquals("评(6)", text(detail, R.id.detail_ping));
		// Comment 0 is the seeded one. Index 2 is the reply, pointing at comment 6001 and its
		// author 2001. Every other sent comment has reply_to "0", which shows that the header tap
		// and the 评 tap both left reply mode.
		synchronized (server.state()) {
			State.Post p = server.state().post("5003");
			assertEquals(6, p.comments.size());
			assertEquals("0", p.comments.get(1).reply_to);
			assertEquals("6001", p.comments.get(2).reply_to);
			assertEquals("2001", p.comments.get(2).to_user_id);
			assertEquals("0", p.comments.get(3).reply_to);
			assertEquals("0", p.comments.get(4).reply_to);
			assertEquals("0", p.comments.get(5).reply_to);
			assertEquals(2, p.likes.size());
			assertEquals(1, p.shares.size());
		}

		// goBack finishes the detail screen. Its result is passed back to main by hand with the
		// original intent, and row 3 then shows the new like, comment and share counts.
		detail.findViewById(R.id.goBack).performClick();
		assertTrue(detail.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		View row = row(list, 3);
		assertEquals("赞(2)", text(row, R.id.homeList_zan));
		assertEquals("评(6)", text(row, R.id.homeList_ping));
		assertEquals("转(1)", text(row, R.id.homeList_zhuang));
	}

	@Test
	public void noticesAreReadOnly() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) == 6);
		// 5002 班级通知
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.home_tablayout).getVisibility());
		list.performItemClick(row(list, 4), 4 + list.getHeaderViewsCount(), 0);
		HomeDetailActivity detail = Robolectric.buildActivity(HomeDetailActivity.class, nextStarted(main)).setup().get();
		waitFor(() -> "周五亲子活动".equals(text(detail, R.id.detail_sender_title)));
		// The detail screen hides both the action tabs and the bottom comment bar, so a notice
		// takes no input.
		assertEquals(View.GONE, detail.findViewById(R.id.home_detail_tablayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.home_detail_buttom).getVisibility());
	}

	@Test
	public void avatarOpensProfileAndPicturesOpenFullSize() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) > 3);
		// The avatar opens the profile with the poster's user id, 1001, as the user_id extra.
		row(list, 1).findViewById(R.id.head_photo).performClick();
		Intent profile = nextStarted(main);
		assertEquals("1001", profile.getStringExtra("user_id"));
		ShowUserInfoActivity info = Robolectric.buildActivity(ShowUserInfoActivity.class, profile).setup().get();
		waitFor(() -> "王老师".equals(text(info, R.id.title)));
		assertEquals("王老师", text(info, R.id.userName));
		assertEquals("13800000001", text(info, R.id.phoneNum));

		// Row 3's grid is the album post. Its first image opens the viewer at page 0 of 3.
		AdapterView<?> grid = (AdapterView<?>) row(list, 3).findViewById(R.id.gridview);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_image).performClick();
		Intent show = nextStarted(main);
		HomeShowImageActivity viewer = Robolectric.buildActivity(HomeShowImageActivity.class, show).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// red.png (64x48) at full size, through the image route
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
				if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64
						&& ((BitmapDrawable) d).getBitmap().getHeight() == 48) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void uploadedAlbumJoinsTheFeedAndTheNoticeBarTellsIt() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView list = feed(main);
		waitFor(() -> rows(list) == 6);
		TextView notice = (TextView) main.homeFragment.getView().findViewById(R.id.noticeTitle);
		// A successful upload adds an album row at the top (6 → 7 rows) and shows the success text
		// in the notice bar.
		run(queue(main, "运动会"));
		waitFor(() -> rows(list) == 7);
		assertEquals("上传1张照片到相册《六一儿童节》", text(row(list, 1), R.id.homelist_album_name));
		assertEquals("发送成功", notice.getText().toString());
		assertEquals(View.VISIBLE, notice.getVisibility());

		// The second upload is queued while album 302 still exists. The album is removed before
		// the service runs, so the upload fails.
		Intent second = queue(main, "午睡");
		State.Album album;
		synchronized (server.state()) {
			// the album is gone on the server while the picture goes up
			album = server.state().album("302");
			server.state().albums.remove(album);
		}
		run(second);
		// The failure text appears, tapping it opens the task list, and the feed keeps its 7 rows.
		waitFor(() -> "有内容发送失败，已存入任务列表。".equals(notice.getText().toString()));
		notice.performClick();
		assertEquals(TaskListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(7, rows(list));
		// a later upload that fails is told again
		synchronized (server.state()) {
			// The album is put back only so that queue() finds it on the upload screen. It is
			// removed again before the third upload runs.
			server.state().albums.add(album);
		}
		Intent third = queue(main, "午餐");
		synchronized (server.state()) {
			server.state().albums.remove(album);
		}
		run(third);
		// Status "2" on the stored record for this task id marks the finished failure. Idling the
		// looper then lets the notice bar update before its visibility is checked.
		waitFor(() -> "2".equals(new PhotoUploadInfoService(main)
				.queryDataByTaskId(third.getStringExtra("taskId")).get(0).getStatus()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, notice.getVisibility());

		// The original network info is kept so it can be restored. A null active network plus the
		// connectivity broadcast shows the offline text, and restoring it hides the bar.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> "当前网络不可用，请检查你的网络设置".equals(notice.getText().toString()));
		net.setActiveNetworkInfo(active);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> notice.getVisibility() == View.GONE);
	}

	/** Sends one picture to the first album from the upload screen; returns the upload it starts. */
	private static Intent queue(MainActivity main, String description) throws Exception {
		// A 40x30 JPEG named after the description is written to the files dir. Its colour comes
		// from the description's hash with alpha forced to 0xFF, so each picture is opaque and
		// differs by description.
		File pic = new File(main.getFilesDir(), description + ".jpg");
		OutputStream out = new FileOutputStream(pic);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(description.hashCode() | 0xFF000000);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		RestorePictureStatusUtil.changePictureStatus(pic.getPath(), true);
		PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class,
				new Intent(main, PhotoUploadActivity.class)).setup().get();
		// The upload screen is ready once it shows the first album's name, 六一儿童节, loaded from the
		// server.
		waitFor(() -> "六一儿童节".equals(text(upload, R.id.photoName)));
		((EditText) upload.findViewById(R.id.albumDes)).setText(description);
		upload.findViewById(R.id.add_micro_button).performClick();
		Intent started;
		// Other started services, such as the background upload service started at login, are
		// skipped until the PhotoUploadService intent turns up.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!PhotoUploadService.class.getName().equals(started.getComponent().getClassName()));
		return started;
	}

	private static void run(Intent upload) {
		// The service is created and given one start command with flags 0 and start id 1, so the
		// upload runs at the moment the test chooses.
		Robolectric.buildService(PhotoUploadService.class, upload).create().startCommand(0, 1);
	}

	private static String commentText(ListView comments, int n) {
		// A fresh view is built for position n instead of reading the list's children, so rows not
		// laid out on screen can be read too.
		return text(comments.getAdapter().getView(n, null, comments), R.id.allcontent);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
