/*
 * Stand-in for Umeng's SocializeListeners: holds the listener told about a share post.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public static interface SnsPostListener {

		void onStart();

		/**
		 * statusCode 200 means the post went through.
		 */
		void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity);
	}
}
