/*
 * Container for the high and low temperatures that pops its children in by scaling them with an
 * overshoot around its bottom center. A delayed message 1 makes it visible and restarts the timer,
 * and dispatchDraw scales each frame until the progress reaches 1.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.sytadex.go.utils.ProgressTimer;

/**
 * 天气界面高低温容器,负责动画播放
 */
public class TemperatureLayout extends RelativeLayout {
	private ProgressTimer animator;
	private OvershootInterpolator interpolator;

	private int pivotX = 1, pivotY = 1;
	private int width;
	private int height;
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					setVisibility(View.VISIBLE);
					prepareAnimation();
					break;
			}
		}
	};

	public TemperatureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAnimation();
	}

	public TemperatureLayout(Context context) {
		super(context);

		initAnimation();
	}

	private void initAnimation() {
		animator = new ProgressTimer();
		animator.setDuration(400);
		interpolator = new OvershootInterpolator();
	}

	public void startAnimationDelayed(long delay) {
		// A pending start is dropped first, so only the latest request fires.
		animHandler.removeMessages(1);
		animHandler.sendEmptyMessageDelayed(1, delay);
	}

	private void prepareAnimation() {
		animator.reset();
		// The pivot comes from the size cached in onLayout; before any layout it is 0 by 0.
		pivotX = width / 2;
		pivotY = height;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		animator.advance();
		float ap = animator.getProgress();
		// Once progress reaches 1 the children draw normally and redraw requests stop; until then
		// each frame scales and invalidates again.
		if (ap >= 1) {
			super.dispatchDraw(canvas);
		} else {
			int sid = canvas.save();
			float value = interpolator.getInterpolation(ap);
			canvas.scale(value, value, pivotX, pivotY);
			super.dispatchDraw(canvas);
			canvas.restoreToCount(sid);
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		width = getWidth();
		height = getHeight();
	}
}
