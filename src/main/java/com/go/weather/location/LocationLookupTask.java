package com.go.weather.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.go.weather.request.WeatherQueryParams;
import com.go.weather.model.CityInfo;

import java.util.List;

/**
 * Asynchronous task that looks up the cities for a {@link Location} and passes the first
 * result to the callback.
 */
public class LocationLookupTask extends AsyncTask<Object, Void, CityInfo> {
    private Context context;
    private Location location;
    private LocationCallback callback;
    private WeatherQueryParams client;
    private String query;

    /** sets up the LocationLookupTask */
    public LocationLookupTask(Context context, LocationCallback callback, Location location,
                              String query) {
        this.context = context;
        this.callback = callback;
        this.location = location;
        this.client = new WeatherQueryParams();
        this.query = query;
    }

    @Override
    protected CityInfo doInBackground(Object... args) {
        return queryWeather(args);
    }

    @Override
    protected void onPostExecute(CityInfo result) {
        deliverResult(result);
    }

    /** looks up the cities for the given location and returns the first one */
    protected CityInfo queryWeather(Object... args) {
        // Only args[0] is read, as a Location; the location field is what the callback receives,
        // so callers should pass the same value here and to the constructor.
        Location location = (Location) args[0];
        List<CityInfo> results;
        results = WeatherFetcher.fetchWeather(context, location, client, query);

        // check to make sure that we got something
        if (results == null || results.size() <= 0) {
            // An empty or null result list yields null, which deliverResult turns into
            // onLocationUnavailable rather than a lookup failure exception.
            return null;
        }

        CityInfo city = results.get(0);
        return city;
    }

    /** delivers the result back to the given location callback */
    protected void deliverResult(CityInfo result) {
        // Runs on the main thread after doInBackground, so callback methods are invoked on the UI
        // thread.
        if (result != null) {
            callback.onWeatherFound(result, location);
        } else {
        	callback.onLocationUnavailable();
        }
    }
}
