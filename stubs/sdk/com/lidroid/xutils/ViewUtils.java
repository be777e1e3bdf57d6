/* Stand-in for xUtils' ViewUtils: fills @ViewInject fields with findViewById results and binds @OnClick/@OnItemClick/@OnLongClick/@OnTouch methods as listeners, by reflection. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View view) {
		for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
			injectFields(handler, view, type);
			injectEvents(handler, view, type);
		}
	}

	private static boolean isFrameworkClass(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
				|| name.startsWith("javax.");
	}

	private static void injectFields(Object handler, View root, Class<?> type) {
		for (Field field : type.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			// A missing id stores null and a view of the wrong type throws; xUtils sets the field
			// only for a found view and logs failures instead of throwing.
			View view = root.findViewById(inject.value());
			if (view != null && !field.getType().isInstance(view)) {
				throw new IllegalStateException("ViewInject: view " + view.getClass().getName()
						+ " cannot be assigned to field " + type.getName() + "." + field.getName());
			}
			try {
				field.setAccessible(true);
				field.set(Modifier.isStatic(field.getModifiers()) ? null : handler, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void injectEvents(final Object handler, View root, Class<?> type) {
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
			OnTouch onTouch = method.getAnnotation(OnTouch.class);
			// Only these four event annotations are bound here; xUtils also binds others, such as
			// OnItemLongClick and OnCheckedChange.
			if (onClick == null && onItemClick == null && onLongClick == null && onTouch == null) {
				continue;
			}
			method.setAccessible(true);
			if (onClick != null) {
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								invoke(handler, method, v);
							}
						});
					}
				}
			}
			if (onItemClick != null) {
				for (int id : onItemClick.value()) {
					View view = root.findViewById(id);
					if (view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								invoke(handler, method, parent, v, position, rowId);
							}
						});
					}
				}
			}
			if (onLongClick != null) {
				for (int id : onLongClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return Boolean.TRUE.equals(invoke(handler, method, v));
							}
						});
					}
				}
			}
			if (onTouch != null) {
				for (int id : onTouch.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return Boolean.TRUE.equals(invoke(handler, method, v, event));
							}
						});
					}
				}
			}
		}
	}

	private static Object invoke(Object handler, Method method, Object... args) {
		try {
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
