/*
 * Declares a broadcast receiver whose onReceive is empty, so any broadcast it gets has no effect.
 */
package com.sytadex.go.toucher.process_security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
