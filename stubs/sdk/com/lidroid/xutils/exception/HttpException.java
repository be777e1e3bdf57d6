/* Stand-in for xUtils' HttpException: the failure handed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

/**
 * Keeps no exception code, unlike xUtils, whose HttpException also takes an int code.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
