/*
 * Starts the app's launcher screen under Robolectric against the test server and prints where it
 * lands. The main looper is advanced three seconds of virtual time, then the class of the screen
 * the launcher started is printed. Nothing is asserted beyond some screen being started within
 * nextStarted's wait.
 */
package com.dalvetra.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvetra.teacher.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start (README): the server stand-in comes up, the launcher activity opens under
 * Robolectric, the splash runs out and the screen it lands on is printed.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + server.baseAddress());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor moves the virtual clock, so posts delayed by up to three seconds run with no
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextStarted(splash);
		System.out.println("landed on: " + next.getComponent().getClassName());
	}
}
