/*
 * Controls mobile data for the switch panel. toggle flips it, and broadcastStatus sends the
 * current state as "STATUS" in "touch_helper_switch_gprs_change". The constructor registers a
 * receiver for connectivity and airplane-mode changes that rebroadcasts the status, so the panel
 * follows changes made elsewhere; release unregisters it. On API 26 and later TelephonyManager
 * reads and sets the state. Below that, the "mobile_data" global setting is read and
 * ConnectivityManager's setter is called by reflection.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

/**
 * 移动数据开关处理器（由DelegatingHandler代理，开关id 20）
 *
 * STATUS is 1 when mobile data is on, 0 when it is off and 2 when it can't be used (airplane mode
 * or no ready SIM). Where the system refuses the change, a tip is shown and the mobile network
 * screen opens.
 */
class ExtraSwitchHandler implements SwitchHandler {

	/**
	 * The context registers the receiver and sends every broadcast, so it must stay valid until
	 * release.
	 */
	private Context context;
	private TelephonyManager telephonyManager;
	private BroadcastReceiver receiver;

	public ExtraSwitchHandler(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastStatus();
			}
		};
		context.registerReceiver(receiver, filter);
	}

	private boolean isAvailable() {
		// Unavailable when there is no TelephonyManager, the SIM is not ready, or airplane mode is
		// on; toggle then only rebroadcasts status 2.
		return telephonyManager != null
				&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY
				&& Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
	}

	private boolean isDataEnabled() {
		if (Build.VERSION.SDK_INT >= 26) {
			return telephonyManager.isDataEnabled();
		}
		// Older versions read the global setting, where a missing value counts as off.
		return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
	}

	@Override
	public void toggle() {
		if (!isAvailable()) {
			broadcastStatus();
			return;
		}
		try {
			// Read just before the change, so the switch flips the actual current state.
			boolean enable = !isDataEnabled();
			if (Build.VERSION.SDK_INT >= 26) {
				// No status is sent after a successful change; the registered receiver sends it
				// when the connectivity broadcast arrives.
				telephonyManager.setDataEnabled(enable);
			} else {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Called by reflection because the setter is not public API. Any failure, a
				// missing method included, arrives as an exception in the catch.
				ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enable);
			}
		} catch (Exception e) {
			LogUtil.logException("ExtraSwitchHandler", e);
			// On failure the panel gets the unchanged state, ToastActivity shows the tip, and the
			// roaming settings screen opens so the user can change data there.
			broadcastStatus();
			Intent toast = new Intent(context, ToastActivity.class);
			toast.putExtra("stringId", R.string.gprs_internal_error);
			toast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(toast);
			// A separate try, so a device without that settings screen only logs the error instead
			// of throwing out of toggle.
			try {
				Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ex) {
				LogUtil.logException("ExtraSwitchHandler", ex);
			}
		}
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_gprs_change");
		// Stays 2 when data is unavailable or when reading the state throws.
		int status = 2;
		try {
			if (isAvailable()) {
				status = isDataEnabled() ? 1 : 0;
			}
		} catch (Exception e) {
			LogUtil.logException("ExtraSwitchHandler", e);
		}
		intent.putExtra("STATUS", status);
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Nulled so a second release does not unregister again, which would throw
			// IllegalArgumentException.
			receiver = null;
		}
	}

	@Override
	public int getType() {
		return 12;
	}
}
