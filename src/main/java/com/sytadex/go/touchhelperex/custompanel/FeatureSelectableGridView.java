/*
 * Horizontally paged item picker. The item list is split into pages of up to 16, each shown as a
 * four-column GridView, and the pages sit side by side, one full width each, scrolled by a
 * ScreenScroller in cycle mode. Horizontal drags beyond touch slop are taken from the grids and
 * fed to the scroller. Taps still reach the grids, whose item clicks go to the PanelItemListener
 * when the selection mode is 0. Page count and page changes are reported to an OnScrollListener,
 * which should be set before setFeatureInfos.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.screen.BaseScroller;
import com.sytadex.utils.components.screen.OnScrollListener;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeatureSelectableGridView extends ViewGroup implements
		AdapterView.OnItemClickListener, ScreenContainer {
	private ScreenScroller screenScroller;

	private OnScrollListener screenChangeListener;

	private List featureInfos;

	/**
	 * 0，标识不进行拦截， 1，表示拦截事件
	 */
	private int interceptState = 0;
	private float downY;
	private float downX;

	private int selectMode;
	private PanelItemListener itemClickListener;

	public FeatureSelectableGridView(Context context) {
		super(context);

		initScroller();
	}

	public FeatureSelectableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initScroller();
	}

	public FeatureSelectableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initScroller();
	}

	private void initScroller() {
		// Orientation 0, a 400 ms duration, cycle mode and a half scroll ratio are the settings
		// all three constructors share.
		screenScroller = new ScreenScroller(getContext(), this);
		screenScroller.setOrientation(0);
		screenScroller.setDuration(400);
		screenScroller.setCycleMode(true);
		screenScroller.setScrollRatio(0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null) {
				LayoutParams lp = child.getLayoutParams();
				if (lp != null && child.getVisibility() != GONE) {
					// Pages are measured with the same specs this view received, not reduced ones.
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;

		if (screenScroller != null) {
			screenScroller.setScreenSize(width, b - t);
		}

		int left = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Page i starts at i times the width, so scrolling by one width moves exactly one
				// page.
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}

	}

	/**
	 * Resets the scroller's computed state before each drawing of the children.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		((BaseScroller) screenScroller).resetComputed();
		super.dispatchDraw(canvas);
	}

	public void setScreenChangeListener(OnScrollListener screenChangeListener) {
		this.screenChangeListener = screenChangeListener;
	}

	// 16 items per page
	private int pageCount(int itemsCount) {
		// Example: 16 items give 1 page, 17 give ceil(17.1 / 16) = 2, and 33 give ceil(33.1 / 16)
		// = 3.
		return itemsCount % 16 == 0 ? itemsCount / 16 : (int) Math
				.ceil((itemsCount + 0.1) / 16);
	}

	public void setFeatureInfos(List infos) {
		// The caller's list is kept as is, so release later clears that same list.
		featureInfos = infos;

		removeAllViews();

		if (featureInfos != null && featureInfos.size() > 0) {

			int count = featureInfos.size();
			int pages = pageCount(count);

			if (screenScroller != null) {
				screenScroller.setScreenCount(pages);
				screenScroller.setCurrentScreen(0);
				if (screenChangeListener != null) {
					// Resets the listener to page 0 and reports the new page count.
					screenChangeListener.onFling(0, 0);
					screenChangeListener.onScroll(0, pages);
				}
			}

			for (int i = 0; i < pages; i++) {
				GridView gridView = new GridView(getContext());

				// Page i covers items from i*16 up to the smaller of (i+1)*16 and the count; with
				// 20 items, page 0 gets items 0 to 15 and page 1 gets 16 to 19.
				int to = (i + 1) * 16 < count ? (i + 1) * 16 : count;
				// subList returns a view backed by featureInfos, not a separate list.
				List list = featureInfos.subList(i * 16, to);
				Collections.copy(list, featureInfos.subList(i * 16, to));
				gridView.setAdapter(new PanelItemAdapter(getContext(), list, i));
				gridView.setNumColumns(4);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
				gridView.requestLayout();
				gridView.setSelector(android.R.color.transparent);
				gridView.setOnItemClickListener(this);

				addView(gridView);
			}
		}
	}

	public List getSelectedFeatureInfos() {
		ArrayList infos = new ArrayList();

		if (featureInfos != null && featureInfos.size() <= 0) {

		}

		return infos;
	}

	public void setSelectionMode(int selectMode, PanelItemListener listener) {
		this.selectMode = selectMode;
		this.itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent instanceof GridView) {
			PanelItem itemInfo = (PanelItem) parent
					.getItemAtPosition(position);

			// Only mode 0 forwards clicks; other modes ignore them.
			if (selectMode == 0) {
				if (itemClickListener != null) {
					itemClickListener.onItemSelected(view, itemInfo);
				}
			}
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE) {
			// Once a drag has been claimed, later moves are intercepted without checking again.
			if (interceptState != 0) {
				return true;
			}
		}

		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// A down while the scroller is still moving is intercepted at once, so the touch goes
			// to the scroll in progress.
			interceptState = screenScroller.isStopped() ? 0 : 1;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			interceptState = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			int dx = (int) (x - downX);
			int dy = (int) (y - downY);
			int xDiff = Math.abs(dx);
			int yDiff = Math.abs(dy);

			// Only a mostly horizontal move beyond touchSlop claims the gesture, and the scroller
			// is then handed this event as a down so its drag starts here. Example with a slop of
			// 20: dx 30, dy 10 is claimed, while dx 10, dy 30 is left to the grid.
			if (yDiff < xDiff) {
				if (xDiff > ScreenUtils.touchSlop) {
					interceptState = 1;
					screenScroller.onTouchEvent(ev, MotionEvent.ACTION_DOWN);
				}
			}
			break;
		}

		return interceptState != 0;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (screenScroller != null) {
			// Every event is passed to the scroller, and the view always consumes it.
			screenScroller.onTouchEvent(event, event.getAction());
		}
		return true;
	}

	@Override
	public ScreenScroller getScreenScroller() {
		return screenScroller;
	}

	@Override
	public void setScreenScroller(ScreenScroller scroller) {
		// A null scroller is ignored, so the current one is kept.
		if (scroller != null) {
			this.screenScroller = scroller;
		}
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
	public void onScrollChanged(int scroll, int oldPage) {

	}

	@Override
	public void onScrollFinish(int page) {

	}

	@Override
	public void onScreenChanged(int page, int oldPage) {
		// A page change from the scroller is reported as onFling(old, new), which the chooser uses
		// to move its indicator.
		if (screenChangeListener != null) {
			screenChangeListener.onFling(oldPage, page);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (screenScroller != null) {
			screenScroller.setScreenSize(w, h);
		}
	}

	@Override
	public void computeScroll() {
		if (screenScroller != null) {
			screenScroller.computeOffset();
		}
	}

	/**
	 * Drops the listener and scroller, clears the item list in place, and releases each page's
	 * adapter before removing the pages.
	 */
	public void release() {
		screenChangeListener = null;
		screenScroller = null;

		if (featureInfos != null) {
			featureInfos.clear();
			featureInfos = null;
		}

		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			if (child instanceof GridView) {
				PanelItemAdapter adapter = (PanelItemAdapter) ((GridView) child)
						.getAdapter();
				adapter.release();
			}
		}

		removeAllViews();
	}
}
