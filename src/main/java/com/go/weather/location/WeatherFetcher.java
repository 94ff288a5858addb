/*
 * Turns an asynchronous request into a blocking call. fetchWeather builds a search URL from the
 * location and queues it on the shared HTTP client. It then parks the calling thread on a
 * one-count latch, which the callback releases on success or failure. The reply text crosses
 * threads through a one-slot array, and SearchTask.readCities turns its "cities" array into
 * CityInfo entries.
 */
package com.go.weather.location;

import android.content.Context;
import android.location.Location;

import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherNode;
import com.go.weather.request.WeatherQueryParams;
import com.go.weather.search.SearchTask;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finds the cities of the weather server nearest to a location (a search by lat/lon, see
 * SearchTask). Blocks: call it off the main thread.
 */
public class WeatherFetcher {
	private static final int TIMEOUT_SECONDS = 30;

	/**
	 * @return the cities, nearest first; null when the server could not be asked or did not answer
	 */
	public static List<CityInfo> fetchWeather(Context context, Location location, WeatherQueryParams params,
			String locale) {
		// put returns the same object, so lat, lon and lang are added to the caller's params
		// itself; a null locale is left out.
		String url = params.put("lat", location.getLatitude()).put("lon", location.getLongitude())
				.put("lang", locale).getUrl(WeatherQueryParams.SEARCH);
		final CountDownLatch done = new CountDownLatch(1);
		// A one-slot array, because the anonymous callback can only capture effectively final
		// locals; the latch's countDown and await make the write visible to this thread.
		final String[] reply = new String[1];
		try {
			HttpRequest request = new HttpRequest(url, new NetCallback() {
				@Override
				public void onStart(HttpRequest request) {
				}

				@Override
				public void onFinish(HttpRequest request, NetResult result) {
					reply[0] = (String) result.getData();
					done.countDown();
				}

				@Override
				public void onException(HttpRequest request, int state) {
					done.countDown();
				}
			});
			request.setOperator(new StringResponseHandler());
			WeatherQueryParams.getRequester(context).addRequest(request);
			// Null on timeout, on an exception callback (which counts down without writing), or on
			// a finish with no data.
			if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS) || reply[0] == null) {
				return null;
			}
			WeatherNode node = new WeatherNode();
			SearchTask.readCities(new JSONObject(reply[0]).getJSONArray("cities"), node);
			return new ArrayList<CityInfo>(node.getChildren());
		} catch (Exception e) {
			return null;
		}
	}
}
