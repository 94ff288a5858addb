/*
 * Stacks a title bar, a main area and a tab bar top to bottom, and animates the panel between a
 * full state and a background state where only the main area is drawn. initViews builds and wires
 * the three children from sizes read from SuspendedContainer, and onLayout places them.
 * startShowAnimation and startHideAnimation set drawMode and reset a timer; dispatchDraw then runs
 * one animation step per frame, sliding the bars and resizing the background drawable until
 * progress reaches 1, when the finish methods restore normal drawing. StatisticsAgent messages and
 * onActivated keep the panel refreshed, and pendingRefresh limits refresh requests until hideViews
 * clears it.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.framework.message.StatisticsAgent.MessageHandler;
import com.sytadex.go.toucher.tab.TabItem;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.maincontainer.MainView;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucher.titlecontainer.TitleContainer;
import com.sytadex.go.touchhelperex.custompanel.ActionHandler;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.ProgressTimer;
import com.sytadex.utils.components.effector.manager.EffectManager;

import java.util.List;

/**
 * 以TitleView，Mainview, TabView为子视图的容器。
 */
public class FrameView extends FrameLayout implements View.OnClickListener,
		MessageHandler {
	/**
	 * 标题栏
	 */
	private TitleContainer titleContainer;
	/**
	 * 主体结构
	 */
	private MainView mainView;
	/**
	 * 标签栏
	 */
	private TabView tabView;
	/**
	 * 按键事件处理器
	 */
	private ActionHandler actionHandler;
	/**
	 * 面板激活时是否已经处理过刷新，隐藏面板时复位
	 */
	protected boolean pendingRefresh = false;
	/**
	 * 用于主界面和后台模式之间切换时绘图的计时器
	 */
	private ProgressTimer animTimer;
	/**
	 * 绘图过程中用于插值的实例
	 */
	private DecelerateInterpolator interpolator;
	/**
	 * 是否显示提示频幕
	 */
	private boolean showGuide = true;
	/**
	 * 主界面和后台界面切换过程中，绘图的时的模式
	 */
	private int drawMode = 0;
	/**
	 * 相应TouchHelperEx的线程的消息处理器
	 */
	private Handler handler;
	/**
	 * 面板的背景图片
	 */
	private Drawable bgDrawable;
	/**
	 * 背景图片的范围
	 */
	private Rect bgBounds = new Rect();
	/**
	 * 绘图过程中，背景的垂直偏移量
	 */
	private float bgTranslateY;
	/**
	 * 面板当前是否为背景状态
	 */
	private boolean inBgMode;

	/**
	 * Compared with the current time in isIdleTimeout, where a gap of at least 1000 counts as
	 * idle.
	 */
	private long lastTouchTime;

	/**
	 * Only this constructor stores the handler; with the XML constructors it stays null, so
	 * onActivated and removePendingMessages skip their handler calls and ActionHandler receives
	 * null.
	 */
	public FrameView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rewrites each existing child's layout params from SuspendedContainer's current sizes and
	 * lets it refresh; tabs get the tab height minus the bottom background padding, the same value
	 * initViews uses.
	 */
	public void resizeChildren() {
		if (titleContainer != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleContainer
					.getLayoutParams();
			lp.width = SuspendedContainer.getTittleWidth();
			lp.height = SuspendedContainer.getTittleHeight();

			titleContainer.resizeTitle();
		}

		if (mainView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainView
					.getLayoutParams();
			lp.width = SuspendedContainer.getMainWidth();
			lp.height = SuspendedContainer.getMainHeight();

			mainView.refreshWeather();
		}

		if (tabView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabView
					.getLayoutParams();
			lp.width = SuspendedContainer.getTabWidth();
			lp.height = SuspendedContainer.getTabHeight();

			tabView.setTabSize(SuspendedContainer.getTabWidth(),
					SuspendedContainer.getTabHeight()
							- SuspendedContainer.backgroundPadding.bottom);
		}
	}

	/**
	 * Must run once before either animation starts, since the timer and interpolator they use are
	 * created here; it also registers this view with StatisticsAgent, which release undoes.
	 */
	public void initViews() {
		// 2 对应 View.LAYER_TYPE_HARDWARE
		DeviceUtils.setLayerType(this, 2);
		StatisticsAgent.registerHandler(this);

		Context context = getContext();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				SuspendedContainer.getTittleWidth(),
				SuspendedContainer.getTittleHeight());
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		titleContainer = new TitleContainer(context);
		addView(titleContainer, lp);
		DeviceUtils.setLayerType(titleContainer, 2);

		lp = new FrameLayout.LayoutParams(SuspendedContainer.getMainWidth(),
				SuspendedContainer.getMainHeight());
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		mainView = new MainView(context);
		addView(mainView, lp);
		DeviceUtils.setLayerType(mainView, 2);

		lp = new FrameLayout.LayoutParams(SuspendedContainer.getTabWidth(),
				SuspendedContainer.getTabHeight());
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		tabView = new TabView(context);
		addView(tabView, lp);
		DeviceUtils.setLayerType(tabView, 2);

		// The main view reports to the tab view, so the tab view must exist before this call.
		mainView.setTabListener(tabView);
		tabView.loadTabs(context, SuspendedContainer.getTabWidth(),
				SuspendedContainer.getTabHeight()
						- SuspendedContainer.backgroundPadding.bottom);

		animTimer = new ProgressTimer();
		animTimer.setDuration(250);

		interpolator = new DecelerateInterpolator();

		// Gets the handler from the two-argument constructor, or null for views built from XML.
		actionHandler = new ActionHandler(getContext(), handler);
		mainView.setActionHandler(actionHandler);
	}

	/**
	 * FrameLayout measures first, then every non-null child is measured again with this view's own
	 * specs; positions come from onLayout, which uses SuspendedContainer sizes, not measured
	 * sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (null == child)
				continue;

			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Example: title height 50, main height 300, main width 400, left padding 10 give title at y
	 * 0..50 from x 0, main at y 50..350 and x 10..410, and tab from y 350 with the main width, not
	 * the tab width.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int currentTop = 0;
		int paddingLeft = SuspendedContainer.backgroundPadding.left;
		int childWidth = SuspendedContainer.getMainWidth();
		int childHeight;
		if (titleContainer != null) {
			childHeight = SuspendedContainer.getTittleHeight();
			titleContainer.layout(0, currentTop,
					SuspendedContainer.getTittleWidth(),
					currentTop + childHeight);

			currentTop += childHeight;
		}

		if (mainView != null) {
			childHeight = SuspendedContainer.getMainHeight();
			mainView.layout(paddingLeft, currentTop, paddingLeft + childWidth,
					currentTop + childHeight);

			currentTop += childHeight;
		}

		if (tabView != null) {
			childHeight = SuspendedContainer.getTabHeight();
			tabView.layout(paddingLeft, currentTop, paddingLeft + childWidth,
					currentTop + childHeight);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Clearing pendingRefresh makes the next onActivated send a refresh, and inBgMode makes draw
	 * paint the background drawable itself; the main view hides only its current screen.
	 */
	protected void hideViews() {
		pendingRefresh = false;
		inBgMode = true;

		if (titleContainer != null) {
			titleContainer.setVisibility(View.INVISIBLE);
		}

		if (tabView != null) {
			tabView.setVisibility(View.INVISIBLE);
		}

		if (mainView != null) {
			mainView.setCurScreenVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Leaves inBgMode set; only finishShowAnimation or resetState clears it.
	 */
	protected void showViews() {
		if (titleContainer != null) {
			titleContainer.setVisibility(View.VISIBLE);
		}

		if (tabView != null) {
			tabView.setVisibility(View.VISIBLE);
		}

		if (mainView != null) {
			mainView.setCurScreenVisibility(View.VISIBLE);
			mainView.updateWeatherCell();
		}

		invalidate();
	}

	/**
	 * Forwards arg1 to SuspendedService under what 407; only handleMessage case 24 calls it.
	 */
	private void sendStatusMessage(int arg1) {
		Message msg = new Message();
		msg.what = 407;
		msg.arg1 = arg1;
		SuspendedService.sendMessage(msg);
	}

	/**
	 * The main view scrolls at once, while activation and the purchase check wait 1500 on a
	 * Handler bound to the calling thread's Looper, so this must be called on a thread that has
	 * one.
	 */
	public void startDelayedShow() {
		mainView.scrollToNextScreen();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onActivated();
				if (!ProKeyChecker.isPurchased(getContext())) ProKeyChecker.openPayActivity(getContext(), 2, "105");
			}
		}, 1500);
	}

	/**
	 * Besides notifying StatisticsAgent, the effect manager and SuspendedService, the refresh
	 * request 115 goes out only on the first activation after hideViews, or again once the idle
	 * timeout has passed; pending messages are dropped right after.
	 */
	protected void onActivated() {
		StatisticsAgent.sendMessage(1, this, 8, -1);
		EffectManager.getInstance().applyPendingEffect();

		if (titleContainer != null) {
			titleContainer.setAppDelState(false);
		}

		StatisticsAgent.broadcastMessage(this, 1002, -1);

		SuspendedService.setSuppressed(false);

		// Read before messages 409 and 405 are sent, so those sends do not change the result.
		boolean timeout =  isIdleTimeout();

		SuspendedService.sendMessageWhat(409);
		SuspendedService.sendMessageWhat(405);

		if (!pendingRefresh || timeout) {
			pendingRefresh = true;
			if(null != handler) {
				handler.sendEmptyMessage(115);
			}
			removePendingMessages();
		}
	}

	/**
	 * Example: lastTouchTime 5000 gives false at 5999 (gap 999) and true at 6000; while
	 * lastTouchTime keeps its initial 0, the gap is the whole current time and counts as idle.
	 */
	private boolean isIdleTimeout(){
		long idleTime = System.currentTimeMillis() - lastTouchTime;
		if (idleTime >= 1000L) {
			return true;
		} 
		return  false;
	}

	/**
	 * Drops only these queued messages; nothing happens without a handler.
	 */
	private void removePendingMessages() {
		if (null != handler) {
			handler.removeMessages(111);
			handler.removeMessages(110);
			handler.removeMessages(112);
			handler.removeMessages(114);
		}
	}

	/**
	 * After this the child fields are null, so most other methods skip their work; initViews would
	 * have to run again to rebuild the panel.
	 */
	public void release() {
		if (null != handler) {
			handler = null;
		}

		if (null != mainView) {
			mainView.removeAllCells();
			mainView = null;
		}

		if (null != titleContainer) {
			titleContainer.destroy();
			titleContainer = null;
		}

		if (null != tabView) {
			tabView = null;
		}

		removeAllViews();
		StatisticsAgent.unregisterHandler(this);
	}

	/**
	 * Ignored before initViews or after release, when there is no main view.
	 */
	public void setMainItems(List items) {
		if (null != mainView) {
			mainView.setAppList(items);
		}
	}

	/**
	 * Returns false in every case, so no message is marked consumed here; case 21 does the same
	 * work as startDelayedShow's delayed activation without the purchase check.
	 */
	@Override
	public boolean handleMessage(Object subject, int what, int extra1, Object... args) {
		boolean consumed = false;

		switch (what) {
		case 21:
			onActivated();
			break;
		case 22:
			if (null != tabView) {
				tabView.reloadTabs();
			}
			break;
		case 23:
			if (null != tabView && null != args) {
				// args[0] must be a TabItem, or the cast throws.
				tabView.updateTabItem((TabItem) args[0]);
			}
			break;
		case 24:
			if (null != titleContainer) {
				titleContainer.setAppDelState(false);
			}

			// Forwards args[0], which must be an Integer, only when extra1 is 1, no refresh has
			// been sent since hideViews and the guide is enabled.
			if (extra1 == 1 && null != args && !pendingRefresh && showGuide) {
				sendStatusMessage(((Integer) args[0]).intValue());
			}

			break;
		case 44:
			if (null != titleContainer) {
				// extra1 of 0 turns the delete state on; any other value turns it off.
				titleContainer.setAppDelState(extra1 == 0 ? true : false);
			}
			break;
		}

		return consumed;
	}

	@Override
	public long getMessageHandlerId() {
		return 2L;
	}

	/**
	 * Snapshots the drawable's bounds into bgBounds; this snapshot is the baseline the animations
	 * grow from and finishHideAnimation restores.
	 */
	public void setBgDrawable(Drawable drawable) {
		bgDrawable = drawable;
		if (null != bgDrawable && null != bgBounds) {
			bgBounds.set(bgDrawable.getBounds());
		}
	}

	/**
	 * Takes a new snapshot and, in background mode, stretches the height. dy is min(titleHeight -
	 * padding.top, 0), never positive: title 60 and padding 20 give 0 and bottom max(bottom,
	 * height); title 10 gives -10 and bottom max(bottom, height + 10). bgTranslateY is not changed
	 * here.
	 */
	public void updateBgBounds(boolean bgmode) {
		if (null == bgDrawable || null == bgBounds) {
			return;
		}

		bgBounds.set(bgDrawable.getBounds());
		if (bgmode) {
			int dy = 0;
			if (null != titleContainer) {
				dy = Math.min(titleContainer.getHeight()
						- SuspendedContainer.backgroundPadding.top, 0);
			}

			int bm = Math.max(bgBounds.bottom, getHeight() - dy);
			bgDrawable.setBounds(0, 0, bgBounds.right - bgBounds.left, bm);
		}
	}

	/**
	 * In background mode FrameLayout's own drawing is skipped; the drawable is painted shifted by
	 * bgTranslateY, and the canvas is shifted back so children draw unshifted.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (inBgMode) {
			if (null != bgDrawable) {
				canvas.translate(0, bgTranslateY);
				bgDrawable.draw(canvas);
				canvas.translate(0, -bgTranslateY);
			}
			dispatchDraw(canvas);
		} else {
			super.draw(canvas);
		}
	}

	/**
	 * drawMode 1 runs the show step, 2 the hide step, anything else normal child drawing.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		switch (drawMode) {
		case 1:
			drawShowAnimation(canvas);
			break;
		case 2:
			drawHideAnimation(canvas);
			break;
		default:
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * The bars are made visible before the first frame so drawChild paints them, and nothing
	 * animates when neither bar exists; inBgMode stays as it was, so draw keeps painting the
	 * drawable during the show.
	 */
	public void startShowAnimation() {
		boolean animate = false;
		if (null != titleContainer) {
			titleContainer.setVisibility(View.VISIBLE);
			animate = true;
		}

		if (null != tabView) {
			tabView.setVisibility(View.VISIBLE);
			animate = true;
		}

		if (animate) {
			animTimer.reset();
			drawMode = 1;
			invalidate();
		}
	}

	/**
	 * inBgMode is set even when nothing animates; the initial bounds and bgTranslateY use the same
	 * dy rule as updateBgBounds.
	 */
	public void startHideAnimation() {
		inBgMode = true;
		boolean animate = null != titleContainer || null != tabView;

		if (animate) {
			animTimer.reset();
			if (null != bgDrawable && null != bgBounds) {
				int dy = 0;
				if (null != titleContainer) {
					dy = Math.min(titleContainer.getHeight()
							- SuspendedContainer.backgroundPadding.top, 0);
				}
				bgTranslateY = dy;
				int bm = Math.max(bgBounds.bottom, getHeight() - dy);
				bgDrawable.setBounds(0, 0, bgBounds.right - bgBounds.left, bm);
			}
			drawMode = 2;
			invalidate();
		}
	}

	/**
	 * Each frame advances the timer and eases progress. The title is clipped to its own rect and
	 * shifted down by height*(1-progress), so it starts outside its clip and slides in; the tab is
	 * shifted by tabHeight*(progress-1), starting above its clip. Example: title 60 at eased
	 * progress 0.5 is offset 30.
	 */
	private void drawShowAnimation(Canvas canvas) {
		if (null == titleContainer || null == mainView) {
			return;
		}

		animTimer.advance();
		float progress = animTimer.getProgress();

		// The last frame draws normally and ends the animation; the invalidate below still asks
		// for one more frame, drawn in normal mode.
		if (progress >= 1) {
			super.dispatchDraw(canvas);
			finishShowAnimation();
		} else {
			final long drawingTime = getDrawingTime();
			float scaleY;
			int clipTop;
			int clipBottom;

			int c = canvas.save();
			int offsetY = SuspendedContainer.backgroundPadding.top
					+ titleContainer.getHeight();

			progress = interpolator.getInterpolation(progress);

			clipTop = 0;
			clipBottom = clipTop + titleContainer.getHeight();
			canvas.clipRect(0, clipTop, titleContainer.getWidth(), clipBottom);
			scaleY = titleContainer.getHeight() * (1 - progress);
			canvas.translate(0, scaleY);
			drawChild(canvas, titleContainer, drawingTime);
			canvas.translate(0, -scaleY);
			canvas.restoreToCount(c);

			c = canvas.save();
			scaleY = tabView.getHeight() * (progress - 1);
			clipTop = titleContainer.getHeight() + mainView.getHeight();
			clipBottom = clipTop + tabView.getHeight();
			canvas.clipRect(0, clipTop, titleContainer.getWidth(), clipBottom);
			canvas.translate(0, scaleY);
			drawChild(canvas, tabView, drawingTime);
			canvas.translate(0, -scaleY);
			canvas.restoreToCount(c);

			drawChild(canvas, mainView, drawingTime);

			// Example: title 60, tab 40, main 300, top padding 20, progress 0.5 give dy min(40,
			// 30) = 30 and bm 60 - 30 + 20 + 300 = 350, raised to bgBounds.bottom + 30 if that is
			// larger.
			if (null != bgDrawable && null != bgBounds) {
				int headerInset = titleContainer.getHeight();
				int dy = (int) (titleContainer.getHeight() * (1f - progress));
				dy = Math.min(headerInset
						- SuspendedContainer.backgroundPadding.top, dy);
				int bm = (int) (headerInset - dy + progress
						* tabView.getHeight() + SuspendedContainer
						.getMainHeight());
				bgTranslateY = dy;

				bm = Math.max((int) (bgBounds.bottom + progress * headerInset),
						bm);
				bgDrawable.setBounds(0, 0, bgBounds.right - bgBounds.left, bm);
			}
		}
		invalidate();
	}

	/**
	 * Mirror of the show step: the title moves down by progress*height and the tab moves up by
	 * progress*tabHeight, both leaving their clip rects, while the main view stays in place.
	 */
	private void drawHideAnimation(Canvas canvas) {
		animTimer.advance();
		float progress = animTimer.getProgress();

		if (progress >= 1) {
			drawChild(canvas, mainView, getDrawingTime());
			finishHideAnimation();
		} else {
			long drawingTime = getDrawingTime();
			float scaleY;
			int clipTop;
			int clipBottom;

			int c = canvas.save();
			int bgHeight = SuspendedContainer.backgroundPadding.top
					+ titleContainer.getHeight();

			progress = interpolator.getInterpolation(progress);

			clipTop = 0;
			clipBottom = clipTop + titleContainer.getHeight();
			canvas.clipRect(0, clipTop, titleContainer.getWidth(), clipBottom);
			scaleY = titleContainer.getHeight() * progress;
			canvas.translate(0, scaleY);
			drawChild(canvas, titleContainer, drawingTime);
			canvas.translate(0, -scaleY);
			canvas.restoreToCount(c);

			c = canvas.save();
			scaleY = tabView.getHeight() * progress;
			clipTop = titleContainer.getHeight() + mainView.getHeight();
			clipBottom = clipTop + tabView.getHeight();
			canvas.clipRect(0, clipTop, titleContainer.getWidth(), clipBottom);
			canvas.translate(0, -scaleY);
			drawChild(canvas, tabView, drawingTime);
			canvas.translate(0, scaleY);
			canvas.restoreToCount(c);

			drawChild(canvas, mainView, drawingTime);

			// Example: title 60, tab 40, view height 400, top padding 20, progress 0.5 give dy 30
			// and bm 400 - 20 - 30 = 350, raised to bgBounds.bottom if that is larger.
			if (null != bgDrawable && null != bgBounds) {
				int dy = (int) (titleContainer.getHeight() * progress);
				int bm = (int) (getHeight() - tabView.getHeight() * progress);

				dy = Math.min(titleContainer.getHeight()
						- SuspendedContainer.backgroundPadding.top, dy);
				bgTranslateY = dy;
				bm = Math.max(bgBounds.bottom, bm - dy);
				bgDrawable.setBounds(0, 0, bgBounds.right - bgBounds.left, bm);
			}
		}
		invalidate();
	}

	/**
	 * Restores the snapshot bounds and hides both bars; inBgMode stays true, so draw keeps
	 * painting the drawable.
	 */
	private void finishHideAnimation() {
		drawMode = 0;

		if (null != bgDrawable && null != bgBounds) {
			bgDrawable.setBounds(bgBounds);
		}

		if (null != titleContainer) {
			titleContainer.setVisibility(View.INVISIBLE);
		}

		if (null != tabView) {
			tabView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The drawable is stretched to this view's full size and inBgMode cleared only when a
	 * drawable, its bounds and the title exist; otherwise background drawing continues.
	 */
	private void finishShowAnimation() {
		drawMode = 0;

		if (null != bgDrawable && null != bgBounds && null != titleContainer) {
			int tm = bgBounds.top - titleContainer.getHeight();
			int bm = bgBounds.bottom + tabView.getHeight();
			tm = Math.min(bgBounds.top,
					tm + SuspendedContainer.backgroundPadding.top);
			bm = Math.max(bgBounds.bottom,
					bm - SuspendedContainer.backgroundPadding.bottom);
			bgDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom()
					- getTop());
			inBgMode = false;
		}

		if (null != mainView) {
			mainView.showCurrentScreen();
		}
	}

	public void setBgTranslateY(float translate) {
		bgTranslateY = translate;
	}

	/**
	 * True only while the hide animation is running.
	 */
	public boolean isInBgPhase() {
		return drawMode == 2;
	}

	/**
	 * Returns to normal drawing without touching bounds or visibility; a running animation stops
	 * at its next frame because drawMode 0 bypasses both steps.
	 */
	public void resetState() {
		inBgMode = false;
		drawMode = 0;
	}

	/**
	 * Controls whether handleMessage case 24 forwards status messages.
	 */
	public void setShwoGuide(boolean show) {
		showGuide = show;
	}

	/**
	 * A null config is ignored, and each part is themed only if its view exists.
	 */
	public void bindData(ItemConfig config) {
		if (null != config) {
			if (null != titleContainer) {
				titleContainer.setTheme(config.getThemeConfig());
			}

			if (null != mainView) {
				mainView.applyTheme(config.getAttributes());
			}

			if (null != tabView) {
				tabView.applyTheme(config.getStyle());
			}

		}
	}

	protected FolderItem getItemAt(long id) {
		return null == mainView ? null : mainView.getAppItem(id);
	}

	/**
	 * Static, so disableTouch blocks every FrameView instance at once.
	 */
	private static boolean touchBlocked = false;

	/**
	 * While blocked, every event is intercepted so children get none, and onTouchEvent then
	 * returns false, so this view does not consume it either.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !touchBlocked ? super.onInterceptTouchEvent(ev) : true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !touchBlocked ? super.onTouchEvent(event) : false;
	}

	public static void disableTouch() {
		touchBlocked = true;
	}

	public static void enableTouch() {
		touchBlocked = false;
	}
}
