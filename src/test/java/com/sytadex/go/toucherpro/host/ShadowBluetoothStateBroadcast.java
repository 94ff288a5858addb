/*
 * Extends Robolectric's BluetoothAdapter shadow so that setState broadcasts ACTION_STATE_CHANGED,
 * with the new and previous state, whenever the state changes.
 */
package com.sytadex.go.toucherpro.host;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Host part for Robolectric: its BluetoothAdapter turns on and off without the state broadcast
 * that the system sends, so a change here announces itself as the system's does.
 */
@Implements(BluetoothAdapter.class)
public class ShadowBluetoothStateBroadcast extends ShadowBluetoothAdapter {

	@Override
	public void setState(int state) {
		int before = getState();
		super.setState(state);
		// Compares the requested state with the old one, so setting the current state again sends
		// nothing.
		if (state != before) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_STATE, state)
					.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before));
		}
	}
}
