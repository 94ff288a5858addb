/*
 * Drives a ScreenScroller over a test view that records each page it is asked to draw, with the
 * canvas x translation at that moment. A 100 px drag in cycle mode over three 480 px screens
 * scrolls the view to -100. Drawing the current and next screens through EffectBase.drawWithDrawer
 * must then put screen 2 at -480 and screen 0 at 0.
 */
package com.sytadex.utils.components.effector.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * While the pages move, the plain page drawing (no effect) puts the two visible pages where the
 * scroller says they are: each at its own place in the scrolled container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectPagePlacementTest {

	/**
	 * Pages is both the scroller's container and the effect drawer, so the scroller moves this
	 * view's scroll and drawWithDrawer calls back into drawLevel.
	 */
	static class Pages extends View implements ScreenContainer, EffectDrawer {
		ScreenScroller scroller;
		/**
		 * Each entry reads level@translateX as drawLevel saw it, in the order the pages were
		 * drawn.
		 */
		final List<String> drawn = new ArrayList<String>();

		Pages(Context context) {
			super(context);
			scroller = new ScreenScroller(context, this);
		}

		@Override
		public void drawLevel(Canvas canvas, int level) {
			final float[] values = new float[9];
			canvas.getMatrix().getValues(values);
			// MTRANS_X of the canvas matrix is where the page's origin was moved to; it is cast to
			// int for the record.
			drawn.add(level + "@" + (int) values[Matrix.MTRANS_X]);
		}

		@Override
		public void drawLevelAlpha(Canvas canvas, int level, int alpha) {
		}

		@Override
		public ScreenScroller getScreenScroller() {
			return scroller;
		}

		@Override
		public void setScreenScroller(ScreenScroller scroller) {
			this.scroller = scroller;
		}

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
		}

		@Override
		public void onScrollFinish(int currentScreen) {
		}
	}

	@Test
	public void draggedPagesAreDrawnAtTheirPlaceInTheScrolledContainer() {
		Pages pages = new Pages(RuntimeEnvironment.getApplication());
		ScreenScroller scroller = pages.scroller;
		scroller.setScrollMode(0);
		scroller.setCycleMode(true);
		scroller.setScreenSize(480, 800);
		scroller.setScreenCount(3);

		// From screen 0, drag 100 px back: screen 2 and screen 0 show, wrapped round.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0);
		scroller.onTouchEvent(down, MotionEvent.ACTION_DOWN);
		// The pointer moves from x 200 to 300, 100 px to the right, which scrolls the container
		// back to -100.
		MotionEvent move = MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 300, 100, 0);
		scroller.onTouchEvent(move, MotionEvent.ACTION_MOVE);
		assertEquals(-100, pages.getScrollX());

		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The next screen is drawn one screen width, 480, after the scroll offset, which is why it
		// lands at 0 while the current screen lands at -480.
		int base = scroller.getScrollOffset();
		EffectBase.drawWithDrawer(pages, scroller, canvas, scroller.getCurrentScreen(), base, 0, true);
		EffectBase.drawWithDrawer(pages, scroller, canvas, scroller.getNextScreen(), base + 480, 0, true);

		// The container is scrolled to -100, so x -480 shows at -380 and x 0 at 100.
		assertEquals("[2@-480, 0@0]", pages.drawn.toString());
	}
}
