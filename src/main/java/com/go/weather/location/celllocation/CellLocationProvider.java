/*
 * A provider whose start fails at once, on the caller's thread, so the locate sequence moves
 * straight to the next provider.
 */
package com.go.weather.location.celllocation;

import android.content.Context;

import com.go.weather.location.LocationCallback;
import com.go.weather.location.LocationFinder;
import com.go.weather.location.LocationProvider;

/**
 * Provider 1, the first rung of the locate ladder: a location from the cell towers. No service
 * that turns a cell into a place is known to the app, so this provider is never usable: it reports
 * failure 1 (as GPS and network do for a provider that can't be used) and the callers go on to the
 * network and GPS providers.
 */
public class CellLocationProvider extends LocationProvider {

	public CellLocationProvider(Context context, LocationFinder locator) {
		super(context, locator);
	}

	@Override
	public boolean start(int paramType, LocationCallback l) {
		this.listener = l;
		// Cancels the finder's pending timeout before reporting, then reports failure 1 and
		// returns false; stop has nothing to undo, since nothing was started.
		locator.cancelTimeout();
		listener.onSearchFailed(1);
		return false;
	}

	@Override
	public void stop() {
	}
}
