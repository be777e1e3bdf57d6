/* Stand-in for xUtils' Column: names the table column DbUtils uses for an entity field. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * Required here with no default, and there is no defaultValue element, unlike xUtils' Column.
	 */
	String column();
}
