/*
 * Stand-in for Umeng's UMSocialService (the share controller). There is no share service here:
 * it keeps the content, image and board config set on it, and opening the share board reports
 * the share as done (status 200, to the board's first platform) later than the call, posted to
 * the main looper, to the listeners registered after that board was opened (HomeAdapter and
 * HomeDetailFragment open the board first and register a new listener right after). Each
 * listener hears only the board it was registered for, so one share is reported once.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;
	/** Listeners of the board opened last, until it reports; null when no board is open. */
	private List<SnsPostListener> boardListeners;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean isDirectShare) {
		final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
		boardListeners = listeners;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (boardListeners == listeners) {
					boardListeners = null;
				}
				SHARE_MEDIA platform = config.getFirstPlatform();
				for (SnsPostListener listener : listeners) {
					listener.onStart();
					listener.onComplete(platform, 200, new SocializeEntity());
				}
			}
		});
	}

	public void registerListener(SnsPostListener listener) {
		if (boardListeners != null) {
			boardListeners.add(listener);
		}
	}

	public void unregisterListener(SnsPostListener listener) {
		if (boardListeners != null) {
			boardListeners.remove(listener);
		}
	}
}
