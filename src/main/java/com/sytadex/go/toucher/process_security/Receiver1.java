/*
 * Forwards every broadcast it gets, together with this receiver instance, to the shared
 * DaemonManager instance's handleReceive.
 */
package com.sytadex.go.toucher.process_security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.commerce.daemon.DaemonManager;

public class Receiver1 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DaemonManager.getInstance().handleReceive(this, intent);
	}

}
