/* Stand-in for xUtils' OnTouch: marks a method ViewUtils.inject binds as the View.OnTouchListener of the views with the given ids. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnTouch {
	/**
	 * There is no parentId element, unlike xUtils' OnTouch.
	 */
	int[] value();
}
