/*
 * Keeps sync-status observers in a static list and calls each of them whenever the master sync
 * setting is set, after the shadow has stored the new value.
 */
package com.sytadex.go.toucherpro.host;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host part for Robolectric: its ContentResolver has no sync-status service, so the observers that
 * the sync switch registers are kept here, and a change of the master sync setting reaches them as
 * the system's would.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {
	private static final List<SyncStatusObserver> observers = new ArrayList<SyncStatusObserver>();

	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
		// The mask is ignored, so every observer hears every change; the callback is its own
		// handle, and removal matches it by equals.
		observers.add(callback);
		return callback;
	}

	@Implementation
	protected static void removeStatusChangeListener(Object handle) {
		observers.remove(handle);
	}

	@Implementation
	protected static void setMasterSyncAutomatically(boolean sync) {
		ShadowContentResolver.setMasterSyncAutomatically(sync);
		// Iterates a copy so an observer can remove itself during its callback; observers are
		// called even when the value did not change.
		for (SyncStatusObserver observer : new ArrayList<SyncStatusObserver>(observers)) {
			observer.onStatusChanged(1);
		}
	}

	@Resetter
	public static void reset() {
		observers.clear();
		ShadowContentResolver.reset();
	}
}
