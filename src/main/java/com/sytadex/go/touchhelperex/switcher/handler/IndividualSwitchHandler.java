/*
 * Controls the Wi-Fi hotspot for the switch panel through WifiManager's getWifiApState and
 * setWifiApEnabled, both reached by reflection. The constructor registers for the AP state
 * broadcast and answers every change with broadcastStatus, which sends "STATUS" in
 * "touch_helper_switch_wifi_ap_change"; release unregisters it. toggle reads the current AP state
 * and turns Wi-Fi off before enabling the hotspot. On any reflection failure it shows a tip and
 * opens the tethering screen, or the wireless settings if that screen is missing.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * Wi-Fi热点开关处理器
 *
 * STATUS is 1 when the hotspot is on or turning on, 0 when it is off and 2 when its state can't be
 * read. Where the system refuses the change, a tip is shown and the tethering screen opens.
 */
class IndividualSwitchHandler implements SwitchHandler {

	// Hidden WifiManager names: the AP state action, its extra, and the enabling/enabled states.
	private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static final int WIFI_AP_STATE_ENABLING = 12;
	private static final int WIFI_AP_STATE_ENABLED = 13;

	/**
	 * Used for the receiver, the broadcasts and starting activities, so it must stay valid until
	 * release.
	 */
	private Context context;
	private WifiManager wifiManager;
	private BroadcastReceiver receiver;

	public IndividualSwitchHandler(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastStatus();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION));
	}

	/**
	 * @return the AP state from WifiManager, or -1 where the system does not give it
	 */
	private int getApState() {
		try {
			// Any failure, including a missing method, denied access or a null wifiManager,
			// becomes -1.
			return (Integer) WifiManager.class.getMethod("getWifiApState").invoke(wifiManager);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public void toggle() {
		// Without a WifiManager nothing happens and no status is sent.
		if (wifiManager == null) {
			return;
		}
		int state = getApState();
		// Enabling and enabled both count as on, so a tap during start-up turns the hotspot off.
		// Any other state, -1 included, makes this tap try to turn it on. Example: state 13 gives
		// enable false.
		boolean enable = state != WIFI_AP_STATE_ENABLED && state != WIFI_AP_STATE_ENABLING;
		try {
			Method setApEnabled = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// The hotspot and Wi-Fi can't run together, so Wi-Fi goes off first.
			if (enable && wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
			// A null WifiConfiguration is passed, so no hotspot settings are supplied from here.
			setApEnabled.invoke(wifiManager, null, enable);
		} catch (Exception e) {
			LogUtil.logException("IndividualSwitchHandler", e);
			broadcastStatus();
			Intent toast = new Intent(context, ToastActivity.class);
			toast.putExtra("stringId", R.string.wifiap_internal_error);
			toast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(toast);
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// Opens the tethering screen by explicit class name. Where that class does not
				// exist, ActivityNotFoundException sends the user to the general wireless settings
				// instead.
				intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_wifi_ap_change");
		int state = getApState();
		// Uses the same on-rule as toggle, so the switch shows on while the hotspot is starting.
		if (state == WIFI_AP_STATE_ENABLED || state == WIFI_AP_STATE_ENABLING) {
			intent.putExtra("STATUS", 1);
		} else if (state == -1) {
			intent.putExtra("STATUS", 2);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		if (receiver != null) {
			// Nulled so repeated release calls unregister only once.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public int getType() {
		return 1;
	}
}
