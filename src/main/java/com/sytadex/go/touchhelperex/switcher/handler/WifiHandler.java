/*
 * Turns Wi-Fi on or off through WifiManager and reports its state as a broadcast. The constructor
 * registers a receiver for Wi-Fi state changes, and each change calls broadcastStatus, so a toggle
 * is reported once the system announces the new state. When the system refuses the change with a
 * SecurityException, the handler broadcasts a toast request with an error string and tries to open
 * the system Wi-Fi settings screen instead.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

/**
 * Wi-Fi开关处理器
 *
 */
class WifiHandler implements SwitchHandler {

	private WifiManager wifiManager;
	private Context context;
	private WifiStateReceiver wifiReceiver;
	
	public WifiHandler(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiReceiver = new WifiStateReceiver();
		context.registerReceiver(wifiReceiver, intentFilter);
	}

	@Override
	public void toggle() {
		if (wifiManager == null || context == null) {
			return;
		}
		
		// Both branches share the same fallback on SecurityException: log it, ask for a toast via
		// broadcast, then start the settings activity, logging if no such activity exists.
		if (wifiManager.isWifiEnabled()) {
			try {
				wifiManager.setWifiEnabled(false);
			} catch (SecurityException e) {
				LogUtil.logException("WifiHandler", e);
				
				Intent toToast = new Intent("com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
				toToast.putExtra("extra_toast_string", context.getResources().getString(R.string.wifi_internal_error));
				context.sendBroadcast(toToast);
				
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					// FLAG_ACTIVITY_NEW_TASK is required for startActivity when the context may
					// not be an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					LogUtil.logException("WifiHandler", ex);
				}
			}
		} else {
			try {
				wifiManager.setWifiEnabled(true);
			} catch (SecurityException e) {
				LogUtil.logException("WifiHandler", e);
				
				Intent toToast = new Intent("com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
				toToast.putExtra("extra_toast_string", context.getResources().getString(R.string.wifi_internal_error));
				context.sendBroadcast(toToast);
				
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					LogUtil.logException("WifiHandler", ex);
				}
			}
		}
	}

	@Override
	public void release() {
		// Set to null after unregistering so a second release is a no-op.
		if (wifiReceiver != null) {
			context.unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	@Override
	public void broadcastStatus() {
		if (wifiManager == null || context == null) {
			return;
		}
		
		try{
			Intent intent = new Intent("touch_helper_switch_wifi_change");
			int state = wifiManager.getWifiState();
			// Only settled states are reported: ENABLED sends 1, DISABLED or UNKNOWN sends 0,
			// while ENABLING and DISABLING send nothing, and any exception is dropped without a
			// broadcast.
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				intent.putExtra("STATUS", 1);
				context.sendBroadcast(intent);
			} else if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_UNKNOWN) {
				intent.putExtra("STATUS", 0);
				context.sendBroadcast(intent);
			}
			
		} catch (Exception e){}
	}

	@Override
	public int getType() {
		return 21;
	}
	
	/**
	 * Wifi广播接收器
	 *
	 */
	class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The reference test short-circuits when the action is the same constant string;
			// otherwise equals compares the text.
			if(intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION 
					|| intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				broadcastStatus();
			}
		}
		
	}

}
