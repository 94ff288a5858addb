/*
 * Pages a list of SwitchState objects into 4-column GridViews of 16 items each. Each page is laid
 * out one full view-width to the right of the previous one. A ScreenScroller in cycle mode scrolls
 * horizontally between pages. onInterceptTouchEvent keeps taps for the grids and takes horizontal
 * drags for the scroller. Grid item clicks either go to a listener or toggle the switch's enabled
 * flag, depending on clickAction. getSelectedSwitchInfos later reads back the enabled switches.
 * release tears down the scroller, the list and each page's adapter.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.screen.BaseScroller;
import com.sytadex.utils.components.screen.OnScrollListener;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchSelectableGridView extends ViewGroup implements
		AdapterView.OnItemClickListener, ScreenContainer {

	public SwitchSelectableGridView(Context context) {
		super(context);
		initScroller();
	}

	public SwitchSelectableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public SwitchSelectableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	private ScreenScroller screenScroller;
	private float downX;
	private float downY;
	/**
	 * 0 means touches go to the grids; 1 means this view owns the gesture and feeds it to the
	 * scroller.
	 */
	private int touchState = 0;

	private OnScrollListener screenChangeListener;

	/**
	 * Kept by reference, so release clearing it also empties the list the caller passed in.
	 */
	private List switchInfos;

	/**
	 * 0 forwards clicks to switchItemClickListener, 1 toggles the clicked switch, and any other
	 * value ignores clicks.
	 */
	private int clickAction;
	private SwitchItemClickListener switchItemClickListener;

	private void initScroller() {
		screenScroller = new ScreenScroller(getContext(), this);
		screenScroller.setOrientation(0);
		screenScroller.setDuration(400);
		screenScroller.setCycleMode(true);
		screenScroller.setScrollRatio(0.5f);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child == null || child.getLayoutParams() == null
					|| child.getVisibility() == View.GONE) {
				continue;
			}

			// Each child gets the parent's own specs, so every page may be as large as this view.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int startX = 0;
		int width = r - l;
		if(screenScroller != null) {
			// The scroller needs the page size to map its offset to a page index.
			screenScroller.setScreenSize(width, b - t);
		}
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			// 每个可见子视图占一整页宽度，横向依次排列
			if (child.getVisibility() != View.GONE) {
				// Page i starts at i times the view width; GONE children take no slot, so later
				// pages shift left.
				int childWidth = width;
				child.layout(startX, 0, startX + childWidth,
						child.getMeasuredHeight());
				startX += childWidth;
			}

		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		((BaseScroller) screenScroller).resetComputed();
		super.dispatchDraw(canvas);
	}

	public void setScreenChangeListener(OnScrollListener l) {
		screenChangeListener = l;
	}

	/**
	 * Example: 32 items give 32/16 = 2 pages; 20 items give ceil(20.1/16) = ceil(1.26) = 2 pages.
	 */
	private int calcPageCount(int count) {
		int pageCount = (count % 16 == 0) ? count / 16 : (int) Math
				.ceil((count + 0.1) / 16);
		return pageCount;
	}

	public void setSwitchInfos(List switchInfos) {
		this.switchInfos = switchInfos;
		// Old pages are removed first, so a null or empty list leaves the view with no pages.
		removeAllViews();
		if (this.switchInfos == null || this.switchInfos.size() <= 0) {
			return;
		}
		int count = this.switchInfos.size();
		int pageCount = calcPageCount(count);

		if (screenScroller != null) {
			screenScroller.setScreenCount(pageCount);
			// Every new list restarts at page 0. The listener is told through onFling(0, 0) and
			// onScroll(0, pageCount).
			screenScroller.setCurrentScreen(0);
			if (screenChangeListener != null) {
				screenChangeListener.onFling(0, 0);
				screenChangeListener.onScroll(0, pageCount);
			}
		}

		for (int i = 0; i < pageCount; i++) {
			GridView gridView = new GridView(getContext());
			// Page i holds items i*16 up to the end or (i+1)*16. Example: 20 items give page 0
			// items 0–15 and page 1 items 16–19.
			int to = Math.min((i + 1) * 16, count);
			// subList is a view of switchInfos, so each adapter shows the same SwitchState objects
			// that getSelectedSwitchInfos reads.
			List list = this.switchInfos.subList(i * 16, to);
			Collections.copy(list, this.switchInfos.subList(i * 16, to));
			SwitchGridAdapter adapater = new SwitchGridAdapter(getContext(),
					list, i);
			gridView.setAdapter(adapater);
			gridView.setNumColumns(4);
			gridView.setHorizontalSpacing(0);
			gridView.setVerticalSpacing(0);
			gridView.requestLayout();
			gridView.setSelector(android.R.color.transparent);
			gridView.setOnItemClickListener(this);
			addView(gridView);
		}

	}

	public List getSelectedSwitchInfos() {
		List<SwitchState> infos = new ArrayList<SwitchState>();
		// Filters the full list, across every page, keeping only switches whose enabled flag is
		// set.
		if (switchInfos != null && switchInfos.size() > 0) {
			for (Object object : switchInfos) {
				SwitchState info = (SwitchState) object;
				if (info.enabled) {
					infos.add(info);
				}
			}
		}
		return infos;
	}

	public void setClickAction(int action, SwitchItemClickListener listener) {
		this.clickAction = action;
		this.switchItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent instanceof GridView) {
			SwitchState switchInfo = (SwitchState) parent
					.getItemAtPosition(position);
			if (clickAction == 0
					&& switchItemClickListener != null) {
				switchItemClickListener
						.onSwitchItemClick(view, switchInfo);
			} else if (clickAction == 1) {
				// Flips the flag on the shared SwitchState object, then refreshes only that page's
				// grid.
				switchInfo.enabled = !switchInfo.enabled;
				Adapter adapter = parent.getAdapter();
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		boolean intercept = true;
		// Once a drag is owned (state 1), later moves skip the checks and are intercepted.
		if (action != MotionEvent.ACTION_MOVE || touchState == 0) {
			final float x = ev.getX();
			final float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// A touch that lands while the scroller is still moving is taken by this view, so
				// the grid under the finger sees no tap.
				touchState = screenScroller.isStopped() ? 0 : 1;
				break;
			// 当手指滑动时，判断进行页面切换还是进行开关的选择操作
			case MotionEvent.ACTION_MOVE:
				final int slideX = (int) (x - downX);
				final int slideY = (int) (y - downY);
				// Only a mostly horizontal move counts as a page drag. Example: slideX 30 and
				// slideY 10 exceed the slop, so state becomes 1; a mostly vertical move stays with
				// the grid.
				if (Math.abs(slideY) < Math.abs(slideX)) {
					if (Math.abs(slideX) > ScreenUtils.touchSlop) {
						touchState = 1;
						screenScroller.onTouchEvent(ev, 0);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = 0;
				break;
			default:
				break;
			}
			if (touchState == 0) {
				// Returning false lets the grid receive the event, so item clicks still work.
				intercept = false;
			}
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (screenScroller != null) {
			// Every event reaches the scroller with its own action code, and returning true keeps
			// the gesture coming here.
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
		if (scroller != null) {
			// A null scroller is ignored, so the current one stays.
			screenScroller = scroller;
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
	public void onScrollChanged(int offsetX, int offsetY) {

	}

	@Override
	public void onScreenChanged(int arg0, int arg1) {
		if (screenChangeListener != null) {
			// The two screen indices are passed to onFling in reverse order.
			screenChangeListener.onFling(arg1, arg0);
		}
	}

	@Override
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
	
	public void release() {
		screenChangeListener = null;
		// Cleared before the pages are released.
		screenScroller = null;
		
		if (switchInfos != null) {
			switchInfos.clear();
			switchInfos = null;
		}
		
		final int count = getChildCount();
		for (int index=0; index<count; index++) {
			final View item = getChildAt(index);
			if (item instanceof GridView) {
				((SwitchGridAdapter) ((GridView) item).getAdapter()).release();
			}
		}
		
		removeAllViews();
	}

	@Override
	public void onScrollFinish(int index) {
		
	}
}
