/*
 * What ContainerAnimator reads each frame to place and draw items, and how it reports the end.
 */
package com.sytadex.frame.anim;

import android.graphics.Canvas;

/**
 * A grid of items animated by ContainerAnimator. Item i sits in column i % countX and row
 * i / countX, one cell each.
 */
public interface AnimatedContainer {

	/** Draws item index with its top-left corner at the canvas origin, at alpha 0 to 255. */
	void drawItem(Canvas canvas, int index, int alpha);

	/**
	 * Called once by ContainerAnimator.draw, in the frame where every item has reached its end.
	 */
	void animationFinished();

	int getChildCounter();

	int getCellWidth();

	int getCellHeight();

	int getCountX();

	int getCountY();
}
