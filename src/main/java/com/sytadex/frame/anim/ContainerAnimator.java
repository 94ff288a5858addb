/*
 * Drives the animation from elapsed time rather than its own frames. start only sets the mode, the
 * first draw records the start time, and every draw recomputes each item's progress. The container
 * must therefore keep redrawing while isAnimating is true.
 */
package com.sytadex.frame.anim;

import android.graphics.Canvas;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Animates the items of an AnimatedContainer in (type 1: fading in while sliding one cell into
 * place) or out (type 2: the reverse). Items start interval ms apart, counted within each page of
 * countX by countY items, and each runs for duration ms. The container calls draw from its
 * dispatchDraw while isAnimating, and hears animationFinished after the last frame.
 */
public class ContainerAnimator {

	private final AnimatedContainer container;
	private Interpolator effect = new DefaultEffect();
	private long duration = 300;
	private long interval;
	private int type;
	private boolean fromLeft;
	private boolean animating;
	/**
	 * -1 until the first draw, so time spent before the first frame is not counted.
	 */
	private long startTime;

	public ContainerAnimator(AnimatedContainer container) {
		this.container = container;
	}

	public void setEffect(Interpolator effect) {
		this.effect = effect;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Starts animating the items in (type 1) or out (type 2); with fromLeft they slide in from,
	 * or out toward, the left, else the right.
	 */
	public void start(int type, boolean fromLeft) {
		this.type = type;
		this.fromLeft = fromLeft;
		startTime = -1;
		animating = true;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void draw(Canvas canvas) {
		final long now = AnimationUtils.currentAnimationTimeMillis();
		if (startTime < 0) {
			startTime = now;
		}
		final long elapsed = now - startTime;
		final int countX = Math.max(1, container.getCountX());
		final int perPage = Math.max(1, countX * container.getCountY());
		final int cellWidth = container.getCellWidth();
		final int cellHeight = container.getCellHeight();
		final int count = container.getChildCounter();
		boolean done = true;
		for (int i = 0; i < count; i++) {
			// Each item waits its index within the page times interval. With duration 300 and
			// interval 50, item 2 at 250 ms gets (250 - 100) / 300 = 0.5. A duration of 0 or less
			// puts every item at its end.
			float t = duration > 0 ? (float) (elapsed - i % perPage * interval) / duration : 1f;
			if (t < 1f) {
				done = false;
				t = Math.max(t, 0f);
			} else {
				t = 1f;
			}
			// With DefaultEffect, t 0.5 gives 0.875: type 1 draws at alpha 223, shifted 0.125 of a
			// cell, and type 2 at alpha 32, shifted 0.875.
			final float shown = type == 2 ? 1f - effect.getInterpolation(t) : effect.getInterpolation(t);
			final float shift = (1f - shown) * cellWidth * (fromLeft ? -1 : 1);
			final int saveCount = canvas.save();
			// The column repeats every countX items, while the row is i / countX over all items,
			// not per page.
			canvas.translate(i % countX * cellWidth + shift, i / countX * cellHeight);
			container.drawItem(canvas, i, Math.round(255 * shown));
			canvas.restoreToCount(saveCount);
		}
		if (done) {
			animating = false;
			container.animationFinished();
		}
	}
}
