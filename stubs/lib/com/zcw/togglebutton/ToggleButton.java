/* Replacement for zcw's ToggleButton, written from its callers: a two-state switch (a track with a knob) that flips on tap and tells OnToggleChanged. */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean on;
	private OnToggleChanged listener;

	/**
	 * Colours are fixed here and the XML attributes are not read, unlike zcw's ToggleButton, which
	 * takes its colours from layout attributes.
	 */
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setToggleOn() {
		on = true;
		invalidate();
	}

	public void setToggleOff() {
		on = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged l) {
		listener = l;
	}

	@Override
	public boolean performClick() {
		on = !on;
		invalidate();
		if (listener != null)
			listener.onToggle(on);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(on ? 0xFF40B6DA : 0xFFD0D0D0);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
	}
}
