/* Stand-in for xUtils' RequestParams: collects URL query parameters, form body parameters or a raw body entity for HttpUtils.send. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final StringBuilder queryString = new StringBuilder();
	private final StringBuilder bodyString = new StringBuilder();
	private HttpEntity bodyEntity;

	public void addQueryStringParameter(String name, String value) {
		append(queryString, name, value);
	}

	/**
	 * Takes only string form fields; xUtils also accepts a File here and then sends a multipart
	 * body, and it offers addHeader as well.
	 */
	public void addBodyParameter(String name, String value) {
		append(bodyString, name, value);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** The encoded query parameters ("a=1&b=2"), empty when there are none. */
	public String getQueryString() {
		return queryString.toString();
	}

	/** The encoded form body ("a=1&b=2"), empty when there are no body parameters. */
	public String getBodyString() {
		return bodyString.toString();
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	private static void append(StringBuilder target, String name, String value) {
		if (target.length() > 0) {
			target.append('&');
		}
		target.append(encode(name)).append('=').append(encode(value));
	}

	private static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
