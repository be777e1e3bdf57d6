/* Stand-in for xUtils' InputStreamUploadEntity: a request body streaming the given number of bytes from an InputStream. */
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.InputStreamEntity;

import java.io.InputStream;

public class InputStreamUploadEntity extends InputStreamEntity {

	public InputStreamUploadEntity(InputStream inputStream, long length) {
		// No progress is reported while the stream is written, unlike xUtils' upload entities.
		super(inputStream, length);
	}
}
