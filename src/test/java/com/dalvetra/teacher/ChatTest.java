/*
 * Chat tests: the teacher logs in, opens a conversation from the chat tab, and sends texts and
 * voice, which are checked in the server's state. Parents' messages go in through the server's
 * HTTP API. A MessageService built from the intent MainActivity started carries them into the open
 * conversation, the contact rows' badges and the chat tab's count. Every test that runs the
 * service destroys it in finally, so its polling cannot reach later tests.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetra.teacher.ui.activity.ChatItemActivity;
import com.dalvetra.teacher.ui.activity.LoginAct;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.MessageService;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;
import com.dalvetra.teacher.ui.fragment.ChatItemAcitivityFragment;
import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.State;

public class ChatTest extends AppTestBase {

	/** The list laid out, so that its rows are its children. */
	private static ListView list(View root, int id, int height) {
		// Lays the list out again on each call, so its children show adapter changes since the
		// last call.
		return laidOut((ListView) root.findViewById(id), height);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<State.ChatMessage> chats(String from, String to) {
		List<State.ChatMessage> list = new ArrayList<State.ChatMessage>();
		// Matches are copied while holding the state's monitor, as every access to server.state()
		// here does. Callers then use the copy without the lock.
		synchronized (server.state()) {
			for (State.ChatMessage m : server.state().chats) {
				// from_id is the sender: "1001" to "2001" is the teacher's outgoing messages, as
				// the user ids opened from the bubbles show.
				if (m.from_id.equals(from) && m.to_id.equals(to)) {
					list.add(m);
				}
			}
		}
		return list;
	}

	/** Opens the chat tab and, by tapping the contact's row, the conversation. */
	private static ChatItemActivity openConversation(MainActivity main, String name) throws Exception {
		((RadioGroup) main.findViewById(R.id.radioMenu)).check(R.id.chat);
		shadowOf(Looper.getMainLooper()).idle();
		final View tab = main.chatFragment.getView();
		// Waits until the contacts have loaded. A 2000 px height makes every contact a child.
		waitFor(() -> row(list(tab, R.id.chat_listview, 2000), R.id.chat_name, name) != null);
		ListView contacts = list(tab, R.id.chat_listview, 2000);
		View row = row(contacts, R.id.chat_name, name);
		// performItemClick needs the adapter position, which counts the list's header rows.
		int position = contacts.getPositionForView(row);
		contacts.performItemClick(row, position, position);
		Intent intent = nextStarted(main);
		assertEquals(ChatItemActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChatItemActivity.class, intent).setup().get();
	}

	private static ListView bubbles(ChatItemActivity chat) {
		// Only 250 px high, so just a few bubbles are children. The resend test relies on this to
		// push a row out of view.
		return list(chat.getWindow().getDecorView(), R.id.chat_item_listview, 250);
	}

	/** The shown row of a voice message, or null. */
	private static View voiceRow(ChatItemActivity chat) {
		ListView list = bubbles(chat);
		for (int i = 0; i < list.getChildCount(); i++) {
			View icon = list.getChildAt(i).findViewById(R.id.im_voice_all);
			// A row counts only if its voice icon is present and visible.
			if (icon != null && icon.getVisibility() == View.VISIBLE) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The unread badge that the contact row's BadgeView put over the head photo, or null. */
	private static BadgeView badge(View view) {
		// Depth-first search that returns the first BadgeView found.
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView badge = badge(((ViewGroup) view).getChildAt(i));
				if (badge != null) {
					return badge;
				}
			}
		}
		return null;
	}

	/** A parent sends the teacher a text. */
	private static void parentSends(String phone, String teacherId, String text) throws Exception {
		JsonObject me = parent(phone);
		// type=100 is the type the first test expects stored for a text.
		String answer = send("/v1/api/app/chat/new/?user_id=" + me.get("user_id").getAsString() + "&to_user_id=" + teacherId
				+ "&token=" + token(me) + "&type=100", text.getBytes("UTF-8"));
		assertTrue(answer, answer.contains("\"status\":\"true\""));
	}

	/** Runs the message service that MainActivity started. */
	private static ServiceController<MessageService> runMessageService() {
		Intent started;
		// Skips queued starts of other services. If no MessageService was started, the null intent
		// throws.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!MessageService.class.getName().equals(started.getComponent().getClassName()));
		// Created, then given one start command with flags 0 and start id 1.
		return Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void headmasterSendsATextThatTheServerHoldsForTheParent() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		final ChatItemActivity chat = openConversation(main, "小明");
		assertEquals("与小明的对话", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天记得带水杯");
		chat.findViewById(R.id.btn_send).performClick();
		// The send goes out on another thread, so the test polls the server's list.
		waitFor(() -> chats("1001", "2001").size() == 1);
		assertEquals("明天记得带水杯", chats("1001", "2001").get(0).content);
		assertEquals("100", chats("1001", "2001").get(0).type);
		View bubble = row(bubbles(chat), R.id.tv_chatcontent, "明天记得带水杯");
		assertEquals("王老师", text(bubble, R.id.tv_username));
		// After a successful send the resend mask stays hidden, and the input is cleared below.
		assertEquals(View.GONE, bubble.findViewById(R.id.maskImage).getVisibility());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		// opened again, the conversation shows the history kept on the phone
		ChatItemActivity again = Robolectric.buildActivity(ChatItemActivity.class, chat.getIntent()).setup().get();
		assertEquals("明天记得带水杯", text(row(bubbles(again), R.id.tv_username, "王老师"), R.id.tv_chatcontent));
	}

	@Test
	public void aTextSentAfterTheLoginExpiredLogsOut() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		// the feed's own load is answered before the token goes stale
		waitFor(() -> rows(feed(main)) == 6);
		ChatItemActivity chat = openConversation(main, "小明");
		synchronized (server.state()) {
			// With every token gone, the server treats the next request as logged out.
			server.state().tokens.clear();
		}
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天记得带水杯");
		chat.findViewById(R.id.btn_send).performClick();
		// The expired login logs out: the conversation starts the login screen, toasts, and
		// finishes.
		assertEquals(LoginAct.class.getName(), nextStarted(chat).getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
	}

	@Test
	public void parentsMessagesComeThroughTheLongPollIntoTheOpenConversationAndTheChatTab() throws Exception {
		// an earlier start of the app has loaded the contacts once already
		MainActivity earlier = login(TEACHER_PHONE, PASSWORD);
		((RadioGroup) earlier.findViewById(R.id.radioMenu)).check(R.id.chat);
		shadowOf(Looper.getMainLooper()).idle();
		final View earlierTab = earlier.chatFragment.getView();
		// The earlier session's tab shows three contacts once loaded.
		waitFor(() -> earlierTab != null && list(earlierTab, R.id.chat_listview, 2000).getChildCount() == 3);
		// a child joins the class: the server lists her first, the phone saves her last
		synchronized (server.state()) {
			State.Student s = new State.Student();
			s.id = "2006";
			s.class_id = "21";
			s.name = "朵朵";
			s.photo = "red.png";
			server.state().students.add(0, s);
		}

		// A second login, so this main screen starts with contacts the earlier session already
		// saved.
		final MainActivity main = login(TEACHER_PHONE, PASSWORD);
		final ChatItemActivity chat = openConversation(main, "小明");
		ServiceController<MessageService> service = runMessageService();
		try {
			parentSends("13900000001", "1001", "老师好");
			waitFor(() -> row(bubbles(chat), R.id.tv_chatcontent, "老师好") != null);
			View bubble = row(bubbles(chat), R.id.tv_chatcontent, "老师好");
			assertEquals("小明", text(bubble, R.id.tv_username));
			// read in the open conversation: no unread count on the chat tab
			assertEquals(View.GONE, main.findViewById(R.id.chat_tv).getVisibility());
			bubble.findViewById(R.id.iv_userhead).performClick();
			Intent user = nextStarted(chat);
			assertEquals(ShowUserInfoActivity.class.getName(), user.getComponent().getClassName());
			// The parent's bubble opens that parent's profile, user id "2001".
			assertEquals("2001", user.getStringExtra("user_id"));

			// Leaving the conversation, so the next message is unread on the chat tab.
			chat.findViewById(R.id.goBack).performClick();
			parentSends("13900000002", "1001", "明天请假一天");
			final View tab = main.chatFragment.getView();
			waitFor(() -> "明天请假一天".equals(text(row(list(tab, R.id.chat_listview, 2000), R.id.chat_name, "小红"), R.id.chat_content)));
			BadgeView badge = badge(row(list(tab, R.id.chat_listview, 2000), R.id.chat_name, "小红"));
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("1", badge.getText().toString());
			assertEquals(View.VISIBLE, main.findViewById(R.id.chat_tv).getVisibility());
			assertEquals("1", ((TextView) main.findViewById(R.id.chat_tv)).getText().toString());
			// The newly added child's row is listed as well, making four rows.
			assertEquals(4, list(tab, R.id.chat_listview, 2000).getAdapter().getCount());

			// a comment on the teacher's post raises the messages tab's count (seed: one comment, one like)
			final TextView msgNum = (TextView) main.findViewById(R.id.msg_tv);
			waitFor(() -> "2".equals(msgNum.getText().toString()));
			String answer = send("/v1/api/app/parent/comment?token=" + token(parent("13900000001"))
					+ "&message_id=5001&content=" + URLEncoder.encode("谢谢老师", "UTF-8"), new byte[0]);
			assertTrue(answer, answer.contains("\"status\":\"true\""));
			waitFor(() -> "3".equals(msgNum.getText().toString()));
		} finally {
			service.destroy();
		}
		// stopped, the service polls no more: a later message waits on the server
		parentSends("13900000001", "1001", "还在吗");
		// Waits 3.5 s of real time while the looper keeps idling, so a running poll could have
		// taken the message.
		final long until = System.currentTimeMillis() + 3500;
		waitFor(() -> System.currentTimeMillis() > until);
		List<State.ChatMessage> fromParent = chats("2001", "1001");
		assertEquals("还在吗", fromParent.get(fromParent.size() - 1).content);
		// The message stays undelivered on the server, which shows no poll took it after destroy.
		assertFalse(fromParent.get(fromParent.size() - 1).delivered);
	}

	@Test
	public void chatTabCountsUnreadMessagesFromTheStartAndAgainWhenOneIsRead() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		TextView chatNum = (TextView) main.findViewById(R.id.chat_tv);
		ServiceController<MessageService> service = runMessageService();
		try {
			// with the seed's message from 小明's parent, two from each
			parentSends("13900000001", "1001", "今天谁来接？");
			parentSends("13900000002", "1001", "明天请假一天");
			parentSends("13900000002", "1001", "谢谢老师");
			// the chat tab was never opened: no contacts are saved yet
			waitFor(() -> chatNum.getVisibility() == View.VISIBLE && "4".equals(chatNum.getText().toString()));
			ChatItemActivity chat = openConversation(main, "小明");
			// Paused with the conversation open; the other contact's badge still shows its 2.
			mainScreen.pause();
			assertEquals("2", badge(row(list(main.chatFragment.getView(), R.id.chat_listview, 2000), R.id.chat_name, "小红")).getText().toString());
			chat.findViewById(R.id.goBack).performClick();
			mainScreen.resume();
			// Back and resumed, the tab drops the opened contact's 2 read messages: 4 - 2 = 2.
			waitFor(() -> "2".equals(chatNum.getText().toString()));
			// a message that comes while another tab shows is on its row when the chat tab shows again
			RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioMenu);
			tabs.check(R.id.home);
			parentSends("13900000002", "1001", "下午早点接");
			// The message raises the tab count to 3 while the home tab shows.
			waitFor(() -> "3".equals(chatNum.getText().toString()));
			tabs.check(R.id.chat);
			shadowOf(Looper.getMainLooper()).idle();
			View row = row(list(main.chatFragment.getView(), R.id.chat_listview, 2000), R.id.chat_name, "小红");
			assertEquals("下午早点接", text(row, R.id.chat_content));
			assertEquals("3", badge(row).getText().toString());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void voiceReleasedTooSoonStopsTheRecorder() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		ChatItemActivity chat = openConversation(main, "小明");
		chat.findViewById(R.id.voice).performClick();
		Button hold = (Button) chat.findViewById(R.id.bt_mi_voice);
		// A down followed by a long click starts the recording, as holding the button would.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		hold.performLongClick();
		// The recorder is a private field of the chat fragment, so it is read reflectively.
		Field field = ChatItemAcitivityFragment.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(chat.getSupportFragmentManager().findFragmentById(R.id.chat_item_containt));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		// Released at once, under the minimum length: the recorder is released and nothing is
		// sent.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals(0, chats("1001", "2001").size());
	}

	@Test
	public void chatListThatFailsIsReported() throws Exception {
		login(TEACHER_PHONE, PASSWORD);
		// a message the server cannot list: the chat list answers with a server error
		synchronized (server.state()) {
			server.state().chats.add(new State.ChatMessage());
		}
		// Clears earlier toasts so an old one cannot satisfy the wait.
		ShadowToast.reset();
		ServiceController<MessageService> service = runMessageService();
		try {
			waitFor(() -> "获取数据失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void recordedVoiceThatFailedIsResentFromItsRowAndPlays() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		final ChatItemActivity chat = openConversation(main, "小明");
		chat.findViewById(R.id.voice).performClick();
		Button hold = (Button) chat.findViewById(R.id.bt_mi_voice);
		assertEquals(View.VISIBLE, hold.getVisibility());
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		hold.performLongClick();
		assertEquals("松开结束", hold.getText().toString());
		// Held just over a second of real time, long enough to pass the too-short check.
		Thread.sleep(1100);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("按住说话", hold.getText().toString());
		// the recorder wrote nothing: the upload fails and the row offers to resend
		waitFor(() -> voiceRow(chat).findViewById(R.id.maskImage).getVisibility() == View.VISIBLE);
		assertEquals(0, chats("1001", "2001").size());
		// the teacher's own avatar on it opens her profile
		voiceRow(chat).findViewById(R.id.iv_userhead).performClick();
		// The row is the teacher's own, so it opens user id "1001".
		assertEquals("1001", nextStarted(chat).getStringExtra("user_id"));

		// texts after it push the voice row out of the short list
		chat.findViewById(R.id.voice).performClick();
		for (int i = 1; i <= 6; i++) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("第" + i + "条");
			chat.findViewById(R.id.btn_send).performClick();
			final int sent = i;
			waitFor(() -> chats("1001", "2001").size() == sent);
			// Laid out again after each send so the short list moves on to its newest rows.
			bubbles(chat);
		}
		assertNull(voiceRow(chat));
		// scrolled back up row by row, the voice row is bound to a view made for another message
		for (int p = bubbles(chat).getFirstVisiblePosition(); p >= 0; p--) {
			// Stepping up one position per layout makes the list recycle views as earlier rows
			// return.
			bubbles(chat).setSelection(p);
		}
		byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
		// Writes bytes to the recording's path so the resend has content. The server keeps the
		// upload under "chat/<id>.amr".
		FileOutputStream out = new FileOutputStream(ChatItemAcitivityFragment.FileName);
		out.write(voice);
		out.close();
		voiceRow(chat).findViewById(R.id.maskImage).performClick();
		// Seven outgoing messages: the six texts plus the resent voice, whose mask then hides.
		waitFor(() -> chats("1001", "2001").size() == 7
				&& voiceRow(chat).findViewById(R.id.maskImage).getVisibility() == View.GONE);
		State.ChatMessage sent = chats("1001", "2001").get(6);
		// A voice message is stored with type "110", where texts use "100".
		assertEquals("110", sent.type);
		synchronized (server.state()) {
			assertTrue(Arrays.equals(voice, server.state().files.get("chat/" + sent.id + ".amr")));
		}

		// Gives the shadow player the file's duration as 800 ms, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ChatItemAcitivityFragment.FileName),
				new ShadowMediaPlayer.MediaInfo(800, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		voiceRow(chat).findViewById(R.id.tv_chatcontent).performClick();
		assertTrue(((ImageView) voiceRow(chat).findViewById(R.id.im_voice_all)).getDrawable() instanceof AnimationDrawable);
		// One virtual second passes the 800 ms end, after which the icon is no longer animated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((ImageView) voiceRow(chat).findViewById(R.id.im_voice_all)).getDrawable() instanceof AnimationDrawable);
		// played again after its end, then again while it plays: each earlier player is released
		voiceRow(chat).findViewById(R.id.tv_chatcontent).performClick();
		voiceRow(chat).findViewById(R.id.tv_chatcontent).performClick();
		// Three players: the first play, the play after it ended and the play during playback.
		// Only the newest is still started.
		assertEquals(3, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
	}
}
