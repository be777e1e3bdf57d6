/*
 * Stand-in for android-viewbadger's BadgeView: a TextView badge (on a red rounded background)
 * over a corner of its target view. On the first show() the target is wrapped in a FrameLayout
 * that takes the target's place (index and layout params) in its parent, with the badge on top
 * at the requested corner; show() and hide() toggle the badge's visibility. The target must sit
 * in a parent; siblings should not anchor on the target's id (the wrapper carries no id).
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		// The target is not wrapped here but only on the first show(), while android-viewbadger
		// wraps it in the constructor, so until then the target keeps its place.
		this.target = target;
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		applyPosition();
	}

	public void show() {
		if (getParent() == null) {
			attach();
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void attach() {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
		if (targetParams != null) {
			group.addView(container, index, targetParams);
		} else {
			group.addView(container, index);
		}
	}

	private void applyPosition() {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			int vertical = badgePosition <= POSITION_TOP_RIGHT ? Gravity.TOP : Gravity.BOTTOM;
			int horizontal = badgePosition % 2 == 0 ? Gravity.RIGHT : Gravity.LEFT;
			// The badge sits flush in the corner, where the library adds a default 5dp horizontal
			// and vertical margin.
			params.gravity = vertical | horizontal;
			setLayoutParams(params);
		}
	}
}
