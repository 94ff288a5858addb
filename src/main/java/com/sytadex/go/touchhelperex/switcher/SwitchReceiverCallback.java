/*
 * Single hook through which a receiver passes on each broadcast it gets.
 */
package com.sytadex.go.touchhelperex.switcher;

import android.content.Context;
import android.content.Intent;

public interface SwitchReceiverCallback {

	public void onSwitchReceived(Context context, Intent intent);
}
