/*
 * Contract between a paged view and its ScreenScroller: the container holds the scroller and
 * receives its events. A move from rest gives onScrollStart, then repeated onScrollChanged,
 * onFlingStart on release, onScreenChanged when the target is chosen, and onScrollFinish at rest;
 * a touch during settling gives onFlingIntercepted instead.
 */
package com.sytadex.utils.components.screen;

/**
 * A paged view driven by a ScreenScroller. When the container is a View, the scroller scrolls it
 * (scrollTo) so that screen i sits at i page spans along the scroll axis.
 */
public interface ScreenContainer {

	ScreenScroller getScreenScroller();

	void setScreenScroller(ScreenScroller scroller);

	/** The scroller leaves rest: a drag or a scroll animation begins. */
	void onScrollStart();

	/** A touch caught a running scroll animation and stopped it. */
	void onFlingIntercepted();

	/** The finger was lifted and the scroller starts settling on a screen. */
	void onFlingStart();

	/** The scroll position changed; the view's new scroll offsets. */
	void onScrollChanged(int scrollX, int scrollY);

	/** The current screen changed: the new index first, then the old one. */
	void onScreenChanged(int newScreen, int oldScreen);

	/** The scroller came to rest on the given screen. */
	void onScrollFinish(int currentScreen);
}
