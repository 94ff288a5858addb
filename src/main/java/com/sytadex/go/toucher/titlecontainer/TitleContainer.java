/*
 * Hosts the title bar (an inflated TitleView) and an AppsDelModelLayout overlay that replaces it
 * while app-delete mode is on. The constructor registers receivers for time/date broadcasts and a
 * battery-change switch action, plus a StatisticsAgent handler and possibly a NotificationCounter
 * listener, and each of these pushes updates into titleView. setAppDelState swaps the two children
 * with slide animations built from the container height in onLayout. destroy unregisters all of
 * these and nulls titleView, after which the update methods that check titleView skip it.
 */
package com.sytadex.go.toucher.titlecontainer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.notification.NotificationCounter;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.tab.theme.bean.ThemeElement;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.switcher.SwitchBroacastReceiver;
import com.sytadex.go.touchhelperex.switcher.SwitchReceiverCallback;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandlerFactory;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.toucherpro.R;

public class TitleContainer extends ViewGroup implements Animation.AnimationListener,
		StatisticsAgent.MessageHandler, NotificationCounter.CountListener, SwitchReceiverCallback {
	/** 标题控件 */
	private TitleView titleView;
	/** 应用删除布局 */
	private AppsDelModelLayout appDelLayout;
	/** 应用是否在删除状态 */
	private boolean appDelState;
	/** 边距 */
	private int padding;
	/** 容器高度 */
	private int containerHeight;
	/** 显示动画 */
	private TranslateAnimation showAnimation;
	/** 隐藏动画 */
	private TranslateAnimation hideAnimation;
	/** 插值器 */
	DecelerateInterpolator interpolator = new DecelerateInterpolator();
	/** 动画结束状态 */
	private int animEndState; // 0-显示，1-隐藏
	/** 切换广播接收器 */
	private SwitchBroacastReceiver switchReceiver;
	/** 电池开关处理 */
	private SwitchHandlerFactory switchHandler;

	public TitleContainer(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		titleView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		titleView.layout(0, 0, right - left, bottom - top);
		// The overlay is inset by SuspendedContainer.backgroundPadding on the left, top and right
		// plus padding, but only by padding at the bottom; e.g. a 300x60 container with insets 4
		// and padding 5 gives (9, 9, 291, 55).
		appDelLayout.layout(
				SuspendedContainer.backgroundPadding.left + padding,
				SuspendedContainer.backgroundPadding.top + padding, right
						- left - SuspendedContainer.backgroundPadding.right
						- padding, bottom - top - padding);

		containerHeight = getHeight();
		// Animations are built only on the first layout, so they keep the container height
		// measured then.
		initAnimations();
	}

	private void init(Context context) {
		padding = ScreenUtils.dipToPx(5);
		// 注册事件广播
		registerTimeReceiver();
		registerBatteryReceiver();

		titleView = (TitleView) inflate(context, R.layout.title_view_layout,
				null);
		addView(titleView);

		// 应用删除主界面
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		appDelLayout = new AppsDelModelLayout(getContext());
		appDelLayout.setBackgroundResource(R.drawable.app_del_exit_btn);
		appDelLayout.setText(getResources().getString(
				R.string.app_del_edit_mode));
		appDelLayout.setTextColor(0xffffffff);
		appDelLayout.setTextSize((int) ScreenUtils.dipToPxFloor(18));
		appDelLayout.setIcon(getResources().getDrawable(
				R.drawable.app_del_exit_done));
		// The overlay starts hidden and is shown only through setAppDelState.
		appDelLayout.setVisibility(GONE);
		addView(appDelLayout, lp);
		appDelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAppDelState(false);
			}
		});
		updateDateTime();
		titleView.applySize(SuspendedContainer.getTittleWidth(),
				SuspendedContainer.getTabHeight());

		StatisticsAgent.registerHandler(this);
		refreshNotificationState();
	}

	private void initAnimations() {
		if (showAnimation == null) {
			// 设置入场动画
			showAnimation = new TranslateAnimation(0, 0, -containerHeight, 0);
			showAnimation.setDuration(200);
			showAnimation.setAnimationListener(this);
			showAnimation.setInterpolator(interpolator);// 设置插值器
		}
		if (hideAnimation == null) {
			// 设置隐藏动画
			hideAnimation = new TranslateAnimation(0, 0, 0, -containerHeight);
			hideAnimation.setDuration(200);
			hideAnimation.setAnimationListener(this);
			hideAnimation.setInterpolator(interpolator);// 设置插值器
		}
	}

	/**
	 * 设置应用删除状态
	 * 
	 * @param state
	 */
	public void setAppDelState(boolean state) {
		// Repeating the current state does nothing, so no animation restarts.
		if (appDelState != state) {
			appDelState = state;
			if (appDelState) {
				appDelLayout.setVisibility(VISIBLE);
				appDelLayout.startAnimation(showAnimation);
				titleView.startAnimation(hideAnimation);
				// Entering: the overlay slides in while the title slides out and is set GONE;
				// state 0 keeps the overlay visible when each animation ends.
				animEndState = 0;
				titleView.setVisibility(GONE);
			} else {
				titleView.setVisibility(VISIBLE);
				titleView.startAnimation(showAnimation);
				appDelLayout.startAnimation(hideAnimation);
				// Leaving: the title slides back in while the overlay slides out; state 1 makes
				// onAnimationEnd hide the overlay only after the slide.
				animEndState = 1;
				StatisticsAgent.sendMessage(7, this, 45, -1);

			}
		}
	}

	/**
	 * 更新日期时间
	 */
	private void updateDateTime() {
		if (titleView != null) {
			titleView.setDate(AndroidUtils.getDateWithPattern(getContext(), "E"),
                    AndroidUtils.getFormattedDate(getContext(), false, "MM\\dd\\yy"));
			titleView.setTime(AndroidUtils.getCurrentTime(getContext()));
		}
	}

	/**
	 * 更新短信条数
	 */
	private void updateSms(int smsCount) {
		if (titleView != null) {
			titleView.setSms(smsCount);
		}
	}

	/**
	 * 更新未接来电
	 */
	private void updateCall(int callCount) {
		if (titleView != null) {
			titleView.setCall(callCount);
		}
	}

	/**
	 * 注册时间广播
	 */
	private void registerTimeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		getContext().registerReceiver(timeReceiver, intentFilter);
	}

	private void registerBatteryReceiver() {
		switchHandler = SwitchHandlerFactory.getInstance();
		switchHandler.getHandler(getContext(), 16);
		switchReceiver = new SwitchBroacastReceiver(this);
		IntentFilter filter = new IntentFilter();
		// The same action string is checked in onSwitchReceived, which reads the level and status
		// extras from it.
		filter.addAction("touch_helper_switch_battery_change");
		getContext().registerReceiver(switchReceiver, filter);
	}

	private void unregisterBatteryReceiver() {
		switchHandler = null;

		if (switchReceiver != null) {
			getContext().unregisterReceiver(switchReceiver);
			switchReceiver = null;
		}

	}

	/**
	 * 解除日期时间广播注册
	 */
	private void unregisterTimeReceiver() {
		// Nulling the receiver after unregistering makes a second destroy skip it; the battery
		// receiver follows the same rule.
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
			timeReceiver = null;
		}
	}

	public void destroy() {
		StatisticsAgent.unregisterHandler(this);
		NotificationCounter.getInstance().removeListener(this);
		unregisterTimeReceiver();
		unregisterBatteryReceiver();
		titleView = null;
	}

	@Override
	public void onSwitchReceived(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("touch_helper_switch_battery_change")) {
			// A missing level extra reads as 0 and a missing status as -1 before both go to
			// TitleView.
			int batteryLevel = intent.getIntExtra("battery_Level", 0);
			int status = intent
					.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			if (titleView != null) {
				titleView.setBattery(batteryLevel, status);
			}
		}
	}

	/**
	 * 重新调整标题的大小和位置
	 */
	public void resizeTitle() {
		if (titleView != null) {
			titleView.applySize(SuspendedContainer.getTittleWidth(),
					SuspendedContainer.getTittleHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches the container itself, so none pass on
		// to its parent.
		return true;
	}

	/**
	 * 日期时间改变广播接收器
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_DATE_CHANGED.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)) {
				updateDateTime();
			}
		}
	};

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both the show and the hide animation report here, and each call sets the same final
		// visibility from animEndState.
		if (animEndState == 0) {
			if (appDelLayout != null) {
				appDelLayout.setVisibility(View.VISIBLE);
			}
		} else if (animEndState == 1) {
			if (appDelLayout != null) {
				appDelLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 设置主题风格
	 * 
	 * @param theme
	 */
	public void setTheme(ThemeElement theme) {
		if (titleView != null) {
			titleView.setTheme(theme);
		}
	}

	@Override
	public void onSmsCountChanged(int count) {
		updateSms(count);
	}

	@Override
	public void onMissedCallCountChanged(int count) {
		updateCall(count);
	}

	@Override
	public long getNotificationListernerId() {
		// Fixed identifier this listener reports to NotificationCounter.
		return 1001;
	}

	@Override
	public long getMessageHandlerId() {
		// Fixed identifier this handler reports to StatisticsAgent.
		return 3;
	}

	private void refreshNotificationState() {
		SettingsManager settings = SettingsManager
				.getInstance(getContext());
		boolean keepalive = settings.isKeepAlive();
		NotificationCounter notiCounter = NotificationCounter.getInstance();
		// Counts are followed only when keep-alive is on and both pro checks pass; otherwise the
		// listener is removed and -1 is pushed for both counts.
		if (keepalive && ProKeyChecker.isPurchased(getContext())
				&& ProKeyChecker.isProKeyUnlocked(getContext())) {
			notiCounter.addListener(this);
			updateCall(notiCounter.getCallCount());
			updateSms(notiCounter.getSmsCount());
		} else {
			notiCounter.removeListener(this);
			updateCall(-1);
			updateSms(-1);
		}
	}

	@Override
	public boolean handleMessage(Object who, int what, int msg1, Object... params) {
		switch (what) {
		case 301:
			// 设置参数更新，这里更新保活
			refreshNotificationState();
			break;
		case 302:
			// 更新默认电池显示
			final String defProvider = (String) params[0];
			if (titleView != null) {
				titleView.setDefaultBattery(defProvider);
			}
		default:
			break;

		}
		// Returns false for every message, handled or not.
		return false;
	}
}
