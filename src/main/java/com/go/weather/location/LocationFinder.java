/*
 * Picks a location provider for each search and guards it with a timeout. startSearch creates a
 * cell, network or GPS provider from providerType and starts it. The delayed timeoutTask is posted
 * only when that start returns true. Providers call cancelTimeout when a fix arrives or a start
 * fails. If the delay runs out first, the handler stops the provider and reports onProviderTimeout
 * with the provider type. queryWeather passes a found location to a LocationLookupTask, using the
 * callback from the latest startSearch.
 */
package com.go.weather.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.go.weather.location.celllocation.CellLocationProvider;

/**
 * Manages the selection of proper location provider
 */

public class LocationFinder {
    private Context context;
    private LocationCallback callback;    
    private LocationProvider provider;
    private int providerType;
    private String locale = "en_US";
    
    public LocationFinder(Context context, String locale) {
        this.context = context;
        this.providerType = 0;
        this.locale = locale;
    }

    /**
     * A providerType outside 1 to 3 creates no provider, returns false and starts no timer.
     */
    public boolean startSearch(int paramType, int providerType, int timeoutSecond, LocationCallback l) {
        this.callback = l;
        this.providerType = providerType;
        boolean result = false;

        // 1: cell, 2: network, 3: GPS
        switch(providerType) {
        	case 1:
        		provider = new CellLocationProvider(context, this);
        		result = provider.start(paramType, callback);
        		break;
        	case 2:
        		provider = new NetworkLocationProvider(context, this);
        		result = provider.start(paramType, callback);
        		break;
        	case 3:
                provider = new GpsLocationProvider(context, this);
        		result = provider.start(paramType, callback);
        		break;
        }        

        // start the timer if the search was started
        if (result) {
            // The delay is in milliseconds; for example, timeoutSecond 30 gives 30000 ms.
            handler.postDelayed(timeoutTask, timeoutSecond * 1000);
        }
        
        return result;
    }
    
    public void queryWeather(Location location) {
        // The finder's locale is passed in as the task's query string.
        LocationLookupTask locationLookupTask = new LocationLookupTask(context, callback, location, locale);        
        locationLookupTask.execute(location);
    }
        
    public void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * The null check lets this run before any search has created a provider.
     */
    public void stopSearch() {
        cancelTimeout();
        if (provider != null) {
        	provider.stop();
        }
    }
    
    private Handler handler = new Handler() {
    	public void handleMessage(Message message) {
    		switch(message.what) {
    			case 9:
		            provider.stop();
		            // message.obj holds the provider type as it was when timeoutTask ran.
		            callback.onProviderTimeout((Integer) message.obj);
		            break;
    		}
    	}
    };

    private Runnable timeoutTask = new Runnable() {
    	public void run() {    	
    		Message msg = new Message();
    		msg.what = 9;
    		// providerType is boxed to an Integer at run time, so it reflects the most recent
    		// startSearch.
    		msg.obj = providerType;
    		handler.sendMessage(msg);
    		// Also drops any other pending posts of this runnable.
    		handler.removeCallbacks(this);
    	};
    };
}
