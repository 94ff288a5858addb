/*
 * Lazily created singleton wrapping AppWidgetManager and one AppWidgetHost, both built on the
 * application context. The host starts listening as soon as it is created, so the views it hands
 * out receive provider updates. For a widget id it looks up provider info or creates the hosted
 * view. It can also build an AppWidgetItem whose icon ThemeScanner loads from the provider
 * package. Widget ids are released back to the host on deletion.
 */
package com.sytadex.go.toucher.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;

import java.util.List;

public class AppWidgetHelper {
	
	private static AppWidgetHelper instance;
	
	private AppWidgetHost widgetHost;
	private AppWidgetManager widgetManager;
	
	private AppWidgetHelper(Context context){
		widgetManager = AppWidgetManager.getInstance(context);
		// 0x100 is the host id under which this host's widget ids are allocated.
		widgetHost = new AppWidgetHost(context, 0x100);
		widgetHost.startListening();
	}
	
	public static AppWidgetHelper getInstance(){
		if (instance == null) {
			instance = new AppWidgetHelper(TouchHelperApplication.getAppContext());
		}
		
		return instance;
	}
	
	public AppWidgetProviderInfo getProviderInfo(int widgetId){
		return widgetManager.getAppWidgetInfo(widgetId);
	}
	
	public View createWidgetView(int widgetId){
		AppWidgetProviderInfo appWidgetProviderInfo = widgetManager.getAppWidgetInfo(widgetId);
		
		return widgetHost.createView(TouchHelperApplication.getAppContext(), widgetId, appWidgetProviderInfo);
	}
	
	/**
	 * The id must be bound to a provider: getAppWidgetInfo returns null otherwise, and the
	 * provider reads below would throw.
	 */
	public AppWidgetItem createWidgetItem(int widgetId){
		AppWidgetProviderInfo appWidgetProviderInfo = widgetManager.getAppWidgetInfo(widgetId);
		
		AppWidgetItem item = new AppWidgetItem();
		
		item.widgetId = widgetId;
		item.packageName = appWidgetProviderInfo.provider.getPackageName();
		item.className = appWidgetProviderInfo.provider.getClassName();
		item.title = appWidgetProviderInfo.label;
		item.sortOrder = 2;
		
		ThemeScanner widgetIconDownloader = ThemeScanner.getInstance(TouchHelperApplication.getAppContext());
		
		Drawable icon = widgetIconDownloader.loadDrawable(item.packageName, appWidgetProviderInfo.icon);
		
		item.setIcon(icon);
		
		return item;
	}
	
	public AppWidgetHost getWidgetHost(){
		return widgetHost;
	}
	
	public void deleteWidget(int widgetId){
		if (widgetHost != null) {
			widgetHost.deleteAppWidgetId(widgetId);
		}
	}
	
	public void deleteWidgets(List<Integer> list){
		// A null or empty list does nothing; each id is unboxed, so a null entry would throw.
		if (widgetHost != null && list != null && list.size() > 0) {
			for(Integer id : list){
				widgetHost.deleteAppWidgetId(id);
			}
		}
	}
}
