/*
 * Stand-in for Umeng's SHARE_MEDIA: the share platforms. Only those the app names are listed.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, DOUBAN, RENREN
}
