/*
 * Maps timed-scroll progress t to 1 - (1 - t)^2, so an input of 0.5 yields 0.75.
 */
package com.sytadex.utils.components.screen;

import android.view.animation.Interpolator;

/**
 * Default ease of BaseScroller's timed scrolls: a quadratic ease-out, fast at the start and
 * settling gently on the page.
 */
class ThemeSelector implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		final float rest = 1f - input;
		return 1f - rest * rest;
	}
}
