/*
 * Extends Robolectric's WifiManager shadow so that setWifiEnabled broadcasts
 * WIFI_STATE_CHANGED_ACTION, with the new and previous state, whenever the Wi-Fi state changes.
 */
package com.sytadex.go.toucherpro.host;

import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host part for Robolectric: its WifiManager turns Wi-Fi on and off without the state broadcast
 * that the system sends, so a change here announces itself as the system's does.
 */
@Implements(WifiManager.class)
public class ShadowWifiStateBroadcast extends ShadowWifiManager {

	@Implementation
	@Override
	protected boolean setWifiEnabled(boolean enabled) {
		int before = getWifiState();
		boolean done = super.setWifiEnabled(enabled);
		// Compared after the super call, so a request that leaves the state unchanged sends
		// nothing; the super call's result is returned as is.
		if (getWifiState() != before) {
			RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState())
					.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, before));
		}
		return done;
	}
}
