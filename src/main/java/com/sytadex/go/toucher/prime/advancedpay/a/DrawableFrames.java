/*
 * Flip-book drawable that picks one of its frames by comparing the raw progress, not the start to
 * end window, with ascending cutoffs in times. times[i] ends frame i, and progress past the last
 * cutoff selects the frame after it.
 */
package com.sytadex.go.toucher.prime.advancedpay.a;

import android.graphics.drawable.Drawable;

public class DrawableFrames extends AnimDrawable {

	Drawable[] frames;
	float[] times;

	public DrawableFrames(Drawable[] af, float[] at, float startTime,
			float endTime) {
		super(af[0], startTime, endTime);

		frames = af;
		times = at;

		setDrawable(frames[0]);
	}

	@Override
	public void update(float processTime) {
		super.update(processTime);
		int index = 0;
		// With times {0.3, 0.6}, progress 0.5 picks frame 1 and 0.7 picks frame 2.
		for (int i = 0; i < times.length; i++) {
			if (i == 0) {
				if (processTime <= times[i]) {
					index = i;
					break;
				}
			} else if (i == times.length - 1) {
				if (processTime <= times[i]) {
					index = i;
				} else {
					index = i + 1;
				}
				break;
			} else {
				if (processTime > times[i - 1] && processTime < times[i]) {
					index = i;
					break;
				}
			}
		}

		setDrawable(frames[index]);
	}

}
