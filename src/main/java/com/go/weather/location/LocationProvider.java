package com.go.weather.location;

import android.content.Context;

/**
 * Base class for location providers, e.g. GPS or Network location.
 */
public abstract class LocationProvider {
	protected Context context;
	protected LocationFinder locator;
	/**
	 * Set by each start call, so it is null until a search has started.
	 */
	protected LocationCallback listener;
	
	protected LocationProvider(Context context, LocationFinder locator) {		
		this.context = context;
		this.locator = locator;
	}
	
	/**
	 * Returns true only when updates were requested; on false the provider has already reported
	 * onSearchFailed.
	 */
	public abstract boolean start(int paramType, LocationCallback l);
	public abstract void stop();	
}
