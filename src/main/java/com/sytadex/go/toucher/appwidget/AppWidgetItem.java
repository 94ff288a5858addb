/*
 * AppItem of type 5 standing for a hosted widget: launching opens AppWidgetDisplayActivity with
 * its widget id, and equality compares title and id.
 */
package com.sytadex.go.toucher.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.touchhelperex.touchPoint.AppItem;

public class AppWidgetItem extends AppItem{
	
	public int widgetId = -1;	
	
	public AppWidgetItem() {
		super();
		this.type = 5;
	}
	
	@Override
	public void launch(Context context) {
		Intent intent = new Intent(context,  AppWidgetDisplayActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// An item without a title or id equals nothing, not even itself; two items titled "Clock"
		// with id 7 are equal, while ids 7 and 8 are not.
		if (o == null || title == null || widgetId == -1) {
			return false;
		}
	
		if (o instanceof AppWidgetItem && ((AppItem)o).title != null && ((AppWidgetItem)o).widgetId != -1) {
			return title.equals(((AppItem)o).title) && widgetId == ((AppWidgetItem)o).widgetId;
		}
		return false;
	}
}
