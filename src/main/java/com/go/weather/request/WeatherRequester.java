/*
 * start checks the network, claims the city id in a static set shared by all requesters, builds
 * the FORECAST URL and queues itself on the shared HTTP client as the callback. onFinish or
 * onException releases the id before anything else. onFinish then parses the reply into the
 * WeatherInfo and reports success, or reports an error; onException reports an error. Each path
 * calls the listener once.
 */
package com.go.weather.request;

import android.content.Context;

import com.go.weather.model.CurrentWeather;
import com.go.weather.model.ForecastItem;
import com.go.weather.model.WeatherInfo;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the weather server (WeatherQueryParams.FORECAST) for the weather of one city and fills the
 * given WeatherInfo: its current weather and FORECAST_DAYS days. The listener is called on the HTTP
 * client's thread (or on the caller's when nothing is sent).
 * <p>
 * Request: GET /weather/forecast?cityId=..&lang=..&days=6. Reply: {"cityId", "cityName",
 * "updateTime" ("yyyy/MM/dd HH:mm Z"), "current": {"code" 1-8, "desc", "temp", "high", "low"},
 * "forecasts": [{"date" ("yyyy/MM/dd"), "weekday", "code", "desc", "high", "low"}, ..]};
 * temperatures in Fahrenheit, -10000 for no value.
 */
public class WeatherRequester implements NetCallback {
	public static final int FORECAST_DAYS = 6;

	/** City ids being asked for now. */
	private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

	private final Context context;
	private final WeatherInfo weather;
	private final WeatherRequestListener listener;
	/**
	 * The single-element list handed back on every listener call, built once in the constructor.
	 */
	private final List list = new ArrayList();
	private String language;
	private boolean forceRefresh;

	public WeatherRequester(Context context, WeatherInfo weather, WeatherRequestListener listener) {
		this.context = context;
		this.weather = weather;
		this.listener = listener;
		list.add(weather);
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/** True asks past any cache between here and the server. */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void start() {
		if (!NetworkMonitor.getInstance(context.getApplicationContext()).isNetworkAvailable()) {
			listener.onUpdateCanceled(list);
			return;
		}
		// add returns false when the id is already present: the request in flight will answer, so
		// this one is dropped without sending.
		if (!running.add(String.valueOf(weather.cityId))) {
			listener.onUpdating(list);
			return;
		}
		String url = new WeatherQueryParams().put("cityId", weather.cityId).put("lang", language)
				.put("days", FORECAST_DAYS).getUrl(WeatherQueryParams.FORECAST);
		try {
			HttpRequest request = new HttpRequest(url, this);
			request.setOperator(new StringResponseHandler());
			if (forceRefresh) {
				request.addHeader("Cache-Control", "no-cache");
			}
			WeatherQueryParams.getRequester(context).addRequest(request);
		} catch (URISyntaxException e) {
			// A URL that can't be parsed takes the same path as a network failure, so the id
			// claimed above is released.
			onException(null, -1);
		}
	}

	@Override
	public void onStart(HttpRequest request) {
	}

	@Override
	public void onFinish(HttpRequest request, NetResult result) {
		// The id is released before parsing, so a new request for this city can start while the
		// listener still runs.
		running.remove(String.valueOf(weather.cityId));
		try {
			parse(new JSONObject((String) result.getData()));
		} catch (JSONException | RuntimeException e) {
			listener.onUpdateError(list);
			return;
		}
		listener.onWeatherReceived(weather, list);
	}

	@Override
	public void onException(HttpRequest request, int state) {
		running.remove(String.valueOf(weather.cityId));
		listener.onUpdateError(list);
	}

	private void parse(JSONObject reply) throws JSONException {
		// cityName and the update time are written first. If parsing fails later, they stay
		// changed while current, forecasts and loadTime keep their old values.
		weather.cityName = reply.optString("cityName", weather.cityName);
		weather.parseUpdateTime(reply.optString("updateTime", null));
		CurrentWeather current = new CurrentWeather();
		JSONObject now = reply.getJSONObject("current");
		current.setWeatherCode(now.getInt("code"));
		current.setWeatherDesc(now.optString("desc", "--"));
		current.setTemperature((float) now.optDouble("temp", -10000));
		current.setMaxTemp((float) now.optDouble("high", -10000));
		current.setMinTemp((float) now.optDouble("low", -10000));
		List forecasts = new ArrayList();
		JSONArray days = reply.getJSONArray("forecasts");
		// Takes as many days as the reply holds; FORECAST_DAYS is only what was asked for.
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			ForecastItem item = new ForecastItem();
			item.setDate(day.optString("date"));
			item.setWeekday(day.optString("weekday"));
			item.setWeatherCode(day.getInt("code"));
			item.setDayWeather(day.optString("desc", "--"));
			item.setHighTemp((float) day.optDouble("high", -10000));
			item.setLowTemp((float) day.optDouble("low", -10000));
			forecasts.add(item);
		}
		weather.current = current;
		weather.forecasts = forecasts;
		weather.loadTime = System.currentTimeMillis();
	}
}
