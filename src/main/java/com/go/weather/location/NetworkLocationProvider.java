/*
 * Requests fixes from the network location provider and passes the first non-null fix to the
 * LocationCallback, following the same flow as the GPS provider. start checks the provider status
 * through LocationStatus. On success it registers a NetworkListener. On failure it cancels the
 * finder's timeout and reports onSearchFailed. Each fix cancels the timeout and is posted to a
 * handler that the constructor builds through createHandler. That handler removes the listener's
 * updates and then calls onLocationFound. stop removes the updates as well.
 */
package com.go.weather.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.go.weather.util.LocationStatus;

/**
 * LocationProvider that finds the latitude/longitude location by querying the
 * network location service on the phone.
 */
public class NetworkLocationProvider extends LocationProvider {
	private NetworkListener networkListener;	
	/**
	 * Assigned in the constructor, so it exists before any listener can send to it.
	 */
	private Handler handler;
	private LocationManager locationManager;
	
	public NetworkLocationProvider(Context context, LocationFinder locator) {
		super(context, locator);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		createHandler();
	}

	@Override
	public boolean start(int paramType, LocationCallback l) {
		this.listener = l;
		boolean result = false;

		int status = LocationStatus.checkProvider(locationManager, LocationManager.NETWORK_PROVIDER);
		// status 1 means the provider can be used
		if (status == 1) {
			networkListener = new NetworkListener();
			// paramType 1 reports search type 1 and paramType 3 reports type 4. Any other value
			// starts the search silently.
			if (paramType == 1) {
				listener.onSearchStarted(1);
			} else if (paramType == 3) {
				listener.onSearchStarted(4);
			}

			// A minimum time of 0 ms and a minimum distance of 0 m request every network fix.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0l, 0f, networkListener);		
			result = true;
		} else if (status == 2) {
			// Status 2 maps to failure type 2, and every other non-usable status maps to failure
			// type 1.
			locator.cancelTimeout();
			listener.onSearchFailed(2);			
		} else {
			locator.cancelTimeout();
			listener.onSearchFailed(1);
		}

		return result;
	}

	@Override
	public void stop() {
		removeNetworkUpdates();
	}
	
	private void removeNetworkUpdates() {
		// networkListener is null until a start succeeds.
		if (networkListener != null) {
			locationManager.removeUpdates(networkListener);
		}
	}
	
	private void createHandler() {
		// This Handler is bound to the looper of the thread that runs the constructor, and fixes
		// are delivered on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    switch (msg.what) {
			    	case 1:
			    		// Updates stop before the callback sees the fix.
			    		removeNetworkUpdates();
			    		
			    		Location location = (Location)msg.obj;
			    		listener.onLocationFound(location);			    		
			    		break;
			    } // end of switch statement
			}
		};
	}
	
	class NetworkListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Null fixes are ignored, and the timeout keeps running.
			if (location != null) {
				locator.cancelTimeout();

				Message message = new Message();
				message.what = 1;
				message.obj = location;
				handler.sendMessage(message);
			}			
		}

        @Override
		public void onProviderDisabled(String provider) {
        	
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}		
	}
}
