/*
 * Fans one data update out to any number of ThemeCallbacks listeners, with duplicates and null
 * ignored on add. The copy-on-write list lets a listener add or remove listeners inside its
 * callback; notifyDataChanged walks a snapshot, so the change applies from the next notification.
 */
package com.sytadex.utils.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a data source and hands each change on to all of them.
 */
public class ThemeImageListener {

	private final List<ThemeCallbacks> listeners = new CopyOnWriteArrayList<ThemeCallbacks>();

	public void addListener(ThemeCallbacks listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ThemeCallbacks listener) {
		listeners.remove(listener);
	}

	public void notifyDataChanged(List list, int state) {
		for (ThemeCallbacks listener : listeners) {
			listener.onWeatherDataReceived(list, state);
		}
	}
}
