/*
 * A TextView used as an indicator badge. Each text change picks a wider background when the text
 * has more than one character, and each size change is reported to an optional listener.
 */
package com.drametro.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prirelia.libs.R;

/**
 * 根据文字长度切换背景的指示文本，尺寸变化时通知监听
 */
public class IndicateText extends TextView {
	private OnMeasuredListener mOnMeasuredListener;

	public IndicateText(Context context) {
		super(context);
	}

	public IndicateText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicateText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasuredListener(OnMeasuredListener mOnMeasuredListener) {
		this.mOnMeasuredListener = mOnMeasuredListener;
	}

	public OnMeasuredListener getmOnMeasuredListener() {
		return mOnMeasuredListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Without a listener, size changes are ignored; w and h are the new width and height.
		if (mOnMeasuredListener != null) {
			mOnMeasuredListener.onMeasured(w, h);
		}
	};

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Null text leaves the background as it is; "9" gets indicator and "10" gets
		// indicator_long.
		if (text != null) {
			if (text.length() > 1) {
				setBackgroundResource(R.drawable.indicator_long);
			} else {
				setBackgroundResource(R.drawable.indicator);
			}
		}
	}

	public interface OnMeasuredListener {
		public void onMeasured(int w, int h);
	}
}
