/*
 * Draws expanding, fading circles behind the layout's children once startRippling has run. A
 * repeating ValueAnimator writes progress from 0 to 1 over each 3 s cycle and invalidates the
 * view. onDraw then turns that one value into three staggered circles.
 */
package com.pelbezo.remindme.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.pelbezo.remindme.R;

/**
 * The alarm screen's root. Once startRippling is called it draws circles that spread out from
 * its centre and fade, behind its children, without end.
 */
public class RippleBackground extends RelativeLayout {
	private static final int RIPPLE_COUNT = 3;
	private static final long DURATION = 3000;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Negative until the first animation update, so no circles are drawn before startRippling.
	 */
	private float progress = -1;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.colorPrimary));
		// A layout skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}

	public void startRippling() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(DURATION);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress < 0) {
			return;
		}
		// The radius is capped at half the shorter side, so a full-grown circle just reaches the
		// nearer edges.
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		// The circles are spaced evenly over one cycle; each grows while it fades.
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			// Offsets of 0, 1/3 and 2/3 wrap modulo 1. At progress 0.5 the phases are 0.5, 0.833
			// and 0.167.
			float phase = (progress + (float) i / RIPPLE_COUNT) % 1f;
			// Alpha falls from 255 at phase 0 toward 0. Phase 0.5 gives (int) 127.5 = 127.
			paint.setAlpha((int) (255 * (1 - phase)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
		}
	}
}
