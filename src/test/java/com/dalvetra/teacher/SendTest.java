/*
 * Checks the teacher's send screens (notice, evaluation, homework and knowledge outline) from the
 * home feed's tools row to the post the server stores. open() taps a tool in the tools row, pauses
 * the main screen and builds the screen that was started. sendAndReload() presses send, checks
 * that the screen returns to main and finishes, delivers the pending broadcast and resumes main.
 * After that the feed has one more row. Posts are checked in the server state under its lock, and
 * the notice also through a parent's own login.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.ui.activity.BaskKnowledgeActivity;
import com.dalvetra.teacher.ui.activity.BaskKnowledgeDetialActivity;
import com.dalvetra.teacher.ui.activity.CommonCommentActivity;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.SelectStudentActivity;
import com.dalvetra.teacher.ui.activity.SummaryContentActivity;
import com.dalvetra.teacher.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import schoolserver.State;

public class SendTest extends AppTestBase {

	@Test
	public void noticeToTwoChosenStudentsReachesOnlyTheirParents() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		Activity notify = open(main, R.id.mImage_send_notice);
		assertEquals("全校", text(notify, R.id.tv_select));
		((EditText) notify.findViewById(R.id.ed_title)).setText("体检通知");
		// The title alone is refused: the content must be filled in.
		notify.findViewById(R.id.add_micro_button).performClick();
		assertEquals("请输入通知正文", ShadowToast.getTextOfLatestToast());

		notify.findViewById(R.id.chooseStudentDiv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(notify).getNextStartedActivityForResult();
		SelectStudentActivity select = Robolectric.buildActivity(SelectStudentActivity.class, pick.intent).setup().get();
		ExpandableListView groups = (ExpandableListView) select.findViewById(R.id.ex_list);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		// 本园所有学生 (checked: the admin's default), 本班所有学生, 指定学生 with the class's three children
		assertEquals(3, a.getGroupCount());
		assertTrue(checked(a.getGroupView(0, false, null, groups), R.id.groupCheckBox));
		assertEquals("(3)", text(a.getGroupView(2, false, null, groups), R.id.group_num));
		assertEquals("小刚", text(a.getChildView(2, 2, false, null, groups), R.id.childText));
		// Children 0 and 2 of the third group are picked. Picking specific students clears the
		// school-wide group checked by default.
		a.getChildView(2, 0, false, null, groups).findViewById(R.id.childCheckBox).performClick();
		// The second child view is built as the group's last child, at index 2 of 3.
		a.getChildView(2, 2, true, null, groups).findViewById(R.id.childCheckBox).performClick();
		assertFalse(checked(a.getGroupView(0, false, null, groups), R.id.groupCheckBox));
		select.findViewById(R.id.add_micro_button).performClick();
		// The picker's code and result intent are handed back by hand to the notice screen.
		shadowOf(notify).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("小明,小刚", text(notify, R.id.tv_select));

		((EditText) notify.findViewById(R.id.ed_content)).setText("明天上午体检，请空腹入园。");
		ListView list = sendAndReload(main, notify);
		// Row 0 of the feed is the tools row, so the new post is row 1.
		assertEquals("体检通知", text(row(list, 1), R.id.sender_title));
		String id;
		synchronized (server.state()) {
			State.Post p = newest();
			id = p.id;
			assertEquals("2", p.type);
			assertEquals("students", p.scope);
			assertEquals("21", p.class_id);
			// Only the two picked students' ids are stored.
			assertEquals("[2001, 2003]", p.student_ids.toString());
		}
		// The exact JSON pair is matched, so a longer id that merely contains this one does not
		// count.
		assertTrue(parentFeed("13900000001").contains("\"message_id\":\"" + id + "\""));
		assertFalse(parentFeed("13900000002").contains("\"message_id\":\"" + id + "\""));
	}

	@Test
	public void evaluationTakesACommonPhrase() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		Activity report = open(main, R.id.mImage_do_comment);
		report.findViewById(R.id.add_micro_button).performClick();
		assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());

		report.findViewById(R.id.ed_select_title).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
		CommonCommentActivity common = Robolectric.buildActivity(CommonCommentActivity.class, pick.intent).setup().get();
		// The phrase list appears only after a request, hence the wait.
		waitFor(() -> common.findViewById(R.id.com_list) != null);
		common.findViewById(R.id.com_rb_jy).performClick();
		// phrase() gives an empty view until the adapter exists, and text() then returns null. The
		// wait keeps polling until the first phrase of the chosen category shows.
		waitFor(() -> "上课认真听讲，积极举手发言。".equals(text(phrase(common, 0), R.id.com_content)));
		ListView phrases = (ListView) common.findViewById(R.id.com_list);
		// Tapping a phrase finishes the picker, and its result fills the report's content.
		phrases.performItemClick(phrase(common, 1), 1, 1);
		assertTrue(common.isFinishing());
		shadowOf(report).receiveResult(pick.intent, shadowOf(common).getResultCode(), shadowOf(common).getResultIntent());
		assertEquals("能独立完成手工作品，很有创意。", text(report, R.id.report_ed_content));

		ListView list = sendAndReload(main, report);
		assertEquals("能独立完成手工作品，很有创意。", text(row(list, 1), R.id.send_content));
		synchronized (server.state()) {
			State.Post p = newest();
			assertEquals("4", p.type);
			// the admin's default 全校: the whole school
			assertEquals("school", p.scope);
			assertEquals("11", p.school_id);
			assertEquals("1001", p.sender_id);
		}
	}

	@Test
	public void homeworkWithTheDefaultTitle() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		Activity work = open(main, R.id.mImage_do_work);
		work.findViewById(R.id.add_micro_button).performClick();
		assertEquals("作业正文不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) work.findViewById(R.id.leave_ed_content)).setText("和爸爸妈妈一起读一本绘本。");
		ListView list = sendAndReload(main, work);
		// The expected title comes from the app's own date helper, so the test passes on any day.
		String title = CommonUtils.getChineseDate() + "的作业";
		assertEquals(title, text(row(list, 1), R.id.sender_title));
		synchronized (server.state()) {
			State.Post p = newest();
			assertEquals("3", p.type);
			assertEquals(title, p.title);
			assertEquals("和爸爸妈妈一起读一本绘本。", p.homework_content);
		}
	}

	@Test
	public void knowledgeIsBrowsedByTypeAndPageReadAndItsOutlineSent() throws Exception {
		synchronized (server.state()) {
			// Nine health articles, ids 611 to 619, are added to those the server already has. The
			// first page shows 10 rows, newest first.
			for (int i = 1; i <= 9; i++) {
				State.Knowledge k = new State.Knowledge();
				k.id = String.valueOf(610 + i);
				k.type = "5";
				k.title = "健康小贴士" + i;
				k.outline = "小贴士";
				k.body = "<p>小贴士</p>";
				server.state().knowledge.add(k);
			}
		}
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		BaskKnowledgeActivity bask = (BaskKnowledgeActivity) open(main, R.id.mImage_send_knowledge);
		ListView articles = (ListView) bask.findViewById(R.id.KnowledgeList);
		waitFor(() -> rows(articles) == 10);
		assertEquals("健康小贴士9", text(row(articles, 0), R.id.bask_content));
		// the next page fails on the way (a record without a type makes the server answer 500);
		// the next tap asks for that page again
		State.Knowledge broken = new State.Knowledge();
		synchronized (server.state()) {
			server.state().knowledge.add(broken);
		}
		footer(articles).performClick();
		waitFor(() -> "获取数据失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.state()) {
			server.state().knowledge.remove(broken);
		}
		footer(articles).performClick();
		waitFor(() -> rows(articles) == 11);
		// The 11th health row is one of the server's own articles, after the nine added ones.
		assertEquals("冬季如何预防感冒", text(row(articles, 10), R.id.bask_content));
		// a pull on the top starts again from page 1; the next page after it is page 2
		articles.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// One down, ten moves 40 px apart from y 90 to 450, then an up make a downward drag of 400
		// px. That is the pull on the top of the list.
		articles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 90; y <= 450; y += 40) {
			articles.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		articles.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 50, 450, 0));
		waitFor(() -> rows(articles) == 10);
		footer(articles).performClick();
		// The next page after the reload again gives 11 rows, so the reload reset the page count.
		waitFor(() -> rows(articles) == 11);

		// 教育 has no next page; after it, 健康 still loads its next page
		bask.findViewById(R.id.com_rb_jy).performClick();
		waitFor(() -> rows(articles) == 2);
		footer(articles).performClick();
		// The footer says everything is loaded because this type has only two articles.
		waitFor(() -> "已全部加载".equals(text(footer(articles), R.id.libs_listview_footer_hint_textview)));
		bask.findViewById(R.id.com_rb_jk).performClick();
		waitFor(() -> rows(articles) == 10);
		footer(articles).performClick();
		waitFor(() -> rows(articles) == 11);

		bask.findViewById(R.id.com_rb_jy).performClick();
		waitFor(() -> rows(articles) == 2);
		assertEquals("正确看待孩子的“为什么”", text(row(articles, 0), R.id.bask_content));
		// The row's list position counts the header views above it.
		articles.performItemClick(row(articles, 1), 1 + articles.getHeaderViewsCount(), 0);
		Activity detail = Robolectric.buildActivity(BaskKnowledgeDetialActivity.class, nextStarted(bask)).setup().get();
		assertEquals("如何培养孩子的阅读习惯", text(detail, R.id.bask_detail_title));
		assertEquals("教育", text(detail, R.id.baskdetail_keyword));
		// The WebView was given a URL. Fetching that URL shows the server returns the article body
		// there.
		String page = read(shadowOf((WebView) detail.findViewById(R.id.bask_detail_content)).getLastLoadedUrl());
		assertTrue(page.contains("鼓励孩子复述故事"));

		detail.findViewById(R.id.add_micro_button).performClick();
		Intent summaryIntent = nextStarted(detail);
		assertEquals(SummaryContentActivity.class.getName(), summaryIntent.getComponent().getClassName());
		Activity summary = Robolectric.buildActivity(SummaryContentActivity.class, summaryIntent).setup().get();
		EditText outline = (EditText) summary.findViewById(R.id.sum_content);
		assertEquals("每天固定时间亲子共读十五分钟，让孩子自己挑选喜欢的绘本。", outline.getText().toString());
		assertEquals("全校", text(summary, R.id.sum_tv_select));
		outline.setText(" ");
		// A content of blanks is refused with a toast.
		summary.findViewById(R.id.add_micro_button).performClick();
		assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
		outline.setText("每天亲子共读十五分钟。");
		ListView list = sendAndReload(main, summary);
		assertEquals("如何培养孩子的阅读习惯", text(row(list, 1), R.id.sender_title));
		assertEquals("每天亲子共读十五分钟。", text(row(list, 1), R.id.send_content));
		synchronized (server.state()) {
			State.Post p = newest();
			assertEquals("5", p.type);
			assertEquals("school", p.scope);
			assertEquals("603", p.knowledge_id);
			// Sending the outline records the teacher, 1001, as having shared the article.
			assertTrue(server.state().knowledge("603").shared_by.contains("1001"));
		}
	}

	/** Clicks a tool of the feed's tools row and opens the screen it starts. */
	private static Activity open(MainActivity main, int tool) throws Exception {
		ListView list = feed(main);
		// The six rows include the tools row at index 0. Waiting for them ensures the tools are
		// there to tap.
		waitFor(() -> rows(list) == 6);
		row(list, 0).findViewById(tool).performClick();
		Intent intent = nextStarted(main);
		// the screen opens on top of the main screen, which pauses
		mainScreen.pause();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Sends from the screen: it opens the main screen, finishes, and the feed reloads with the post on top. */
	private static ListView sendAndReload(MainActivity main, Activity screen) throws Exception {
		// the pickers this screen opened are no answer
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
		screen.findViewById(R.id.add_micro_button).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// the send's broadcast arrives while the main screen is still paused
		shadowOf(Looper.getMainLooper()).idle();
		mainScreen.resume();
		ListView list = feed(main);
		// Seven rows are the six from before plus the new post.
		waitFor(() -> rows(list) == 7);
		return list;
	}

	private static State.Post newest() {
		// The newest post is the last in the list. Callers hold the state's lock.
		return server.state().posts.get(server.state().posts.size() - 1);
	}

	/** The class feed (home) as a parent sees it through their own login. */
	private static String parentFeed(String phone) throws Exception {
		// The parent logs in through the same login endpoint the app uses, with the parent's phone
		// as username.
		String login = read(server.baseAddress() + "/v1/api/app/teacher/login?username=" + phone
				+ "&password=e14fcd72fc01736928c70c08a0328de5");
		// (?s) lets the dot match newlines, so the token is found anywhere in the answer.
		String token = login.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
		return read(server.baseAddress() + "/v1/api/app/teacher/home?class_id=21&refresh_id=0&token=" + token);
	}

	private static String read(String url) throws Exception {
		// The delimiter \A matches only at the start of input, so next() returns the whole stream
		// as one string.
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		try {
			return in.next();
		} finally {
			in.close();
		}
	}

	private static View phrase(CommonCommentActivity common, int n) {
		ListView phrases = (ListView) common.findViewById(R.id.com_list);
		// Before the list has an adapter, an empty view stands in, and text() on it returns null.
		return phrases.getAdapter() == null ? new View(common) : phrases.getAdapter().getView(n, null, phrases);
	}

	private static boolean checked(View v, int id) {
		return ((CheckBox) v.findViewById(id)).isChecked();
	}

	private static String text(View v, int id) {
		View t = v.findViewById(id);
		// This returns null instead of failing when the view lacks the id, so that waits can keep
		// polling.
		return t == null ? null : ((TextView) t).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
