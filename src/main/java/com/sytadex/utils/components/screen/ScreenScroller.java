/*
 * Turns drags and programmatic requests into one scroll position along an axis and reports it to a
 * ScreenContainer. Every change goes through setScrollPosition, which stores it in scroll and
 * BaseScroller's finalValue, scrolls a View container and fires onScrollChanged. jumpTo moves at
 * once, and scrollToScreen animates through startScroll, with onEasedUpdate applying each eased
 * value. A drag feeds deltas through limitTarget and applyDelta; release picks a screen and calls
 * scrollToScreen. computeOffset must run every frame while moving: once BaseScroller's state is
 * back at 0 after a settle, it folds cycle positions and calls finishScroll, and nothing moves
 * until setScreenSize and setScreenCount have been given.
 */
package com.sytadex.utils.components.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Pages a ScreenContainer along one axis (orientation 0 horizontal, 1 vertical). Screen i lies at
 * i page spans; a View container is scrolled to the scroll position. A drag moves BaseScroller's
 * target (state 2); on release the scroller settles (state 1) on the next screen in the direction
 * of a fling, else on the screen the drag reached once it passed scrollRatio of a page. In cycle
 * mode the position may run past either end while moving and is folded back at rest.
 */
public class ScreenScroller extends BaseScroller {

	private final ScreenContainer container;
	/**
	 * The container itself when it is a View, else null; only then are scrollTo, invalidate and
	 * child caches used.
	 */
	private final View containerView;
	private ScreenEffector effector;
	private final VelocityTracker2 velocityTracker = new VelocityTracker2();
	/**
	 * Curve of the current programmatic scroll; onEasedUpdate reads it, and each scrollToScreen
	 * call replaces it.
	 */
	private Interpolator interpolator = defaultInterpolator;

	private int orientation;
	private int width;
	private int height;
	/**
	 * Length of one screen along the axis: width when horizontal, height when vertical; it is 0
	 * until a size is set, which disables touches and animated moves.
	 */
	private int pageSpan;
	private int screenCount;
	/** The screen the scroller rests on, or settles toward while it moves. */
	private int currentScreen;
	/**
	 * Position along the axis in pixels, with screen i at rest at i * pageSpan; in cycle mode it
	 * may go below 0 or past the last screen while moving.
	 */
	private int scroll;
	private boolean cycleMode;
	private int duration = 300;
	private float scrollRatio = 0.5f;
	/** How far past the first and last screen a drag may pull, in percent of a page. */
	private int overshootPercent = 100;
	private boolean cacheEnabled;

	/**
	 * Set by scrollToScreen and cleared when computeOffset sees state back at 0; marks a settle in
	 * progress.
	 */
	private boolean settling;
	/**
	 * Advanced by whole pixels only, so the fractions dropped from a move carry over to the next
	 * one.
	 */
	private float lastMotion;
	/**
	 * The unclamped drag position; limitTarget turns it into the position shown, so pulling back
	 * out of an overshoot retraces exactly.
	 */
	private int dragTarget;

	public ScreenScroller(Context context, ScreenContainer container) {
		super(context);
		this.container = container;
		containerView = container instanceof View ? (View) container : null;
	}

	/**
	 * Lets the container's children draw from their drawing caches while the pages move.
	 */
	public static void enableCache(ScreenContainer container, boolean enabled) {
		final ScreenScroller scroller = container.getScreenScroller();
		if (scroller != null) {
			scroller.cacheEnabled = enabled;
		}
	}

	public void setOrientation(int orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			updateSize();
		}
	}

	public int getOrientation() {
		return orientation;
	}

	public void setScreenSize(int width, int height) {
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			updateSize();
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPageSpan() {
		return pageSpan;
	}

	private void updateSize() {
		pageSpan = orientation == 0 ? width : height;
		// E.g. a 1080 px page at 100 percent allows 1080 px past an end; setProgress keeps this in
		// step when the percent changes.
		edgeLimit = pageSpan * overshootPercent / 100;
		// A new size drops any motion and puts the current screen back in place.
		state = 0;
		settling = false;
		// The current screen keeps its index at the new span, e.g. screen 2 with a 720 px span
		// sits at 1440.
		setScrollPosition(currentScreen * pageSpan);
		if (effector != null) {
			effector.onScrollChanged(scroll, orientation, pageSpan);
		}
	}

	public void setScreenCount(int count) {
		// Negative counts become 0; when a smaller count leaves the current screen out of range,
		// it jumps to the new last screen and fires onScreenChanged.
		screenCount = Math.max(0, count);
		if (screenCount > 0 && currentScreen >= screenCount) {
			jumpTo(screenCount - 1);
		}
	}

	public int getScreenCount() {
		return screenCount;
	}

	public void setCycleMode(boolean cycleMode) {
		this.cycleMode = cycleMode;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * The share of a page a drag must pass, without a fling, to move on to the next screen.
	 */
	public void setScrollRatio(float ratio) {
		scrollRatio = ratio;
	}

	/**
	 * Mode 0 moves the pages with the finger directly; any other mode lets them follow through
	 * the spring.
	 */
	public void setScrollMode(int mode) {
		useSpring = mode != 0;
	}

	/**
	 * Sets how far a drag may pull past the first and last screen, in percent of a page; effects
	 * that cannot show an empty edge set 0.
	 */
	public void setProgress(int percent) {
		overshootPercent = percent;
		// With pageSpan still 0 this gives 0, and updateSize recomputes it from overshootPercent
		// once a size arrives.
		edgeLimit = pageSpan * percent / 100;
	}

	public void setEffector(ScreenEffector effector) {
		if (this.effector == effector) {
			return;
		}
		if (this.effector != null) {
			this.effector.unbind();
		}
		this.effector = effector;
		if (effector != null) {
			effector.bindContainer(container);
		}
	}

	private boolean isCycling() {
		// A single screen never cycles, so it is clamped like the non-cycling case.
		return cycleMode && screenCount > 1;
	}

	private static int floorDiv(int a, int b) {
		final int q = a / b;
		// Java division truncates toward zero, but this rounds down, e.g. floorDiv(-1, 1080) = -1
		// instead of 0, so a pull before screen 0 counts as page -1.
		return (a % b != 0 && (a < 0) != (b < 0)) ? q - 1 : q;
	}

	private int normalize(int screen) {
		if (screenCount <= 0) {
			// With no count known, only negative indexes are cut to 0.
			return Math.max(0, screen);
		}
		if (isCycling()) {
			// The double modulo keeps negatives in range, e.g. -1 with 4 screens gives 3.
			return (screen % screenCount + screenCount) % screenCount;
		}
		return Math.max(0, Math.min(screen, screenCount - 1));
	}

	/**
	 * While the pages move, the screen at the start of the visible pair (the one drawn at
	 * getScrollOffset); at rest, the current screen. -1 while a drag pulls past the first screen.
	 */
	public int getCurrentScreen() {
		if (pageSpan <= 0 || screenCount <= 0) {
			// Before a size or count exists, the stored screen is all there is to return.
			return currentScreen;
		}
		final int page = floorDiv(scroll, pageSpan);
		// Only the upper end is clamped, e.g. with a 1080 px span, scroll 1500 gives page 1,
		// showing screens 1 and 2.
		return isCycling() ? normalize(page) : Math.min(page, screenCount - 1);
	}

	/**
	 * The screen after getCurrentScreen, or -1 when there is none.
	 */
	public int getNextScreen() {
		if (pageSpan <= 0 || screenCount <= 0) {
			return -1;
		}
		final int page = floorDiv(scroll, pageSpan) + 1;
		if (isCycling()) {
			return normalize(page);
		}
		// At scroll -200 the page is 0, so screen 0 is next; past the last screen there is no
		// next.
		return page >= 0 && page < screenCount ? page : -1;
	}

	/**
	 * Where getCurrentScreen starts in the viewport, from minus one page span to 0.
	 */
	public int getScrollOffset() {
		// E.g. scroll 1500 and span 1080: 1080 - 1500 = -420, so the current screen starts 420 px
		// before the viewport; at rest the offset is 0.
		return pageSpan > 0 ? floorDiv(scroll, pageSpan) * pageSpan - scroll : 0;
	}

	/**
	 * The scroll position: the container is scrolled by this much, so a page is drawn this far
	 * along the axis to appear at its viewport offset.
	 */
	public int getPadding() {
		return scroll;
	}

	/**
	 * The scroll position as a share of all screens: screen i of n at rest gives i / n.
	 */
	public float getScrollProgress() {
		// The division is by all n spans, so the last screen at rest gives (n - 1) / n, not 1.
		return pageSpan > 0 && screenCount > 0 ? (float) scroll / (screenCount * pageSpan) : 0f;
	}

	/**
	 * Moves straight to percent (0 to 100) of the way from the first to the last screen.
	 */
	public void setScrollPercent(float percent) {
		if (pageSpan <= 0 || screenCount <= 0) {
			return;
		}
		state = 0;
		settling = false;
		// Maps 0 to 100 onto 0 to n - 1 spans, e.g. 50 with 5 screens of 1080 px gives 2160, which
		// is screen 2.
		setScrollPosition(Math.round(percent / 100f * (screenCount - 1) * pageSpan));
		final int old = currentScreen;
		// The nearest screen becomes current; no onScrollFinish fires here.
		currentScreen = normalize(Math.round((float) scroll / pageSpan));
		if (old != currentScreen) {
			container.onScreenChanged(currentScreen, old);
		}
	}

	public void setCurrentScreen(int screen) {
		jumpTo(screen);
	}

	public void gotoScreen(int screen, int time, boolean immediate) {
		if (immediate) {
			jumpTo(screen);
		} else {
			scrollToScreen(screen, time, defaultInterpolator);
		}
	}

	public void snapToScreen(int screen) {
		scrollToScreen(screen, duration, defaultInterpolator);
	}

	public void smoothScrollTo(int screen, int time, Interpolator ease) {
		scrollToScreen(screen, time, ease);
	}

	private void jumpTo(int screen) {
		// Captured before the reset, so an interrupted motion still gets its onScrollFinish even
		// when the screen stays the same.
		final boolean moving = state != 0 || settling;
		state = 0;
		settling = false;
		final int old = currentScreen;
		currentScreen = normalize(screen);
		setScrollPosition(currentScreen * pageSpan);
		if (old != currentScreen) {
			container.onScreenChanged(currentScreen, old);
		}
		if (old != currentScreen || moving) {
			finishScroll();
		}
	}

	private void scrollToScreen(int screen, int time, Interpolator ease) {
		// Without a size, a count or a positive time there is nothing to animate, so the move is
		// instant.
		if (pageSpan <= 0 || screenCount <= 0 || time <= 0) {
			jumpTo(screen);
			return;
		}
		if (isCycling()) {
			// The shorter way round, e.g. from the last of 4 screens to the first is one step on.
			final int here = Math.round((float) scroll / pageSpan);
			int steps = ((screen - here) % screenCount + screenCount) % screenCount;
			// More than half the count goes the other way, e.g. from 0 to 3 of 4 screens: steps =
			// 3 and 6 > 4, so -1; exactly half goes forward.
			if (steps * 2 > screenCount) {
				steps -= screenCount;
			}
			// The target may now lie outside 0 to n - 1, e.g. 4 of 4; the animation runs to that
			// position and computeOffset folds it back at rest.
			screen = here + steps;
		} else {
			screen = normalize(screen);
		}
		if (state == 0 && !settling) {
			// Only a move from rest announces a start; retargeting a drag or a running settle does
			// not.
			startMoving();
		}
		interpolator = ease != null ? ease : defaultInterpolator;
		// Animates by the remaining distance, so it can retarget mid-motion; onEasedUpdate turns
		// each step into a position.
		startScroll(scroll, screen * pageSpan - scroll, time);
		settling = true;
		final int old = currentScreen;
		// currentScreen holds the target while the animation runs, so onScreenChanged fires at the
		// start, not at rest.
		currentScreen = normalize(screen);
		if (old != currentScreen) {
			container.onScreenChanged(currentScreen, old);
		}
	}

	private void startMoving() {
		setChildrenCache(true);
		container.onScrollStart();
	}

	private void finishScroll() {
		// Caches are turned off and the effector reset before the container hears onScrollFinish.
		setChildrenCache(false);
		if (effector != null) {
			effector.onReset();
		}
		container.onScrollFinish(currentScreen);
	}

	private void setChildrenCache(boolean enabled) {
		if (cacheEnabled && containerView instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) containerView;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setDrawingCacheEnabled(enabled);
			}
		}
	}

	@Override
	public boolean computeOffset() {
		final boolean moved = super.computeOffset();
		// A settle has ended when BaseScroller is back at state 0 while settling is still set.
		if (settling && state == 0) {
			settling = false;
			if (isCycling()) {
				// Fold a position past either end back onto the screen it shows.
				setScrollPosition(currentScreen * pageSpan);
			}
			finishScroll();
		}
		return moved;
	}

	@Override
	protected void onEasedUpdate(float progress) {
		// E.g. from 0 by 1080 with an interpolation of 0.5, the position is 540.
		setScrollPosition(startValue + Math.round(distance * interpolator.getInterpolation(progress)));
	}

	@Override
	protected void setScrollPosition(int position) {
		// BaseScroller's spring reads finalValue as the position shown.
		finalValue = position;
		// Container callbacks fire only on a real change, while BaseScroller always receives the
		// position.
		if (scroll != position) {
			scroll = position;
			// The other axis stays 0, so the container is only scrolled along its paging axis.
			final int x = orientation == 0 ? position : 0;
			final int y = orientation == 0 ? 0 : position;
			if (containerView != null) {
				containerView.scrollTo(x, y);
			}
			container.onScrollChanged(x, y);
		}
		super.setScrollPosition(position);
	}

	@Override
	protected void onUpdate() {
		if (containerView != null) {
			containerView.invalidate();
		}
	}

	/**
	 * Feeds one touch event; action is the event's action, or ACTION_DOWN to start a drag from
	 * this event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, int action) {
		// Without a size or screens, no touch is handled, and false lets the event go elsewhere.
		if (pageSpan <= 0 || screenCount <= 0) {
			return false;
		}
		final float pos = orientation == 0 ? event.getX() : event.getY();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				velocityTracker.clear();
				velocityTracker.addMovement(event);
				lastMotion = pos;
				// A touch during a settle stops it where it is and the drag continues from there;
				// from rest, the start of motion is announced.
				if (state == 1) {
					abortAnimation();
					settling = false;
					container.onFlingIntercepted();
				} else if (state == 0) {
					startMoving();
				}
				startSpring();
				// The drag starts from the shown position, BaseScroller's currentValue, so the
				// pages do not jump.
				dragTarget = currentValue;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state != 2) {
					// A move that arrives with no drag running starts one here from this event's
					// position.
					return onTouchEvent(event, MotionEvent.ACTION_DOWN);
				}
				velocityTracker.addMovement(event);
				// A finger moving toward the start gives a positive delta and scrolls forward; the
				// int cast drops the fraction, which stays in lastMotion.
				final int delta = (int) (lastMotion - pos);
				if (delta != 0) {
					lastMotion -= delta;
					dragTarget += delta;
					// The shown position moves by the gap to the limited target, so past an end it
					// follows the finger at half speed.
					applyDelta(limitTarget(dragTarget) - currentValue);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != 2) {
					return false;
				}
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = orientation == 0 ? velocityTracker.getXVelocity() : velocityTracker
						.getYVelocity();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture settles by distance alone, as if there were no fling.
					velocity = 0;
				}
				container.onFlingStart();
				final int target = currentValue;
				int screen;
				// E.g. span 1080 and target 1500: a fling toward the start gives screen 1 + 1 = 2,
				// and a fling the other way gives screen 1.
				if (velocity <= -minFlingVelocity) {
					// The finger flung toward the start, so the pages move on.
					screen = floorDiv(target, pageSpan) + 1;
				} else if (velocity >= minFlingVelocity) {
					screen = floorDiv(target, pageSpan);
				} else {
					// Distance from the current screen in pages, split into whole steps and a
					// rest, e.g. span 1000, current 1, target 1600: 0.6 > 0.5 gives screen 2,
					// while 1400 stays on 1.
					final float pages = (float) (target - currentScreen * pageSpan) / pageSpan;
					int steps = (int) pages;
					final float rest = pages - steps;
					if (rest > scrollRatio) {
						steps++;
					} else if (rest < -scrollRatio) {
						steps--;
					}
					screen = currentScreen + steps;
				}
				final int left = Math.abs(screen * pageSpan - scroll);
				// Time scales with the distance left, from a third of duration up to all of it,
				// e.g. 300 ms and 540 px of a 1080 px page gives 150 ms.
				scrollToScreen(screen, Math.min(duration, Math.max(duration / 3, duration * left / pageSpan)),
						defaultInterpolator);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Past the first or last screen the pages follow the finger at half speed, up to edgeLimit.
	 */
	private int limitTarget(int target) {
		if (isCycling()) {
			// Cycling has no ends, so the target passes unchanged.
			return target;
		}
		final int max = (screenCount - 1) * pageSpan;
		if (target < 0) {
			// E.g. a drag target of -600 shows -300, but never beyond -edgeLimit; with edgeLimit 0
			// nothing shows past the end.
			return Math.max(target / 2, -edgeLimit);
		}
		if (target > max) {
			return max + Math.min((target - max) / 2, edgeLimit);
		}
		return target;
	}

	/**
	 * Draws the pages through the effector while they move.
	 */
	public void draw(Canvas canvas) {
		if (effector != null && pageSpan > 0) {
			// Nothing is drawn until a page span exists; the effector's return value is not used.
			effector.draw(canvas);
		}
	}

	/**
	 * True when the container view paints a background of its own, so the effector need not fill
	 * one.
	 */
	public boolean isDrawn() {
		return containerView != null && containerView.getBackground() != null;
	}

	/**
	 * The scroller keeps no background of its own: nothing is drawn.
	 */
	public boolean drawBackground(Canvas canvas, int offset) {
		return false;
	}

	/**
	 * Pages carry no overlay here.
	 */
	public void drawOverlay(Canvas canvas, int page) {
	}
}
