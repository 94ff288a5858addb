/*
 * Cycles screen brightness through automatic mode and three manual levels, reporting the current
 * step as STATUS 0 to 3 in a "touch_helper_switch_brightness_change" broadcast. levelIndex is
 * derived from system settings, first in the constructor and then in the observer whenever the
 * brightness value or mode changes. broadcastStatus only reads levelIndex. toggle writes new
 * settings and opens BrightnessSettingActivity. Its notifyChange calls wake the observer, which
 * recomputes levelIndex and broadcasts it. release unregisters the single observer that covers
 * both URIs.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.sytadex.go.utils.LogUtil;

/**
 * 亮度开关处理类
 */
class BrightnessHandler implements SwitchHandler {
    //亮度状态值的数组
    private int[] brightnessLevels = {-1, 25, 150, 255};
    //当前的亮度数组下标
    private int levelIndex = 0;

    //上下文对象
    private Context context;
    //亮度改变的监听者
    private BrightnessObserver observer;
    //亮度值改变的Uri
    private Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    //亮度模式改变的Uri
    private Uri brightnessModeUri;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public BrightnessHandler(Context context) {
        this.context = context;
        //初始化亮度模式uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            brightnessModeUri = Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
        } else {
            brightnessModeUri = Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
        }
        //初始化数组的下标
        if (isAutoBrightness(this.context.getContentResolver())) {
            levelIndex = 0;
        } else {
            // getBrightnessValue returns 0 when the read fails, which maps to index 1.
            int level = getBrightnessValue(this.context);
            if (level >= brightnessLevels[3]) {
                levelIndex = 3;
            } else if (level >= brightnessLevels[2]) {
                levelIndex = 2;
            } else {
                levelIndex = 1;
            }
        }

        //注册亮度变化的监听
        Handler h = new Handler();
        observer = new BrightnessObserver(h);
        // notifyForDescendants is false, so only changes to these exact URIs reach the observer.
        context.getContentResolver()
                .registerContentObserver(brightnessUri, false, observer);
        context.getContentResolver()
                .registerContentObserver(brightnessModeUri, false, observer);
    }

    /**
     * 判断当前是不是自动调节亮度模式
     * 并将结果返回
     *
     * @param cr 系统信息
     * @return 结果
     */
    public boolean isAutoBrightness(ContentResolver cr) {
        // Every path overwrites the initial true. A missing mode setting yields false, which is
        // treated as manual.
        boolean flag = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                flag = Settings.System.getInt(cr,
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } else {
                flag = Settings.System.getInt(cr,
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            }
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.logException("BrightnessHandler", e);
            flag = false;
        }
        return flag;
    }

    /**
     * 手动设置亮度状态
     *
     * @param context 上下文对象
     */
    public void setManualBrightness(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // Notifies the mode URI right away, so the registered observer recomputes levelIndex and
        // broadcasts it.
        context.getContentResolver().notifyChange(brightnessModeUri, null);
    }

    /**
     * 设置成自动调节亮度状态
     *
     * @param context 上下文对象
     */
    public void setAutoBrightness(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
        context.getContentResolver().notifyChange(brightnessModeUri, null);
    }

    /**
     * 设置亮度值，并发出通知
     *
     * @param cr         系统信息
     * @param brightness 亮度值
     */
    public void setBrightnessValue(ContentResolver cr, int brightness) {
        // toggle only passes 25, 150 or 255 taken from brightnessLevels.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        cr.notifyChange(brightnessUri, null);
    }

    /**
     * 获取当前的亮度值
     *
     * @return 结构
     */
    public int getBrightnessValue(Context context) {
        ContentResolver cr = context.getContentResolver();
        int value = 0;
        try {
            // getInt without a default throws when the setting is absent. The caught exception
            // leaves value at 0.
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            LogUtil.logException("BrightnessHandler", e);
        }
        return value;
    }

    /**
     * 打开亮度调节的用户界面
     */
    public void openBrightnessSettings(Context context, int level) {
        Intent intent = new Intent(context, BrightnessSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 定义点击处理操作
     */
    @Override
    public void toggle() {
        // A tap advances auto → manual 25 → 150 → 255 → auto. In manual mode the next step depends
        // on the current value. For example, 100 is below 150, so 150 is written. 150 leads to
        // 255, and 255 leads back to auto.
        if (isAutoBrightness(context.getContentResolver())) {
            setManualBrightness(context);
            setBrightnessValue(context.getContentResolver(),
                    (brightnessLevels[1]));
            openBrightnessSettings(context, brightnessLevels[1]);
        } else {
            int level = getBrightnessValue(context);
            if (level >= brightnessLevels[3]) {
                // Switching back to auto opens no settings screen, unlike the other steps.
                setAutoBrightness(context);
            } else if (level >= brightnessLevels[2]) {
                setBrightnessValue(context.getContentResolver(),
                        (brightnessLevels[3]));
                openBrightnessSettings(context, brightnessLevels[3]);
            } else {
                setBrightnessValue(context.getContentResolver(),
                        (brightnessLevels[2]));
                openBrightnessSettings(context, brightnessLevels[2]);
            }
        }
    }

    /**
     * 发送广播，以进行开关显示相应的亮度状态
     */
    @Override
    public void broadcastStatus() {
        Intent statusIntent = new Intent("touch_helper_switch_brightness_change");
        // STATUS equals levelIndex for each of 0 to 3.
        if (levelIndex == 0) {
            statusIntent.putExtra("STATUS", 0);
        } else if (levelIndex == 1) {
            statusIntent.putExtra("STATUS", 1);
        } else if (levelIndex == 2) {
            statusIntent.putExtra("STATUS", 2);
        } else if (levelIndex == 3) {
            statusIntent.putExtra("STATUS", 3);
        }
        context.sendBroadcast(statusIntent);
    }

    /**
     * 定义销毁函数
     */
    @Override
    public void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(
                    observer);
            // Nulling the observer makes a repeated release a no-op.
            observer = null;
        }
    }

    /**
     * 返回类型标记
     */
    @Override
    public int getType() {
        // Fixed type tag for this handler.
        return 14;
    }

    /**
     * 监测亮度变化的观察者
     */
    class BrightnessObserver extends ContentObserver {

        /** 构造函数 */
        public BrightnessObserver(Handler handler) {
            super(handler);
        }

        /**
         * 当被监听对象发生变化时的处理
         */
        @Override
        public void onChange(boolean selfChange) {
            // The same thresholds as the constructor and toggle use.
            super.onChange(selfChange);
            // Runs for changes to either URI, including those caused by this handler's own
            // notifyChange calls, and broadcasts after every recompute.
            if (isAutoBrightness(context.getContentResolver())) {
                levelIndex = 0;
            } else {
                int level = getBrightnessValue(context);
                if (level >= brightnessLevels[3]) {
                    levelIndex = 3;
                } else if (level >= brightnessLevels[2]) {
                    levelIndex = 2;
                } else {
                    levelIndex = 1;
                }
            }
            broadcastStatus();
        }

    }
}
