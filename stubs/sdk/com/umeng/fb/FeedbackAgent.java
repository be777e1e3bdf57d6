/*
 * Stand-in for Umeng's FeedbackAgent. There is no feedback service here: the feedback screen
 * opens nothing; the agent keeps its default conversation and the user info set on it.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private final Conversation defaultConversation = new Conversation();
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return defaultConversation;
	}

	public void startFeedbackActivity() {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
