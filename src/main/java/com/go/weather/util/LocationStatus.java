/*
 * Turns a LocationManager query into one of three status codes for a provider name such as
 * LocationManager.GPS_PROVIDER.
 */
package com.go.weather.util;

import android.location.LocationManager;

/**
 * Whether a location provider can be used for a search.
 */
public class LocationStatus {

	/**
	 * 1: the provider exists and is enabled; 2: it exists but the user turned it off; 3: the device
	 * has no such provider.
	 */
	public static int checkProvider(LocationManager manager, String provider) {
		// A null manager counts as no provider, and existence is checked before isProviderEnabled.
		if (manager == null || !manager.getAllProviders().contains(provider)) {
			return 3;
		}
		return manager.isProviderEnabled(provider) ? 1 : 2;
	}
}
