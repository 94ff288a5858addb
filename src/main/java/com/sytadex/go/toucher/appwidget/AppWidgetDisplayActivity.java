/*
 * Shows one hosted app widget inside a full-screen layout, and a tap on the background closes the
 * screen. The widget is chosen by the EXTRA_APPWIDGET_ID extra of the launching intent. Its view
 * comes from AppWidgetHelper and is rebuilt when a new intent reaches the running instance. From
 * onCreate to onDestroy the activity is registered with StatisticsAgent. It reports 1 on resume
 * and 0 when leaving, and it finishes when it receives method id 101.
 */
package com.sytadex.go.toucher.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.framework.message.StatisticsAgent;

public class AppWidgetDisplayActivity extends Activity implements View.OnClickListener, StatisticsAgent.MessageHandler{
	
	private RelativeLayout mainLayout;
	private LinearLayout widgetLayout;
	private int widgetId;
	static final private int widgetHeight = ScreenUtils.dipToPx(100.0F);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		// A missing extra yields -1, which is passed on unchanged to AppWidgetHelper.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		
		setContentView(R.layout.appwidget_display_layout);
		
		mainLayout = (RelativeLayout)findViewById(R.id.main_view);
		mainLayout.setOnClickListener(this);
		
		widgetLayout = (LinearLayout)findViewById(R.id.widget_layout);		
		widgetLayout.setOnClickListener(this);		
		
		// Must follow findViewById, since refreshWidget adds the view into widgetLayout.
		refreshWidget();
		StatisticsAgent.registerHandler(this);
	}
	
	private void refreshWidget(){
		View view = AppWidgetHelper.getInstance().createWidgetView(widgetId);
		if (widgetLayout != null) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Clearing first makes a refresh from onNewIntent replace the previous widget view
			// instead of adding a second one.
			widgetLayout.removeAllViews();
			widgetLayout.addView(view, lp);
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.sendMessage(10, this, 94, 1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatisticsAgent.unregisterHandler(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		StatisticsAgent.sendMessage(10, this, 94, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Taps on widgetLayout itself are ignored; only taps elsewhere on the main layout close
		// the screen.
		if (v != widgetLayout) {
			StatisticsAgent.sendMessage(10, this, 94, 0);
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		refreshWidget();
	}
	
	@Override
	public boolean handleMessage(Object obj, int methodId, int arg1, Object... args) {
		switch (methodId) {
		case 101:
			StatisticsAgent.sendMessage(10, this, 94, 0);
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
    public long getMessageHandlerId() {
        return 15L;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatisticsAgent.sendMessage(10, this, 94, 0);
	}
}
