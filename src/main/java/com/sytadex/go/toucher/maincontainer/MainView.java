/*
 * A ViewGroup that lays its cell views out side by side, one full view width each, and pages
 * between them with a ScreenScroller in cycle mode. Cells are created and removed when
 * StatisticsAgent messages 32 and 31 arrive, and those messages also keep screenCount and the
 * scroller's count in step; message 2 and setLock toggle a touch lock. When the scroller is
 * stopped, dispatchDraw draws only the current cell; while it moves, drawing is handed to the
 * scroller, and drawLevel and drawLevelAlpha render a given screen index for it. Screen changes
 * flow from the scroller through onScreenChanged to the TabContainer and to a statistics message,
 * and tab selections come back through onPageSelected.
 */
package com.sytadex.go.toucher.maincontainer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.app.AppCellView;
import com.sytadex.go.toucher.home.HomeCellView;
import com.sytadex.go.toucher.switcher.SwitchCellView;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.tab.theme.bean.ThemeElement;
import com.sytadex.go.toucher.tabcontainer.PageListener;
import com.sytadex.go.toucher.tabcontainer.TabContainer;
import com.sytadex.go.toucher.weather.WeatherCellView;
import com.sytadex.go.touchhelperex.custompanel.ActionHandler;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.effector.base.EffectDrawer;
import com.sytadex.utils.components.effector.base.EffectHolder;
import com.sytadex.utils.components.effector.manager.EffectManager;
import com.sytadex.utils.components.screen.BaseScroller;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

import java.util.List;

public class MainView extends ViewGroup implements StatisticsAgent.MessageHandler, PageListener, EffectDrawer, ScreenContainer {

	/**
	 * Set by setTabListener, which also registers this view as the container's page listener; told
	 * about every screen change in onScreenChanged.
	 */
	private TabContainer tabContainer;

	private Context context;

	private ScreenScroller screenScroller;
	/**
	 * Only handleMessage changes this, by one per added or removed cell, and it pushes each new
	 * value to the scroller.
	 */
	private int screenCount;
	private int currentScreen;
	/**
	 * Screen to return to after scrollToNextScreen; dispatchDraw scrolls back to it on the first
	 * frame after the scroller stops.
	 */
	private int targetScreen;
	private HomeCellView homeCell;
	private AppCellView appCell;
	/**
	 * The cell last made INVISIBLE through setCurScreenVisibility; it is made visible again the
	 * next time the current screen is shown.
	 */
	private CellView hiddenCell;
	private SwitchCellView switchCell;
	private WeatherCellView weatherCell;
	/**
	 * Set by scrollToNextScreen and cleared in dispatchDraw; while set, reportCellChange reports
	 * tab 0 as invalid.
	 */
	private boolean scrollPending;
	/**
	 * While true, touches are consumed without reaching the scroller and never intercepted from
	 * children.
	 */
	private boolean locked;
	/**
	 * 0 means children get the gesture; 1 means this view has taken it and the scroller receives
	 * the moves.
	 */
	private int touchState = 0;

	/**
	 * Recorded only on ACTION_DOWN, so the slop test in onInterceptTouchEvent measures total
	 * displacement since the finger went down.
	 */
	private float lastTouchX;
	private float lastTouchY;

	private ActionHandler actionHandler;
	private EffectHolder screenTouchController;
	private Paint paint;

	public MainView(Context context) {
		super(context);
		
		initView(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;

		screenScroller = new ScreenScroller(getContext(), this);
		// Cycle mode lets paging wrap from the last screen to the first and back.
		screenScroller.setCycleMode(true);
		screenScroller.setDuration(350);
		screenScroller.setOrientation(0);
		// screenCount and currentScreen are still zero here; handleMessage keeps the scroller's
		// count in step as cells are added and removed.
		screenScroller.setScreenCount(screenCount);
		screenScroller.setCurrentScreen(currentScreen);

		// Registration is what routes messages 2, 31 and 32 to handleMessage, under the id from
		// getMessageHandlerId.
		StatisticsAgent.registerHandler(this);

		// Line color and press color are set on the classes, not per instance; the background
		// comes from the current theme, and all three are skipped when there is no point style or
		// it has no attributes.
		ItemConfig itemConfig = ThemeManager.getInstance().getPointStyle();
		if (null != itemConfig) {
			ElementAttributes elementAttributes = itemConfig.getAttributes();
			if (null != elementAttributes) {
				CellView.setLineColor(elementAttributes.lineColor);
				ItemView.setPressColor(elementAttributes.pressColor);
				String theme = ThemeManager.getInstance().resolveCurrentTheme(
						SuspendedService.getAppContext());
				setBackgroundDrawable(ThemeScanner.getInstance(SuspendedService.getAppContext()).loadDrawable(theme,
						elementAttributes.background));
			}
		}
		ScreenScroller.enableCache(this, true);

		paint = new Paint();

		screenTouchController = new EffectHolder(screenScroller);
		screenTouchController.setEffectType(EffectManager.getInstance().getCurrentEffect());
	}

	/**
	 * Creates the cell for tabId 1 to 4, inserts it at position and keeps a typed reference so
	 * theme and data calls can reach it; any other tabId adds nothing. The home cell gets whatever
	 * actionHandler is set now, which may be null until setActionHandler runs.
	 */
	private void addCell(int tabId, int position) {
		switch (tabId) {
		case 1:
			homeCell = new HomeCellView(context);
			homeCell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			addView(homeCell, position);
			homeCell.setActionHandler(actionHandler);
			break;

		case 2:
			appCell = new AppCellView(context);
			appCell.setMainView(this);
			appCell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			addView(appCell, position);
			break;

		case 3:
			switchCell = new SwitchCellView(context);
			switchCell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			addView(switchCell, position);
			break;
		case 4:
			weatherCell = new WeatherCellView(context);
			weatherCell.setLayoutParams(new LayoutParams(200, LayoutParams.MATCH_PARENT));
			addView(weatherCell, position);
			break;
		}
		requestLayout();
	}

	/**
	 * Each child is measured with this view's own specs, so every cell asks for the same size as
	 * the container.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			if (child != null) {
				child.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * Every child gets one full viewport regardless of its layout params; with width 480, children
	 * land at x 0, 480, 960 and so on.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		int viewPortOffsetX = 0;
		int n = getChildCount();

		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			if (child != null) {
				child.layout(viewPortOffsetX, 0, viewPortOffsetX + width, 0 + height);
				viewPortOffsetX += width;
			}
		}

		// The scroller needs the screen size to turn screen indexes into offsets.
		screenScroller.setScreenSize(width, height);
	}

	@Override
	@SuppressLint("WrongCall")
	protected void dispatchDraw(Canvas canvas) {
		final ScreenScroller scroller = screenScroller;
		((BaseScroller) scroller).resetComputed();
		if (scroller.isStopped()) {
			final View currentScreen = getChildAt(this.currentScreen);
			if (currentScreen != null && currentScreen.getVisibility() == View.VISIBLE) {
				final long drawingTime = getDrawingTime();
				drawChild(canvas, currentScreen, drawingTime);
			}
			// Together with scrollToNextScreen: the view jumps to the next screen, and the first
			// idle frame animates back to targetScreen at speed 750.
			if (scrollPending) {
				scrollPending = false;
				scrollToScreen(targetScreen, false, 750);
			}
		} else {
			// while scrolling, the scroller draws the screens
			screenScroller.draw(canvas);
		}
	}

	/**
	 * Always consumes the event so the gesture keeps arriving here; the raw action is forwarded
	 * unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) {
			return true;
		}
		if (null != screenScroller) {
			screenScroller.onTouchEvent(event, event.getAction());
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		}
		// Once this view owns the gesture, every move is intercepted; otherwise, moves are left to
		// the children while any cell reports touch disabled.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
			return true;
		} else if ((action == MotionEvent.ACTION_MOVE) && !allCellsIdle()) {
			// while a cell is busy, moves are left to it
			return false;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Example: down at (100,200), move to (130,210): xDiff 30, yDiff 10, so the move is
			// not vertical; if touchSlop is below 30, touchState becomes 1 and the scroller is fed
			// a synthetic ACTION_DOWN at the current point, so the drag starts from here.
			final int xDiff = (int) (x - lastTouchX);
			final int yDiff = (int) (y - lastTouchY);
			final boolean xPaged = Math.abs(xDiff) > ScreenUtils.touchSlop;
			final boolean xMoved = xPaged;
			final boolean yMoved = Math.abs(yDiff) > Math.abs(xDiff);

			if (yMoved) {
				break;
			}
			if (xMoved) {
				touchState = 1;
				screenScroller.onTouchEvent(ev, MotionEvent.ACTION_DOWN);
			}
			break;

		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			// A touch that lands while the scroller is still moving is intercepted at once so it
			// can catch the moving screens.
			touchState = screenScroller.isStopped() ? 0 : 1;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = 0;
			break;
		}
		return touchState != 0;
	}

	/**
	 * Casts every child to CellView, so every child added must be one.
	 */
	private boolean allCellsIdle() {
		for (int i = 0; i < getChildCount(); i++) {
			if (!((CellView) getChildAt(i)).isTouchEnabled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wraps past the end: with screenCount 3 and currentScreen 2, the next screen is 0.
	 */
	public void scrollToNextScreen() {
		scrollPending = true;
		targetScreen = currentScreen;
		final int nextScreen = (currentScreen + 1 < screenCount) ? currentScreen + 1 : currentScreen
				+ 1 - screenCount;
		scrollToScreen(nextScreen, true, 750);
	}

	@Override
	public ScreenScroller getScreenScroller() {
		return screenScroller;
	}

	@Override
	public void setScreenScroller(ScreenScroller screenScroller) {
		this.screenScroller = screenScroller;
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
	public void onScrollChanged(int x, int y) {
	}

	@Override
	public void onScreenChanged(int which, int prevTabId) {
		// Updated before the tab container and the statistics report run, so both see the new
		// screen.
		currentScreen = which;

		if (tabContainer != null) {
			tabContainer.onTabChanged(prevTabId, which);
		}

		if (currentScreen < getChildCount()) {
			final View which2 = getChildAt(currentScreen);
			if (which2 != null && which2 instanceof WeatherCellView) {
				((WeatherCellView) which2).endReturn();
			}
			reportCellChange(which2);
		}
	}

	@Override
	public void onScrollFinish(int which) {
	}

	@Override
	public void computeScroll() {
		if (null != screenScroller) {
			screenScroller.computeOffset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (null != screenScroller) {
			screenScroller.setScreenSize(w, h);
		}
	}

	public void setAppList(List appList) {
		if (null != appCell) {
			appCell.setItems(appList);
		}
	}

	public void setTabListener(TabContainer tabContainer) {
		this.tabContainer = tabContainer;
		this.tabContainer.setPageListener(this);
	}

	public void refreshTabs() {
		if (this.tabContainer != null) {
			this.tabContainer.updateNewTip();
		}
	}

	/**
	 * Argument order differs from gotoScreen, which takes speed before the immediate flag.
	 */
	public void scrollToScreen(int which, boolean immediate, int scrollSpeed) {
		screenScroller.gotoScreen(which, scrollSpeed, immediate);
	}

	/**
	 * A tab tap moves the scroller straight to the tab's position without animation through the
	 * scroller, resets the switch cell to its first page and, when animation is enabled, starts
	 * the cell's edge scroll.
	 */
	@Override
	public void onPageSelected(int tabId, int position) {
		screenScroller.setCurrentScreen(position);
		if (null != switchCell) {
			switchCell.selectPage(0);
		}
		if (SuspendedContainer.isAnimationEnabled()) {
			CellView cell = (CellView) getChildAt(position);
			if (null != cell) {
				cell.startEdgeScroll(false);
			}
		}
	}

	@Override
	public boolean shouldSuppressNewTip() {
		if (appCell != null) {
			return appCell.isFull();
		}
		return false;
	}

	/**
	 * Sends message 24 with 1 and tab 1 or 2 for a home or app cell when no scroll-back is
	 * pending; every other case sends 0 and tab 0.
	 */
	private void reportCellChange(View v) {
		int tabId = 0;
		boolean valid = false;
		if (v != null && v instanceof HomeCellView && !scrollPending) {
			tabId = 1;
			valid = true;
		} else if (v != null && v instanceof AppCellView && !scrollPending) {
			tabId = 2;
			valid = true;
		}
		StatisticsAgent.sendMessage(2, this,
				24, valid ? 1 : 0, tabId);
	}

	public void setLock(boolean lock) {
		locked = lock;
	}

	@Override
	public boolean handleMessage(Object source, int msgId, int param, Object... objects) {

		switch (msgId) {
		case 2:
			locked = param == 1;
			break;

		case 31:
			removeCell(param);
			screenCount--;
			screenScroller.setScreenCount(screenCount);
			break;

		case 32:
			if (objects != null) {
				addCell(((Integer) objects[0]).intValue(), param);
				screenCount++;
				screenScroller.setScreenCount(screenCount);
			}
			break;
		}

		return false;
	}

	/**
	 * Releases the cell before removing it, then clears the typed field that matches the cell's
	 * own tab id.
	 */
	private void removeCell(int position) {
		CellView cellView = (CellView) getChildAt(position);
		if (null != cellView) {
			cellView.release();
			removeView(cellView);
			clearCellRef(cellView.getTabId());

		}
	}

	private void clearCellRef(int tabId) {
		switch (tabId) {
		case 1:
			homeCell = null;
			break;

		case 2:
			appCell = null;
			break;

		case 3:
			switchCell = null;
			break;
		case 4:
			weatherCell = null;
			break;
		}
	}

	@Override
	public long getMessageHandlerId() {
		return 4L;
	}

	/**
	 * Every cell is released before the views are detached.
	 */
	public void removeAllCells() {
		for (int i = 0; i < getChildCount(); i++) {
			CellView cell = (CellView) getChildAt(i);
			if (null != cell) {
				cell.release();
			}
		}
		removeAllViews();
	}

	/**
	 * Kept for home cells created later and pushed to the current one if it exists.
	 */
	public void setActionHandler(ActionHandler handler) {
		actionHandler = handler;
		if (null != homeCell) {
			homeCell.setActionHandler(actionHandler);
		}
	}

	public void showCurrentScreen() {
		final CellView v = (CellView) getChildAt(currentScreen);
		if (null != v) {
			v.startEdgeScroll(true);
		}
		setCurScreenVisibility(View.VISIBLE);
		updateWeatherCell();
	}

	public void updateWeatherCell() {
		final CellView wCell = (CellView) getChildAt(currentScreen);
		if (wCell != null && wCell instanceof WeatherCellView) {
			((WeatherCellView) wCell).endReturn();
		}
	}

	/**
	 * INVISIBLE remembers the cell; VISIBLE restores the remembered cell, which may be on a
	 * different screen by then, and reports the change. Other values set visibility only.
	 */
	public void setCurScreenVisibility(int visibility) {
		final CellView c = (CellView) getChildAt(currentScreen);
		if (c != null) {
			c.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				if (hiddenCell != null) {
					hiddenCell.setVisibility(View.VISIBLE);
					hiddenCell = null;
				}
				reportCellChange(c);
			} else if (visibility == View.INVISIBLE) {
				hiddenCell = c;
			}
		}
	}

	public void refreshWeather() {
		if (null != weatherCell) {
			weatherCell.adjustLayout();
		}
	}

	/**
	 * Only ElementAttributes are applied; each typed cell gets its own sub-part of them, and
	 * missing cells are skipped.
	 */
	public void applyTheme(ThemeElement theme) {
		if (null != theme && theme instanceof ElementAttributes) {
			ElementAttributes elementAttributes = (ElementAttributes) theme;

			if (null != elementAttributes) {
				CellView.setLineColor(elementAttributes.lineColor);
				ItemView.setPressColor(elementAttributes.pressColor);
				String path = ThemeManager.getInstance().resolveCurrentTheme(
						SuspendedService.getAppContext());
				setBackgroundDrawable(ThemeScanner.getInstance(SuspendedService.getAppContext()).loadDrawable(path,
						elementAttributes.background));
			}

			if (null != homeCell) {
				homeCell.applyTheme(elementAttributes.themeAttributes);
			}

			if (null != appCell) {
				appCell.applyTheme(elementAttributes.iconStyle);
			}

			if (null != switchCell) {
				switchCell.applyTheme(elementAttributes.switchView);
			}

			if (null != weatherCell) {
				weatherCell.applyTheme(elementAttributes.style);
			}
		}
	}

	/**
	 * Draws one screen only while the scroller moves; the canvas is shifted up by the cell's
	 * current page, e.g. page 2 at height 800 shifts by 1600, so that page lands at the top. Lines
	 * are turned off for the draw and back on afterwards for every cell but the app cell.
	 */
	@Override
	public void drawLevel(Canvas canvas, int level) {
		CellView cell = (CellView) getChildAt(level);
		if (null != cell && !screenScroller.isStopped()) {
			int offset = cell.currentPage * cell.getHeight();
			canvas.translate(0, -offset);
			cell.setDrawLine(false);
			cell.draw(canvas);
			if (!(cell instanceof AppCellView)) {
				cell.setDrawLine(true);
			}
			canvas.translate(0, offset);
		}
	}

	/**
	 * Draws the cell's cached bitmap at the given alpha; caching is forced on for a cell that opts
	 * out and the flag is put back afterwards, and the shared paint's alpha is restored for the
	 * next call.
	 */
	@Override
	public void drawLevelAlpha(Canvas canvas, int level, int alpha) {
		setChildrenDrawnWithCacheEnabled(true);
		CellView cell = (CellView) getChildAt(level);
		if (null != cell && !screenScroller.isStopped()) {
			cell.setDrawingCacheEnabled(true);
			canvas.save();
			Bitmap cache = cell.getDrawingCache();
			boolean released = cell.willNotCacheDrawing();
			if (null == cache && released) {
				cell.setWillNotCacheDrawing(false);
				cache = cell.getDrawingCache();
			}
			if (null != cache) {
				int oldAlpha = paint.getAlpha();
				if (oldAlpha != alpha) {
					paint.setAlpha(alpha);
				}
				canvas.drawBitmap(cache, 0, cell.getTop(), paint);
				if (oldAlpha != alpha) {
					paint.setAlpha(oldAlpha);
				}
			}
			cell.setWillNotCacheDrawing(released);
			canvas.restore();
		}
	}

	/**
	 * Returns null when there is no app cell.
	 */
	public FolderItem getAppItem(long folderId) {
		if (null != appCell) {
			return appCell.findFolderById(folderId);
		}
		return null;
	}
}
