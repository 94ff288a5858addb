/*
 * Callbacks from Indicator: a 0 to 100 width share, and a page index.
 */
package com.sytadex.go.touchhelperex.themescan.indicator;

public interface IndicatorListener {
	void onPageScrolled(final float position);
	void onPageSelected(final int position);
}
