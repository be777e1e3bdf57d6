/*
 * Stand-in for Baidu Frontia's FrontiaApplication. There is no Frontia service here: the init
 * only keeps the application context.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	private static Context applicationContext;

	public static void initFrontiaApplication(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
