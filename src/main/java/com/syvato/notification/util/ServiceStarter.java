/*
 * Wraps Context.startService so that a null argument, or any exception from the call, becomes a
 * logged error and a false return instead of a crash.
 */
package com.syvato.notification.util;

import android.content.Context;
import android.content.Intent;

import com.syvato.notification.util2.NotificationLog;

/**
 * 服务启动帮助类
 */
public class ServiceStarter {

    /**
     * 安全地启动服务
     * @param context
     * @param intent
     * @return 是否启动成功
     */
    public static boolean startServiceSafely(Context context, Intent intent) {
        boolean success;
        if (null != context && null != intent) {
            try {
                context.startService(intent);
                // True only means startService returned without throwing; its returned
                // ComponentName is ignored, so a missing service still counts as success.
                success = true;
            } catch (Exception e) {
                NotificationLog.error(null, "Start service fail: e = " + e.toString());
                success = false;
            }
        } else {
            NotificationLog.error(null, "Start service fail: context or intent is null");
            success = false;
        }
        return success;
    }
}
