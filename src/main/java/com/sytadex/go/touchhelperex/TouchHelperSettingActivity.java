/*
 * Settings screen that ties a scrolling list of setting rows to stored flags and opens sub-screens
 * for points, tabs, gestures, sidebar, weather, backup, theme management and more. onCreate starts
 * the floating service and inflates the layout. onResume then runs initViews, which looks up the
 * rows, reloads their checked states and attaches listeners, and after it refreshItemVisibility,
 * which shows or hides rows for the current theme and purchase state. Taps go through onClick,
 * which defers each action by 250 ms; switch rows only flip there, and onCheckedChanged writes the
 * new value to SettingsManager, ChargeLockerAPI or ThemeManager. While registered with
 * StatisticsAgent between onCreate and onDestroy, the activity receives theme-change messages in
 * handleMessage, and onScrollChanged2 fades a second top bar in and out as the list scrolls.
 */
package com.sytadex.go.touchhelperex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.toucher.settings.BackupAndRestoreSetting;
import com.sytadex.go.toucher.settings.TabSettingActivity;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.custompanel.CustomPanelActivity;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.gesture.GestureSettingActivity;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.setting.AboutToucherActivity;
import com.sytadex.go.touchhelperex.setting.PointSettingActivity;
import com.sytadex.go.touchhelperex.setting.PrimeSettingActivity;
import com.sytadex.go.touchhelperex.setting.SettingExplanationActivity;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.go.touchhelperex.setting.WeatherSettingActivity;
import com.sytadex.go.touchhelperex.sidebar.SettingSideDockActivity;
import com.sytadex.go.touchhelperex.switcher.handler.LockScreenReceiver;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeManageActivity;
import com.sytadex.go.touchhelperex.touchPoint.FeedbackActivity;
import com.sytadex.go.touchhelperex.touchPoint.ObservableScrollView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.dialog.ChoiceDialog;
import com.sytadex.utils.components.dialog.DefaultDialog;
import com.sytadex.utils.components.dialog.EffectorListAdapter;
import com.sytadex.utils.components.dialog.RateUsDialog;
import com.sytadex.utils.components.dialog.SingleChoiceDialog;
import com.sytadex.utils.components.effector.manager.EffectManager;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

/**
 * 设置界面
 */
public class TouchHelperSettingActivity extends Activity implements View.OnClickListener, StatisticsAgent.MessageHandler,
        SettingItemView.CheckedChangeListener, ObservableScrollView.ScrollViewListener {
    /**
     * Set from the "set_stay_in_notification" launch extra in onCreate. initViews uses it to flip
     * the stay-in-notification row once and then clears it, so later resumes do not flip the row
     * again.
     */
    private boolean fromStayInNotification = false;
    /**
     * True while the second top bar is hidden or fading out. onScrollChanged2 clears it when the
     * fade-in starts, so scrolling further down does not restart the animation, and sets it again
     * when the list is back at the top.
     */
    private boolean topLayoutAnimatable = true;

    /**
     * Obtained in onCreate, and again in onResume if it is null. onDestroy sets it to null, which
     * is why several handlers either fetch it again or skip their write when it is null.
     */
    private SettingsManager settingsManager;
    /**
     * Replaced by a new dialog on every showScreenshotDialog call.
     */
    private ChoiceDialog choiceDialog;
    /**
     * Created by the first showStayInNotificationDialog call and reused by later calls.
     */
    private DefaultDialog defaultDialog;

    private RelativeLayout rootLayout;
    private RelativeLayout pointSettingLayout;
    private RelativeLayout feedbackLayout;
    private SettingItemView rememberLastPageItem;
    private RelativeLayout oneKeyUninstallLayout;
    private LinearLayout backButton;
    private SettingItemView suspendItem;
    private RelativeLayout rateLayout;
    private RelativeLayout backupLayout;
    private RelativeLayout tabSettingLayout;
    private SettingItemView screenshotItem;
    private SettingItemView customPanelItem;
    private SettingItemView weatherItem;
    private ImageView headerImage;
    private RelativeLayout explanationLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout exitToucherLayout;
    private SettingItemView autoLaunchItem;
    private SettingItemView appInstallItem;
    private SettingItemView pointAdjustItem;
    private SettingItemView panelShiftingItem;
    private SettingItemView chargeLockItem;
    private SettingItemView panelAnimationItem;
    private SettingItemView gestureItem;
    private SettingItemView premiumItem;
    private SettingItemView effectChoiceItem;
    private SettingItemView sidebarItem;
    private SettingItemView stayInNotificationItem;

    /**
     * Second top bar that shows over the list once it has scrolled. Unlike the rows, this bar and
     * its back button are looked up again on every initViews call.
     */
    private RelativeLayout topLayoutOther;
    private LinearLayout backButtonOther;
    // 截屏截图以及其对应的名字
    private String[] screenshotLabels = null;
    /**
     * Settings keys that run parallel to screenshotLabels. The entry at the chosen index is passed
     * to ScreenshotManager.setScreenshotMode.
     */
    private String[] screenshotKeys = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered before any view work, so theme-change messages can reach
        // handleMessage from the start; onDestroy unregisters it.
        StatisticsAgent.registerHandler(this);
        ScreenUtils.initIfNeeded(this);
        // The floating service is started through the application context each time this screen is
        // created.
        this.getApplicationContext().startService(
                SuspendedService.createServiceIntent(this));

        // The layout is inflated with the application context and no parent, then set as the
        // content view. Rows are not bound here; initViews binds them when onResume runs.
        rootLayout = (RelativeLayout) LayoutInflater.from(
                getApplicationContext()).inflate(R.layout.setting, null);
        setContentView(rootLayout);

        settingsManager = SettingsManager.getInstance(getApplicationContext());

        // getExtras returns null when the launch intent carries no extras, and the flag then stays
        // false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromStayInNotification = extras.getBoolean(
                    "set_stay_in_notification", false);
        }
    }

    /**
     * Runs on every onResume. A row is looked up only while its field is still null, but checked
     * states and listeners are applied on every call, so values changed in other screens show when
     * the user comes back. This must run before refreshItemVisibility, which reads these fields.
     */
    private void initViews() {
        if (effectChoiceItem == null) {
            effectChoiceItem = (SettingItemView) findViewById(R.id.effect_choice);
        }
        // The effect row is always drawn as checked. Tapping it opens the scroll effect dialog; it
        // does not flip a stored value.
        effectChoiceItem.setChecked(true);
        effectChoiceItem.setOnClickListener(this);
        
        if (suspendItem == null) {
            suspendItem = (SettingItemView) findViewById(R.id.suspend_layout);
        }
        suspendItem.setOnClickListener(this);
        // The checked state is set before the listener is attached, as for the panel-shifting,
        // point-adjust, remember-last-page and stay-in-notification rows. For the auto-launch,
        // charge-lock, app-install and panel-animation rows the listener is attached first, which
        // matters if setChecked notifies it.
        suspendItem.setChecked(settingsManager.isFloatEnabled());
        suspendItem.setOnCheckedChangeListener(this);
        if (oneKeyUninstallLayout == null) {
            oneKeyUninstallLayout = (RelativeLayout) findViewById(R.id.one_key_uninstall_layout);
        }
        oneKeyUninstallLayout.setOnClickListener(this);
        if (backButton == null) {
            backButton = (LinearLayout) findViewById(R.id.back_button);
        }
        backButton.setOnClickListener(this);

        // Marks the settings screen as done. The write happens only while the stored flag is still
        // false.
        if (!settingsManager.isSettingsDone()) {
            settingsManager.setSettingsDone(true);
        }
        if (feedbackLayout == null) {
            feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        }
        feedbackLayout.setOnClickListener(this);
        if (rateLayout == null) {
            // A SettingItemView is stored in a RelativeLayout field, which compiles only because
            // SettingItemView is a RelativeLayout subtype. The same holds for backupLayout and
            // explanationLayout.
            rateLayout = (SettingItemView) findViewById(R.id.rate_layout);
        }
        rateLayout.setOnClickListener(this);

        if (rememberLastPageItem == null) {
            rememberLastPageItem = (SettingItemView) findViewById(R.id.remember_last_page_layout);
        }
        rememberLastPageItem.setOnClickListener(this);
        // The remember-last-page switch is stored as ThemeManager's style index. Only 1 shows the
        // switch as checked, matching the 1 or 0 that onCheckedChanged writes.
        int styleIndex = ThemeManager.getInstance().getStyleIndex(
                getApplicationContext());
        rememberLastPageItem.setChecked(styleIndex == 1);
        rememberLastPageItem.setOnCheckedChangeListener(this);
        if (screenshotItem == null) {
            screenshotItem = (SettingItemView) findViewById(R.id.choose_screenshot_layout);
        }
        // The tip is the current_screenshot string followed by the label of the stored mode.
        // showScreenshotDialog rewrites the tip when the user picks a new mode.
        String label = ScreenshotManager.getInstance().getScreenshotLabel(this);
        screenshotItem.setTipText(getString(R.string.current_screenshot) + label);
        screenshotItem.setOnClickListener(this);
        // The screenshot row is visible only when ScreenshotManager.isRooted returns true, and
        // this check repeats on each resume.
        if (!ScreenshotManager.isRooted()) {
            screenshotItem.setVisibility(View.GONE);
        } else {
            screenshotItem.setVisibility(View.VISIBLE);
        }
        if (customPanelItem == null) {
            customPanelItem = (SettingItemView) findViewById(R.id.custom_layout);
        }
        customPanelItem.setOnClickListener(this);
        if (pointSettingLayout == null) {
            pointSettingLayout = (RelativeLayout) findViewById(R.id.point_setting_layout);
        }
        pointSettingLayout.setOnClickListener(this);
        if (weatherItem == null) {
            weatherItem = (SettingItemView) findViewById(R.id.weather_setting_layout);
        }
        weatherItem.setOnClickListener(this);
        if (backupLayout == null) {
            backupLayout = (SettingItemView) findViewById(R.id.backup_setting_layout);
        }
        backupLayout.setOnClickListener(this);
        if (explanationLayout == null) {
            explanationLayout = (SettingItemView) findViewById(R.id.explanation_layout);
        }
        explanationLayout.setOnClickListener(this);
        if (panelShiftingItem == null) {
            panelShiftingItem = (SettingItemView) findViewById(R.id.panel_shifting_layout);
        }
        panelShiftingItem.setOnClickListener(this);
        panelShiftingItem.setChecked(settingsManager.isPanelShiftingEnabled());
        panelShiftingItem.setOnCheckedChangeListener(this);

        if (tabSettingLayout == null) {
            tabSettingLayout = (RelativeLayout) findViewById(R.id.tab_setting_layout);
        }
        tabSettingLayout.setOnClickListener(this);
        if (autoLaunchItem == null) {
            autoLaunchItem = (SettingItemView) findViewById(R.id.auto_launch_layout);
        }
        autoLaunchItem.setOnClickListener(this);
        autoLaunchItem.setOnCheckedChangeListener(this);
        // The auto-launch switch reads SettingsManager's weather-enabled flag, and
        // onCheckedChanged writes the same flag.
        autoLaunchItem.setChecked(settingsManager.isWeatherEnabled());

        if (chargeLockItem == null) {
            chargeLockItem = (SettingItemView) findViewById(R.id.charge_lock_layout);
        }
        // Without a purchase the charge-lock row is made visible. With a purchase the locker
        // switch is forced off and the row's visibility is left unchanged. In both cases the
        // checked state is then read back from ChargeLockerAPI, so on a purchased install the row
        // shows unchecked.
        if (!ProKeyChecker.isPurchased(this)){
            chargeLockItem.setVisibility(View.VISIBLE);
        }else{
            ChargeLockerAPI.setLockerSwitch(this, CLProductType.GOToucher,
                    "1", false);
        }
        chargeLockItem.setOnClickListener(this);
        chargeLockItem.setOnCheckedChangeListener(this);
        chargeLockItem.setChecked(ChargeLockerAPI.getLockerSwitch(this,
                CLProductType.GOToucher, "1"));

        if (appInstallItem == null) {
            appInstallItem = (SettingItemView) findViewById(R.id.app_install_switch_layout);
        }
        appInstallItem.setOnClickListener(this);
        appInstallItem.setOnCheckedChangeListener(this);
        // The app-install switch mirrors SettingsManager's panel-locked flag.
        appInstallItem.setChecked(settingsManager.isPanelLocked());


        if (panelAnimationItem == null) {
            panelAnimationItem = (SettingItemView) findViewById(R.id.panel_animation_layout);
        }
        panelAnimationItem.setOnClickListener(this);
        panelAnimationItem.setOnCheckedChangeListener(this);
        panelAnimationItem.setChecked(settingsManager.isPanelAnimationEnabled());
        

        if (exitToucherLayout == null) {
            exitToucherLayout = (RelativeLayout) findViewById(R.id.exit_toucher_layout);
        }
        exitToucherLayout.setOnClickListener(this);
        if (aboutLayout == null) {
            aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        }
        aboutLayout.setOnClickListener(this);

        if (pointAdjustItem == null) {
            pointAdjustItem = (SettingItemView) findViewById(R.id.point_adjust_layout);
        }

        pointAdjustItem.setOnClickListener(this);
        // The point-adjust switch mirrors SettingsManager's auto-hide flag.
        pointAdjustItem.setChecked(settingsManager.isAutoHide());
        pointAdjustItem.setOnCheckedChangeListener(this);

        if (premiumItem == null) {
            premiumItem = (SettingItemView) findViewById(R.id.premium_feature_layout);
        }
        premiumItem.setOnClickListener(this);

        if (gestureItem == null) {
            gestureItem = (SettingItemView) findViewById(R.id.gesture_layout);
        }
        gestureItem.setOnClickListener(this);

        if (sidebarItem == null) {
            sidebarItem = (SettingItemView) findViewById(R.id.sidebar_layout);
        }
        sidebarItem.setOnClickListener(this);

        if (stayInNotificationItem == null) {
            stayInNotificationItem = (SettingItemView) findViewById(R.id.stay_in_notification_setting_layout);
        }
        stayInNotificationItem.setOnClickListener(this);
        // The checked state comes from isLegacyDevice, while a change writes setKeepAlive. The row
        // is set to GONE on every resume, whatever its state.
        stayInNotificationItem.setChecked(settingsManager.isLegacyDevice());
        stayInNotificationItem.setOnCheckedChangeListener(this);
        stayInNotificationItem.setVisibility(View.GONE);

        updateFeatureItems();

        // Runs after the row's listener is attached, so a launch with the stay-in-notification
        // extra flips the switch once. Clearing the flag keeps the next resume from flipping it
        // back.
        if (fromStayInNotification) {
            stayInNotificationItem.toggleChecked();
            fromStayInNotification = false;
        }

        topLayoutOther = (RelativeLayout) findViewById(R.id.top_layout_other);
        backButtonOther = (LinearLayout) findViewById(R.id.back_button_other);

        ((ObservableScrollView) findViewById(R.id.main_scrollview)).setScrollViewListener(this);

        backButtonOther.setOnClickListener(this);
    }

    private void updateFeatureItems() {
    }

    /**
     * Called by refreshItemVisibility after the uninstall row has been shown or hidden. Below API
     * level 8 (Android 2.2) the row therefore ends up hidden even when uninstalling is allowed.
     * removeDeviceAdmin uses the same Android 2.2 bound.
     */
    private void hideUnsupportedItems() {
        if (android.os.Build.VERSION.SDK_INT < 8) {
            oneKeyUninstallLayout.setVisibility(View.GONE);
        }
        if (!DeviceUtils.SUPPORT_STAY_IN_NOTIFICATION && stayInNotificationItem != null) {
            stayInNotificationItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // Every tap is handled 250 ms later by a Runnable posted to the tapped view. The switch
        // reads the row fields only when it runs, and the null checks matter because onDestroy may
        // have cleared those fields in the meantime. An id that no case matches falls to default
        // and does nothing.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    // Switch rows only flip here. The new value is stored by onCheckedChanged, not
                    // by this method.
                    case R.id.suspend_layout:
                        if (suspendItem != null) {
                            suspendItem.toggleChecked();
                        }
                        break;
                    case R.id.auto_launch_layout:
                        if (autoLaunchItem != null) {
                            autoLaunchItem.toggleChecked();
                        }
                        break;
                    case R.id.charge_lock_layout:
                        if (chargeLockItem != null) {
                            chargeLockItem.toggleChecked();
                        }
                        break;
                    case R.id.app_install_switch_layout:
                        if (appInstallItem != null) {
                            appInstallItem.toggleChecked();
                        }
                        break;
                    case R.id.point_setting_layout:
                        openPointSettings();
                        break;
                    case R.id.tab_setting_layout:
                        openTabSettings();
                        break;
                    case R.id.panel_animation_layout:
                        if (panelAnimationItem != null) {
                            panelAnimationItem.toggleChecked();
                        }
                        break;
                    case R.id.effect_choice:
                        // The public static helpers need only a Context, so this activity passes
                        // itself.
                        showScrollEffectDialog(TouchHelperSettingActivity.this);
                        break;
                    case R.id.custom_layout:
                        openCustomPanel(TouchHelperSettingActivity.this);
                        break;
                    case R.id.premium_feature_layout:
                        TouchHelperSettingActivity.openPrimeSettings(TouchHelperSettingActivity.this);
                        break;
                    case R.id.gesture_layout:
                        TouchHelperSettingActivity.openGestureSettings(TouchHelperSettingActivity.this);
                        break;
                    case R.id.sidebar_layout:
                    	TouchHelperSettingActivity.openSidebarSettings(TouchHelperSettingActivity.this);
                        break;
                    case R.id.point_adjust_layout:
                        if (pointAdjustItem != null) {
                            pointAdjustItem.toggleChecked();
                        }
                        break;
                    case R.id.panel_shifting_layout:
                        if (panelShiftingItem != null) {
                            panelShiftingItem.toggleChecked();
                        }
                        break;

                    case R.id.choose_screenshot_layout:
                        showScreenshotDialog();
                        break;
                    case R.id.remember_last_page_layout:
                        if (rememberLastPageItem != null) {
                            rememberLastPageItem.toggleChecked();
                        }
                        break;
                    case R.id.weather_setting_layout:
                        openWeatherSettings();
                        break;
                    case R.id.stay_in_notification_setting_layout:
                        if (stayInNotificationItem != null) {
                            stayInNotificationItem.toggleChecked();
                        }
                        break;
                    case R.id.backup_setting_layout:
                        openBackupSettings();
                        break;
                    case R.id.explanation_layout:
                        openExplanation();
                        break;
                    case R.id.rate_layout:
                        // Shows the shared RateUsDialog instance over this activity.
                        RateUsDialog.getInstance().show(TouchHelperSettingActivity.this);
                        break;
                    case R.id.feedback_layout:
                        openFeedback();
                        break;
                    case R.id.about_layout:
                        openAbout();
                        break;
                    case R.id.one_key_uninstall_layout:
                        // The uninstall starts only when removeDeviceAdmin reports success. On
                        // failure removeDeviceAdmin has already sent the user to the system admin
                        // screen or shown a toast.
                        if (removeDeviceAdmin()) {
                            uninstallApp();
                        }
                        break;
                    case R.id.exit_toucher_layout:
                        exitToucher();
                        break;
                    // Both back buttons, in the normal top bar and in the scrolled one, open theme
                    // management and then close this screen.
                    case R.id.back_button:
                        openThemeManage();
                        TouchHelperSettingActivity.this.finish();
                        break;
                    case R.id.back_button_other:
                        openThemeManage();
                        TouchHelperSettingActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        }, 250);
    }

    /**
     * 退出Toucher进程
     */
    private void exitToucher() {
        // Sends two broadcasts through the application context: the kill-other action with an
        // empty current_package extra, then "toucher_kill_self". It then posts message 211 to the
        // floating service and finishes this screen.
        Intent intent = new Intent();
        intent.setAction("com.sytadex.go.toucherpro.theme.killother.action");
        intent.putExtra("current_package", "");
        this.getApplicationContext().sendBroadcast(intent);
        // 发送广播通知退出
        this.getApplicationContext().sendBroadcast(
                new Intent("toucher_kill_self"));
        SuspendedService.sendMessageWhat(211);
        this.finish();
    }

    private void openTabSettings() {
        // As in the other open helpers, a failure to start the activity is logged and swallowed,
        // and the user stays on this screen.
        try {
            Intent intent = new Intent(this, TabSettingActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    private void openPointSettings() {
        // The visit is counted before the screen opens, so the count rises even when startActivity
        // fails.
        StatisticsUtils.incrementCount(getApplicationContext(), "point", 0);
        try {
            Intent intent = new Intent(this, PointSettingActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    /**
     * A purchased install opens PrimeSettingActivity. Any other install is sent to the pay screen
     * with the arguments 0 and "103". FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is
     * not an activity.
     */
    public static void openPrimeSettings(Context context) {
        if (ProKeyChecker.isPurchased(context.getApplicationContext())) {
            Intent intent = new Intent(context, PrimeSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logException("TouchHelperSettingActivity", e);
            }
        } else {
            ProKeyChecker.openPayActivity(context.getApplicationContext(), 0, "103");
        }
    }

    /**
     * Same flow as openPrimeSettings; only the arguments passed to the pay screen differ, here 2
     * and "113".
     */
    public static void openPrimeSettingsAlt(Context context) {
        if (ProKeyChecker.isPurchased(context.getApplicationContext())) {
            Intent intent = new Intent(context, PrimeSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logException("TouchHelperSettingActivity", e);
            }
        } else {
            ProKeyChecker.openPayActivity(context.getApplicationContext(), 2, "113");
        }
    }

    private void openAbout() {
        try {
            Intent intent = new Intent(this, AboutToucherActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    /**
     * Unlike openPrimeSettings, this adds no FLAG_ACTIVITY_NEW_TASK. Any exception from
     * startActivity is logged.
     */
    public static void openGestureSettings(Context context) {
        try {
            Intent intent = new Intent(context, GestureSettingActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    /**
     * The dialog opens only when ThrottleGate.checkThrottle returns true; when it returns false
     * nothing is shown. EffectManager's current effect is passed in as the preselected entry.
     */
    public static void showScrollEffectDialog(Context context) {
        if (ThrottleGate.getInstance().checkThrottle()) {
            String title = context.getString(R.string.setting_scroll_effector);
            SingleChoiceDialog dialog = new SingleChoiceDialog(context, new EffectorListAdapter(context), title,
                    EffectManager.getInstance().getCurrentEffect());
            dialog.show();
        }
    }

    /**
     * Without a purchase, the pay screen opens with 3 and "106" and the method returns without
     * trying the sidebar screen.
     */
    public static void openSidebarSettings(Context context) {
        if (!ProKeyChecker.isPurchased(context)) {
            ProKeyChecker.openPayActivity(context, 3, "106");
            return;
        }
        try {
            Intent intent = new Intent(context, SettingSideDockActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    private void openWeatherSettings() {
        try {
            Intent intent = new Intent(this, WeatherSettingActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    private void openBackupSettings() {
        try {
            Intent intent = new Intent(this, BackupAndRestoreSetting.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    /**
     * There are three outcomes. An enabled current theme gets message 201 sent to the floating
     * service plus a statistics broadcast. The default theme package opens CustomPanelActivity.
     * Any other theme does nothing. These match the two cases in which refreshItemVisibility shows
     * the custom panel row.
     */
    public static void openCustomPanel(Context context) {
        String currentThemePackage = ThemeManager.getInstance()
                .resolveCurrentTheme(context.getApplicationContext());

        if (ThemeManager.getInstance().isCurrentThemeEnabled(context.getApplicationContext())) {
            SuspendedService.sendMessageWhat(201);
            StatisticsAgent.broadcastMessage(context, 4, 1);
        } else if (currentThemePackage.equals("com.sytadex.go.touchhelperex.theme.default")) {
            Intent intent = new Intent(context, CustomPanelActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets callers pass any Context, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * screenshotLabels and screenshotKeys are parallel arrays, and the index chosen in the dialog
     * selects from both. The fifth entry, media projection, exists only when
     * DeviceUtils.screenshotSupported is set. Both arrays are rebuilt on each call, so the
     * listener always reads the set that matches the dialog shown.
     */
    private void showScreenshotDialog() {
        // A fresh ChoiceDialog is built on each call and replaces the one stored by the previous
        // call.
        choiceDialog = new ChoiceDialog(this);
        if (DeviceUtils.screenshotSupported) {
            screenshotLabels = new String[] {
                    getString(R.string.screenshot_custom),
                    getString(R.string.screenshot_volume_down),
                    getString(R.string.screenshot_volume_up),
                    getString(R.string.screenshot_home),
                    getString(R.string.screenshot_mediaproject) };
            screenshotKeys = new String[] { "screenshot_custom",
                    "screenshot_volume_down", "screenshot_volume_up",
                    "screenshot_home", "screenshot_mediaprojection" };
        } else {
            screenshotLabels = new String[] {
                    getString(R.string.screenshot_custom),
                    getString(R.string.screenshot_volume_down),
                    getString(R.string.screenshot_volume_up),
                    getString(R.string.screenshot_home) };
            screenshotKeys = new String[] { "screenshot_custom",
                    "screenshot_volume_down", "screenshot_volume_up",
                    "screenshot_home" };
        }
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both arrays. For example, picking the second entry sets the tip to
                // current_screenshot plus the volume-down label and stores the key
                // screenshot_volume_down. Nothing is written once onDestroy has cleared the row.
                if (screenshotItem != null) {
                    screenshotItem.setTipText(getString(R.string.current_screenshot)
                            + screenshotLabels[which]);
                    ScreenshotManager.getInstance().setScreenshotMode(
                            TouchHelperSettingActivity.this, screenshotKeys[which]);
                }
            }
        };
        choiceDialog.show();
        choiceDialog.setTitle(R.string.choose_screenshot_title);
        choiceDialog.setItems(screenshotLabels, -1, false);
        choiceDialog.setOnChoiceListener(onclickListener);
    }

    /**
     * Returns true only when removeActiveAdmin on the LockScreenReceiver component completes
     * without throwing. Below Android 2.2 nothing is tried and the result is false. On an
     * exception it opens the system DeviceAdminSettings screen in a new task and shows a toast; if
     * that screen is missing, it logs the failure and still shows the toast. A false result keeps
     * onClick from starting the uninstall.
     */
    @SuppressLint("NewApi")
    public boolean removeDeviceAdmin() {
        boolean ret = false;
        // 版本不低于android 2.2才执行
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            try {
                DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName mName = new ComponentName(this, LockScreenReceiver.class);
                mDPM.removeActiveAdmin(mName);
                ret = true;
            } catch (Exception e) {
                // 无法直接移除时打开设备管理器设置
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.settings",
                            "com.android.settings.DeviceAdminSettings");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                    Toast.makeText(this, R.string.remove_admin_error_tip,
                            Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e1) {
                    LogUtil.logException("TouchHelperSettingActivity", e1);
                    Toast.makeText(this, R.string.remove_admin_error_tip,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        return ret;
    }

    /**
     * Builds a package: URI for this app's own package and hands it to the system with
     * ACTION_DELETE. onClick calls this only after removeDeviceAdmin has succeeded.
     */
    private void uninstallApp() {
        Uri packageURI = Uri.fromParts("package", getPackageName(), null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

        this.startActivity(uninstallIntent);
    }

    @Override
    public void onCheckedChanged(SettingItemView v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.suspend_layout:
                if (settingsManager == null) {
                    settingsManager = SettingsManager
                            .getInstance(getApplicationContext());
                }
                if (suspendItem != null) {
                    // The flag is stored from isChecked, but point visibility is taken from
                    // suspendItem.isChecked(), which reads the row rather than the argument.
                    settingsManager.setFloatEnabled(isChecked);
                    SuspendedService.setPointVisible(suspendItem.isChecked());
                }
                break;
            case R.id.auto_launch_layout:
                if (settingsManager != null) {
                    settingsManager.setWeatherEnabled(isChecked);
                }
                break;
            case R.id.charge_lock_layout:
                // The charge-lock state is stored by ChargeLockerAPI, not SettingsManager. Each
                // change is also uploaded under chargelock_switch as "1" for on or "0" for off.
                ChargeLockerAPI.setLockerSwitch(this,
                        CLProductType.GOToucher,
                        "1", isChecked);
                StatsUploader.getInstance(this).uploadRecord543("chargelock_switch",
                        "", isChecked ? "1" : "0");
                break;
            case R.id.app_install_switch_layout:
                if (settingsManager != null) {
                    settingsManager.setPanelLocked(isChecked);
                }
                break;
            case R.id.panel_animation_layout: {
                // The statistics message carries 1 for on and 0 for off.
                StatisticsAgent.sendMessage(1, this, 1, isChecked ? 1 : 0);
                if (settingsManager != null) {
                    settingsManager.setPanelAnimationEnabled(isChecked);
                }
                break;
            }
            case R.id.point_adjust_layout:
                if (settingsManager != null) {
                    settingsManager.setAutoHide(isChecked);
                    // Only turning auto-hide off is reported to StatisticsAgent.
                    if (!isChecked) {
                        StatisticsAgent.sendMessage(10, this, 91, -1);
                    }
                }
                break;
            case R.id.panel_shifting_layout:
                if (settingsManager == null) {
                    settingsManager = SettingsManager
                            .getInstance(getApplicationContext());
                }
                if (panelShiftingItem != null) {
                    settingsManager.setPanelShiftingEnabled(isChecked);
                }
                break;
            case R.id.remember_last_page_layout:
                if (rememberLastPageItem != null) {
                    // Checked writes style index 1 and unchecked writes 0. initViews treats only 1
                    // as checked.
                    ThemeManager.getInstance().setStyleIndex(
                            getApplicationContext(),
                            isChecked ? 1 : 0);
                }
                break;
            case R.id.stay_in_notification_setting_layout:
                // Turning the switch on stores keep-alive right away. Turning it off stores
                // nothing here; it opens a confirmation dialog, and the dialog's buttons decide
                // the outcome.
                if (isChecked) {
                    if (settingsManager == null) {
                        settingsManager = SettingsManager
                                .getInstance(getApplicationContext());
                    }
                    settingsManager.setKeepAlive(isChecked);
                    StatisticsAgent.sendMessage(10, this, 92, 0);
                } else {
                    showStayInNotificationDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses one DefaultDialog and sets its text and listeners again on each call. Only the
     * positive button stores keep-alive as false. Cancelling, or pressing the negative button,
     * re-checks the row, so the switch returns to on when the user backs out.
     */
    private void showStayInNotificationDialog() {
        if (defaultDialog == null) {
            defaultDialog = new DefaultDialog(this);
        }
        defaultDialog.setTitle(R.string.setting_stay_in_notification_dialog_title);
        defaultDialog.setContentText(R.string.setting_stay_in_notification_dialog_msg);
        defaultDialog.setPositiveButton(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (stayInNotificationItem != null) {
                    if (settingsManager == null) {
                        settingsManager = SettingsManager
                                .getInstance(getApplicationContext());
                    }
                    settingsManager.setKeepAlive(false);
                    // Inside this listener, this refers to the anonymous View.OnClickListener, so
                    // the listener, not the activity, is passed as the sender.
                    StatisticsAgent.sendMessage(10, this, 92, 1);
                }
            }
        });
        defaultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                if (stayInNotificationItem != null) {
                    stayInNotificationItem.setChecked(true);
                }
            }
        });
        defaultDialog.setNegativeVisibility(View.VISIBLE);
        defaultDialog.setNegativeButton(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (stayInNotificationItem != null) {
                    stayInNotificationItem.setChecked(true);
                }
            }
        });
        defaultDialog.show();
    }

    private void openFeedback() {
        try {
            Intent intent = new Intent(this, FeedbackActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    private void openExplanation() {
        try {
            Intent intent = new Intent(this, SettingExplanationActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    /**
     * Opens theme management in a new task with featured_or_hot_theme_key set to 1. Both back
     * buttons call this just before finish.
     */
    private void openThemeManage() {
        try {
            Intent intent = new Intent(this, ThemeManageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("featured_or_hot_theme_key", 1);
            this.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logException("TouchHelperSettingActivity", e);
        }
    }

    @Override
    protected void onResume() {
        // initViews must run before refreshItemVisibility, which reads the row fields and calls
        // sidebarItem.setPrimeVisibility directly. The settings manager is fetched again here
        // because onDestroy may have nulled it.
        super.onResume();
        if (settingsManager == null) {
            settingsManager = SettingsManager
                    .getInstance(getApplicationContext());
        }
        initViews();

        refreshItemVisibility();
    }

    /**
     * Every theme-dependent row is hidden first, then the current theme shows some of them again.
     * An enabled theme shows the tabs, header, animation, weather, custom panel (with the
     * panel-size title) and effect rows. The default theme package shows only the custom panel
     * (with the plain title) and remember-last-page. Any other theme leaves them all hidden.
     */
    private void refreshItemVisibility() {
        setViewVisibility(tabSettingLayout, View.GONE);
        setViewVisibility(headerImage, View.GONE);
        setViewVisibility(panelAnimationItem, View.GONE);
        setViewVisibility(customPanelItem, View.GONE);
        setViewVisibility(rememberLastPageItem, View.GONE);
        setViewVisibility(weatherItem, View.GONE);
        setViewVisibility(effectChoiceItem, View.GONE);

        String currentThemePackage = ThemeManager.getInstance()
                .resolveCurrentTheme(getApplicationContext());

        if (ThemeManager.getInstance().isCurrentThemeEnabled(getApplicationContext())) {
            setViewVisibility(tabSettingLayout, View.VISIBLE);
            setViewVisibility(headerImage, View.VISIBLE);
            setViewVisibility(panelAnimationItem, View.VISIBLE);
            setViewVisibility(weatherItem, View.VISIBLE);
            setViewVisibility(customPanelItem, View.VISIBLE);
            setViewVisibility(effectChoiceItem, View.VISIBLE);
            customPanelItem.setContentText(R.string.custom_panel_size_title);
        } else if (currentThemePackage.equals("com.sytadex.go.touchhelperex.theme.default")) {
            setViewVisibility(customPanelItem, View.VISIBLE);
            customPanelItem.setContentText(R.string.custom_panel_title);
            setViewVisibility(rememberLastPageItem, View.VISIBLE);
        }
        // The uninstall row follows DeviceUtils.isUninstallDisabled; hideUnsupportedItems, called
        // next, may hide it again.
        if (DeviceUtils.isUninstallDisabled(getApplicationContext())) {
            setViewVisibility(oneKeyUninstallLayout, View.GONE);
        } else {
            setViewVisibility(oneKeyUninstallLayout, View.VISIBLE);
        }
        hideUnsupportedItems();

        // The sidebar's prime badge shows only when no purchase is found.
        if (ProKeyChecker.isPurchased(getApplicationContext())) {
            sidebarItem.setPrimeVisibility(View.GONE);
        } else {
            sidebarItem.setPrimeVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips null views, so a row that has not been found yet, or has been cleared, is ignored
     * instead of throwing.
     */
    private void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering right after super.onDestroy stops handleMessage from reaching views that
        // are about to be released. The listeners are removed and the fields nulled below, so the
        // null checks in onClick's delayed runnable and in onCheckedChanged skip the cleared rows.
        StatisticsAgent.unregisterHandler(this);
        if (tabSettingLayout != null) {
            tabSettingLayout.setOnClickListener(null);
            tabSettingLayout = null;
        }
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }
        if (suspendItem != null) {
            suspendItem.setOnClickListener(null);
            suspendItem.removeAllViews();
            suspendItem = null;
        }
        if (rememberLastPageItem != null) {
            rememberLastPageItem.setOnClickListener(null);
            rememberLastPageItem.removeAllViews();
            rememberLastPageItem = null;
        }
        if (oneKeyUninstallLayout != null) {
            oneKeyUninstallLayout.setOnClickListener(null);
            oneKeyUninstallLayout.removeAllViews();
            oneKeyUninstallLayout = null;
        }
        if (feedbackLayout != null) {
            feedbackLayout.setOnClickListener(null);
            feedbackLayout.removeAllViews();
            feedbackLayout = null;
        }
        if (rateLayout != null) {
            rateLayout.setOnClickListener(null);
            rateLayout.removeAllViews();
            rateLayout = null;
        }
        settingsManager = null;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if (screenshotItem != null) {
            screenshotItem.setOnClickListener(null);
            screenshotItem.removeAllViews();
            screenshotItem = null;
        }
        if (customPanelItem != null) {
            customPanelItem.setOnClickListener(null);
            customPanelItem.removeAllViews();
            customPanelItem = null;
        }
        if (choiceDialog != null) {
            choiceDialog = null;
        }
        if (pointSettingLayout != null) {
            pointSettingLayout.setOnClickListener(null);
            pointSettingLayout.removeAllViews();
            pointSettingLayout = null;
        }
        if (weatherItem != null) {
            weatherItem.setOnClickListener(null);
            weatherItem.removeAllViews();
            weatherItem = null;
        }
        if (backupLayout != null) {
            backupLayout.setOnClickListener(null);
            backupLayout.removeAllViews();
            backupLayout = null;
        }
        if (panelShiftingItem != null) {
            panelShiftingItem.setOnClickListener(null);
            panelShiftingItem.removeAllViews();
            panelShiftingItem = null;
        }
        if (pointAdjustItem != null) {
            pointAdjustItem.setOnClickListener(null);
            pointAdjustItem.removeAllViews();
            pointAdjustItem = null;
        }
        if (premiumItem != null) {
            premiumItem.setOnClickListener(null);
            premiumItem = null;
        }
        if (gestureItem != null) {
            gestureItem.setOnClickListener(null);
            gestureItem = null;
        }
        if (effectChoiceItem != null) {
            effectChoiceItem.setOnClickListener(null);
            effectChoiceItem = null;
        }
        if (sidebarItem != null) {
            sidebarItem.setOnClickListener(null);
            sidebarItem = null;
        }
    }

    /**
     * This is the message id for a theme change handled by handleMessage.
     */
    private static final int ON_THEME_CHANGE = 1001;

    /**
     * Only ON_THEME_CHANGE is handled. Type 1 hides the prime badges on the premium and sidebar
     * rows, switches the charge locker off and hides its row, just as the purchased branch of
     * initViews does. Any other type shows the badges and the charge-lock row. The method returns
     * false for every message.
     */
    @Override
    public boolean handleMessage(Object sender, int idCode, int type, Object... param) {
        switch (idCode) {
            case ON_THEME_CHANGE:
                int visibility = type == 1 ? View.GONE : View.VISIBLE;
                if (premiumItem != null) {
                    premiumItem.setPrimeVisibility(visibility);
                }
                sidebarItem.setPrimeVisibility(visibility);

                if (type == 1) {
                    ChargeLockerAPI.setLockerSwitch(this, CLProductType.GOToucher,
                            "1", false);
                    chargeLockItem.setVisibility(View.GONE);
                } else {
                    chargeLockItem.setVisibility(View.VISIBLE);
                }
                break;
        }
        return false;
    }

    @Override
    public long getMessageHandlerId() {
        return 13L;
    }

    @Override
    public void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        if (y > 0 && topLayoutAnimatable) {
            // Alpha is set to 0 before the bar becomes visible, so it does not show at full
            // opacity before the animator's first frame.
            com.nineoldandroids.view.ViewHelper.setAlpha(topLayoutOther, 0.0F);
            topLayoutOther.setVisibility(View.VISIBLE);
            com.nineoldandroids.animation.ObjectAnimator topLayoutOtherAnimator = com.nineoldandroids.animation.ObjectAnimator
                    .ofFloat(topLayoutOther, "alpha", 0, 1);
            topLayoutOtherAnimator.setDuration(600L);
            topLayoutOtherAnimator.start();
            topLayoutAnimatable = false;
        }
        if (y == 0) {
            com.nineoldandroids.animation.ObjectAnimator topLayoutOtherAnimator = com.nineoldandroids.animation.ObjectAnimator
                    .ofFloat(topLayoutOther, "alpha", 1, 0);
            // The bar is set to GONE only when the fade-out ends, so it stays on screen while
            // fading.
            topLayoutOtherAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    topLayoutOther.setVisibility(View.GONE);
                }
            });
            topLayoutOtherAnimator.setDuration(600L);
            topLayoutOtherAnimator.start();
            topLayoutAnimatable = true;
        }
    }
}
