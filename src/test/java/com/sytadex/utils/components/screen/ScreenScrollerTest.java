/*
 * Drives ScreenScroller with made-up touch events on a Pager view and checks where the scroll
 * settles and what the scroller reports. setUp sets up the scroller for three screens of a 480 by
 * 800 screen with a duration of 400. Each test then feeds a down, some moves and an up through
 * touch, runs frames through settle, and compares the current screen, the view's scrollX and the
 * recorded callbacks. Pager records only onScreenChanged and onScrollFinish, so each asserted
 * string shows their order: a change comes before the finish, and no change is reported when the
 * screen stays.
 */
package com.sytadex.utils.components.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The paging rules the panels and pickers rely on: where a drag or fling settles, the screen
 * change the indicators hear (new index first), and the wrap of cycle mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenScrollerTest {

	/**
	 * Passed to setScreenSize as the width; a move that ends on screen 1 must leave scrollX at
	 * exactly one width.
	 */
	private static final int WIDTH = 480;

	/** A page container that records the scroller's callbacks. */
	static class Pager extends View implements ScreenContainer {
		ScreenScroller scroller;
		/**
		 * Holds the two recorded callbacks as strings in the order they arrive, so one toString
		 * comparison checks both order and arguments, e.g. "[changed 1 0, finish 1]".
		 */
		final List<String> calls = new ArrayList<String>();

		Pager(Context context) {
			super(context);
			scroller = new ScreenScroller(context, this);
		}

		@Override
		public ScreenScroller getScreenScroller() {
			return scroller;
		}

		@Override
		public void setScreenScroller(ScreenScroller scroller) {
			this.scroller = scroller;
		}

		/**
		 * The start, fling and per-frame callbacks are left empty, so calls holds only screen
		 * changes and finishes.
		 */
		@Override
		public void onScrollStart() {
		}

		@Override
		public void onFlingIntercepted() {
		}

		@Override
		public void onFlingStart() {
		}

		@Override
		public void onScrollChanged(int scrollX, int scrollY) {
		}

		@Override
		public void onScreenChanged(int newScreen, int oldScreen) {
			calls.add("changed " + newScreen + " " + oldScreen);
		}

		@Override
		public void onScrollFinish(int currentScreen) {
			calls.add("finish " + currentScreen);
		}
	}

	private Pager pager;
	private ScreenScroller scroller;
	private long downTime;

	@Before
	public void setUp() {
		pager = new Pager(RuntimeEnvironment.getApplication());
		scroller = pager.scroller;
		scroller.setOrientation(0);
		scroller.setDuration(400);
		scroller.setScreenSize(WIDTH, 800);
		scroller.setScreenCount(3);
		// Empties the record after the setters, so the asserted lists hold only what the gesture
		// itself caused.
		pager.calls.clear();
		// Every event's down time; touch turns its time argument into an offset from it.
		downTime = SystemClock.uptimeMillis();
	}

	private void touch(int action, float x, long time) {
		// y is fixed at 100, so only x varies; a move with time 500 gets the event time downTime +
		// 500.
		MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, x, 100, 0);
		scroller.onTouchEvent(event, action);
		event.recycle();
	}

	/** Runs frames as a view would (computeScroll, then dispatchDraw) until the scroller rests. */
	private void settle() {
		// The cap of 200 frames of 16 ms is 3200 ms of clock time; if the scroller never stops,
		// the loop still ends and the assertTrue below fails.
		for (int frame = 0; frame < 200 && !scroller.isStopped(); frame++) {
			scroller.computeOffset();
			scroller.resetComputed();
			// Robolectric's clock does not move by itself, so without this step every frame would
			// see the same time and the scroll would not advance.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		assertTrue(scroller.isStopped());
	}

	@Test
	public void slowDragPastHalfAPageSettlesOnTheNextScreen() {
		touch(MotionEvent.ACTION_DOWN, 400, 0);
		// 400 to 150 over 1500 ms is 250 px, more than half of 480 (240), and slow, so the page
		// turns by distance alone.
		touch(MotionEvent.ACTION_MOVE, 300, 500);
		touch(MotionEvent.ACTION_MOVE, 150, 1000);
		touch(MotionEvent.ACTION_UP, 150, 1500);
		settle();

		assertEquals(1, scroller.getCurrentScreen());
		assertEquals(WIDTH, pager.getScrollX());
		assertEquals("[changed 1 0, finish 1]", pager.calls.toString());
	}

	@Test
	public void slowDragShortOfHalfAPageReturnsToTheScreen() {
		touch(MotionEvent.ACTION_DOWN, 400, 0);
		// 400 to 200 is only 200 px, under 240, so the scroll returns and reports a finish with no
		// change.
		touch(MotionEvent.ACTION_MOVE, 300, 500);
		touch(MotionEvent.ACTION_MOVE, 200, 1000);
		touch(MotionEvent.ACTION_UP, 200, 1500);
		settle();

		assertEquals(0, scroller.getCurrentScreen());
		assertEquals(0, pager.getScrollX());
		assertEquals("[finish 0]", pager.calls.toString());
	}

	@Test
	public void shortFastFlingMovesOnOneScreen() {
		touch(MotionEvent.ACTION_DOWN, 400, 0);
		// Only 60 px in 30 ms, far under half a page, yet fast enough that the fling still turns
		// one screen.
		touch(MotionEvent.ACTION_MOVE, 380, 10);
		touch(MotionEvent.ACTION_MOVE, 350, 20);
		touch(MotionEvent.ACTION_UP, 340, 30);
		settle();

		assertEquals(1, scroller.getCurrentScreen());
		assertEquals(WIDTH, pager.getScrollX());
		assertEquals("[changed 1 0, finish 1]", pager.calls.toString());
	}

	@Test
	public void cycleModeWrapsFromTheLastScreenToTheFirst() {
		scroller.setCycleMode(true);
		scroller.setCurrentScreen(2);
		// Clears whatever setCurrentScreen(2) reported, so the list holds only the fling's
		// callbacks; the same fling from the last of three screens wraps to 0.
		pager.calls.clear();

		touch(MotionEvent.ACTION_DOWN, 400, 0);
		touch(MotionEvent.ACTION_MOVE, 380, 10);
		touch(MotionEvent.ACTION_MOVE, 350, 20);
		touch(MotionEvent.ACTION_UP, 340, 30);
		settle();

		assertEquals(0, scroller.getCurrentScreen());
		assertEquals(0, pager.getScrollX());
		assertEquals("[changed 0 2, finish 0]", pager.calls.toString());
	}
}
