/*
 * Requests GPS fixes from the system LocationManager and passes the first non-null fix to the
 * LocationCallback. start checks the GPS provider status through LocationStatus, then either
 * registers a GpsListener or reports a failure and cancels the finder's timeout. Each fix cancels
 * the finder's timeout and is posted to the handler. The handler unregisters the listener before
 * calling onLocationFound. stop unregisters the listener the same way.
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
 * GPS service on the phone.
 */
public class GpsLocationProvider extends LocationProvider {
	private GpsListener gpsListener;
	private LocationManager locationManager;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the provider. It only acts on message 1, which carries a Location.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The listener is unregistered before the callback runs, so GPS updates are
					// already stopped when the fix is delivered.
					removeGpsUpdates();

					Location location = (Location) msg.obj;
					listener.onLocationFound(location);
					break;
			} // end of switch statement
		}
	};

	public GpsLocationProvider(Context context, LocationFinder locator) {
		super(context, locator);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public boolean start(int paramType, LocationCallback l) {
		this.listener = l;
		boolean result = false;

		int status = LocationStatus.checkProvider(locationManager, LocationManager.GPS_PROVIDER);
		// status 1 means the provider can be used
		if (status == 1) {
			gpsListener = new GpsListener();
			// paramType 1 reports search type 3 and paramType 2 reports type 2. Any other value
			// starts the search without reporting it.
			if (paramType == 1) {
				listener.onSearchStarted(3);
			} else if (paramType == 2) {
				listener.onSearchStarted(2);
			}
			// A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the provider
			// produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, gpsListener);
			result = true;
		} else if (status == 2) {
			// Status 2 is reported as failure type 2, and any status other than 1 or 2 is reported
			// as failure type 1.
			locator.cancelTimeout();
			listener.onSearchFailed(2);
		} else {
			locator.cancelTimeout();
			listener.onSearchFailed(1);;
		}

		return result;
	}

	@Override
	public void stop() {
		removeGpsUpdates();
	}

	private void removeGpsUpdates() {
		// gpsListener stays null if stop runs before start, or after a start that failed.
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}		
	}

	class GpsListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// The finder's timeout is cancelled as soon as a fix arrives, before the handler
				// delivers it.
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
