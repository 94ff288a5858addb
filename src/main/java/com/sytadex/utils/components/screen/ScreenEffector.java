/*
 * Page-turn effect plugged in through ScreenScroller.setEffector, which unbinds the old effector
 * and binds the new one. The scroller calls draw while painting, onScrollChanged after size
 * changes and onReset when motion ends.
 */
package com.sytadex.utils.components.screen;

import android.graphics.Canvas;

/**
 * Draws the pages of a ScreenScroller while it moves (page-turn effects).
 */
public interface ScreenEffector {

	boolean draw(Canvas canvas);

	int getEffectIndex();

	/** The scroller came to rest. */
	void onReset();

	void bindContainer(ScreenContainer container);

	void unbind();

	/** The scroller's size or orientation changed: scroll offset, orientation, page span. */
	void onScrollChanged(int offset, int orientation, int span);
}
