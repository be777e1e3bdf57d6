/* Stand-in for xUtils' ResponseInfo: carries the response body of a successful request. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Holds only the result; xUtils' ResponseInfo also exposes statusCode, reasonPhrase and
	 * headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
