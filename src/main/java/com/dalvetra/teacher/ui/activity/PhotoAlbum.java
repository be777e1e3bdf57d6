/*
 * Bare activity that only runs the platform onCreate and sets no content view.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class PhotoAlbum extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
}
