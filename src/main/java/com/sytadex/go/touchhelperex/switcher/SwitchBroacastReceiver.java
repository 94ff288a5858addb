/*
 * Hands every received broadcast to a SwitchReceiverCallback, which setCallback can swap at any
 * time.
 */
package com.sytadex.go.touchhelperex.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SwitchBroacastReceiver extends BroadcastReceiver {
	
	private SwitchReceiverCallback callback;
	
	public void setCallback(SwitchReceiverCallback callback) {
		this.callback = callback;
	}

	public SwitchBroacastReceiver(SwitchReceiverCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// With no callback set, the broadcast is dropped.
		if (callback != null) {
			callback.onSwitchReceived(context, intent);
		}

	}

}
