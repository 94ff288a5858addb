package com.go.weather.location;

import android.location.Location;

import com.go.weather.model.CityInfo;

/**
 * Callback used by LocationProviders, Tasks, etc. to handle finding locations.
 */
public interface LocationCallback {

    /**
     * searchType values come from the providers, e.g. GPS reports 3 or 2 and network 1 or 4.
     */
    public void onSearchStarted(int searchType);
    /**
     * failedType 2 and 1 follow the provider status check result.
     */
    public void onSearchFailed(int failedType);
    public void onLocationFound(Location location);
    public void onLocationUnavailable();    
    public void onWeatherFound(CityInfo city, Location location);
    public void onProviderTimeout(int providerType);
}
