/*
 * Drives one scalar scroll value through three states: 0 stopped, 1 a timed scroll started by
 * startScroll, and 2 a spring entered through startSpring. computeOffset is the per-frame step. It
 * does its full work only once until resetComputed clears the flag. It then either advances
 * elapsed time and eased progress in state 1, or decays the remaining distance to finalValue in
 * state 2, and may move a separate bounce progress value. Results reach subclasses through the
 * onEasedUpdate, onProgressChanged, setScrollPosition and onUpdate hooks, which are empty here
 * apart from setScrollPosition forwarding to onUpdate.
 */
package com.sytadex.utils.components.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public abstract class BaseScroller {
	protected static final Interpolator defaultInterpolator = new ThemeSelector();

	/**
	 * With tension 0 this interpolator reduces to (t-1)^3+1, a cubic ease-out that does not
	 * overshoot.
	 */
	protected static final Interpolator overshootInterpolator = new OvershootInterpolator(0f);

	/**
	 * log(0.75) is negative, so this is about -0.0556 and its inverse about -17.98. exp(dt *
	 * inverse) then keeps 75% of the spring distance for every 16 ms that passes.
	 */
	private static final float frictionCoefficient = (float)(0.016 / Math.log(0.75));
	private static final float inverseFrictionCoefficient = 1f / frictionCoefficient;

	protected int startValue;
	protected int currentValue;
	protected int finalValue;

	protected int edgeLimit;

	protected int state;

	private long startTimeMillis;
	private int duration;
	private float durationReciprocal;
	protected int distance;

	/**
	 * Bounce progress from 0 to 1. It falls during a timed scroll and rises during a spring, at 1
	 * per 200 ms either way.
	 */
	protected float progress;
	protected long lastUpdateTime;

	protected boolean bounceEnabled = false;

	protected boolean useSpring = true;

	private float easedProgress;

	private float lastFrameNanos;

	protected int sizeLimit;

	private boolean firstFrame;

	protected int touchSlop;
	protected int minFlingVelocity;
	protected int maxFlingVelocity;


	/**
	 * Set by the first computeOffset of a frame. Later calls then only call onUpdate, until
	 * resetComputed clears it.
	 */
	private boolean computed;

	BaseScroller(Context context) {
		if (context != null) {
			final ViewConfiguration config = ViewConfiguration.get(context);
			touchSlop = config.getScaledTouchSlop();
			// The fling threshold is four times the platform minimum. Without a context, the
			// static values are used, and those are not scaled for screen density.
			minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
			maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		} else {
			touchSlop = ViewConfiguration.getTouchSlop();
			minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity() * 4;
			maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		}
	}

	public final boolean isStopped() {
		return state == 0;
	}

	protected final boolean isAtEnd() {
		return elapsed >= duration;
	}

	private int elapsed;

	public final int computeElapsed(long animationTime) {
		// startScroll stores -1 here, so the first frame fixes the start time and reports 0
		// elapsed.
		if (startTimeMillis == -1L) {
			startTimeMillis = animationTime;
			return 0;
		}
		return (int) (animationTime - startTimeMillis);
	}

	public void abortAnimation() {
		if (state == 1) { 
			state = 0;
		}
	}

	public void resetComputed() {
		computed = false;
	}

	public boolean onTouchEvent(MotionEvent event, int position) {
		return false;
	}

	public boolean computeOffset() {
		boolean ret = false;
		if (computed) {
			if (state != 0) {
				onUpdate();
				ret = true;
			}
			return ret;
		}
		computed = true;

		switch (state) {
		case 0:
			break;
		case 1:

			final long animationTime = AnimationUtils.currentAnimationTimeMillis();
			elapsed = computeElapsed(animationTime);
			// Elapsed time is capped at duration. With bounce enabled, the scroll stays in state 1
			// until bounce progress has fallen to 0.
			if (elapsed >= duration) {
				elapsed = duration;
				if (!bounceEnabled || progress <= 0f) {
					state = 0;
				}
			}
			// lastUpdateTime starts 100 ms in the future (see startScroll), so bounce progress
			// only begins to fall after that delay.
			if (bounceEnabled && animationTime >= lastUpdateTime) {
				final int delta = (int) (animationTime - lastUpdateTime);
				lastUpdateTime = animationTime;

				progress = Math.max(0f, progress - delta / 200f);
				onProgressChanged();
			}

			easedProgress = elapsed * durationReciprocal;
			onEasedUpdate(easedProgress);
			ret = true;
			break;
		case 2:
			if (useSpring) {
				final int diff = currentValue - finalValue;
				// Within one pixel of the target the spring reports no change. This branch does
				// not reset state.
				if (diff <= 1 && diff >= -1) {
					ret = false;
				} else {
					final float currentFrameNanos = System.nanoTime() * 1.0E-9f;
					// Worked number: diff 100 with 16 ms since the last frame gives decay 0.75, so
					// the new position is finalValue+75.
					float decay = (float)Math.exp((currentFrameNanos - lastFrameNanos) * inverseFrictionCoefficient);
					if (firstFrame) {
						firstFrame = false;
						// On the first frame after applyDelta the decay is halved, so in the
						// example above the position would be finalValue+38.
						decay /= 2f; 
					}
					setScrollPosition(Math.round(decay * diff + finalValue));

					lastFrameNanos = currentFrameNanos;
					ret = true;
				}
			}

			// While springing, bounce progress rises toward 1. When the spring itself did not
			// move, onUpdate still runs so the progress change gets drawn.
			if (bounceEnabled && progress < 1f) {
				final long currentTime = AnimationUtils.currentAnimationTimeMillis();
				final int delta = (int) (currentTime - lastUpdateTime);
				lastUpdateTime = currentTime;
				progress = Math.min(1f, progress + delta / 200f);
				onProgressChanged();
				if (!ret) {
					onUpdate();
					ret = true;
				}
			}
			break;
		}
		return ret;
	}

	protected void startScroll(int startValue, int distance, int duration) {
		state = 1;
		easedProgress = 0f;
		this.duration = duration;
		startTimeMillis = -1;
		this.startValue = startValue;
		this.distance = distance;
		currentValue = startValue + distance;
		durationReciprocal = 1f / this.duration;
		// Holds back the bounce decay in computeOffset for the first 100 ms of the scroll.
		lastUpdateTime = 100 + AnimationUtils.currentAnimationTimeMillis();
		resetComputed();
		onUpdate();
	}

	protected void applyDelta(int delta) {
		currentValue += delta;

		if (useSpring) {
			// With the spring on, the delta only moves currentValue and restarts the spring
			// timing; computeOffset then eases toward it. Without the spring, the position jumps
			// straight there.
			firstFrame = true;
			lastFrameNanos = System.nanoTime() * 1.0E-9f;

			onUpdate();
		} else {

			setScrollPosition(currentValue);
		}
	}

	protected void startSpring() {
		// The bounce clock is reset only when coming from the stopped state. That way the first
		// bounce increment does not include idle time.
		if (state == 0) {

			lastUpdateTime = AnimationUtils.currentAnimationTimeMillis();
		}
		state = 2;
		currentValue = finalValue;
		lastFrameNanos = System.nanoTime() * 1.0E-9f;
		// Clearing the flag makes the next computeOffset run a full spring step even if this frame
		// has already computed.
		computed = false;
		onUpdate();
	}


	protected void onEasedUpdate(float progress) {
	}

	protected void onProgressChanged() {
	}

	protected void setScrollPosition(int position) {
		onUpdate();
	}

	protected void onUpdate() {
	}

	public boolean drawScroll(Canvas content) {
		return false;
	}

	public void setBounceEnabled(boolean bounceEnabled) {
		this.bounceEnabled = bounceEnabled;
	}

	public float getInterpolatedProgress() {
		// Ease-out curve on bounce progress: p = 0.5 gives 0.75. It is always 0 when bounce is
		// disabled.
		return bounceEnabled ? 1f - (1f - progress) * (1f - progress) : 0f;
	}

	public final int getFinalValue() {
		return finalValue;
	}

	public void setEdgeLimit(int edgeLimit) {
		this.edgeLimit = edgeLimit;
	}

	public final int getEdgeLimit() {
		return edgeLimit;
	}
}
