/* Stand-in for xUtils' HttpUtils: sends GET/POST requests with HttpURLConnection on its own threads and reports to the callback on the main looper. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final int DEFAULT_POOL_SIZE = 3;

	private final int timeout;
	private int threadPoolSize = DEFAULT_POOL_SIZE;
	private ThreadPoolExecutor executor;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** Size of the request pool, which is created at the first request. */
	public synchronized HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		// Takes effect only before the first send, because getExecutor builds the pool once;
		// xUtils resizes its request executor whenever this is called.
		this.threadPoolSize = Math.max(1, threadPoolSize);
		return this;
	}

	// No response cache is kept, so the cache settings have nothing to change.
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	public HttpUtils configHttpCacheSize(int httpCacheSize) {
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, where xUtils returns an HttpHandler the caller can cancel; a failed request
	 * is not retried here, while xUtils retries by default.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = execute(method, url, params);
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					postFailure(mainHandler, callBack, e, e.getMessage());
				} catch (Exception e) {
					String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					postFailure(mainHandler, callBack, new HttpException(e), msg);
				}
			}
		});
	}

	private static <T> void postFailure(Handler mainHandler, final RequestCallBack<T> callBack,
			final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private synchronized ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "HttpUtils");
							thread.setDaemon(true);
							return thread;
						}
					});
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		String query = params != null ? params.getQueryString() : "";
		HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(url, query)).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				writeBody(conn, params);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				InputStream error = conn.getErrorStream();
				if (error != null) {
					readText(error);
				}
				String reason = conn.getResponseMessage();
				// The status code survives only in the message text, e.g. "404 Not Found"; xUtils'
				// HttpException also exposes it through getExceptionCode().
				throw new HttpException(code + (reason != null ? " " + reason : ""));
			}
			return readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Adds the encoded query to a URL that may already hold "?", end with "?" or "?&". */
	private static String withQuery(String url, String query) {
		if (query.length() == 0) {
			return url;
		}
		int mark = url.indexOf('?');
		if (mark < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setDoOutput(true);
		HttpEntity entity = params != null ? params.getBodyEntity() : null;
		if (entity != null) {
			Header type = entity.getContentType();
			conn.setRequestProperty("Content-Type",
					type != null ? type.getValue() : "application/octet-stream");
			long length = entity.getContentLength();
			if (length >= 0) {
				conn.setFixedLengthStreamingMode(length);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			return;
		}
		byte[] form = (params != null ? params.getBodyString() : "").getBytes("UTF-8");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(form.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form);
		} finally {
			out.close();
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
