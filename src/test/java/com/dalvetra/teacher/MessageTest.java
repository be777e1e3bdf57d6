/*
 * Drives the teacher app's messages tab end to end against the in-process school server. Parents'
 * comments and likes are posted through the server's HTTP API. The teacher logs in, and the test
 * checks the tab's lists, the unread badge and the screens a row opens against what the server
 * state then holds. Every read or change of that state is synchronized on server.state(), so it
 * never interleaves with other holders of that lock. The second test also checks that the next
 * login remembers which sub-tab was last shown.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetra.teacher.bean.MessageZanResult;
import com.dalvetra.teacher.ui.activity.ChooseClass;
import com.dalvetra.teacher.ui.activity.HomeDetailActivity;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import schoolserver.State;

public class MessageTest extends AppTestBase {

	@Test
	public void parentsCommentShowsInTheMessagesTabAndItsPostTakesTheReply() throws Exception {
		// Passing "0" as the answered comment makes this a top-level comment on post 5002. The
		// later call passes a comment's id instead, and that turns up as a reply to the teacher.
		comment("13900000002", "5002", "0", "收到，会准时到");
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		// with the seed's comment and like by 小明妈妈, three are unread
		TextView msgNum = (TextView) main.findViewById(R.id.msg_tv);
		// The badge arrives after a request, so the test polls for it instead of asserting at
		// once.
		waitFor(() -> "3".equals(msgNum.getText().toString()));
		ListView list = messages(main, R.id.pj_listview);
		// The two rows are the new comment on the notice and the seed's comment on the album. The
		// newest comes first, so row 0 is the one just posted.
		waitFor(() -> rows(list) == 2);
		// the comments are read: the like alone is counted
		waitFor(() -> "1".equals(msgNum.getText().toString()));
		View row = row(list, 0);
		assertEquals("小红爸爸", text(row, R.id.msg_fname));
		assertEquals("评论", text(row, R.id.msg_action_type));
		assertEquals("了我的班级通知", text(row, R.id.msg_message_type_name));
		assertEquals("收到，会准时到", text(row, R.id.msg_reply_con));
		assertEquals("本周五下午三点在操场举行亲子运动会，请家长准时参加。", text(row, R.id.msg_content));
		// The notice has no picture, so the single-image view is hidden. The album row in position
		// 1 shows it.
		assertEquals(View.GONE, row.findViewById(R.id.msg_single_image).getVisibility());
		assertEquals("了我的班级相册", text(row(list, 1), R.id.msg_message_type_name));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msg_single_image).getVisibility());

		row.findViewById(R.id.msg_head_photo).performClick();
		Intent user = nextStarted(main);
		assertEquals(ShowUserInfoActivity.class.getName(), user.getComponent().getClassName());
		// The profile is opened for the commenter's id, 2002. The server later records that same
		// id as to_user_id of the teacher's reply.
		assertEquals("2002", user.getStringExtra("user_id"));
		row.findViewById(R.id.msg_reply).performClick();
		assertEquals(HomeDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Adding the header count turns data row 0 into the list position that performItemClick
		// expects when headers sit above the rows.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent open = nextStarted(main);
		// The detail screen is built from the intent the row click started, so it gets exactly the
		// extras the row supplied.
		HomeDetailActivity detail = Robolectric.buildActivity(HomeDetailActivity.class, open).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.detail_listview);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals("小红爸爸:收到，会准时到", commentText(comments, 0));
		EditText edit = (EditText) detail.findViewById(R.id.edit_comment);
		// The hint names the commenter, which shows that the tapped comment was taken as the reply
		// target. The text sent next therefore answers it.
		assertEquals("回复:小红爸爸", edit.getHint().toString());
		edit.setText("好的，周五见");
		detail.findViewById(R.id.send_comment).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("王老师回复小红爸爸:好的，周五见", commentText(comments, 1));
		String reply;
		synchronized (server.state()) {
			State.Post p = server.state().post("5002");
			// The second comment links to the first through reply_to. Its id is kept so the parent
			// can answer it later.
			assertEquals(p.comments.get(0).id, p.comments.get(1).reply_to);
			assertEquals("2002", p.comments.get(1).to_user_id);
			reply = p.comments.get(1).id;
		}
		// a tap on the post's header comments on the post itself
		detail.findViewById(R.id.home_detail_topcontent).performClick();
		edit.setText("大家准时到");
		detail.findViewById(R.id.send_comment).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// This comment has no "回复" part because after the header tap its target is the post, not a
		// comment.
		assertEquals("王老师:大家准时到", commentText(comments, 2));

		// the parent answers the reply; the sub-tab's button loads the list again
		comment("13900000002", "5002", reply, "周五见");
		main.findViewById(R.id.pj_text).performClick();
		// There are now three rows, and the parent's answer to the reply is on top.
		waitFor(() -> rows(list) == 3);
		View answer = row(list, 0);
		assertEquals("回复", text(answer, R.id.msg_action_type));
		assertEquals("了我", text(answer, R.id.msg_message_type_name));
		// These fields quote the teacher's reply that the parent answered.
		assertEquals("王老师:", text(answer, R.id.reply_msg_name));
		assertEquals("好的，周五见", text(answer, R.id.reply_msg_content));

		// the comments were read: the next start counts the like alone
		MainActivity again = login(TEACHER_PHONE, PASSWORD);
		TextView count = (TextView) again.findViewById(R.id.msg_tv);
		// Visibility is checked too because the badge is hidden when nothing is counted, as the
		// second test shows.
		waitFor(() -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));

		// in 中二班 the tab is built anew and lists comments on that class's posts and the school's
		comment("13900000004", "5001", "0", "好的");
		((RadioGroup) again.findViewById(R.id.radioMenu)).check(R.id.setting);
		// Idling the main looper lets the tab switch attach the settings fragment before its view
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		again.settingFragment.getView().findViewById(R.id.set_class).performClick();
		Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
		ChooseClass choose = Robolectric.buildActivity(ChooseClass.class, pick).setup().get();
		ListView classes = (ListView) choose.findViewById(R.id.choose_list);
		// This picks the second class in the picker's list.
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
		// The picker's result intent is handed back by hand because Robolectric does not deliver
		// results between screens built separately.
		shadowOf(again).receiveResult(pick, 1, shadowOf(choose).getResultIntent());
		ListView other = messages(again, R.id.pj_listview);
		// Only the new comment on 5001 is listed. The comments on 5002 from the first class do not
		// appear.
		waitFor(() -> rows(other) == 1);
		assertEquals("乐乐妈妈", text(row(other, 0), R.id.msg_fname));
		assertEquals("了我的园校通知", text(row(other, 0), R.id.msg_message_type_name));
	}

	@Test
	public void likesShowInThePraiseTabPageByPageAndTheTabIsRemembered() throws Exception {
		// Nine likes go straight into the state: three posts times three users, all at one fixed
		// time. With the like sent through the API below and the seed's like there are 9 + 1 + 1 =
		// 11, one more than a page of 10.
		synchronized (server.state()) {
			for (String post : new String[] { "5001", "5004", "5006" }) {
				for (String user : new String[] { "1002", "2002", "2004" }) {
					State.Like l = new State.Like();
					l.id = server.state().newId();
					l.user_id = user;
					l.time = 1732950000;
					server.state().post(post).likes.add(l);
				}
			}
		}
		// This like is made through the parent endpoint on post 5002, from user 2002 to the
		// teacher 1001. Row 0 of the likes list is this like.
		String answer = send("/v1/api/app/parent/zan?token=" + token(parent("13900000002"))
				+ "&info_id=5002&user_from_id=2002&user_to_id=1001&module=2", null);
		assertTrue(answer, answer.contains("\"status\":\"true\""));
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ListView pj = messages(main, R.id.pj_listview);
		// The comments sub-tab shows first, with its one row, before the test switches to the
		// likes.
		waitFor(() -> rows(pj) == 1);
		main.findViewById(R.id.zan_text).performClick();
		// Idling lets the sub-tab switch lay out the likes list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView likes = (ListView) main.findViewById(R.id.zan_listview);
		waitFor(() -> rows(likes) == 10);
		// both lists are read: nothing is counted
		waitFor(() -> main.findViewById(R.id.msg_tv).getVisibility() == View.GONE);
		assertTrue(likes.isShown());
		assertFalse(pj.isShown());
		View row = row(likes, 0);
		assertEquals("小红爸爸", text(row, R.id.msg_fname));
		assertEquals("赞", text(row, R.id.msg_action_type));
		assertEquals("了我的班级通知", text(row, R.id.msg_message_type_name));
		assertEquals("本周五下午三点在操场举行亲子运动会，请家长准时参加。", text(row, R.id.msg_send_content));
		// Like rows carry no reply button.
		assertEquals(View.GONE, row.findViewById(R.id.msg_reply).getVisibility());

		footer(likes).performClick();
		// The footer loads the second page, which holds only the 11th like: the seed's like on
		// album post 5003.
		waitFor(() -> rows(likes) == 11);
		View album = row(likes, 10);
		assertEquals("小明妈妈", text(album, R.id.msg_fname));
		assertEquals("了我的班级相册", text(album, R.id.msg_message_type_name));
		assertEquals(View.GONE, album.findViewById(R.id.msg_send_content).getVisibility());
		// An album row hides the post text and shows its picture in a grid, here one picture.
		assertEquals(1, ((GridView) album.findViewById(R.id.msg_gridview)).getAdapter().getCount());
		// drawn into the first row's view, it leaves none of that row's text
		View recycled = likes.getAdapter().getView(10 + likes.getHeaderViewsCount(), row, likes);
		assertEquals(View.GONE, recycled.findViewById(R.id.msg_content_div).getVisibility());
		likes.performItemClick(album, 10 + likes.getHeaderViewsCount(), 0);
		Intent open = nextStarted(main);
		// The whole like record travels serialized in the "result" extra, and its content queue id
		// names the liked post.
		assertEquals("5003", ((MessageZanResult) open.getSerializableExtra("result")).getContent_info().getContent_queue_id());
		HomeDetailActivity detail = Robolectric.buildActivity(HomeDetailActivity.class, open).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.detail_listview);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals("小明妈妈:照片拍得真好，谢谢老师！", commentText(comments, 0));
		synchronized (server.state()) {
			// Opening the liked post marks that like as read on the server.
			assertTrue(server.state().post("5003").likes.get(0).read);
		}

		// the next time the messages tab opens on the likes
		MainActivity again = login(TEACHER_PHONE, PASSWORD);
		ListView shown = messages(again, R.id.zan_listview);
		waitFor(() -> rows(shown) == 10);
		// The comments list is not even created, because the tab opened on the likes.
		assertNull(again.findViewById(R.id.pj_listview));
	}

	/** A parent comments on a post, or answers a comment of it, through the server. */
	private static void comment(String phone, String post, String answered, String content) throws Exception {
		// The content is URL-encoded as UTF-8 because it is Chinese text in a query string. The
		// empty body is passed instead of null.
		String answer = send("/v1/api/app/parent/comment?token=" + token(parent(phone)) + "&message_id=" + post
				+ "&comment_id=" + answered + "&content=" + URLEncoder.encode(content, "UTF-8"), new byte[0]);
		// The server's answer is the assertion message, so a refusal shows why it failed.
		assertTrue(answer, answer.contains("\"status\":\"true\""));
	}

	/** Opens the messages tab; the list of the sub-tab it shows. */
	private static ListView messages(MainActivity main, int list) {
		((RadioGroup) main.findViewById(R.id.radioMenu)).check(R.id.message);
		// Checking the radio button only queues the fragment change. Idling runs it, so
		// findViewById can see the list. The result is null when the requested sub-tab is not the
		// one shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(list);
	}

	private static String commentText(ListView comments, int n) {
		// A fresh row is built from the adapter each time, so it does not depend on which rows are
		// laid out on screen.
		return text(comments.getAdapter().getView(n, null, comments), R.id.allcontent);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
