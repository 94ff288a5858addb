/*
 * Moves a drawable down to a ground line along a curve that starts slow and speeds up, then
 * bounces it in place with shrinking hops. start sets the top and ground offsets and must be
 * called before update changes anything. For the first 80% of the window, y is baseHeight plus
 * (progress / 0.8) squared times (groundY - baseHeight), reaching groundY exactly at 0.8. After
 * that, updateBounce adds a wall-clock bounce offset to groundY, so the bounce pace does not
 * depend on progress. x is kept from whatever the keyframe update set.
 */
package com.sytadex.go.toucher.prime.advancedpay.a;

import android.graphics.drawable.Drawable;

// 在KeyFrameAnimation基础上实现回弹效果
public class BounceAnimation extends KeyFrameAnimation {
	private boolean rising;// 上升/下降

	private float bounceHeight;
	private float bounceTarget;

	private float bounceOffset = 0;

	private long startTime2;
	private boolean active;

	private boolean running;
	private float baseHeight;
	private float groundY;
	private float jumpScale;

	public BounceAnimation(Drawable drawable, float startTime, float endTime) {
		super(drawable, startTime, endTime);
	}

	@Override
	public void update(float processTime) {
		super.update(processTime);
		float doTime = getProgress(processTime);

		if (running) {
			if (doTime > 0.8f) {
				updateBounce();
				setTranslate(getTranslateX(), groundY + bounceOffset);
			} else {
				float ratio = doTime / 0.8f;
				ratio *= jumpScale;
				ratio *= ratio;
				float offset = baseHeight + ratio;
				setTranslate(getTranslateX(), offset);
			}
		}
	}

	public void start(float baseOffset, float groundOffset) {
		baseHeight = baseOffset;
		groundY = groundOffset;

		running = true;
		jumpScale = (float) Math.sqrt(groundOffset - baseOffset);
		restart();
	}

	private void restart() {
		// Each hop rises from 0 to bounceHeight, then falls to bounceTarget, 200 ms per phase;
		// negative offsets are upward on the canvas.
		active = true;
		startTime2 = System.currentTimeMillis();
		rising = true;
		bounceHeight = 0;
		bounceTarget = -40.0f;
	}

	public void updateBounce() {
		if (!active) {
			return;
		}

		long elapse = System.currentTimeMillis() - startTime2;
		if (rising) {
			// 上升阶段
			long duration = 200;
			bounceOffset = interpolate(0, bounceHeight, duration, elapse);

			if (elapse >= duration) {
				startTime2 = System.currentTimeMillis();
				rising = false;
			}
		} else {
			// 下落阶段
			long duration = 200;
			bounceOffset = interpolate(bounceHeight, bounceTarget, duration,
					elapse);

			if (elapse >= duration) {
				startTime2 = System.currentTimeMillis();
				// Swapping height and target and halving the old height gives gaps of 40, 20, 20,
				// 10, 10, 5, 5, then 2.5, which stops the bounce.
				float tmp = bounceHeight;
				bounceHeight = bounceTarget;
				bounceTarget = tmp * 0.5f;
				if (Math.abs(bounceTarget - bounceHeight) < 5) {
					// 弹跳高度太小，则准备停止
					active = false;
					bounceOffset = 0;
				}
			}
		}
	}

	/**
	 * 插值函数，先加速后减速运动
	 * 
	 * @param f1
	 *            起步值
	 * @param f0
	 *            目标值
	 * @param t0
	 *            时间周期
	 * @param t1
	 *            当前执行时间
	 * @return 当前值，超出时间周期时为目标值
	 */
	public static float interpolate(float f1, float f0, long t0, long t1) {
		// 加速阶段为周期的一半
		long t = t0 >> 1;
		// The motion has constant acceleration a for half of t0, then the same deceleration.
		// Example: 0 to -40 over 200 gives a = -0.004; at t1 50 the value is -5, and at t1 200 it
		// is -40.
		float a = (f0 - f1) / (t * t);
		// 加速阶段结束时的速度
		float v = a * t;

		if (t1 <= t0) {
			float s0 = 0;
			float s1;
			if (t1 <= t) {
				s1 = a * t1 * (t1 >> 1);
			} else {
				long tt = (t0 >> 1);
				// 加速阶段走过的路程
				s0 = tt * a * tt / 2;
				t1 = t1 - tt;
				// 减速阶段
				s1 = t1 * v - a * t1 * (t1 >> 1);
			}
			f0 = s0 + f1 + s1;
		}
		return f0;
	}
}
