/*
 * Holds the album list response: the common status fields from BaseInfo plus an array of albums,
 * each an id and a display name.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 班级相册列表
 */
public class AlbumInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;

	public Album[] result;

	public class Album implements Serializable {

		private static final long serialVersionUID = 1L;

		public String album_id;

		public String album_name;

		public String getAlbum_id() {
			return album_id;
		}

		public String getAlbum_name() {
			return album_name;
		}
	}
}
