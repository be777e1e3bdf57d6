/*
 * Base for app tests under Robolectric. One SchoolServer is started per JVM, and its address goes
 * into the "teacher.server" system property. Before each test the server and the app's static
 * state are reset. Helpers log in through the real login screen, send requests to the server as
 * another client would, and idle the main looper until answers from background threads arrive.
 * Other helpers lay out and read the rows of pull-to-refresh lists.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.receiver.NetworkStateReceiver;
import com.dalvetra.teacher.ui.activity.LoginAct;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.MessageService;
import com.dalvetra.teacher.ui.activity.PhotoUploadService;
import com.dalvetra.teacher.ui.fragment.HomeFragment;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.RestorePictureStatusUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/**
 * Tests run the app under Robolectric against one school server stand-in per JVM, reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Credentials for login; tests expect them to log in and reach MainActivity.
	 */
	public static final String TEACHER_PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	/**
	 * Static so one server serves every test class in the JVM; it is not stopped here.
	 */
	protected static SchoolServer server;
	/** The main screen that the last login opened. */
	protected static ActivityController<MainActivity> mainScreen;

	@BeforeClass
	public static void startServer() throws Exception {
		// @BeforeClass runs for each subclass, so the null check keeps a single server.
		if (server == null) {
			server = SchoolServer.start(0);
			// The property is set once, before any test builds an activity.
			System.setProperty("teacher.server", server.baseAddress());
		}
	}

	/** Each test starts as a fresh install: the server's seed, and the app's static state of a new process. */
	@Before
	public void freshStart() {
		// Static fields outlive a test in the same JVM, so each one a test may change is reset
		// here to its fresh-process value.
		server.reset();
		LSBApplication.isZan = false;
		LSBApplication.isChangeClassId = false;
		LSBApplication.isChangeClassMsg = false;
		HomeFragment.hasShownFailedTitle = false;
		RestorePictureStatusUtil.clearPictureStatus();
		MessageService.chartCommon = null;
		MessageService.unReadMessageService = null;
		// Clearing the listener lists keeps screens from earlier tests from receiving later
		// events.
		NetworkStateReceiver.networkStateListListener.clear();
		PhotoUploadService.noticeListListener.clear();
	}

	/** Idles the main looper until the condition holds: HTTP answers arrive from real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each wait fails the test after 15 s of real time.
		long end = System.currentTimeMillis() + 15000;
		// Idling first runs work already queued before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The sleep gives background threads time to post their results, and the next idle
			// runs those posts.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees a later start.
		// The array holds it because the lambda can only return a boolean.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	public static MainActivity login(String phone, String password) throws Exception {
		// setup drives the screen through create, start, resume and visible.
		LoginAct loginAct = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) loginAct.findViewById(R.id.username)).setText(phone);
		((EditText) loginAct.findViewById(R.id.password)).setText(password);
		loginAct.findViewById(R.id.login).performClick();
		// The login answer comes on another thread, so this waits until the login screen starts
		// its next screen.
		Intent main = nextStarted(loginAct);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Built from the started intent so the main screen gets the same extras.
		mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
		return mainScreen.get();
	}

	/** A request to the server stand-in as another client sends it (a GET when body is null); the answer. */
	public static String send(String url, byte[] body) throws Exception {
		// url is a path appended to the server's base address.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseAddress() + url).openConnection();
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// getInputStream throws for error statuses, so a failing request fails the test.
		InputStream in = conn.getInputStream();
		// The \A delimiter makes next() return the whole stream as one token. An empty reply
		// throws NoSuchElementException.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	/** A parent logs in on the parents' side; the login's result (user_id, token). */
	public static JsonObject parent(String phone) throws Exception {
		// The empty body makes it a POST. The password is sent as its MD5 from CommonUtils.addMD5.
		return JsonParser.parseString(send("/v1/api/app/parent/login?username=" + phone + "&password="
				+ CommonUtils.addMD5(PASSWORD), new byte[0])).getAsJsonObject().getAsJsonObject("result");
	}

	public static String token(JsonObject parent) throws Exception {
		// Encoded because the token goes into a query string.
		return URLEncoder.encode(parent.get("token").getAsString(), "UTF-8");
	}

	/** The home feed of the main screen. */
	public static ListView feed(MainActivity main) {
		return (ListView) main.homeFragment.getView().findViewById(R.id.home_list);
	}

	/** Row n of a pull-to-refresh list (in the feed, 0 is the tools row) as the list draws it. */
	public static View row(ListView list, int n) {
		// Shifted past the header rows, so n = 0 is the first data row. The adapter makes a new
		// view with no recycled one.
		return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list);
	}

	/** The list laid out 720 wide and height high, so that its rows are its children. */
	public static ListView laidOut(ListView list, int height) {
		// Robolectric lays out nothing on its own, so a list has no children until measured and
		// laid out. The height decides how many rows become children.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, height);
		return list;
	}

	/** The laid-out row of the list that shows text in the view nameId, or null. */
	public static View row(ListView list, int nameId, String text) {
		// Only laid-out children are searched, so a row scrolled out of view gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(nameId);
			if (name != null && text.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Rows of a pull-to-refresh list, without its header and footer. */
	public static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with no adapter counts 0 rows.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's load-more footer. */
	public static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// Takes the adapter's last item, where MMListView places its footer.
		return a.getView(a.getCount() - 1, null, list);
	}
}
