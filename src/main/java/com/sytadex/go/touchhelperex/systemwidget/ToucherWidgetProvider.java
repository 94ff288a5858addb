/*
 * Binds each home screen widget instance named in an update to a tap that opens the main activity.
 * For every widget id, onUpdate builds a fresh layout from the widget resource, attaches the
 * launch intent to its clickable view and hands the layout to the widget manager; nothing is kept
 * between updates.
 */
package com.sytadex.go.touchhelperex.systemwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.TouchHelperMainActivity;

/**
 * Widget provider for the Toucher home screen widget.
 * <p>
 * Tapping the widget launches the main activity.
 */
public class ToucherWidgetProvider extends AppWidgetProvider {

    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int widgetCount = appWidgetIds.length;

        for (int i = 0; i < widgetCount; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, TouchHelperMainActivity.class);
            // With the same intent, request code 0 and no flags, every widget in the loop gets an
            // equal pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.toucher_widget_layout);
            views.setOnClickPendingIntent(R.id.launcherex_widget, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
