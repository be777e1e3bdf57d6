/*
 * Covers logging in through the login screen and again from the splash screen against the
 * in-process server. A good login stores the default class, the headmaster id and a token that the
 * server maps to the teacher's id. It lands on the home tab and starts the background upload
 * service. Wrong or empty fields only show toasts, and saved credentials stop working once the
 * server-side password changes.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.ui.activity.LoginAct;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.PhotoUploadBackgroundService;
import com.dalvetra.teacher.ui.activity.SplashActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTestBase {

	@Test
	public void seedAccountLandsOnMainWithDefaultClassAndToken() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("21", SharedPreferencesUtils.getString(app, "DEFAULT_CLASS_ID"));
		assertEquals("1001", SharedPreferencesUtils.getString(app, "HEADMASTER_ID"));
		String token = SharedPreferencesUtils.getString(app, "token");
		synchronized (server.state()) {
			// The token kept on the device must be a key in the server's token map, pointing at
			// account 1001.
			assertEquals("1001", server.state().tokens.get(token));
		}
		assertEquals(R.id.home, ((RadioGroup) main.findViewById(R.id.radioMenu)).getCheckedRadioButtonId());
		// MainActivity.id is a static string holding the checked tab's resource id.
		assertEquals(String.valueOf(R.id.home), MainActivity.id);
		assertTrue(LSBApplication.map.get("screenW") > 0);
		// The first service started after login is the background photo uploader.
		assertEquals(PhotoUploadBackgroundService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginAct loginAct = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) loginAct.findViewById(R.id.username)).setText(TEACHER_PHONE);
		((EditText) loginAct.findViewById(R.id.password)).setText("654321");
		loginAct.findViewById(R.id.login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login starts no activity.
		assertEquals(null, shadowOf(loginAct).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsShowTheirToasts() {
		LoginAct loginAct = Robolectric.buildActivity(LoginAct.class).setup().get();
		// The username is checked before the password, so each empty field gets its own toast in
		// turn.
		loginAct.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) loginAct.findViewById(R.id.username)).setText(TEACHER_PHONE);
		loginAct.findViewById(R.id.login).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountLogsInAgainFromSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// These preferences set up a previous successful login with the seed account's phone and
		// password.
		SharedPreferencesUtils.saveBoolean(app, "HAS_LOGIN_SUCCEED", true);
		SharedPreferencesUtils.saveString(app, "USER_LOGIN_PHONENUM", TEACHER_PHONE);
		SharedPreferencesUtils.saveString(app, "PASSWORD", PASSWORD);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of main-looper time are run so the splash screen's delayed work can
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("21", SharedPreferencesUtils.getString(app, "DEFAULT_CLASS_ID"));

		// the password was changed on another phone: the next start asks for a login
		synchronized (server.state()) {
			// The server stores an MD5 made with CommonUtils.addMD5, so the saved password no
			// longer matches.
			server.state().account("1001").password_md5 = CommonUtils.addMD5("777777");
		}
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginAct.class.getName(), nextStarted(again).getComponent().getClassName());
		// The failed automatic login clears HAS_LOGIN_SUCCEED, so the next start goes straight to
		// the login screen.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "HAS_LOGIN_SUCCEED"));
	}
}
