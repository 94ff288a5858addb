/*
 * Estimates pointer velocity from a ring buffer holding the last ten samples. addMovement stores
 * each event's historical points and then its current point, leaving index on the newest sample.
 * computeCurrentVelocity looks back up to 200 ms from that sample and averages per-sample
 * velocities measured against the oldest sample kept. It stores the results, clamped to a maximum,
 * for the two getters.
 */
package com.sytadex.utils.components.screen;

import android.view.MotionEvent;

public class VelocityTracker2 {

	final float[] xPositions = new float[10];

	final float[] yPositions = new float[10];

	final long[] timestamps = new long[10];


	float xVelocity;
	float yVelocity;

	/**
	 * Slot of the newest sample; addMovement writes starting at the next slot.
	 */
	int index;

	public VelocityTracker2() {
	}

	/**
	 * Only the timestamps are reset; the Long.MIN_VALUE markers stop the backward walk in
	 * computeCurrentVelocity. The positions and index are kept.
	 */
	public void clear() {
		final long[] ts = timestamps;
		for (int i = 0; i < 10; i++) {
			ts[i] = Long.MIN_VALUE;
		}
	}

	public void addMovement(MotionEvent event) {
		int N = event.getHistorySize();
		int index = this.index;
		if (++index >= 10) {
			index = 0;
		}

		for (int i = 0; i < N; i++) {
			xPositions[index] = event.getHistoricalX(i);
			yPositions[index] = event.getHistoricalY(i);
			timestamps[index] = event.getHistoricalEventTime(i);
			if (++index >= 10) {
				index = 0;
			}
		}

		xPositions[index] = event.getX();
		yPositions[index] = event.getY();
		timestamps[index] = event.getEventTime();
		this.index = index;
	}

	public void computeCurrentVelocity(int units, float maxVelocity) {
		float[] x = xPositions;
		float[] y = yPositions;
		long[] timestamps = this.timestamps;

		int oldestIndex = index;
		final long timeMargin = 200;
		// Walks backward from the newest sample while the samples are within 200 ms of it, without
		// going all the way round. If the newest slot is cleared, only one sample is used and both
		// velocities come out 0.
		if (timestamps[oldestIndex] != Long.MIN_VALUE) {
			int i = oldestIndex;

			float timestampMargin = timestamps[oldestIndex] - timeMargin;
			int nextIndex = (oldestIndex + 10 - 1) % 10;
			long nextTimestamp = timestamps[nextIndex];
			while (nextTimestamp >= timestampMargin && nextIndex != oldestIndex) {
				i = nextIndex;
				nextIndex = (nextIndex + 10 - 1) % 10;
				nextTimestamp = timestamps[nextIndex];
			}
			oldestIndex = i;
		}

		float weight = 0.5f;
		float accumX = 0;
		float accumY = 0;
		final float[] xs = x;
		final float[] ys = y;
		final long[] times = timestamps;

		final float m = weight;
		// Number of samples from the oldest kept to the newest, inclusive, counted round the ring.
		final int N = (index - oldestIndex + 10) % 10 + 1;
		final float x0 = xs[oldestIndex];
		final float y0 = ys[oldestIndex];
		final long t0 = times[oldestIndex];
		int i2;
		// With more than three samples the newest one is left out of the average; with three or
		// fewer it is included.
		if (N > 3) {
			i2 = N - 1;
		} else {
			i2 = N;
		}

		for (int j = 1; j < i2; j++) {
			final int current = (oldestIndex + j) % 10;
			int t = (int) (times[current] - t0);
			if (t == 0) {
				continue;
			}
			// A velocity against the oldest sample, in position units per `units` ms: 10 px after
			// 10 ms with units 1000 gives 1000 px/s.
			float vX = (xs[current] - x0) / t * units;
			// An accumulator of exactly 0 counts as empty, so the next sample replaces it instead
			// of being averaged half and half.
			if (accumX == 0) {
				accumX = vX;
			} else {
				accumX = (m * vX) + ((1 - m) * accumX);
			}

			float vY = (ys[current] - y0) / t * units;
			if (accumY == 0) {
				accumY = vY;
			} else {
				accumY = (m * vY) + ((1 - m) * accumY);
			}
		}

		// Each axis is clamped to the range -maxVelocity..maxVelocity while keeping its sign.
		yVelocity = accumY < 0.0f ? Math.max(accumY, -maxVelocity) : Math.min(
				accumY, maxVelocity);
		xVelocity = accumX < 0.0f ? Math.max(accumX, -maxVelocity) : Math.min(
				accumX, maxVelocity);
	}

	public float getXVelocity() {
		return xVelocity;
	}

	public float getYVelocity() {
		return yVelocity;
	}
	
}
