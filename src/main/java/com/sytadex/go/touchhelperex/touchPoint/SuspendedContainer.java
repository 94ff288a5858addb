/*
 * Hosts the floating touch panel: a FrameView with the main content, a ResizeView overlay, and on
 * demand a FolderFrame and a DragFrame, all stacked in this FrameLayout. Panel sizes are computed
 * from the screen size or a chosen width and kept in static fields, which other classes read
 * through the static getters. layoutPanel places the panel either centred or next to the touch
 * point, and dispatchDraw runs a zoom-in or zoom-out animation between the touch point and that
 * spot, timed by a ProgressTimer. Commands arrive from FrameView through the internal Handler and
 * from elsewhere through StatisticsAgent into handleMessage. setContainerSize must run before the
 * other methods, since it creates mainView, the animator, the interpolators and resizeView.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.appwidget.AppWidgetItem;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.drag.DragFrame;
import com.sytadex.go.toucher.folder.FolderFrame;
import com.sytadex.go.toucher.maincontainer.ResizeView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.custompanel.CustomPanelActivity;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.gesture.GestureActions;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeManageActivity;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.ProgressTimer;
import com.sytadex.go.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own clicks and the panel's clicks, and is registered with StatisticsAgent as
 * handler id 1 in setContainerSize.
 */
public class SuspendedContainer extends FrameLayout implements View.OnClickListener,
		StatisticsAgent.MessageHandler {
	private FrameView mainView = null;
	private ResizeView resizeView = null;

	/**
	 * Shared by every instance and read by the static width getters; setBackground fills it from a
	 * nine-patch's padding, or sets it to zero for other drawables.
	 */
	public static Rect backgroundPadding = new Rect();

	// 动画执行相关的变量以及开关.
	private static boolean animationEnabled = true;
	private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator;
	private AccelerateInterpolator accelerateInterpolator;
	private DecelerateInterpolator decelerateInterpolator;
	/**
	 * dispatchDraw branches on this value; drawOpening and drawClosing set it back to 0 once the
	 * timer's progress reaches 1.
	 */
	private int animationState = 0;// 0：动画未执行 1：弹出动画正在执行 2：消失动画正在执行
	private ProgressTimer animator;// 动画时间轴.

	private int containerWidth;
	private int containerHeight;
	/**
	 * Touch point where the opening animation starts and the closing one ends; movePanel stores
	 * it, together with contentOffset, through setStartPositionWithOffset.
	 */
	private float startX = 100;
	private float startY = 100;
	/**
	 * A non-zero drag offset replaces the start point as the origin of the opening animation;
	 * hidePanel clears it to 0.
	 */
	private float dragOffsetX = 0;
	private float dragOffsetY = 0;
	/**
	 * Top-left corner the panel settles at; layoutPanel writes it, and the animations and the
	 * folder frame read it.
	 */
	private float targetX = 500;
	private float targetY = 700;
	/**
	 * Half of this value is added to the start point in both animations.
	 */
	private int contentOffset;

	// 背景图相关的变量.
	public final static int defaultSize = ScreenUtils.dipToPx(88);
	private Drawable background;

	// 折叠菜单相关的变量.
	private FolderFrame folderFrame;
	private FolderItem folderInfo;

	public static final int RATIO_WIDTH = 600;
	public static final int RATIO_HEIGHT = 658;

	public static final int RATIO_TITTLE_HEIGHT = 150;
	public static final int RATIO_MAIN_HEIGHT = 380;
	private boolean paddingChanged;

	/**
	 * Handed to FrameView at construction and to GestureActions, so both can trigger these actions
	 * by integer code on the UI thread.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 113:
				if (mainView != null) {
					mainView.onActivated();
				}
				break;
			case 115:
				// A pending guide first makes the panel vanish at once and turns the guide flag
				// on; the hidePending check below still runs afterwards, so hidePanel is also
				// called unless a hide was requested.
				if (guideShowPending) {
					hideImmediately();
					mainView.setShwoGuide(true);
					guideShowPending = false;
				}

				if (hidePending) {
					hideImmediately();
					hidePending = false;
				} else {
					hidePanel();
				}
				break;
			case 116:
				ScreenshotManager.getInstance().takeScreenshot(getContext());
				break;
			case 117:
				GestureActions.getInstance(messageHandler).cleanMemory();
				break;
			case 118:
				RecentAppsHandler.showRecentApps(getContext());
				break;
			case 119:
				startCustomPanel();
				break;
			case 501:
				startThemeManage();
				break;
			case 502:
				startSettings();
				break;
			case 503:
				openCleanMaster(getContext());
				break;
			case 504:
				GestureActions.toggleFlashlight(getContext());
				break;
			case 505:
				launchGestureAction();
				break;
			}
		}

	};

	public static final int TOUCHER_DISPLAY_DEFAULT = 0;

	private boolean guideShowPending;
	private int edgeMargin;
	private Toast toast;
	private int positionMode;
	private boolean hidePending = false;
	private DragFrame mDragFrame;
	private boolean inDragMode;
	private boolean resizeMode;

	/**
	 * Only builds the bare layout; setContainerSize has to be called before anything touches
	 * mainView or the animator.
	 */
	public SuspendedContainer(Context context) {
		super(context);
	}

	/**
	 * Reads the display mode and animation setting, loads the theme's point-style background (or
	 * the default drawable when no style is set), and builds the child views.
	 */
	public void setContainerSize(int width, int height) {
		positionMode = SettingsManager.getInstance(getContext())
				.getDisplayMode();
		animationEnabled = SettingsManager.getInstance(getContext())
				.isPanelAnimationEnabled();
		StatisticsAgent.registerHandler(this);

		ItemConfig currentPointStyle = ThemeManager.getInstance()
				.getPointStyle();
		Drawable drawable = currentPointStyle != null ? ThemeScanner.getInstance(
				SuspendedService.getAppContext()).loadDrawable(
				ThemeManager.getInstance().resolveCurrentTheme(
						SuspendedService.getAppContext()),
				currentPointStyle.label) : getContext().getResources()
				.getDrawable(R.drawable.pannel_bg);

		// Sizes are recomputed only when the container size changes and the default display mode
		// is active; other modes get their width later through layoutPanel or message 5.
		if (containerWidth != width || containerHeight != height) {
			containerWidth = width;
			containerHeight = height;

			if (positionMode == SuspendedContainer.TOUCHER_DISPLAY_DEFAULT) {
				computeSizeFromScreen();
			}
		}
		edgeMargin = ScreenUtils.dipToPx(43);

		setFocusable(true);
		setFocusableInTouchMode(true);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				pannelWidth, pannelHeight);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		mainView = new FrameView(getContext(), messageHandler);
		// Runs after mainView exists and before initViews, so the panel has its background and
		// padding when it creates its children.
		setBackground(drawable, false);
		mainView.initViews();
		mainView.setId(R.id.main_container);
		mainView.setOnClickListener(this);
		setOnClickListener(this);
		addView(mainView, layoutParams);

		animator = new ProgressTimer();
		animator.setDuration(300);
		decelerateInterpolator = new DecelerateInterpolator();
		accelerateInterpolator = new AccelerateInterpolator();
		accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

		resizeView = new ResizeView(getContext());
		resizeView.setWillNotDraw(false);
		FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(resizeView, fl);

		// The resize overlay starts hidden; message 4 with cmdId 1 shows it.
		setResizeMode(false);
	}

	/**
	 * Records whether the nine-patch padding differs from before; updateMainLayout reads and
	 * clears that flag.
	 */
	private void setBackground(Drawable bg, boolean animate) {
		if (bg != null) {
			Rect old = new Rect(backgroundPadding);
			if (bg instanceof NinePatchDrawable) {
				((NinePatchDrawable) bg).getPadding(backgroundPadding);
			} else {
				backgroundPadding.set(0, 0, 0, 0);
			}

			paddingChanged = !old.equals(backgroundPadding);
			background = bg;

			if (mainView != null) {
				mainView.setPadding(0, 0, 0, 0);
				mainView.setBackgroundDrawable(background);
				mainView.setBgDrawable(background);
			}

			if (animate && paddingChanged) {
				// savedPannelWidth is the width before the multiple-of-4 rounding, so the rounding
				// can be redone against the new padding. Example: saved 600 with padding 10 + 10
				// gives (600 - 20) % 4 = 0, so the width stays 600; padding 11 + 10 gives 579 % 4
				// = 3, so the width becomes 597.
				applyPannelWidth(savedPannelWidth);
				updateMainLayout();
			}
		}
	}

	/**
	 * Edits mainView's existing LayoutParams in place to the static sizes. A layout pass is
	 * requested only when the padding flag was set, and that flag is cleared here.
	 */
	private void updateMainLayout() {
		if (mainView != null) {
			FrameLayout.LayoutParams restoredLP = (FrameLayout.LayoutParams) mainView
					.getLayoutParams();

			if (restoredLP.width != SuspendedContainer.pannelWidth
					|| restoredLP.height != SuspendedContainer.pannelHeight
					|| paddingChanged) {
				restoredLP.width = SuspendedContainer.pannelWidth;
				restoredLP.height = SuspendedContainer.pannelHeight;

				mainView.resizeChildren();

				if (paddingChanged) {
					paddingChanged = false;
					requestLayout();
				}
			}
		}
		// Runs on every call, whether or not the size changed, and any drag in progress is ended.
		StatisticsAgent.sendMessage(2, SuspendedContainer.this, 44, 1, new Object[0]);
		removeDragFrame();
	}

	/**
	 * Three paths: the package is missing; it is installed at or above a minimum version code; or
	 * it is installed below that version.
	 */
	private void openCleanMaster(final Context context) {
		if (context != null) {
			StatisticsUtils.incrementCount(context, "cleanmast", 0);
			if (!AppLauncherUtils.isPackageInstalled(context,
					"com.cleanmaster.mguard")) {
				// Message 113 makes the panel call onActivated. The store page then opens after
				// getDelayTime, which is 550 ms with animations on and 0 with them off.
				messageHandler.sendEmptyMessage(113);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						AppLauncherUtils
								.openMarket(
										context,
										"market://details?id=com.cleanmaster.mguard&referrer=utm_source%3D2000000012%26utm_campaign%3DGolauncher11");
					}
				}, getDelayTime());
			} else {
				int versionCode = AppLauncherUtils.getVersionCode(getContext(),
						"com.cleanmaster.mguard");
				// A new enough install receives a broadcast with a custom action instead of being
				// launched directly.
				if (versionCode >= 30800337) {
					try {
						Intent intent = new Intent();
						intent.setAction("action_toucher_click_advanced_clean");
						if (DeviceUtils.flagEnabled) {
							// Where the platform has the flag, the broadcast includes stopped
							// packages so that an app that has not been launched can still receive
							// it.
							intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						}
						context.sendBroadcast(intent);
					} catch (Exception e) {
						LogUtil.logException("SuspendedContainer", e);
					}
				} else {
					// Below the minimum version, the user first gets a toast and then the same
					// delayed store page as for a missing install.
					showToast(getResources().getString(
							R.string.upgrade_clean_master));
					messageHandler.sendEmptyMessage(113);
					postDelayed(new Runnable() {

						@Override
						public void run() {
							AppLauncherUtils
									.openMarket(
											context,
											"market://details?id=com.cleanmaster.mguard&referrer=utm_source%3D2000000012%26utm_campaign%3DGolauncher11");
						}
					}, getDelayTime());
				}
			}
		}

	}

	/**
	 * Same pattern as the store path above: message 113 first, then the plugin opens after the
	 * animation delay.
	 */
	protected void launchGestureAction() {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(113);
		}
		postDelayed(new Runnable() {

			@Override
			public void run() {
				GestureActions.openLockScreenPlugin(getContext());
			}
		}, getDelayTime());
	}

	private void startCustomPanel() {
		Intent intent = new Intent(getContext(), CustomPanelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void startThemeManage() {
		Intent intent = new Intent(getContext(), ThemeManageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Passes 1 under this extra key to the theme screen.
		intent.putExtra("featured_or_hot_theme_key", 1);
		getContext().startActivity(intent);

	}

	private void startSettings() {
		Intent intent = new Intent(getContext(),
				TouchHelperSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * Clicks pass only when the throttle gate allows them. The panel and the folder frame, which
	 * also uses the main_container id, swallow their own clicks; any other view, such as this
	 * container outside the panel, makes the panel call onActivated.
	 */
	@Override
	public void onClick(View v) {
		if (ThrottleGate.getInstance().checkThrottle()) {
			switch (v.getId()) {
			case R.id.main_container:
				break;
			case R.id.folder_container:
				break;
			default:
				if (mainView != null) {
					mainView.onActivated();
				}
				break;
			}
		}
	}

	/**
	 * In resize mode Back broadcasts message 4 with cmdId 0, the code handleMessage maps to
	 * setResizeMode(false); otherwise a throttled onActivated runs. The event always continues to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (resizeMode) {
				StatisticsAgent.broadcastMessage(this, 4, 0);
			} else {
				if (ThrottleGate.getInstance().checkThrottle() && mainView != null) {
					mainView.onActivated();
				}
			}
		}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * update is true when the caller has already applied new sizes. Otherwise a non-default
	 * positionMode is applied as the panel width, or the default mode recomputes sizes when the
	 * container size changed; both set update so the layout below is not skipped.
	 */
	protected void layoutPanel(int x, int y, int width, int height, int offset,
			boolean update, boolean applyOffset) {
		if (mainView != null) {

			if (update) {
				applyPannelWidthIfChanged(positionMode);
			} else {
				if (positionMode != TOUCHER_DISPLAY_DEFAULT
						&& positionMode != pannelWidth) {
					containerWidth = width;
					containerHeight = height;
					applyPannelWidthIfChanged(positionMode);
					update = true;
				} else if (positionMode == TOUCHER_DISPLAY_DEFAULT
						&& (containerWidth != width || containerHeight != height)) {
					containerWidth = width;
					containerHeight = height;
					computeSizeFromScreen();
					update = true;
				}
			}

			boolean panelShifting = SettingsManager.getInstance(getContext())
					.isPanelShiftingEnabled();

			FrameLayout.LayoutParams restoredLP = (FrameLayout.LayoutParams) mainView
					.getLayoutParams();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					pannelWidth, pannelHeight);

			// When panel shifting is off or the size is unknown (0), the panel is centered using
			// gravity. Otherwise it is placed near the touch point with explicit margins.
			if (!panelShifting || width == 0 || height == 0) {
				// Subtraction binds tighter than the shift, so this halves the free space: width
				// 1080 and panel width 600 give 240.
				targetX = width - pannelWidth >> 1;
				targetY = height - pannelHeight >> 1;

				updateMainLayout();

				if (applyOffset) {
					setDragOffset(x, y);
				} else {
					setStartPositionWithOffset(x, y, width, height, offset);
				}

				if (restoredLP.gravity != Gravity.CENTER) {
					lp.gravity = Gravity.CENTER;
					updateViewLayout(mainView, lp);
				}
			} else {
				// The centred gap, capped at edgeMargin, is the nearest the panel may come to each
				// edge. The touch-centred position is used when it fits between those limits and
				// clamped otherwise. Example: width 1080, panel width 600, margin 129 gives a left
				// limit of 129 and a right limit of 351; x = 540 gives 240, x = 100 gives 129, x =
				// 1000 gives 351.
				int left = (width - pannelWidth) / 2;
				int top = (height - pannelHeight) / 2;

				if (left > edgeMargin) {
					left = edgeMargin;
				}

				if (top > edgeMargin) {
					top = edgeMargin;
				}

				// Panel centred on the touch point, kept inside the margins.
				int panelTop = y - (pannelHeight / 2) + offset / 2;
				int panelLeft = x - pannelWidth / 2 + offset / 2;

				if (panelTop >= top) {
					if (panelTop > height - top - pannelHeight) {
						top = height - top - pannelHeight;
					} else {
						top = panelTop;
					}
				}

				if (panelLeft >= left) {
					if (panelLeft > width - left - pannelWidth) {
						left = width - left - pannelWidth;
					} else {
						left = panelLeft;
					}
				}

				updateMainLayout();

				if (applyOffset) {
					setDragOffset(x, y);
				} else {
					setStartPositionWithOffset(x, y, width, height, offset);
				}

				// When nothing changed and the margins already match, relayout is skipped, but the
				// resize overlay is still refreshed.
				if (!update && restoredLP.gravity == (Gravity.LEFT | Gravity.TOP)
						&& restoredLP.leftMargin == left
						&& restoredLP.topMargin == top) {
					updateResizeView(width, height);
					return;
				}

				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.leftMargin = left;
				// targetX and targetY keep the final corner for the animations and for
				// getFramePoint.
				targetX = left;
				lp.topMargin = top;
				targetY = top;

				updateViewLayout(mainView, lp);
			}

			updateResizeView(width, height);

			// An open folder follows the panel to its new corner.
			if (folderFrame != null) {
				folderFrame.setPosition((int) targetX, (int) targetY);
			}
		}
	}

	/**
	 * Only acts in resize mode. The reference rectangle takes the shorter screen side as its width
	 * and a height in the 658:600 ratio, plus a copy scaled to 0.6. Example: 1080x1920 gives
	 * 1080x1184 and 648x710.
	 */
	private void updateResizeView(int containerWidth, int containerHeight) {
		if (resizeView != null && resizeMode) {
			int height, width;

			if (containerWidth <= containerHeight) {
				height = containerWidth * RATIO_HEIGHT / RATIO_WIDTH;
				width = containerWidth;
			} else {
				height = containerHeight * RATIO_HEIGHT / RATIO_WIDTH;
				width = containerHeight;
			}

			float scale = 0.6f;

			resizeView.setRects(new Rect(0, 0, containerWidth, containerHeight),
					new Rect((int) targetX, (int) targetY, (int) targetX
							+ pannelWidth, (int) targetY + pannelHeight),
					new Rect(0, 0, width, height), new Rect(0, 0,
							(int) (width * scale), (int) (height * scale)));
		}
	}

	/**
	 * Stores the touch point as the animation origin.
	 */
	protected void movePanel(int x, int y, int width, int height, int offset) {
		layoutPanel(x, y, width, height, offset, false, false);
	}

	/**
	 * Stores the point as a drag offset, which the opening animation uses in place of the start
	 * point.
	 */
	protected void dragPanel(int x, int y, int width, int height, int offset) {
		layoutPanel(x, y, width, height, offset, false, true);
	}

	protected void showPanel() {
		if (animationEnabled) {
			showWithAnimation();

		} else {
			showWithoutAnimation();
		}
	}

	/**
	 * Unlike showPanel, this ignores the animation setting: true always animates and false always
	 * shows at once.
	 */
	protected void setPanelVisible(boolean visible) {
		if (visible) {
			showWithAnimation();
		} else {
			showWithoutAnimation();
		}
	}

	private void showWithoutAnimation() {
		if (background != null && mainView != null) {
			// Full panel bounds, unlike setBgBoundsForMainView, which covers only the main area.
			background.setBounds(0, 0, pannelWidth, pannelHeight);
			mainView.updateBgBounds(false);
		}

		setVisibility(View.VISIBLE);

		if (mainView != null) {
			mainView.showViews();
		}
	}

	private void showWithAnimation() {
		// Does nothing while an opening animation is already running. The panel's views are hidden
		// so their own show animation can run after the zoom; drawOpening starts it at the end.
		if (animationState != 1) {
			setVisibility(View.VISIBLE);

			if (mainView != null) {
				setBgBoundsForMainView(false);

				mainView.hideViews();
				animator.reset();
				animationState = 1;// 启动弹出动画
				invalidate();// 内部把mainView的show views动画效果也一并显示出来.
			}
		}
	}

	/**
	 * Clears the drag offset and any drag frame before hiding, so a later show starts from a fresh
	 * state.
	 */
	public void hidePanel() {
		resetDragOffset();
		removeDragFrame();

		if (animationEnabled) {
			hideWithAnimation();
		} else {
			hideImmediately();
		}
	}

	/**
	 * Turns FrameView touch back on and leaves drag mode before the frame is removed and released.
	 */
	private void removeDragFrame() {
		if (mDragFrame != null) {
			FrameView.enableTouch();
			inDragMode = false;
			removeView(mDragFrame);
			mDragFrame.release();
			mDragFrame = null;
		}
	}

	private void hideImmediately() {
		setVisibility(View.GONE);

		if (mainView != null) {
			mainView.resetState();
		}
	}

	/**
	 * Skipped while a closing animation runs or while the panel is in its background phase. The
	 * panel's own hide animation gets 250 ms before the container's shrink starts.
	 */
	private void hideWithAnimation() {
		if (animationState != 2 && mainView != null && !mainView.isInBgPhase()) {
			mainView.startHideAnimation();

			postDelayed(new Runnable() {

				@Override
				public void run() {
					animator.reset();
					animationState = 2;

					postInvalidate();
				}
			}, 250);
		}
	}

	/**
	 * Lifts the service suppression even when the panel is already gone; a visible panel is then
	 * handled by onActivated.
	 */
	public void dismissPanel() {
		SuspendedService.setSuppressed(false);

		if (getVisibility() != View.GONE && mainView != null) {
			mainView.onActivated();
		}
	}

	/**
	 * One Toast is reused. cancel followed by a show 100 ms later makes new text appear even while
	 * an earlier toast is still on screen.
	 */
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}

		toast.setText(text);
		toast.cancel();
		postDelayed(new Runnable() {

			@Override
			public void run() {
				toast.show();
			}
		}, 100);
	}

	public void handleCustomPanel(PanelItem item, int whichOne) {
		if (mainView != null) {
		}

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// VISIBLE suppresses the service and GONE lifts that and resets the panel and resize mode;
		// INVISIBLE changes neither.
		if (visibility == View.VISIBLE) {
			SuspendedService.setSuppressed(true);
		} else if (visibility == View.GONE) {
			if (mainView != null) {
				mainView.pendingRefresh = false;
				mainView.resetState();
				setResizeMode(false);
			}

			SuspendedService.setSuppressed(false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		switch (animationState) {
		case 1:
			drawOpening(canvas);
			break;
		case 2:
			drawClosing(canvas);
			break;
		default:
			drawContent(canvas);
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * Each frame advances the timer and calls invalidate to request the next one. At progress 1 it
	 * draws normally and starts the panel's show animation.
	 */
	private void drawOpening(Canvas canvas) {
		animator.advance();

		float progress = animator.getProgress();

		if (progress >= 1) {// 动画执行完毕.
			animationState = 0;
			drawContent(canvas);
			super.dispatchDraw(canvas);

			if (mainView != null) {
				mainView.startShowAnimation();
			}
		} else {
			int savedStates = canvas.save();
			float interpolation = accelerateDecelerateInterpolator
					.getInterpolation(progress);
			// A drag offset of exactly 0 counts as no drag. Example with no drag: startX 100,
			// contentOffset 40, targetX 240 and interpolation 0.5 give 100 + 20 + (240 - 120) *
			// 0.5 = 180.
			float e = dragOffsetX != 0 ? dragOffsetX
					+ (targetX - dragOffsetX) * interpolation : startX
					+ contentOffset / 2 + (targetX - startX - contentOffset / 2)
					* interpolation;
			float f = dragOffsetY != 0 ? dragOffsetY
					+ (targetY - dragOffsetY) * interpolation : startY
					+ contentOffset / 2 + (targetY - startY - contentOffset / 2)
					* interpolation;

			// 中心点从按下的位置移动到指定位置.
			canvas.translate(e, f);
			// 背景圆从0放大到适当位置.
			canvas.scale(interpolation, interpolation);

			drawContent(canvas);
			try {
				if (mainView != null) {
					mainView.draw(canvas);
				}
			} catch (Exception e2) {
			}
			canvas.restoreToCount(savedStates);
		}
		invalidate();
	}

	/**
	 * Reverses the opening: it moves from the target back to the start point with an accelerating
	 * curve, shrinks from 1 to 0, and sets the container GONE when done.
	 */
	private void drawClosing(Canvas canvas) {
		animator.advance();

		float progress = animator.getProgress();

		if (progress >= 1) {
			animationState = 0;
			setVisibility(View.GONE);

			if (mainView != null) {
				mainView.resetState();
			}
		} else {
			int savedState = canvas.save();
			float interpolation = accelerateInterpolator
					.getInterpolation(progress);

			float e = targetX + (startX + contentOffset / 2 - targetX)
					* interpolation;
			float f = targetY + (startY + contentOffset / 2 - targetY)
					* interpolation;
			canvas.translate(e, f);
			canvas.scale(1.0f - interpolation, 1.0f - interpolation);
			drawContent(canvas);
			try {
				if (mainView != null) {
					mainView.draw(canvas);
				}
			} catch (Exception e2) {
			}
			canvas.restoreToCount(savedState);
		}

		invalidate();
	}

	public void setStartPosition(float x, float y) {
		startX = x;
		startY = y;
	}

	public void setDragOffset(float x, float y) {
		dragOffsetX = x;
		dragOffsetY = y;
	}

	private void resetDragOffset() {
		dragOffsetX = 0;
		dragOffsetY = 0;
	}

	/**
	 * Keeps the start point and offset; the container size passed in is not stored.
	 */
	private void setStartPositionWithOffset(float x, float y, int ww, int wh,
			int offset) {
		startX = x;
		startY = y;
		contentOffset = offset;
	}

	public void setApps(List apps) {
		if (mainView != null) {
			mainView.setMainItems(apps);
		}
	}

	/**
	 * The base ratios are sizes for density 2 and are scaled up on denser screens. When the
	 * screen's short side is smaller than the base width, the panel scales proportionally against
	 * 720. Example at density 2 in portrait, width 540: panel 450x493, title 112, main 284, tab
	 * 97, and with no padding the width is rounded to 448.
	 */
	private void computeSizeFromScreen() {
		boolean vertical = containerWidth <= containerHeight;
		int ratio_width = RATIO_WIDTH;
		int ratio_height = RATIO_HEIGHT;
		int ratio_tittle = RATIO_TITTLE_HEIGHT;
		int ratio_main = RATIO_MAIN_HEIGHT;
		int ratio_tab = 128;
		boolean useDefault = false;

		if (ScreenUtils.density > 2.0f) {
			ratio_width = ScreenUtils.scaleByRatio(RATIO_WIDTH, 2.0f,
					ScreenUtils.density);
			ratio_height = ScreenUtils.scaleByRatio(RATIO_HEIGHT,
					2.0f, ScreenUtils.density);

			ratio_tittle = ScreenUtils.scaleByRatio((int) (RATIO_WIDTH),
					2.0f, ScreenUtils.density);
			ratio_tittle = ScreenUtils.scaleByRatio(RATIO_TITTLE_HEIGHT,
					2.0f, ScreenUtils.density);

			ratio_main = ScreenUtils.scaleByRatio(RATIO_WIDTH,
					2.0f, ScreenUtils.density);
			ratio_main = ScreenUtils.scaleByRatio(RATIO_MAIN_HEIGHT,
					2.0f, ScreenUtils.density);

			ratio_tab = ScreenUtils.scaleByRatio((int) (RATIO_WIDTH),
					2.0f, ScreenUtils.density);
			ratio_tab = ScreenUtils.scaleByRatio(128,
					2.0f, ScreenUtils.density);
		}

		if (vertical) {
			if (containerWidth < ratio_width) {
				pannelWidth = (int) ((ratio_width + 0.01f)
						/ 720.0f * containerWidth);
				pannelHeight = (int) (pannelWidth * ((ratio_height + 0.01f) / ratio_width));
			} else {
				useDefault = true;
			}
		} else {
			if (containerHeight < ratio_height) {
				pannelHeight = (int) ((ratio_height + 0.01f)
						/ 720.0f * containerHeight);
				pannelWidth = (int) (pannelHeight * ((ratio_width + 0.01f) / ratio_height));
			} else {
				useDefault = true;
			}
		}

		// A large enough screen uses the base ratios directly as pixel sizes.
		if (useDefault) {
			pannelWidth = (int) ratio_width;
			pannelHeight = (int) ratio_height;

			tittleHeight = ratio_tittle;

			mainHeight = ratio_main;

			tabHeight = ratio_tab;
		} else {
			tittleHeight = (int) (pannelHeight * (ratio_tittle + 0.01f) / ratio_height);
			mainHeight = (int) (pannelHeight * (ratio_main + 0.01f) / ratio_height);
			tabHeight = pannelHeight - tittleHeight - mainHeight;
		}

		// Kept before the rounding below so setBackground can redo it for new padding.
		savedPannelWidth = pannelWidth;
		savedPannelHeight = pannelHeight;

		// Width without the background padding is kept a multiple of 4.
		pannelWidth -= (pannelWidth - backgroundPadding.left - backgroundPadding.right) % 4;
		tittleWidth = mainWidth = tabWidth = pannelWidth;

		setBgBoundsForMainView(true);
	}

	/**
	 * Width comes from the chosen display mode, and the height follows the 658:600 ratio. Example:
	 * 600 gives height 658, title 150, main 380 and tab 128.
	 */
	private void applyPannelWidth(int width) {
		pannelWidth = width;
		pannelHeight = pannelWidth * RATIO_HEIGHT / RATIO_WIDTH;

		tittleHeight = (int) ((RATIO_TITTLE_HEIGHT + 0.01f) * pannelHeight / RATIO_HEIGHT);

		mainHeight = (int) (pannelHeight * (RATIO_MAIN_HEIGHT + 0.01f) / RATIO_HEIGHT);

		tabHeight = pannelHeight - tittleHeight - mainHeight;

		savedPannelWidth = pannelWidth;
		savedPannelHeight = pannelHeight;

		pannelWidth -= (pannelWidth - backgroundPadding.left - backgroundPadding.right) % 4;
		tittleWidth = mainWidth = tabWidth = pannelWidth;

		setBgBoundsForMainView(true);
	}

	private void applyPannelWidthIfChanged(int width) {
		if (pannelWidth != width) {
			applyPannelWidth(width);
		}
	}

	/**
	 * Static, so every instance and every caller of the getters sees the same panel geometry.
	 */
	private static int pannelWidth;
	private static int savedPannelWidth;
	private static int pannelHeight;
	private static int savedPannelHeight;
	private static int tittleWidth;
	private static int mainWidth;
	private static int tabWidth;
	private static int tittleHeight;

	private static int mainHeight;
	private static int tabHeight;

	public static int getPannelWidth() {
		return pannelWidth;
	}

	public static int getPannelHeight() {
		return pannelHeight;
	}

	public static int getTittleWidth() {
		return tittleWidth;
	}

	public static int getTittleHeight() {
		return tittleHeight;
	}

	/**
	 * Main and tab widths are reported without the background's side padding.
	 */
	public static int getMainWidth() {
		return mainWidth - backgroundPadding.left - backgroundPadding.right;
	}

	public static int getMainHeight() {
		return mainHeight;
	}

	public static int getTabWidth() {
		return tabWidth - backgroundPadding.left - backgroundPadding.right;
	}

	public static int getTabHeight() {
		return tabHeight;
	}

	/**
	 * Maps a value given against a main height of 380 to the current main height. Example: main
	 * height 284 and value 20 give about 14.95.
	 */
	public static float scaleMainHeight(float value) {
		return getMainHeight() * (value + 0.001f)
				/ SuspendedContainer.RATIO_MAIN_HEIGHT;
	}

	/**
	 * The result is a text size for TextView.setTextSize, which multiplies by the density: the
	 * factor 2 / density cancels that, so the text keeps its size against the panel on any screen.
	 */
	public static float scaleMainHeightByDensity(float value) {
		return getMainHeight()
				* (value + 0.001f)
				* 2.0f
				/ ScreenUtils.density / SuspendedContainer.RATIO_MAIN_HEIGHT;
	}

	/**
	 * The background covers only the main area plus the vertical padding, and is shifted down by
	 * the title height minus the top padding so its content lines up below the title.
	 */
	private void setBgBoundsForMainView(boolean animate) {
		if (background != null && mainView != null) {
			int bgh = mainHeight + backgroundPadding.top
					+ backgroundPadding.bottom;
			background.setBounds(0, 0, pannelWidth, bgh);
			mainView.setBgTranslateY(getTittleHeight() - backgroundPadding.top);
			mainView.updateBgBounds(animate);
		}
	}

	private void drawContent(Canvas canvas) {
	}

	public static long getDelayTime() {
		return isAnimationEnabled() ? 550 : 0;
	}

	public static boolean isAnimationEnabled() {
		return animationEnabled;
	}

	/**
	 * mainView must exist. The flag is consumed when message 115 arrives.
	 */
	public void showGuide() {
		mainView.startDelayedShow();
		guideShowPending = true;
		mainView.setShwoGuide(false);
	}

	/**
	 * The next message 115 then hides the panel at once instead of animating.
	 */
	private void requestHide() {
		hidePending = true;
	}

	private void setResizeMode(boolean enabled) {
		if (resizeView != null) {
			resizeMode = enabled;

			if (resizeMode) {
				resizeView.setVisibility(View.VISIBLE);
			} else {
				resizeView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dispatches StatisticsAgent messages. Every code returns true except message 5 with cmdId 0,
	 * which returns false and leaves the width mode unchanged.
	 */
	@Override
	public boolean handleMessage(Object sender, int msg, int cmdId, Object... params) {
		switch (msg) {
		case 5:
			if (cmdId == 0) {
				return false;
			}

			// cmdId is both the new display mode and the panel width to apply.
			positionMode = cmdId;
			SettingsManager.getInstance(getContext()).setDisplayMode(cmdId);
			applyPannelWidthIfChanged(cmdId);
			layoutPanel((int) startX, (int) startY, containerWidth,
					containerHeight, contentOffset, true, false);
			break;
		case 1:
			animationEnabled = (cmdId == 1);
			break;
		case 4:
			setResizeMode((cmdId == 1));
			break;
		case 9:
			requestHide();
			break;
		case 6:
			// Theme change: falls back to the default point style, reloads the background with
			// animate set so a padding change resizes the panel, rebinds the data, relayouts and
			// shows the panel.
			ItemConfig currentPointStyle = ThemeManager.getInstance()
					.getPointStyle();
			if (currentPointStyle == null) {
				currentPointStyle = ThemeManager.getInstance()
						.getDefaultPointStyle(
								SuspendedService.getAppContext());
			}

			Drawable bg = ThemeScanner.getInstance(SuspendedService.getAppContext())
					.loadDrawable(ThemeManager.getInstance().resolveCurrentTheme(
							SuspendedService.getAppContext()),
							currentPointStyle.label);
			setBackground(bg, true);

			if (mainView != null) {
				mainView.bindData(currentPointStyle);
			}

			movePanel((int) startX, (int) startY, containerWidth,
					containerHeight, contentOffset);
			showPanel();
			break;
		case 7: {
			FolderItem info = (FolderItem) params[0];
			showFolder(info, cmdId);
		}
			break;
		case 8:
			hideFolder();
			break;
		case 81:
			ShortcutItem item = (ShortcutItem) params[0];
			addItemToFolder(item);
			break;
		case 82:
			List itemsList = (List) params[0];
			long folderId = ((Long) params[1]).longValue();
			setFolderApps(itemsList, folderId);
			break;
		case 10:
			startDrag(cmdId, params);
			break;
		case 11:
			onCommand(cmdId);
			break;
		case 84:
			AppWidgetItem awi = (AppWidgetItem) params[0];
			addWidgetToFolder(awi);
			break;
		}

		return true;
	}

	private void onCommand(int command) {
		switch (command) {
		case 3000:
			removeDragFrame();
			break;
		}
	}

	/**
	 * Replaces the folder's item list, rebuilds its icon, tells listeners, and shows the folder.
	 */
	private void setFolderApps(List items, long id) {
		if (items != null) {
			FolderItem info = findFolder(id);

			if (info != null) {
				info.items = (ArrayList) items;
				info.icon = FolderDataHandler.getInstance(
						TouchHelperApplication.getAppContext()).createFolderIcon(
						info);
				info.notifyListener();
				showFolder(info, APPsItemView.getIconBaseWidth());
			}
		}
	}

	private void addItemToFolder(ShortcutItem item) {
		if (item != null) {
			// The target folder's id is carried in the item's installTime.
			FolderItem info = findFolder(item.installTime);

			if (info != null) {
				// The item goes at the end, so its position equals the item count before
				// insertion.
				item.position = item.flags = info.items.size();

				info.items.add(item);
				showFolder(info, APPsItemView.getIconBaseWidth());

				FolderDataHandler handler = FolderDataHandler.getInstance(TouchHelperApplication.getAppContext());
				handler.saveShortcut(item);

				// The folder icon is rebuilt only when the new item's position is below 4; later
				// items leave it as it is.
				if (item.position < 4) {
					info.icon = handler.createFolderIcon(info);
					info.notifyListener();
				}
			}
		}
	}

	private void addWidgetToFolder(AppWidgetItem item) {
		if (item != null) {
			FolderItem info = findFolder(item.installTime);

			if (info != null) {
				item.position = item.flags = info.items.size();

				info.items.add(item);
				showFolder(info, APPsItemView.getIconBaseWidth());

				FolderDataHandler handler = FolderDataHandler
						.getInstance(TouchHelperApplication.getAppContext());
				handler.saveAppWidget(item);

				if (item.position < 4) {
					info.icon = handler.createFolderIcon(info);
					info.notifyListener();
				}
			}
		}
	}

	/**
	 * A frame is created only when none is open; otherwise only folderInfo changes and the
	 * existing frame keeps its contents.
	 */
	private void showFolder(FolderItem info, int itemWidth) {
		folderInfo = info;

		if (folderFrame == null) {
			folderFrame = new FolderFrame(getContext(),
					getFramePoint().x, getFramePoint().y,
					itemWidth);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			folderFrame.setId(R.id.main_container);
			folderFrame.setFolderInfo(info);
			addView(folderFrame, lp);
		}
	}

	private FolderItem findFolder(long id) {
		return (mainView != null ? mainView.getItemAt(id) : null);
	}

	private void hideFolder() {
		if (folderFrame != null) {
			folderFrame.setAppDelState(false);
			removeView(folderFrame);
			folderFrame.release();
			folderFrame = null;
		}
	}

	/**
	 * With centre gravity, targetY was worked out from the width and height passed to layoutPanel,
	 * so the top is recomputed from the actual height. Example: height 1920 and panel height 658
	 * give 631.
	 */
	public Point getFramePoint() {
		if (mainView != null) {
			LayoutParams vlp = ((FrameLayout.LayoutParams) mainView
					.getLayoutParams());

			if (vlp.gravity == Gravity.CENTER) {
				return new Point((int) targetX, (int) ((getHeight() - pannelHeight) / 2));
			}
		}
		return new Point((int) targetX, (int) targetY);
	}

	@Override
	public long getMessageHandlerId() {
		return 1L;
	}

	/**
	 * Only command 3000 starts a drag. The frame is reused if one exists, and the dragged view is
	 * shown enlarged by 1.1.
	 */
	private void startDrag(int which, Object... params) {
		switch (which) {
		case 3000:
			if (mDragFrame == null) {
				mDragFrame = new DragFrame(getContext());

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);

				addView(mDragFrame, lp);
			}

			inDragMode = true;

			float scale = 1.1f;

			mDragFrame.startDrag((View) params[0], scale, 0, 0);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// In drag mode the drag frame gets a copy of every touch event, and normal dispatch still
		// continues.
		if (inDragMode && mDragFrame != null) {
			mDragFrame.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * After this, mainView is null and the handler is unregistered, so most methods become no-ops;
	 * the GestureActions instance tied to messageHandler is released.
	 */
	public void destroy() {
		if (mainView != null) {
			mainView.release();
			mainView = null;
		}

		if (resizeView != null) {
			resizeView = null;
		}

		StatisticsAgent.unregisterHandler(this);
		GestureActions.getInstance(messageHandler).release();
	}
}
