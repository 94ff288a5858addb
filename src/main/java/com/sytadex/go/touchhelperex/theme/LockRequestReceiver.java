/*
 * Opens the lock screen activity when a broadcast with the lock request action arrives; any other
 * action is ignored.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.touchhelperex.switcher.handler.LockScreenActivity;

/**
 * Broadcast receiver that starts the lock screen activity on request.
 */
public class LockRequestReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.sytadex.go.touchhelperex.theme.toucher.theme.request.lock.action")) {
			Intent it = new Intent(context, LockScreenActivity.class);
			// A receiver's context is not an activity, so Android needs a new task to start one
			// from here.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}

}
