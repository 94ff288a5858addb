/*
 * Cancels the notification with id 255 through the system NotificationManager taken from the
 * context passed to cancelNotification; the context given to the constructor only decides whether
 * cancelling happens at all.
 */
package com.sytadex.go.touchhelperex.theme;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationCanceller {
    private Context context;

    public NotificationCanceller(Context context) {
        this.context = context;
    }

    // 取消通知
    public void cancelNotification(Context context) {
        if (this.context == null) {
            return;
        }
        NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(255);
    }
}
