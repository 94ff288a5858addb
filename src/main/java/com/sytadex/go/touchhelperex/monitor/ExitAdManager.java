/*
 * A lazily created singleton with no fields. getInstance is synchronized, so concurrent first
 * calls still share one object, and onReset returns at once.
 */
package com.sytadex.go.touchhelperex.monitor;

/**
 * The exit-ad monitor's entry point. SuspendedService (user present) and AlarmScheduler (task 3,
 * "monitor app start") call onReset. The exit ad itself is shown by SuspendedService's
 * AdShowReceiver (ExitFakeAdActivity or an interstitial), so this version keeps no monitoring
 * state and onReset has nothing to clear.
 */
public class ExitAdManager {
	private static ExitAdManager instance;

	public static synchronized ExitAdManager getInstance() {
		if (instance == null) {
			instance = new ExitAdManager();
		}
		return instance;
	}

	public void onReset() {
	}
}
