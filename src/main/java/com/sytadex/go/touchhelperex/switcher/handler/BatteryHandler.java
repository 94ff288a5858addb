/*
 * Keeps the latest battery percentage and charging status from the system battery-changed
 * broadcast and republishes them as a "touch_helper_switch_battery_change" broadcast for the
 * switch display. The constructor registers an inner receiver. Each update it receives overwrites
 * the level and status fields and sends the broadcast again, and broadcastStatus sends the same
 * values on demand. A tap launches the first component in the list that starts, or sends a toast
 * broadcast when none does. release unregisters the receiver.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sytadex.go.touchhelperex.switcher.AppComponent;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

import java.util.Iterator;

/**
 * 电池电量栏开关处理类
 * 
 */
public class BatteryHandler implements SwitchHandler {

    /** 点击时依次尝试启动的应用组件 */
    private AppComponent apps = new AppComponent();

    /** 上下文对象 */
    private Context context;

    /** 电池的状态 */
    private int batteryStatus = 1;

    /** 广播监听者 */
    private BatteryReceiver receiver = new BatteryReceiver();

    /** 电池的当前电量 */
    private static int batteryLevel;

    /**
     * 构造函数
     * 
     * @param context 上下文对象
     */
    public BatteryHandler(Context context) {
        IntentFilter iFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // Android delivers the current sticky battery intent to a newly registered receiver, so
        // the fields fill in soon after construction. Until then batteryLevel reads 0 and
        // batteryStatus reads 1. batteryLevel is static, so every instance shares it.
        context.registerReceiver(receiver, iFilter);
        this.context = context;
    }

    /**
     * 定义发送广播函数
     */
    private void broadcastBattery(Context context) {
        // Sends the same payload as broadcastStatus, but through the context the receiver was
        // handed.
        Intent battery = new Intent("touch_helper_switch_battery_change");
        battery.putExtra("battery_Level", batteryLevel);
        battery.putExtra("status", batteryStatus);
        context.sendBroadcast(battery);

    }

    /**
     * 定义按钮点击处理操作
     */
    @Override
    public void toggle() {
        // success stays false unless a startActivity call returns without throwing. The loop stops
        // at the first one that does.
        boolean success = false;
        Iterator<AppComponent> iterator = apps.components.iterator();
        while (iterator.hasNext()) {
            AppComponent component = iterator.next();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(component.getPackageName(), component
                        .getFullClassName());
                // Only components reporting isEnabled get the launcher category added to their
                // intent.
                if (component.isEnabled()) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                }
                // NEW_TASK is needed because the held context need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                success = true;
                break;
            } catch (Exception e) {
                // A failed start, for example a missing activity, is only logged, and the loop
                // tries the next component.
                LogUtil.logException("BatteryHandler", e);
            }
        }
        // Both an empty component list and a list where every start failed end here, with a toast
        // broadcast carrying the not-found string.
        if (!success) {
            Intent intent = new Intent(
                    "com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
            intent.putExtra("extra_toast_string",
                    context.getResources().getString(R.string.bettery_circs_not_found));
            context.sendBroadcast(intent);
        }
    }

    /**
     * 定义发送广播的函数
     */
    @Override
    public void broadcastStatus() {
        Intent battery = new Intent("touch_helper_switch_battery_change");
        battery.putExtra("battery_Level", batteryLevel);
        battery.putExtra("status", batteryStatus);
        context.sendBroadcast(battery);
    }

    /**
     * 定义销毁操作
     */
    @Override
    public void release() {
        // Nulling the receiver makes a second release a no-op instead of a second unregister,
        // which Android rejects with an exception.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 返回类型标记
     */
    @Override
    public int getType() {
        // Fixed type tag for this handler.
        return 16;
    }

    /**
     * 自定义的广播接收器
     * 
     * 该接收器用于监听电池电量变化的广播，以处理电池电量的显示
     */
    class BatteryReceiver extends BroadcastReceiver {

        /**
         * 在接收广播的时候要做的操作
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(
                        android.os.BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(
                        android.os.BatteryManager.EXTRA_SCALE, 100);
                // Converts to a percentage with integer division. For example, level 45 with scale
                // 50 gives 45*100/50 = 90. A missing level reads 0 and a missing scale defaults to
                // 100.
                batteryLevel = (level * 100 / scale);
                // A missing status extra falls back to 1, the same value the field starts with.
                batteryStatus = intent.getIntExtra(
                        android.os.BatteryManager.EXTRA_STATUS,
                        1);
                broadcastBattery(context);
            }
        }

    }
}
