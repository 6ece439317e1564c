/*
 * Draws a horizontal range picker with two knobs whose values stay within 0 to 100, with
 * progressLow never above progressHigh. The measured height is 36dp, the knob radius is a third of
 * the height, and toX maps a value to a pixel so that 0 and 100 sit one radius in from each edge.
 * A touch-down picks the nearer knob. Each move shifts that knob, clamps it against the other,
 * redraws and notifies the listener.
 */
package com.velrovo.obvidex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块的范围选择条：一条轨道上两个可拖动的滑块，取值0到100
 */
public class SeekBarPressure extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double progressLow = 0;
	private double progressHigh = 100;
	// 正在拖动的滑块：0--无，1--低值滑块，2--高值滑块
	private int dragging = 0;
	private OnSeekBarChangeListener listener;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	private float radius() {
		return getHeight() / 3f;
	}

	private float toX(double progress) {
		// With width 300 and height 36 the radius is 12, so value 50 maps to 12 + 276 × 0.5 = 150.
		return (float) (radius() + (getWidth() - 2 * radius()) * progress / 100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 36dp in pixels; resolveSize lets an exact or smaller limit from the parent override it.
		int height = (int) (36 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(radius() / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(toX(0), y, toX(100), y, paint);
		paint.setColor(0xffff8800);
		canvas.drawLine(toX(progressLow), y, toX(progressHigh), y, paint);
		canvas.drawCircle(toX(progressLow), y, radius(), paint);
		canvas.drawCircle(toX(progressHigh), y, radius(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Inverse of toX, clamped to 0..100 so drags past either end stop at the limit; with the
		// sizes above, x = 12 gives 0 and x = 288 gives 100.
		double progress = Math.max(0, Math.min(100,
				(event.getX() - radius()) * 100 / (getWidth() - 2 * radius())));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下点在两滑块中点左侧拖低值滑块，否则拖高值滑块
			dragging = event.getX() < (toX(progressLow) + toX(progressHigh)) / 2 ? 1 : 2;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging == 1) {
				// The low knob stops at progressHigh instead of passing it; the high knob likewise
				// stops at progressLow.
				progressLow = Math.min(progress, progressHigh);
			} else if (dragging == 2) {
				progressHigh = Math.max(progress, progressLow);
			}
			invalidate();
			// The listener fires only on moves, not on touch-down or release.
			if (listener != null) {
				listener.onProgressChanged(this, progressLow, progressHigh);
			}
			break;
		// Up, cancel and any other action end the drag, so later moves change nothing until the
		// next down.
		default:
			dragging = 0;
			break;
		}
		// Returning true claims the whole gesture, so MOVE events keep arriving.
		return true;
	}
}
