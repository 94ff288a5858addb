/*
 * execute turns the task's type into a SEARCH query and queues the task itself as the callback on
 * the shared HTTP client. onFinish reads the reply into a fresh WeatherNode of CityInfo children
 * and hands it to the SearchCallback. Result pages are chained through their parent link. A type-2
 * task carries the page it follows, takes its keyword from that page's title, and counts the chain
 * to choose the next page number. cancel only silences the callbacks; the request itself still
 * runs.
 */
package com.go.weather.search;

import android.content.Context;

import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherNode;
import com.go.weather.request.WeatherQueryParams;
import com.go.weather.util.LocaleUtils;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

/**
 * One city search on the weather server (WeatherQueryParams.SEARCH): type 1 a keyword (first
 * page), type 2 the page after a result page, type 3 the countries, the states of a country or the
 * cities of a state (browse).
 * <p>
 * Request: GET /weather/search?keyword=..&page=..&lang=.. or ?country=..&state=..&lang=.. (browse)
 * or ?lat=..&lon=.. (nearest city). Reply: {"page", "more" (a next page exists), "cities": [{"id",
 * "name", "state", "country", "lat", "lon"}, ..]}; browse entries of a country or state have no id
 * and no name.
 */
public class SearchTask implements NetCallback {
	private final Context context;
	private final int type;
	private final SearchCallback callback;
	private final String keyword;
	private final String language;
	private final WeatherNode previous;
	private final CityInfo region;
	/**
	 * Written by cancel on the caller's thread and read on the HTTP client's thread, hence
	 * volatile.
	 */
	private volatile boolean cancelled;

	/** Type 1: the first page of the cities whose name holds keyword. */
	public SearchTask(Context context, int type, SearchCallback callback, String keyword, String language) {
		this(context, type, callback, keyword, language, null, null);
	}

	/** Type 2: the page after the given one. */
	public SearchTask(Context context, int type, SearchCallback callback, WeatherNode page) {
		// Unlike type 1, the language is the device's current one, not one the caller gives.
		this(context, type, callback, page.getTitle(), LocaleUtils.getLanguage(context), page, null);
	}

	/** Type 3: the entries under region (countries when null, its states, or its cities). */
	public SearchTask(Context context, int type, SearchCallback callback, CityInfo region) {
		this(context, type, callback, null, LocaleUtils.getLanguage(context), null, region);
	}

	private SearchTask(Context context, int type, SearchCallback callback, String keyword, String language,
			WeatherNode previous, CityInfo region) {
		this.context = context;
		this.type = type;
		this.callback = callback;
		this.keyword = keyword;
		this.language = language;
		this.previous = previous;
		this.region = region;
	}

	public void execute() {
		if (!NetworkMonitor.getInstance(context.getApplicationContext()).isNetworkAvailable()) {
			callback.onNoNetwork();
			return;
		}
		WeatherQueryParams params = new WeatherQueryParams().put("lang", language);
		if (type == 3) {
			if (region != null) {
				// put skips null values, so an entry with only a country sends only country=.
				params.put("country", region.getCountryName()).put("state", region.getStateName());
			}
		} else {
			// Type 1 has no previous page, so it asks for page 1; a type-2 task built from page 1
			// asks for page 2.
			params.put("keyword", keyword).put("page", pageOf(previous) + 1);
		}
		try {
			HttpRequest request = new HttpRequest(params.getUrl(WeatherQueryParams.SEARCH), this);
			request.setOperator(new StringResponseHandler());
			WeatherQueryParams.getRequester(context).addRequest(request);
		} catch (URISyntaxException e) {
			onException(null, -1);
		}
	}

	/** No callback comes after this. */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void onStart(HttpRequest request) {
	}

	@Override
	public void onFinish(HttpRequest request, NetResult result) {
		if (cancelled) {
			return;
		}
		WeatherNode node = new WeatherNode();
		try {
			JSONObject reply = new JSONObject((String) result.getData());
			readCities(reply.getJSONArray("cities"), node);
			// The node's selected flag is reused to carry "more"; an absent "more" means false.
			node.setSelected(reply.optBoolean("more"));
		} catch (JSONException | RuntimeException e) {
			callback.onServerError();
			return;
		}
		// A readable reply with no cities is reported as no result, on a first or a later page.
		if (node.getChildren().isEmpty()) {
			callback.onNoResult();
			return;
		}
		// keyword is null for browse, and previous is null for types 1 and 3, so only later pages
		// link back.
		node.setTitle(keyword);
		node.setParent(previous);
		callback.onSearchSuccess(node, type);
	}

	@Override
	public void onException(HttpRequest request, int state) {
		if (!cancelled) {
			callback.onServerError();
		}
	}

	/** The page number of a result page: 1 for the first, one more for each page before it. */
	private static int pageOf(WeatherNode node) {
		int page = 0;
		// Counts the node and each ancestor: null gives 0, a first page with no parent gives 1,
		// and its successor gives 2.
		for (WeatherNode n = node; n != null; n = n.getParent()) {
			page++;
		}
		return page;
	}

	/** Adds the cities of a search reply to node as CityInfo entries. */
	public static void readCities(JSONArray cities, WeatherNode node) throws JSONException {
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.getJSONObject(i);
			node.getChildren().add(new CityInfo(text(city, "id"), text(city, "name"), text(city, "state"),
					text(city, "country"), text(city, "lat"), text(city, "lon")));
		}
	}

	private static String text(JSONObject object, String name) {
		// An absent key or a JSON null gives Java null; any other value becomes text, so a number
		// 48.85 becomes "48.85".
		return object.isNull(name) ? null : object.optString(name);
	}
}
