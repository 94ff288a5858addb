/*
 * Builds a custom-layout Android notification from a NotificationParams bundle, and sends its tap
 * and dismiss actions as broadcasts to this app's own package. buildNotification first picks a
 * RemoteViews layout from the layout type, the device API level and the target SDK. It then fills
 * in the icon, title, content and action-button visibility. Last, it hands the views to a
 * NotificationCompat builder together with the two PendingIntents from createClickIntent and
 * createClearIntent. NotificationParams is a mutable fluent holder whose setters return the same
 * instance, so calls can be chained.
 */
package com.syvato.notification.main.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.syvato.notification.ResourceIds.DrawableIds;
import com.syvato.notification.ResourceIds.LayoutIds;
import com.syvato.notification.ResourceIds.ViewIds;

public class NotificationFactory {

    /**
     * Returns null when either argument is null. Layout type 2 asks for the banner layout; every
     * other value, including the default 1, takes the normal layout.
     */
    public static Notification buildNotification(Context context, NotificationParams params) {
        if (context == null || params == null) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews remoteViews;
        switch (params.getLayoutType()) {
            // banner layout
            case 2:
                // The banner layout is used only on API 16+ and only when a banner bitmap is set.
                // Otherwise type 2 falls back to the plain normal layout, without the _v9 check
                // done in the default branch.
                if (android.os.Build.VERSION.SDK_INT >= 16 && params.getBanner() != null) {
                    // Picks the _v9 variant when the device runs API 19 or later but the app
                    // targets 19 or lower. For example, a device on API 21 with target 19 gets the
                    // _v9 layout, while target 23 gets the plain one.
                    if (android.os.Build.VERSION.SDK_INT >= 19 && context.getApplicationInfo().targetSdkVersion <= 19) {
                        remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notifisdk_notification_banner_v9);
                    } else {
                        remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notifisdk_notification_banner);
                    }
                    remoteViews.setImageViewBitmap(ViewIds.notification_banner_iv_banner, params.getBanner());
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notifisdk_notification_normal);
                }
                break;
            default:
                if (android.os.Build.VERSION.SDK_INT >= 19 && context.getApplicationInfo().targetSdkVersion <= 19) {
                    remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notifisdk_notification_normal_v9);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notifisdk_notification_normal);
                }
                break;
        }
        // Every layout chosen above is filled through the same icon and text view ids. A null icon
        // falls back to the bundled default drawable.
        if (params.getIcon() != null) {
            remoteViews.setImageViewBitmap(ViewIds.notification_normal_iv_icon, params.getIcon());
        } else {
            remoteViews.setImageViewResource(ViewIds.notification_normal_iv_icon,
                    DrawableIds.default_notification_icon);
        }
        remoteViews.setTextViewText(ViewIds.notification_normal_tv_title, params.getTitle());
        remoteViews.setTextViewText(ViewIds.notification_normal_tv_content, params.getContent());
        // Action type 1 shows the text button only when the button text is non-empty, and
        // otherwise hides the whole container. Type 2 shows the image button and hides the text
        // one. Any other value, including the default 0, hides the container.
        switch (params.getActionType()) {
            // text button
            case 1:
                if (!TextUtils.isEmpty(params.getButtonText())) {
                    remoteViews.setViewVisibility(ViewIds.notification_normal_rl_action_btn_container, View.VISIBLE);
                    remoteViews.setTextViewText(ViewIds.notification_normal_tv_action_btn1, params.getButtonText());
                    remoteViews.setViewVisibility(ViewIds.notification_normal_tv_action_btn1, View.VISIBLE);
                    remoteViews.setViewVisibility(ViewIds.notification_normal_iv_action_btn2, View.GONE);
                } else {
                    remoteViews.setViewVisibility(ViewIds.notification_normal_rl_action_btn_container, View.GONE);
                }
                break;
            // image button
            case 2:
                remoteViews.setViewVisibility(ViewIds.notification_normal_rl_action_btn_container, View.VISIBLE);
                remoteViews.setViewVisibility(ViewIds.notification_normal_tv_action_btn1, View.GONE);
                remoteViews.setViewVisibility(ViewIds.notification_normal_iv_action_btn2, View.VISIBLE);
                break;
            default:
                remoteViews.setViewVisibility(ViewIds.notification_normal_rl_action_btn_container, View.GONE);
                break;
        }
        // DEFAULT_ALL asks for the default sound, vibration and lights, and auto-cancel removes
        // the notification once it is tapped. The tap and the swipe-away arrive as the two
        // broadcasts built below.
        builder.setSmallIcon(DrawableIds.notification_status_bar_icon).setContent(remoteViews)
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                .setContentIntent(createClickIntent(context))
                .setDeleteIntent(createClearIntent(context));
        // The style is added only for a banner in layout type 2, and it carries no bitmap of its
        // own.
        if (params.getLayoutType() == 2 && params.getBanner() != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle());
        }

        Notification notification = builder.build();
        // These assignments come after build(), so the custom RemoteViews end up as the
        // notification's views whatever the builder set. On API 16+ the banner layout also becomes
        // the expanded view; below 16 only the collapsed view is set.
        switch (params.getLayoutType()) {
            case 2:
                if (android.os.Build.VERSION.SDK_INT >= 16 && params.getBanner() != null) {
                    notification.bigContentView = remoteViews;
                }
                break;
            default:
                break;
        }
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * Returns null for a null context. The broadcast carries only an action and this app's
     * package, so it goes to a receiver in this app registered for that action.
     */
    public static PendingIntent createClickIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction("com.syvato.notification.action.HANDLE_NOTIFICATION_CLICK");
        intent.setPackage(context.getPackageName());
        // Request code 767 differs from the clear intent's 768. FLAG_UPDATE_CURRENT reuses an
        // existing matching PendingIntent, and FLAG_IMMUTABLE stops the holder from altering the
        // intent when it is sent.
        PendingIntent check = PendingIntent.getBroadcast(context, 767, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return check;
    }

    public static PendingIntent createClearIntent(Context context) {
        if (context == null) {
            return null;
        }
        // The Intent has an action and this app's package, so only receivers in this app that
        // are registered for this action can receive it.
        Intent intent = new Intent();
        intent.setAction("com.syvato.notification.action.HANDLE_NOTIFICATION_CLEAR");
        intent.setPackage(context.getPackageName());
        // Uses request code 768 with the same flags as the click intent.
        PendingIntent check = PendingIntent.getBroadcast(context, 768, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return check;
    }

    /**
     * The defaults produce a normal-layout notification with no action button. buildNotification
     * calls only getters, so one params object can be passed to it more than once.
     */
    public static class NotificationParams {
        private int layoutType = 1;

        private int actionType = 0;

        private String targetUrl;

        private Bitmap icon;

        private String title;

        private String content;

        private String buttonText;

        private String extraText;

        /**
         * The banner layout needs this bitmap, together with layout type 2 and API 16+.
         */
        private Bitmap banner;

        public int getLayoutType() {
            return layoutType;
        }

        public NotificationParams setLayoutType(int layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public int getActionType() {
            return actionType;
        }

        public NotificationParams setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public NotificationParams setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public NotificationParams setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public NotificationParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getContent() {
            return content;
        }

        public NotificationParams setContent(String content) {
            this.content = content;
            return this;
        }

        public String getButtonText() {
            return buttonText;
        }

        public NotificationParams setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public String getExtraText() {
            return extraText;
        }

        public NotificationParams setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public Bitmap getBanner() {
            return banner;
        }

        public NotificationParams setBanner(Bitmap banner) {
            this.banner = banner;
            return this;
        }
    }
}
