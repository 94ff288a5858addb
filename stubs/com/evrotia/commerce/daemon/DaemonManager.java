// Stand-in for the maker's keep-alive (daemon) library, which no registry serves. It runs no watcher
// processes; it keeps the config it is given and whether it was started.
package com.evrotia.commerce.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonManager {
	private static final DaemonManager sInstance = new DaemonManager();

	public DaemonConfig config;
	public boolean started;

	public static DaemonManager getInstance() {
		return sInstance;
	}

	public void setConfig(DaemonConfig daemonConfig) {
		config = daemonConfig;
	}

	public void start(Context context) {
		started = config != null && config.isEnabled();
	}

	public void handleReceive(BroadcastReceiver receiver, Intent intent) {
	}
}
