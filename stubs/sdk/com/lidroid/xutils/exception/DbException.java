/* Stand-in for xUtils' DbException: checked exception thrown by DbUtils when a database operation fails. */
package com.lidroid.xutils.exception;

/**
 * Only the message and cause constructors exist, while xUtils also has no-argument and
 * message-plus-cause forms.
 */
public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
