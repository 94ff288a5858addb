/*
 * Pages its children horizontally. Measuring gives every child the full width of this view, layout
 * places child i at i times that width, and a ScreenScroller turns touch moves into scrolling and
 * snapping between pages. The scroller calls back into this view through the ScreenContainer
 * methods, which are forwarded to the optional outer container. onScrollChanged also reports the
 * first page's offset as a fraction of the page width. Call setScreenCount after adding or
 * removing pages, so the scroller knows how many screens it can snap between.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.sytadex.utils.components.screen.BaseScroller;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

/**
 * Horizontal pager: each child is one page, as wide as this view, laid side by side and swiped by
 * a ScreenScroller. The scroller's callbacks are passed on to the outer container, if any.
 */
public class ScrollerViewGroup extends ViewGroup implements ScreenContainer {

	/**
	 * Hears how far the pages are scrolled away from the first one while it shows.
	 */
	public interface FirstPageCallBack {
		/** perOffset runs from 0, the first page in place, toward 1, one page further. */
		void onPageOffsetChanged(float perOffset);
	}

	/**
	 * Replaced through setScreenScroller. All touch, layout and scroll calls go to whichever
	 * instance is current.
	 */
	private ScreenScroller screenScroller;
	/**
	 * Null when built from XML, and then the forwarding callbacks do nothing.
	 */
	private ScreenContainer outer;
	private FirstPageCallBack firstPageCallBack;
	private int touchSlop;
	/**
	 * 0 while no drag is under way, 1 once this view has claimed the gesture. Reset on up or
	 * cancel.
	 */
	private int touchState;
	/**
	 * Where the gesture went down. Later moves are measured against this point to decide whether
	 * the drag is sideways.
	 */
	private float downX;
	private float downY;

	public ScrollerViewGroup(Context context, ScreenContainer outer) {
		super(context);
		this.outer = outer;
		init(context);
	}

	protected ScrollerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The platform's scaled slop in pixels. Horizontal travel has to exceed it before a drag
		// is claimed.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		screenScroller = new ScreenScroller(context, this);
		screenScroller.setOrientation(0);
	}

	public void setFirstPageCallBack(FirstPageCallBack callBack) {
		firstPageCallBack = callBack;
	}

	public void setScreenCount(int count) {
		screenScroller.setScreenCount(count);
	}

	public void gotoScreen(int screen) {
		screenScroller.snapToScreen(screen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Unless the height is left open, the pages fill all of it.
		final boolean bounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
		// Children are always forced to exactly the pager's width, whatever they ask for.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// With an open height, the parent's spec is passed on unchanged, so each child picks its
		// own height.
		final int childHeightSpec = bounded ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: heightMeasureSpec;
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		// With an open height, the pager takes its tallest child's height. For example, children
		// of 300 and 420 make it 420 tall.
		setMeasuredDimension(width, bounded ? height : tallest);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		// The scroller's page size is refreshed on every layout, so snapping always uses the
		// current width.
		screenScroller.setScreenSize(width, b - t);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Pages sit side by side from x 0. With a width of 480, page 2 spans 960 to 1440 and
			// is brought into view by scrolling, not by moving it.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenScroller.setScreenSize(w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		((BaseScroller) screenScroller).resetComputed();
		super.dispatchDraw(canvas);
	}

	@Override
	public void computeScroll() {
		// Runs on each frame the view system asks for. It lets the scroller advance its current
		// animation.
		screenScroller.computeOffset();
	}

	/**
	 * Takes the gesture when a touch lands on moving pages, or when a move runs more sideways
	 * than up or down beyond the touch slop; the scroller then starts its drag at that point.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// A touch on pages that are still moving is claimed at once, and the scroller gets
				// the down, so the running scroll can be caught.
				touchState = screenScroller.isStopped() ? 0 : 1;
				if (touchState != 0) {
					screenScroller.onTouchEvent(event, MotionEvent.ACTION_DOWN);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				final float dx = Math.abs(event.getX() - downX);
				// Example: a move of dx 30 and dy 10 with a slop of 24 is claimed. A move of dx 30
				// and dy 40 is left to the children as a vertical gesture.
				if (touchState == 0 && dx > Math.abs(event.getY() - downY) && dx > touchSlop) {
					touchState = 1;
					// The scroller is told that the drag starts at this move event, so the page
					// does not jump by the slop already travelled.
					screenScroller.onTouchEvent(event, MotionEvent.ACTION_DOWN);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchState = 0;
				break;
			default:
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the children.
		return touchState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		screenScroller.onTouchEvent(event, event.getAction());
		// Every event is consumed, so the gesture stays with this view until it ends.
		return true;
	}

	@Override
	public ScreenScroller getScreenScroller() {
		return screenScroller;
	}

	@Override
	public void setScreenScroller(ScreenScroller scroller) {
		// A null scroller is ignored, so getScreenScroller never returns null after construction.
		if (scroller != null) {
			screenScroller = scroller;
		}
	}

	@Override
	public void onScrollStart() {
		if (outer != null) {
			outer.onScrollStart();
		}
	}

	@Override
	public void onFlingIntercepted() {
		if (outer != null) {
			outer.onFlingIntercepted();
		}
	}

	@Override
	public void onFlingStart() {
		if (outer != null) {
			outer.onFlingStart();
		}
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY) {
		if (outer != null) {
			outer.onScrollChanged(scrollX, scrollY);
		}
		final int width = getWidth();
		// Reported only while the first page is partly in view. Example: with a width of 480, a
		// scrollX of 240 gives 0.5. From scrollX 480 on, nothing more is sent, and before the
		// first layout a zero width sends nothing either.
		if (firstPageCallBack != null && width > 0 && scrollX < width) {
			firstPageCallBack.onPageOffsetChanged((float) scrollX / width);
		}
	}

	@Override
	public void onScreenChanged(int newScreen, int oldScreen) {
		if (outer != null) {
			outer.onScreenChanged(newScreen, oldScreen);
		}
	}

	@Override
	public void onScrollFinish(int currentScreen) {
		if (outer != null) {
			outer.onScrollFinish(currentScreen);
		}
	}
}
