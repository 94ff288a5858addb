/*
 * Header strip of the floating panel that shows the date, weekday, clock, unread SMS and call
 * counts and battery level. Taps on the clock, the two icons and the battery become delayed
 * launches of apps or dialogs. Construction reads the persisted new-tip flag and the custom panel
 * package. Inflation then binds the children, sizes them from the panel width and, if the point
 * style carries a theme, recolors and reskins them. Callers push live values through setDate,
 * setTime, setSms, setCall and setBattery. The showNewTip flag is shared by initState, the click
 * runnables and openEntrance, which clears it both in memory and in preferences.
 */
package com.sytadex.go.toucher.titlecontainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.tab.theme.bean.SizeElement;
import com.sytadex.go.toucher.tab.theme.bean.ThemeConfig;
import com.sytadex.go.toucher.tab.theme.bean.ThemeElement;
import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.toucher.notification.NotificationCounter;
import com.sytadex.go.toucher.notification.NotificationImageView;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.global.SkinTypeface;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.core.PromptCounter;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.themescan.utils.AppUtils2;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.PrefsUtil;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.dialog.RecommendDialogActivity;
import com.sytadex.utils.components.dialog.UpdateDialog;
import com.sytadex.framework.message.StatisticsAgent;

public class TitleView extends RelativeLayout implements View.OnClickListener {
	/**
	 * True while the new-tip point is shown on the SMS icon; while it is set, tapping either
	 * notification icon opens the entrance dialog instead of the SMS or dialer app.
	 */
	private boolean showNewTip;

	private SimpleTextView dateText;
	private SimpleTextView dayText;
	private SimpleTextView timeText;

	private TextView smsText;
	private TextView callText;
	private NotificationImageView smsIcon;
	private NotificationImageView callIcon;
	
	private SimpleBatteryView batteryView;
	private TextView batteryText;
	private LinearLayout bcsLayout;
	
	/**
	 * Package opened by a battery tap; null or empty means the update dialog is shown instead. It
	 * is loaded from settings and replaced by setDefaultBattery.
	 */
	private String targetPackage;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	public TitleView(Context context) {
		super(context);
		initState();
	}
	/**
	 * The flag defaults to true when the preference has never been written; for a user who has
	 * both purchased and unlocked the pro key it is cleared and persisted here, so later instances
	 * read false as well.
	 */
	private void initState() {
		showNewTip = PrefsUtil.getBoolean("new_tip_for_notification_key", true);
		//用户购买手机键后默认取消手机键右上角new标识。
		if(showNewTip && ProKeyChecker.isPurchased(getContext()) && ProKeyChecker.isProKeyUnlocked(getContext())){
			showNewTip = false;
			PrefsUtil.putBoolean2("new_tip_for_notification_key", false);
		}
		targetPackage = SettingsManager.getInstance(getContext()).getCustomPanel();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children must be bound before applySize, which dereferences each of them. The default
		// colors set here remain only if no theme config is applied below.
		bcsLayout = (LinearLayout) findViewById(R.id.bcs_layout);
		dateText = (SimpleTextView) findViewById(R.id.title_date);
		dateText.setTextColor(0xffbfbfbf);
		dayText = (SimpleTextView) findViewById(R.id.title_date_day);
		dayText.setTextColor(0xffbfbfbf);
		timeText = (SimpleTextView) findViewById(R.id.title_time);
		timeText.setTextColor(0xfffcfcfc);
		
		smsText = (TextView) findViewById(R.id.title_sms);
		callText = (TextView) findViewById(R.id.title_call);
		smsIcon = (NotificationImageView) findViewById(R.id.title_sms_icon);
		callIcon = (NotificationImageView) findViewById(R.id.title_call_icon);

		batteryText = (TextView) findViewById(R.id.title_battery);
		batteryView = (SimpleBatteryView) findViewById(R.id.battery_view);

		// Sizes are derived from the panel width only; applySize does not read the height
		// argument.
		applySize(SuspendedContainer.getTittleWidth(), SuspendedContainer.getTittleHeight());

		timeText.setOnClickListener(this);
		smsIcon.setOnClickListener(this);
		smsIcon.setShowPoint(showNewTip);
		callIcon.setOnClickListener(this);
		batteryView.setOnClickListener(this);
		// A theme is applied only when both the point style and its theme config are non-null;
		// otherwise the hard-coded colors above stay.
		ItemConfig config = ThemeManager.getInstance().getPointStyle();
		if(config != null){
			ThemeConfig themeConfig = config.getThemeConfig();
			if(themeConfig != null){
				applyTheme(themeConfig);
			}
		}
	}

	/**
	 * Date, day and time colors come from the config's width, version and height fields, and the
	 * battery, SMS and call labels share elementInfo.color. Every image, including the background,
	 * is loaded through the scanner from the package of the currently resolved theme, and the
	 * background replaces whatever the layout had set.
	 */
	private void applyTheme(ThemeConfig config){
		Typeface typeface = SkinTypeface.getSkinTypeface();
		SizeElement textSize = config.sizeElement;
		if(dateText != null){
			dateText.setTextColor(config.width);
			dateText.setTextFont(typeface);
			dateText.setStroke(textSize);
		}
		if(dayText != null){
			dayText.setTextColor(config.version);
			dayText.setTextFont(typeface);
			dayText.setStroke(textSize);
		}
		if(timeText != null){
			timeText.setTextColor(config.height);
			timeText.setTextFont(typeface);
			timeText.setStroke(textSize);
		}
		String themeTargetPkg = ThemeManager.getInstance().resolveCurrentTheme(getContext());
		ThemeScanner scaner = ThemeScanner.getInstance(getContext());
		if(smsIcon != null){
			smsIcon.setImageDrawable(scaner.loadDrawable(themeTargetPkg, config.panelElement.imageName));
		}
		if(callIcon != null){
			callIcon.setImageDrawable(scaner.loadDrawable(themeTargetPkg, config.buttonElement.imageName));
		}
		if(batteryView != null){
			batteryView.applyTheme(config.elementInfo, scaner, themeTargetPkg);
		}
		if(batteryText != null){
			batteryText.setTextColor(config.elementInfo.color);
			batteryText.setTypeface(typeface);
		}
		if(smsText != null){
			smsText.setTextColor(config.elementInfo.color);
			smsText.setTypeface(typeface);
		}
		if(callText != null){
			callText.setTextColor(config.elementInfo.color);
			callText.setTypeface(typeface);
		}
		setBackgroundDrawable(scaner.loadDrawable(themeTargetPkg, config.themeName));
	}
	
	/**
	 * All dimensions scale with the width w by integer division. For w = 540 this gives: date and
	 * day text 27; date margins 20 left and 10 top; day right margin 24; strip top padding 53 and
	 * right padding 10; time text 67 with left margin 20 and top margin 42; label text from 22 px;
	 * battery icon 33 by 67; SMS and call icons 67 square.
	 */
	protected void applySize(int w, int h) {
		// 显示日期
		dateText.setTextSize(w / 20);
		((RelativeLayout.LayoutParams) dateText.getLayoutParams()).setMargins(
				w / 27, w / 54, 0, 0);
		// 显示日期
		dayText.setTextSize(w / 20);
		((RelativeLayout.LayoutParams) dayText.getLayoutParams()).setMargins(0,
				w / 54, w * 6 / 135, 0);

		// 显示电池、通话、短信
		bcsLayout.setPadding(0, w * 11 / 112, w / 50, 0);

		timeText.setTextSize(w / 8);
		((RelativeLayout.LayoutParams) timeText.getLayoutParams()).setMargins(
				w / 27, w * 7 / 90, 0, 0);

		// 显示数字
		batteryText.setTextSize(ScreenUtils.pxToDip(w / 24));
		callText.setTextSize(ScreenUtils.pxToDip(w / 24));
		smsText.setTextSize(ScreenUtils.pxToDip(w / 24));
		// The counts are rendered again here so the labels show current values right after
		// resizing.
		setSms(NotificationCounter.getInstance().getSmsCount());
		setCall(NotificationCounter.getInstance().getCallCount());

		// 显示图标
		ViewGroup.LayoutParams param = batteryView.getLayoutParams();
		param.width = w / 16;
		param.height = w / 8;
		batteryView.setLayoutParams(param);

		param = smsIcon.getLayoutParams();
		param.width = w / 8;
		param.height = w / 8;
		smsIcon.setLayoutParams(param);

		param = callIcon.getLayoutParams();
		param.width = w / 8;
		param.height = w / 8;
		callIcon.setLayoutParams(param);
	}

	/**
	 * A null string shows as "unknown" rather than clearing the field.
	 */
	public void setDate(String dateStr, String dayStr) {
		if (dateStr == null)
			dateStr = "unknown";
		if (dayStr == null)
			dayStr = "unknown";
		dateText.setText(dateStr);
		dayText.setText(dayStr);
	}

	public void setTime(String timeStr) {
		if (timeStr == null)
			timeStr = "unknown";
		timeText.setText(timeStr);
	}

	/**
	 * Zero or negative counts clear the label, counts above 99 show "99+", and others show the
	 * number: 0 gives "", 42 gives "42", 150 gives "99+". setCall follows the same rule.
	 */
	public void setSms(int sms) {
		String smsStr = "";
		if (sms <= 0) {
		} else if (sms > 99) {
			smsStr = "99+";
		} else {
			smsStr = String.valueOf(sms);
		}
		smsText.setText(smsStr);
	}

	public void setCall(int call) {
		String callStr = "";
		if (call <= 0) {
		} else if (call > 99) {
			callStr = "99+";
		} else {
			callStr = String.valueOf(call);
		}
		callText.setText(callStr);
	}

	public void setBattery(int percent, int status) {
		if (batteryText != null) {
			batteryText.setText(String.valueOf(percent));
			batteryView.setBatteryLevel(percent);
			// Dropping the drawing cache makes the redraw paint the new level instead of a cached
			// bitmap.
			batteryView.destroyDrawingCache();
			batteryView.invalidate();
		}
	}

	
	@Override
	public void onClick(View v) {
		// Each case sends the same statistics message and defers its action by
		// SuspendedContainer.getDelayTime(); the battery case also counts a battery_main event
		// before posting.
		switch (v.getId()) {
		case R.id.title_time :
			StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
			postDelayed(new Runnable() {
				public void run() {
					// The recommendation dialog appears only when the checked package is missing
					// and PromptCounter allows slot 0 both by count and by a minimum interval of
					// one day (86,400,000 ms). The prompt is counted before the launch, so the
					// limits apply the next time. Otherwise the fallback app launch runs.
					if (!AppUtils2.isPackageInstalled(getContext(), "com.evrotia.darlingclock")
							&& PromptCounter.getInstance().isNeedPrompt(0)
							&& PromptCounter.getInstance().isNeedPromptByTime(0, 24 * 60 * 60 * 1000L)) {
						// 点击闹钟时，根据统计次数与点击时间弹出推荐闹钟应用推荐框
						PromptCounter.getInstance().countPrompt(0);

						// 启动推荐框
						RecommendDialogActivity.launch(getContext());
						StatsUploader.getInstance(getContext()).uploadRecord544("c000_toucher_clock", "", "");
					} else {
						AndroidUtils.launchAvailableApp(getContext());
					}
				}
			}, SuspendedContainer.getDelayTime());
			break;
		case R.id.title_call_icon:
			StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
			postDelayed(new Runnable() {
				public void run() {
					// showNewTip is read when the runnable runs, not when the tap happens, so once
					// openEntrance has cleared it, later taps dial directly.
					if (showNewTip) {
						openEntrance("112");	
					} else {
						StatisticsUtils.incrementCount(getContext(), "call", 0);
						AndroidUtils.dialNumber(getContext(), "-1");
					}
				}
			}, SuspendedContainer.getDelayTime());
			break;
		case R.id.title_sms_icon:
			StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
			postDelayed(new Runnable() {
				public void run() {
					if (showNewTip) {
						openEntrance("111");	
					} else {
						StatisticsUtils.incrementCount(getContext(), "sms", 0);
						AndroidUtils.launchSmsApp(getContext());
					}
				}
			}, SuspendedContainer.getDelayTime());
			break;
		case R.id.battery_view:
			StatisticsUtils.incrementCount(getContext(), "battery_main", 0);
			StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
			postDelayed(new Runnable() {
				public void run() {
					launchTarget();
				}
			}, SuspendedContainer.getDelayTime());
			break;
		}
	}

	/**
	 * An empty string is treated like null and falls back to the update dialog.
	 */
	private void launchTarget() {
		if (targetPackage != null && !"".equals(targetPackage)) {
			AndroidUtils.openAppByName(getContext(), targetPackage);
		} else {
			startUpdateDialog();
		}
	}

	/**
	 * Null or empty input is ignored and the previous target is kept; a valid package is kept in
	 * memory and persisted for later instances.
	 */
	public void setDefaultBattery(String running) {
		if (running != null && !"".equals(running)) {
			targetPackage = running;
			SettingsManager.getInstance(getContext()).setCustomPanel(targetPackage);
		}
	}

	private void startUpdateDialog() {
		Intent intent = new Intent(getContext(), UpdateDialog.class);
		intent.putExtra("dialog_type", 3);
		// The view's context need not be an Activity, and starting an activity from a non-Activity
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * Opening the entrance happens once: the flag is cleared in memory and in preferences and the
	 * SMS point is hidden before the statistics upload and dialog launch, so both icons return to
	 * their normal actions afterwards.
	 */
	private void openEntrance(String entranceId) {
		showNewTip = false;
		if(smsIcon != null) {
			smsIcon.setShowPoint(false);
		}
		PrefsUtil.putBoolean2("new_tip_for_notification_key", false);
		ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).uploadPrimeStatistics("g001", 1, entranceId);
		Intent intent = new Intent(getContext(), UpdateDialog.class);
		intent.putExtra("dialog_type", 2);
		intent.putExtra("entrance_id", entranceId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
	/**
	 * Only ThemeConfig instances are applied; other ThemeElement types and null are ignored.
	 */
	public void setTheme(ThemeElement themeElement){
		if(themeElement != null && themeElement instanceof ThemeConfig){
			applyTheme((ThemeConfig) themeElement);
			invalidate();
		}
	}
}
