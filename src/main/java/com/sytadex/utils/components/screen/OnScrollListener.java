/*
 * Callback for scroll steps and flings, each reported with a direction.
 */
package com.sytadex.utils.components.screen;

public interface OnScrollListener {
	void onScroll(int direction, int steps);
	void onFling(int direction, int baseIndex);
}
