/*
 * Collects query parameters in insertion order and renders them onto a server path as an encoded
 * URL. The static getRequester hands every caller the same lazily created HTTP client, so all
 * weather requests share one queue.
 */
package com.go.weather.request;

import android.content.Context;

import com.sytadex.utils.net.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query of one call to the weather server: its address and parameters. The server has two
 * calls: FORECAST (current weather and the coming days of one city) and SEARCH (cities by name,
 * nearest to a place, or by country and state). Both answer JSON.
 */
public class WeatherQueryParams {
	public static final String SERVER = "http://weather.example";
	public static final String FORECAST = "/weather/forecast";
	public static final String SEARCH = "/weather/search";

	private static HttpRequester requester;

	/**
	 * Insertion order decides parameter order; putting a name again replaces its value but keeps
	 * its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public WeatherQueryParams put(String name, Object value) {
		if (value != null) {
			params.put(name, String.valueOf(value));
		}
		return this;
	}

	public String getUrl(String path) {
		StringBuilder url = new StringBuilder(SERVER).append(path);
		try {
			for (Iterator<Map.Entry<String, String>> i = params.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, String> param = i.next();
				// '?' goes before the first parameter and '&' before each later one. For example,
				// cityId 5, a null lang and days 6 on FORECAST end in
				// "/weather/forecast?cityId=5&days=6". Keys and values are form-encoded, so a
				// space becomes '+'.
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	/** The HTTP client shared by the weather calls. */
	public static synchronized HttpRequester getRequester(Context context) {
		if (requester == null) {
			// The application context keeps the shared client from holding on to an activity.
			requester = new HttpRequester(context.getApplicationContext());
		}
		return requester;
	}
}
