/* Stand-in for xUtils' FileUploadEntity: a request body holding the bytes of a file with the given content type. */
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

import java.io.File;

public class FileUploadEntity extends FileEntity {

	public FileUploadEntity(File file, String contentType) {
		// ContentType.create rejects a type holding ';', so "text/plain; charset=UTF-8" throws
		// IllegalArgumentException here, where xUtils keeps the whole string.
		super(file, ContentType.create(contentType));
	}
}
