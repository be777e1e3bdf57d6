/* Stand-in for xUtils' HttpRequest: only holds the HttpMethod enum that callers pass to HttpUtils.send. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils' HttpMethod also has PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
