/*
 * Reports whether the GPS provider is allowed, as STATUS 1 or 0 in a
 * "touch_helper_switch_gps_change" broadcast, and tries to flip it on a tap. In state 0 or 3, a
 * tap sends a broadcast to the system settings widget provider and schedules message 0 for five
 * seconds later. A provider-change broadcast or a settings change cancels that message, so the
 * fallback runs only when nothing changed in time. The fallback opens location settings and moves
 * state from 0 to 1, or shows a tip and sets state 2 if opening settings throws. state is shared
 * by the tap path, the delayed handler and the observer, and it decides how later taps behave.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.sytadex.go.toucherpro.R;

/**
 * Gps开关处理类
 */
class GpsHandler implements SwitchHandler {
    //上下文对象
    private Context context;
    //内容解析者，用于处理GPS的启动与关闭
    private ContentResolver resolver;
    //处理GPS状态的handler
    private Handler handler;
    //状态值，0为初始状态，1为打开设置，2为提示设置不可改变，3为已检测到设置变化
    private int state = 0;
    //GPS状态广播接收者
    private GpsProvidersReceiver providersReceiver;
    //GPS的设置改变的观察者
    private GpsSettingsObserver settingsObserver;

    /**
     * 构造函数
     *
     * @param context 上下文对象，用于改变GPS的广播
     */
    public GpsHandler(Context context) {
        this.resolver = context.getContentResolver();
        this.context = context;
        //注册GPS状态广播接收者
        IntentFilter providerFilter = new IntentFilter();
        providerFilter
                .addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        providersReceiver = new GpsProvidersReceiver();
        context.registerReceiver(providersReceiver, providerFilter);
        //注册GPS设置改变的监听
        Uri uri = Settings.System.getUriFor("location_providers_allowed");
        // This Handler binds to the constructing thread's Looper, so observer callbacks run on
        // that thread.
        Handler h = new Handler();
        settingsObserver = new GpsSettingsObserver(h);
        resolver.registerContentObserver(uri, true, settingsObserver);
        // 获取GPS设置状态的Handler
        createHandler();
    }

    /**
     * 构建GPS设置状态的Handler
     */
    private void createHandler() {
        // Also created on the constructing thread, so the delayed fallback runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The status is broadcast first, so the display shows the real setting after the
                // five-second wait.
                broadcastStatus();
                try {
                    // From state 0 the first fallback opens settings and moves to 1. In state 1
                    // the fallback reopens settings, in state 2 it shows the tip, and in state 3
                    // it only broadcasts.
                    if (state == 0) {
                        openLocationSettings();
                        state = 1;
                    } else if (state == 1) {
                        openLocationSettings();
                    } else if (state == 2) {
                        showGpsTips();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showGpsTips();
                    state = 2;
                }
            }
        };
    }

    /**
     * 弹出位置设置界面
     */
    private void openLocationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 显示位置改变的提示信息
     */
    private void showGpsTips() {
        Intent intent = new Intent(context, ToastActivity.class);
        intent.putExtra("stringId", R.string.gps_func_tips);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断当前GPS是否开启
     *
     * @return 返回结果
     */
    private boolean isGpsEnabled() {
        // The setting is a comma-separated provider list. For example, "network,gps" contains
        // "gps" and gives true, while null gives false.
        String gpsEnable = Settings.Secure.getString(resolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (gpsEnable != null) {
            return gpsEnable.contains("gps");
        } else {
            return false;
        }
    }

    /**
     * GPS开关的点击处理操作
     */
    @Override
    public void toggle() {
        if (state == 0 || state == 3) {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider");
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            intent.setData(Uri.parse("custom:3"));
            context.sendBroadcast(intent);
            // Removing the pending message first keeps at most one fallback queued. A tap within
            // five seconds of another restarts the 5000 ms wait.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        } else if (state == 1) {
            // Once the fallback has opened settings, taps go straight to the settings screen.
            openLocationSettings();
            broadcastStatus();
        } else if (state == 2) {
            // In state 2, taps only show the tip and refresh the display.
            showGpsTips();
            broadcastStatus();
        }
    }

    /**
     * 发送广播更改GPS开关的状态
     */
    @Override
    public void broadcastStatus() {
        Intent statusIntent = new Intent("touch_helper_switch_gps_change");
        if (isGpsEnabled()) {
            statusIntent.putExtra("STATUS", 1);
        } else {
            statusIntent.putExtra("STATUS", 0);
        }
        context.sendBroadcast(statusIntent);
    }

    /**
     * GPS的销毁函数，销毁时要注销各种监听
     */
    @Override
    public void release() {
        if (providersReceiver != null) {
            context.unregisterReceiver(providersReceiver);
            // Each listener is nulled after removal, so a repeated release skips it.
            providersReceiver = null;
        }
        if (settingsObserver != null) {
            resolver.unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }

    /**
     * 返回类型标记
     */
    @Override
    public int getType() {
        // Fixed type tag for this handler.
        return 11;
    }

    /**
     * GPS状态改变的广播接收者
     *
     */
    class GpsProvidersReceiver extends BroadcastReceiver {

        /**
         * 在接收广播的时候要进行的操作
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A provider change cancels the pending fallback but leaves state unchanged, unlike
            // the settings observer.
            handler.removeMessages(0);
            broadcastStatus();
        }
    }

    /**
     * GPS设置变化的观察者
     *
     */
    class GpsSettingsObserver extends ContentObserver {

        /**
         * 构造函数
         *
         * @param handler 处理者
         */
        public GpsSettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * GPS设置改变后要进行的操作
         */
        @Override
        public void onChange(boolean selfChange) {
            handler.removeMessages(0);
            // Only a first change seen in state 0 moves to 3. States 1 and 2 are kept, and 3 stays
            // 3.
            if (state == 0) {
                state = 3;
            }
            broadcastStatus();
        }
    }
}
