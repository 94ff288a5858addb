/*
 * Hosts a SimpleFrameView as the only child of a FrameLayout and animates it out of the touch
 * point and back. updatePosition records the touch point and computes where the panel ends up
 * (endX/endY), either kept near the touch point or centered. show() and hide() set state to 1 or 2
 * and restart a 300 ms ProgressTimer; dispatchDraw then redraws the frame translated and scaled
 * every frame until progress reaches 1, and state returns to 0. The Handler takes message codes,
 * sent by the frame view and by this class, and turns them into container switches, hiding,
 * screenshots, activities and a broadcast. Visibility changes switch SuspendedService suppression
 * on and off.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.custompanel.CustomPanelActivity;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.gesture.GestureActions;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.themescan.ThemeManageActivity;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.RecentAppsHandler;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.ProgressTimer;
import com.sytadex.go.utils.ScreenUtils;

public class SimpleSuspendedContainer extends FrameLayout implements View.OnClickListener {
	/**
	 * Side of the square panel in pixels; updatePosition and the layout params use it for both
	 * width and height.
	 */
	public static final int containerSize = ScreenUtils.dipToPx(276f);
	public static final int miniSize = ScreenUtils.dipToPx(88f);
	private FrameLayout.LayoutParams layoutParams = null;
	private SimpleFrameView frameView = null;
	/**
	 * 0 draws children normally, 1 runs the show animation and 2 the hide animation; dispatchDraw
	 * switches on it.
	 */
	private int state = 0;
	/** 接触屏幕的触摸点坐标 */
	private float startX = 100, startY = 100;
	/**
	 * Start point set by moveTo; while non-zero, drawShowing starts from here instead of the touch
	 * point, and resetOffsets sets it back to zero.
	 */
	private float fixedX = 0, fixedY = 0;
	private float spareX = 0, spareY = 0;
	/** 最终动画效果的目标点 */
	private float endX = 500, endY = 700;
	private AnimationSet showAnimation = null, hideAnimation = null;
	private DecelerateInterpolator decelerateInterpolator;
	private AccelerateInterpolator accelerateInterpolator;
	private ProgressTimer timer;
	private Drawable background;
	private Toast toast;
	/**
	 * Largest gap kept from the screen edges when panel shifting is on; initViews sets it to 43
	 * dp.
	 */
	private int edgeMargin;
	private int touchRadius;

	public SimpleSuspendedContainer(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Message codes: 110 passes msg.arg1 as the first switchContainer argument, and 111, 112 and
	 * 114 pass 1, 2 and 3 as the second. Codes 113 and 1000 clear the moveTo offset before they
	 * act, so the next show starts again from the touch point. The frame view gets this handler in
	 * initViews.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				int toFront = msg.arg1;
				if (null != frameView) {
					frameView.switchContainer(toFront, 0);
				}
				break;
			case 111:
				if (null != frameView) {
					frameView.switchContainer(0, 1);
				}
				break;
			case 112:
				if (null != frameView) {
					frameView.switchContainer(0, 2);
				}
				break;
			case 113:
				resetOffsets();
				if (null != frameView) {
					frameView.requestShow();
				}
				break;
			case 114:
				if (null != frameView) {
					frameView.switchContainer(0, 3);
				}
				break;
			case 115:
				SimpleSuspendedContainer.this.setVisibility(View.GONE);
				break;
			case 116:
				// Needs a Context, so it runs here on the view's own thread rather than in the
				// sender.
				ScreenshotManager.getInstance().takeScreenshot(getContext());
				break;
			case 117:
				GestureActions gestureActions = GestureActions.getInstance(handler);
				gestureActions.cleanMemory();
				break;
			case 118:
				RecentAppsHandler.showRecentApps(getContext());
				break;
			case 119:
				openCustomPanel();
				break;
			case 501:
				openThemeManager();
				break;
			case 502:
				openSettings();
				break;
			case 503:
				cleanMaster(getContext());
				break;
			case 505:
				closeAndOpenGesture();
				break;
			case 1000:
				resetOffsets();
				// Unlike 113, which goes through the frame view, this starts the timed hide
				// animation directly.
				hide();
				break;
			default:
				break;
			}
		}
	};

	protected void closeAndOpenGesture() {
		// 113 is queued first so the panel closes before the lock screen plugin opens after
		// SuspendedContainer.getDelayTime().
		if (null != handler) {
			handler.sendEmptyMessage(113);
		}
		postDelayed(new Runnable() {

			@Override
			public void run() {
				GestureActions.openLockScreenPlugin(getContext());
			}
		}, SuspendedContainer.getDelayTime());
	}

	// launch clean master
	private void cleanMaster(final Context context) {
		// Counts the click, then takes one of three paths. If the package is absent, the panel
		// closes and the market page opens 550 ms later. If it is at or above the version
		// threshold, a broadcast is sent. If it is older, a toast is shown and the panel closes
		// before the market page opens.
		if (context != null) {
			StatisticsUtils.incrementCount(context, "cleanmast", 0);
			if (!AppLauncherUtils.isPackageInstalled(context, "com.cleanmaster.mguard")) {
				handler.sendEmptyMessage(113);

				postDelayed(new Runnable() {

					@Override
					public void run() {
						AppLauncherUtils.openMarket(context,
								"market://details?id=com.cleanmaster.mguard&referrer=utm_source%3DPARTNER_ID%26utm_campaign%3Dsample_campaign");
					}
				}, 550L);
			} else {
				int versionCode = AppLauncherUtils.getVersionCode(getContext(), "com.cleanmaster.mguard");
				if (versionCode >= 30800337) {
					try {
						Intent intent = new Intent();
						intent.setAction("action_toucher_click_advanced_clean");
						if (DeviceUtils.flagEnabled) {
							intent.addFlags(0x00000020);
						}
						// A failed broadcast is only logged, and no 113 is sent on this path, so
						// the panel stays open.
						context.sendBroadcast(intent);
					} catch (Exception e) {
						LogUtil.logException("SuspendedContainer", e);
					}
				} else {
					showToast(getResources().getString(R.string.upgrade_clean_master));
					handler.sendEmptyMessage(113);
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							AppLauncherUtils.openMarket(context,
									"market://details?id=com.cleanmaster.mguard&referrer=utm_source%3DPARTNER_ID%26utm_campaign%3Dsample_campaign");
						}
					}, 550L);
				}
				
			}
		}
	}

	private void openCustomPanel() {
		Intent intent = new Intent(getContext(), CustomPanelActivity.class);
		// startActivity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK; the
		// two methods below set it for the same reason.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void openThemeManager() {
		Intent intent = new Intent(getContext(), ThemeManageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("featured_or_hot_theme_key", 1);
		getContext().startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(getContext(), TouchHelperSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void initViews() {
		edgeMargin = ScreenUtils.dipToPx(43f);
		setFocusable(true);
		setFocusableInTouchMode(true);
		layoutParams = new FrameLayout.LayoutParams(containerSize, containerSize);
		layoutParams.gravity = Gravity.CENTER;
		frameView = new SimpleFrameView(getContext(), handler);
		// Id 100 lets onClick tell a tap on the panel itself from a tap on the surrounding
		// container.
		frameView.setId(100);
		frameView.setOnClickListener(this);
		setOnClickListener(this);
		// Starts centered at containerSize; updatePosition later replaces these params.
		addView(frameView, layoutParams);

		showAnimation = new AnimationSet(true);
		showAnimation.addAnimation(new AlphaAnimation(0f, 1f));
		// Scales from 10% to full size about the view's own center, while the alpha fades in.
		showAnimation.addAnimation(new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));

		showAnimation.setDuration(100L);
		showAnimation.setInterpolator(new DecelerateInterpolator());

		hideAnimation = new AnimationSet(true);
		hideAnimation.addAnimation(new AlphaAnimation(1f, 0f));
		hideAnimation.addAnimation(new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		hideAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setDuration(100L);
		// When the hide set ends, the pending switch is cleared and the view goes GONE, which
		// through setVisibility also lifts the suppression.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (frameView != null) {
					frameView.pendingSwitch = false;
				}
				SimpleSuspendedContainer.this.setVisibility(View.GONE);

			}
		});
		frameView.onSwitchAnimation(showAnimation, hideAnimation);
		// 动画往返的时间计算及插值器
		timer = new ProgressTimer();
		// Drives drawShowing and drawHiding; it runs separately from the 100 ms animation sets
		// handed to the frame view.
		timer.setDuration(300L);

		decelerateInterpolator = new DecelerateInterpolator();
		accelerateInterpolator = new AccelerateInterpolator();
		background = this.getContext().getResources().getDrawable(R.drawable.bg_touch);
		// The same drawable has its alpha changed during both timed animations, so the panel
		// background fades with the scale.
		frameView.setBackgroundDrawable(background);
	}

	@Override
	public void onClick(View view) {
		// Taps on the panel (id 100) do nothing; a tap anywhere else on the container makes the
		// same requestShow call as the back key and dismiss().
		if (ThrottleGate.getInstance().checkThrottle()) {
			switch (view.getId()) {
			case 100:
				break;
			default:
				if (null != frameView) {
					frameView.requestShow();
				}
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (ThrottleGate.getInstance().checkThrottle()) {
				if (null != frameView) {
					frameView.requestShow();
				}
			}
			break;
		default:
			break;
		}
		// The back key is still passed to super, so this method does not consume it.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定义触摸点的位置坐标
	 * 
	 * @param startX
	 * @param startY
	 * @param viewWidth
	 * @param viewHeight
	 * @param touchRadius
	 */
	public void setPosition(int startX, int startY, int viewWidth, int viewHeight, int touchRadius) {
		updatePosition(startX, startY, viewWidth, viewHeight, touchRadius, false);
	}
	
	public void moveTo(int startX, int startY, int viewWidth, int viewHeight, int touchRadius){
		updatePosition(startX, startY, viewWidth, viewHeight, touchRadius, true);
	}

	// 更新位置信息
	public void updatePosition(int startX, int startY, int viewWidth, int viewHeight, int touchRadius, boolean moveTo) {
		if (null != frameView) {
			boolean panelShifting = SettingsManager.getInstance(getContext()).isPanelShiftingEnabled();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerSize, containerSize);
			// Shifting needs the setting on and both view sizes known; otherwise the panel is
			// centered.
			if (panelShifting && 0 != viewWidth && 0 != viewHeight) {
				// Half the spare space on each axis, capped at edgeMargin. If dipToPx gives 828
				// for containerSize and 129 for edgeMargin, a width of 1080 gives (1080-828)/2 =
				// 126, which stays 126, and a height of 1920 gives 546, which is capped to 129.
				int off4VerticalEdge = (viewWidth - containerSize) / 2;
				int off4HorizontalEdge = (viewHeight - containerSize) / 2;
				if (off4VerticalEdge > edgeMargin) {
					off4VerticalEdge = edgeMargin;
				}
				if (off4HorizontalEdge > edgeMargin) {
					off4HorizontalEdge = edgeMargin;
				}

				// "right" is really the top coordinate and ends up in topMargin. Both values
				// center the panel on the touch point offset by half the touch radius: startY 300
				// with radius 100 gives 300-414+50 = -64, which the clamp below raises to 129.
				int right = startY - containerSize / 2 + touchRadius / 2;
				int left = startX - containerSize / 2 + touchRadius / 2;

				if (right < off4HorizontalEdge) {
					// keep clear of the top edge
					right = off4HorizontalEdge;
				} else if (right > viewHeight - off4HorizontalEdge - containerSize) {
					// off to the bottom
					right = viewHeight - off4HorizontalEdge - containerSize;
				}
				if (left < off4VerticalEdge) {
					// keep clear of the left edge
					left = off4VerticalEdge;
				} else if (left > viewWidth - off4VerticalEdge - containerSize) {
					// off to the right
					left = viewWidth - off4VerticalEdge - containerSize;
				}

				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.leftMargin = left;
				// The end point is stored so the drawn animation finishes exactly where the layout
				// places the panel.
				endX = left;
				layoutParams.topMargin = right;
				endY = right;

			} else {
				layoutParams.gravity = Gravity.CENTER;
				// Centered top-left, e.g. (1080-828)>>1 = 126.
				endX = (viewWidth - containerSize) >> 1;
				endY = (viewHeight - containerSize) >> 1;
			}
			// setPosition replaces the touch point and stops any running animation; moveTo only
			// sets the start offset, so hiding still returns to the old touch point.
			if (!moveTo) {
				setStartPosition((float) startX, (float) startY, viewWidth, viewHeight, touchRadius);
			} else {
				setStartOffset((float) startX, (float) startY);
			}
			updateViewLayout(frameView, layoutParams);
		}
	}

	public void show() {
		// A repeat call while showing is ignored; resetting the timer restarts progress at 0, and
		// invalidate starts the draw loop.
		if (state != 1) {
			timer.reset();
			state = 1;
			if (null != frameView) {
				frameView.showCurrentContainer();
			}
			invalidate();
		}
	}

	protected void hide() {
		if (state != 2) {
			timer.reset();
			state = 2;
			if (null != frameView) {
				frameView.resetCurrentContainer();
			}
			invalidate();

		}
	}

	public void dismiss() {
		// Suppression is lifted even when the container is already GONE.
		SuspendedService.setSuppressed(false);
		if (SimpleSuspendedContainer.this.getVisibility() != View.GONE) {
			if (null != frameView) {
				frameView.requestShow();
			}
		}

	}

	public void setLabel(String label) {
		if (null != frameView) {
			frameView.searchApps(label);
		}
	}

	public void reset() {
		if (null != frameView) {
			frameView.refreshApps();
		}
	}

	public void release() {
		// After release, frameView and handler are null, so the forwarding methods here become
		// no-ops.
		if (null != frameView) {
			frameView.release();
			frameView = null;
		}
		// Called before the handler is cleared, so GestureActions receives the same handler
		// instance used when creating it.
		GestureActions.getInstance(handler).release();
		if (null != handler) {
			handler = null;
		}
		removeAllViews();
		showAnimation = null;
		hideAnimation = null;
	}

	public void setItem(AppItem item, int flag) {
		if (null != frameView) {
			frameView.addAppItem(item, flag);
		}
	}

	public void setSwitcher(SwitchState item) {
		if (null != frameView) {
			frameView.setSwitcherItem(item);
		}
	}

	public void setCurrentContainer(int targetContainer) {
		if (null != frameView) {
			frameView.setCurrentContainer(targetContainer);
		}
	}

	private void showToast(String text) {
		if (null == toast) {
			// One Toast is reused; cancelling and re-showing it 100 ms later replaces any toast
			// still on screen with the new text.
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.cancel();
		postDelayed(new Runnable() {

			@Override
			public void run() {
				toast.show();
			}
		}, 100L);
	}

	public void setPanelItem(PanelItem panelItem, int panelDataIndex) {
		if (null != frameView) {
			frameView.addPanelItem(panelItem, panelDataIndex);
		}
	}

	public void restoreFrame() {
		if (null != frameView) {
			frameView.refreshApps();
		}
	}

	/** Opening without a page: back to the first page unless the last page is remembered. */
	public void resetCurrentContainer() {
		if (null != frameView) {
			frameView.checkTheme();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// VISIBLE suppresses the service, GONE clears the pending switch and lifts suppression,
		// and INVISIBLE changes neither.
		if (visibility == View.VISIBLE) {
			SuspendedService.setSuppressed(true);
		} else if (visibility == View.GONE) {
			if (frameView != null) {
				frameView.pendingSwitch = false;
			}
			SuspendedService.setSuppressed(false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// While animating, children are drawn only through the two helpers, which apply their own
		// translate and scale.
		switch (state) {
		case 1:
			drawShowing(canvas);
			break;
		case 2:
			drawHiding(canvas);
			break;
		default:
			super.dispatchDraw(canvas);
			break;
		}
	}

	private void drawShowing(Canvas canvas) {// 展开状态自动缩放
		timer.advance();
		float progress = timer.getProgress();
		// Once finished, the background is fully opaque and the children are drawn normally from
		// then on.
		if (progress >= 1f) {
			state = 0;
			if (null != background) {
				background.setAlpha(255);
			}
			super.dispatchDraw(canvas);
		} else {
			// This local holds the canvas save count and shadows the state field, which stays 1 in
			// this branch.
			int state = canvas.save();
			// in the beginning, it's decelerate
			float ip = decelerateInterpolator.getInterpolation(progress);
			// The start is the moveTo offset if set, else the touch point plus half the radius
			// (integer division). With startX 200, radius 100, endX 126 and ip 0.5: 250 +
			// (126-250)*0.5 = 188. An offset of exactly 0 counts as unset.
			float translateX = fixedX != 0 ? fixedX + (endX - fixedX) * ip : startX + touchRadius / 2 + (endX - startX - touchRadius / 2) * ip;
			float translateY = fixedY != 0 ? fixedY + (endY - fixedY) * ip : startY + touchRadius / 2 + (endY - startY - touchRadius / 2) * ip;
			canvas.translate(translateX, translateY);
			// Scaling after translating grows the panel from its top-left corner at the translated
			// point.
			canvas.scale(ip, ip);
			if (null != background) {
				background.setAlpha((int) (255f * ip));
			}
			// Exceptions while drawing the frame are swallowed, so one bad frame does not stop the
			// animation loop.
			try {
				if (null != frameView) {
					frameView.draw(canvas);
				}
			} catch (Exception e) {
			}

			canvas.restoreToCount(state);
		}
		// Keeps requesting frames; after state becomes 0, the next dispatchDraw takes the default
		// branch.
		invalidate();
	}

	private void drawHiding(Canvas canvas) { // 渐隐状态
		timer.advance();
		float progress = timer.getProgress();
		// On completion, nothing is drawn for this frame; the background goes transparent and all
		// containers are hidden.
		if (progress >= 1f) {
			state = 0;
			if (null != background) {
				background.setAlpha(0);
			}
			frameView.hideAllContainers();
		} else {
			int state = canvas.save();
			// in the end, it's accelerate
			float ip = accelerateInterpolator.getInterpolation(progress);
			// The reverse path runs from the end point back to the touch point plus half the
			// radius and ignores the moveTo offset.
			float translateX = endX + (startX + touchRadius / 2 - endX) * ip;
			float translateY = endY + (startY + touchRadius / 2 - endY) * ip;
			canvas.translate(translateX, translateY);
			canvas.scale(1f - ip, 1f - ip);
			if (null != background) {
				background.setAlpha((int) ((1f - ip) * 255f));
			}
			try {
				if (null != frameView) {
					frameView.draw(canvas);
				}
			} catch (Exception e) {
			}
			canvas.restoreToCount(state);
		}

		invalidate();
	}

	public void setStartOffset(float x, float y) {
		fixedX = x;
		fixedY = y;
	}
	
	private void resetOffsets(){
		fixedX = 0.0f;
		fixedY = 0.0f;
	}
	
	/** 重新定义触摸点的位置 */
	private void setStartPosition(float x, float y, int viewWidth, int viewHeight, int touchRadius) {
		// Setting a new touch point stops any running show or hide animation.
		if (state != 0) {
			state = 0;
		}
		startX = x;
		startY = y;
		this.touchRadius = touchRadius;
		onPositionChanged();
	}

	private void onPositionChanged() {
	}
}
