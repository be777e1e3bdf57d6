/*
 * Stand-in for Umeng's SocializeConfig: keeps the share board's platform order and the removed
 * platforms; the stand-in board shares to the first platform they leave.
 */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();
	private final List<SHARE_MEDIA> removedPlatforms = new ArrayList<SHARE_MEDIA>();

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		platformOrder.clear();
		platformOrder.addAll(Arrays.asList(platforms));
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		removedPlatforms.addAll(Arrays.asList(platforms));
	}

	/**
	 * The platform first on the board: the ordered ones come before the rest, removed ones are
	 * left out. Used by the share board of UMSocialService.
	 */
	public SHARE_MEDIA getFirstPlatform() {
		List<SHARE_MEDIA> board = new ArrayList<SHARE_MEDIA>(platformOrder);
		board.addAll(Arrays.asList(SHARE_MEDIA.values()));
		for (SHARE_MEDIA platform : board) {
			if (!removedPlatforms.contains(platform)) {
				return platform;
			}
		}
		return null;
	}
}
