/*
 * Drives the teacher app's settings screen under Robolectric against the in-process server and
 * reads that server's state under a lock on it. Each test logs in, opens the settings tab, taps
 * rows, and then checks both the screen texts and the stored data. Password change and reset are
 * checked end to end: the tests compare the stored MD5 and then log in again. Class and school
 * switching is followed through activity results into shared preferences and the chat tab. Logout
 * and an expired token must both clear the saved login.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.ui.activity.About;
import com.dalvetra.teacher.ui.activity.ChooseClass;
import com.dalvetra.teacher.ui.activity.EditMyInfoActivity;
import com.dalvetra.teacher.ui.activity.FindPassword;
import com.dalvetra.teacher.ui.activity.LoginAct;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.MessageService;
import com.dalvetra.teacher.ui.activity.ModifyPassword;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import schoolserver.State;

public class SettingTest extends AppTestBase {

	/** Opens the 我的 tab and waits for the avatar's download. */
	private static View openSettings(MainActivity main) throws Exception {
		((RadioGroup) main.findViewById(R.id.radioMenu)).check(R.id.setting);
		// Checking the radio button only posts the tab switch, so the main looper is idled to run
		// it before settingFragment's view is read.
		shadowOf(Looper.getMainLooper()).idle();
		View settings = main.settingFragment.getView();
		final ImageView icon = (ImageView) settings.findViewById(R.id.myinfos_user_icon);
		// The avatar arrives asynchronously, so callers touch the screen only once its drawable is
		// set.
		waitFor(() -> icon.getDrawable() != null);
		return settings;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Polls until the newest toast has exactly this text; an older toast with other text never
	 * satisfies it, even if the wanted one was shown earlier.
	 */
	private static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads account 1001's stored hash while holding the state's monitor, the same lock every test
	 * read or write of that state takes.
	 */
	private static String passwordMd5() {
		synchronized (server.state()) {
			return server.state().account("1001").password_md5;
		}
	}

	/**
	 * Walks settings, then profile, then password screen, checking the profile's loaded fields on
	 * the way; each screen is built from the intent the previous one started.
	 */
	private static ModifyPassword openModifyPassword() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		openSettings(main).findViewById(R.id.myinfo_head_layout).performClick();
		final EditMyInfoActivity info = Robolectric.buildActivity(EditMyInfoActivity.class, nextStarted(main)).setup().get();
		// The profile fields are filled from a server answer, so the name is awaited before the
		// phone and birthplace are asserted directly.
		waitFor(() -> "王老师".equals(text(info, R.id.userName)));
		assertEquals("13800000001", text(info, R.id.phoneNum));
		assertEquals("杭州", text(info, R.id.birthPlace));
		final ImageView head = (ImageView) info.findViewById(R.id.head_icon);
		waitFor(() -> head.getDrawable() != null);
		info.findViewById(R.id.modify_password_layout).performClick();
		return Robolectric.buildActivity(ModifyPassword.class, nextStarted(info)).setup().get();
	}

	@Test
	public void changedPasswordLogsInAndOldOneIsRefused() throws Exception {
		ModifyPassword modify = openModifyPassword();
		type(modify, R.id.mPassword, PASSWORD);
		type(modify, R.id.modify_newPassword, "654321");
		type(modify, R.id.modify_sureNewPassword, "654321");
		modify.findViewById(R.id.add_micro_button).performClick();
		waitToast("修改密码成功");
		// Success sends the user back to login, closes the password screen and stores the new
		// password's hash.
		assertEquals(LoginAct.class.getName(), nextStarted(modify).getComponent().getClassName());
		assertTrue(modify.isFinishing());
		assertEquals(CommonUtils.addMD5("654321"), passwordMd5());

		// The new password must pass the login helper, and the old one must then be refused on a
		// fresh login screen that starts nothing.
		assertNotNull(login(TEACHER_PHONE, "654321"));
		LoginAct loginAct = Robolectric.buildActivity(LoginAct.class).setup().get();
		type(loginAct, R.id.username, TEACHER_PHONE);
		type(loginAct, R.id.password, PASSWORD);
		loginAct.findViewById(R.id.login).performClick();
		waitToast("用户名或密码错误");
		assertNull(shadowOf(loginAct).getNextStartedActivity());
	}

	@Test
	public void wrongOldPasswordOrMismatchIsRefused() throws Exception {
		ModifyPassword modify = openModifyPassword();
		type(modify, R.id.mPassword, PASSWORD);
		type(modify, R.id.modify_newPassword, "654321");
		type(modify, R.id.modify_sureNewPassword, "654322");
		modify.findViewById(R.id.add_micro_button).performClick();
		// The mismatch is caught before any request, so the toast is asserted at once without
		// waiting.
		assertEquals("新密码和确认新密码不一致", ShadowToast.getTextOfLatestToast());

		// The confirmation now matches, so this tap reaches the server, which refuses the wrong
		// old password.
		type(modify, R.id.mPassword, "111111");
		type(modify, R.id.modify_sureNewPassword, "654321");
		modify.findViewById(R.id.add_micro_button).performClick();
		waitToast("原密码错误");
		assertNull(shadowOf(modify).getNextStartedActivity());
		assertFalse(modify.isFinishing());
		// Neither refused attempt changed the stored hash.
		assertEquals(CommonUtils.addMD5(PASSWORD), passwordMd5());
	}

	@Test
	public void resetWithIssuedCodeSetsNewPassword() throws Exception {
		LoginAct loginAct = Robolectric.buildActivity(LoginAct.class).setup().get();
		type(loginAct, R.id.username, TEACHER_PHONE);
		loginAct.findViewById(R.id.forget).performClick();
		// Tapping forget carries the typed phone into FindPassword, where it is checked on the
		// phone field.
		Intent next = shadowOf(loginAct).getNextStartedActivity();
		ActivityController<FindPassword> controller = Robolectric.buildActivity(FindPassword.class, next).setup();
		FindPassword find = controller.get();
		assertEquals(TEACHER_PHONE, text(find, R.id.forget_phone_num));
		// a second tap before the answer asks for no second code: the countdown runs once
		find.findViewById(R.id.forget_but_getYanzhengma).performClick();
		find.findViewById(R.id.forget_but_getYanzhengma).performClick();
		// The label stays 获取 until the server answers; its first change is to 59, one below the 60
		// s start.
		waitFor(() -> !"获取".equals(text(find, R.id.forget_but_getYanzhengma)));
		assertEquals("59", text(find, R.id.forget_but_getYanzhengma));
		String code;
		// The issued code is read from the server's code map under its lock and typed in as the
		// user would.
		synchronized (server.state()) {
			code = server.state().codes.get(TEACHER_PHONE);
		}
		type(find, R.id.forget_yanzhengma, code);
		type(find, R.id.forget_newpassword, "777777");
		type(find, R.id.forget_surepassword, "777777");
		find.findViewById(R.id.forget_top_ensure).performClick();
		waitToast("修改成功");
		// Success closes the screen, and the new password both is stored as its hash and logs in.
		assertTrue(find.isFinishing());
		assertEquals(CommonUtils.addMD5("777777"), passwordMd5());
		assertNotNull(login(TEACHER_PHONE, "777777"));
		// the 60 s countdown runs on: a closed screen's window takes no more layout passes
		controller.pause().stop().destroy();
	}

	@Test
	public void resetRefusesUnknownPhoneWrongCodeAndMismatch() throws Exception {
		FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
		type(find, R.id.forget_phone_num, "13800000009");
		find.findViewById(R.id.forget_but_getYanzhengma).performClick();
		// An unregistered number is refused as soon as a code is requested.
		waitToast("您的手机未注册！");

		type(find, R.id.forget_phone_num, TEACHER_PHONE);
		type(find, R.id.forget_yanzhengma, "000000");
		type(find, R.id.forget_newpassword, "777777");
		type(find, R.id.forget_surepassword, "777778");
		find.findViewById(R.id.forget_top_ensure).performClick();
		// Mismatched passwords are refused locally before the code is checked, so the toast is
		// already there.
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

		type(find, R.id.forget_surepassword, "777777");
		find.findViewById(R.id.forget_top_ensure).performClick();
		// With matching passwords the made-up code reaches the server and is refused; the screen
		// stays open and the hash still matches PASSWORD.
		waitToast("输入的验证码有误，请重新输入！");
		assertFalse(find.isFinishing());
		assertEquals(CommonUtils.addMD5(PASSWORD), passwordMd5());
	}

	@Test
	public void switchingClassChangesDefaultClassAndChat() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		synchronized (server.state()) {
			// 王老师 also heads the one class of a second school
			State.School school = new State.School();
			// school_id ties the new class to this school, and headmaster_id and teacher_ids put
			// account 1001 in charge of it.
			school.id = "12";
			school.name = "星星幼儿园";
			server.state().schools.add(school);
			State.SchoolClass c = new State.SchoolClass();
			c.id = "23";
			c.school_id = "12";
			c.name = "小一班";
			c.headmaster_id = "1001";
			c.teacher_ids.add("1001");
			server.state().classes.add(c);
		}
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		View settings = openSettings(main);
		assertEquals("阳光幼儿园", ((TextView) settings.findViewById(R.id.set_school_name)).getText().toString());
		// With two schools the school row shows its arrow.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_school_goright).getVisibility());
		settings.findViewById(R.id.set_class).performClick();
		// The class row starts ChooseClass for a result with flag class; its list holds the two
		// classes of the current school, with 中二班 at position 1.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("class", pick.getStringExtra("flag"));
		ChooseClass choose = Robolectric.buildActivity(ChooseClass.class, pick).setup().get();
		assertEquals("班级", text(choose, R.id.title));
		ListView list = (ListView) choose.findViewById(R.id.choose_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("中二班", ((TextView) row.findViewById(R.id.name)).getText().toString());
		list.performItemClick(row, 1, 1);
		assertTrue(choose.isFinishing());
		// Picking a row finishes the chooser with result code 1 and the choice in its result
		// intent.
		assertEquals(1, shadowOf(choose).getResultCode());

		// Hands the chooser's result to MainActivity as the system would, which applies the
		// choice.
		shadowOf(main).receiveResult(pick, 1, shadowOf(choose).getResultIntent());
		assertEquals("中二班", ((TextView) settings.findViewById(R.id.class_name)).getText().toString());
		// The choice is saved as class 22 with its name and headmaster 1002, and both change flags
		// on the application are raised.
		assertEquals("22", SharedPreferencesUtils.getString(app, "DEFAULT_CLASS_ID"));
		assertEquals("中二班", SharedPreferencesUtils.getString(app, "DEFAULT_CLASS_NAME"));
		assertEquals("1002", SharedPreferencesUtils.getString(app, "HEADMASTER_ID"));
		assertTrue(LSBApplication.isChangeClassId && LSBApplication.isChangeClassMsg);

		// 中二班's headmaster is 李老师: the chat tab now refuses 王老师
		((RadioGroup) main.findViewById(R.id.radioMenu)).check(R.id.chat);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.show_refuse_content).getVisibility());

		// the second school has one class: its class row opens nothing
		((RadioGroup) main.findViewById(R.id.radioMenu)).check(R.id.setting);
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.set_school).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult().intent;
		choose = Robolectric.buildActivity(ChooseClass.class, pick).setup().get();
		list = (ListView) choose.findViewById(R.id.choose_list);
		// Position 1 of the school list is the added school; choosing it selects its only class.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(main).receiveResult(pick, 1, shadowOf(choose).getResultIntent());
		assertEquals("小一班", ((TextView) settings.findViewById(R.id.class_name)).getText().toString());
		// With one class the class row's arrow is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_go_right).getVisibility());
		// Drains every queued started-for-result intent, so the null check below sees only what
		// the next tap starts.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		settings.findViewById(R.id.set_class).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void mainScreenBackWithoutItsLoginKeepsTheSchoolAndClassRows() throws Exception {
		login(TEACHER_PHONE, PASSWORD);
		// the app's process ended in the background: the main screen comes back without the login it held
		LSBApplication.getInstance().setLoginInfo(null);
		// A fresh MainActivity is built while the application holds no login info.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radioMenu)).check(R.id.setting);
		shadowOf(Looper.getMainLooper()).idle();
		View settings = main.settingFragment.getView();
		// Clears intents queued while building the screen, so only the two taps are judged.
		shadowOf(main).clearNextStartedActivities();
		settings.findViewById(R.id.set_school).performClick();
		settings.findViewById(R.id.set_class).performClick();
		// Without login info neither row starts a chooser.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void settingRowsShowAndAct() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhotoUploadInfo upload = new PhotoUploadInfo();
		upload.setTaskId("t1");
		// One stored upload task and a 4096-byte cache file set what the rows must show: 1 task
		// and 4k.
		new PhotoUploadInfoService(app).insertData(upload);
		File cached = new File(app.getCacheDir(), "img.tmp");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[4096]);
		out.close();
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		View settings = openSettings(main);
		assertEquals("王老师", ((TextView) settings.findViewById(R.id.myinfo_name)).getText().toString());
		assertEquals("13800000001", ((TextView) settings.findViewById(R.id.mobile)).getText().toString());
		assertEquals("1", ((TextView) settings.findViewById(R.id.taskImage)).getText().toString());
		assertEquals("4k", ((TextView) settings.findViewById(R.id.cacheNum)).getText().toString());

		settings.findViewById(R.id.clean).performClick();
		// Cleaning empties the cache dir: the row reads 0k and the file is gone.
		assertEquals("0k", ((TextView) settings.findViewById(R.id.cacheNum)).getText().toString());
		assertFalse(cached.exists());

		settings.findViewById(R.id.toggle_pic).performClick();
		// The toggle stores ONLY_ALOW_WIFY_PIC as true.
		assertTrue(SharedPreferencesUtils.getBoolean(app, "ONLY_ALOW_WIFY_PIC"));

		settings.findViewById(R.id.check_update).performClick();
		waitToast("当已经是最新版本！");

		settings.findViewById(R.id.about_hv).performClick();
		About about = Robolectric.buildActivity(About.class, nextStarted(main)).setup().get();
		assertEquals("星河园介绍", text(about, R.id.title));
		about.findViewById(R.id.goBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void logoutLandsOnLoginWithSavedLoginCleared() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		openSettings(main).findViewById(R.id.exit).performClick();
		// Confirming the dialog's positive button logs out, and idling the looper runs the posted
		// work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginAct.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(SharedPreferencesUtils.getBoolean(app, "HAS_LOGIN_SUCCEED"));
		assertNull(LSBApplication.getInstance().getLoginInfo());
		// Logout also stops MessageService.
		assertEquals(MessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void expiredTokenOnProfileLogsOut() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		// the feed's own load is answered before the token goes stale
		waitFor(() -> rows(feed(main)) == 6);
		// Resetting the server drops the session, so the profile's load is answered as an expired
		// login.
		server.reset();
		openSettings(main).findViewById(R.id.myinfo_head_layout).performClick();
		EditMyInfoActivity info = Robolectric.buildActivity(EditMyInfoActivity.class, nextStarted(main)).setup().get();
		waitToast("登录已失效，请重新登录");
		assertEquals(LoginAct.class.getName(), nextStarted(info).getComponent().getClassName());
		// The expired login closes both the profile and the main screen and clears
		// HAS_LOGIN_SUCCEED.
		assertTrue(main.isFinishing() && info.isFinishing());
		assertFalse(SharedPreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "HAS_LOGIN_SUCCEED"));
	}
}
