/*
 * Maps progress 0..1 to 1 - (1 - x)^3, fast at first and slowing toward the end; 0 gives 0, 0.5
 * gives 0.875 and 1 gives 1.
 */
package com.sytadex.frame.anim;

import android.view.animation.Interpolator;

/**
 * The items' motion curve: a cubic ease-out.
 */
public class DefaultEffect implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		final float rest = 1f - input;
		return 1f - rest * rest * rest;
	}
}
