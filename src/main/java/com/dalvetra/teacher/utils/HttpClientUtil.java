/*
 * Sends a form-encoded POST with HttpURLConnection on the calling thread and reads the whole reply
 * into a string. Every failure ends as null, so callers must treat null as an error. Android
 * forbids network calls on the main thread, so it must run on a worker thread.
 */
package com.dalvetra.teacher.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的HTTP POST：在调用的线程中发请求并返回响应内容
 */
public class HttpClientUtil {

	/**
	 * 把params按表单编码(encoding为null时用UTF-8)放进请求体POST到url
	 *
	 * @return 响应内容；请求失败或响应码不是200时返回null
	 */
	public String sendPost(String url, Map<String, String> params, String encoding) {
		if (encoding == null) {
			encoding = "UTF-8";
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				// Pairs are joined with '&', and keys and values are URL-encoded in the chosen
				// charset. A null value is sent as empty, so {a=1, b=null} becomes "a=1&b=", in
				// the map's own iteration order.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encoding));
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both the connect and read limits are 30 s. A timeout throws, so it ends in the catch
			// and returns null.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(encoding));
			out.close();
			// Any status other than 200 returns null without reading the body, even another 2xx
			// code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// The reply is decoded with the same charset that encoded the request.
			return bytes.toString(encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
