/*
 * Per-city container for a loaded report: current conditions, lists of forecasts, observations,
 * alerts and indexes, plus update, load and cache timestamps and an error code. The fields are
 * public and volatile, so a reference assigned on one thread is seen by others. The constructor
 * delegates to init, which creates an empty CurrentWeather and four empty lists; clearAll later
 * empties those lists but keeps current. Times are epoch milliseconds, with -10000 meaning
 * unknown.
 */
package com.go.weather.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherInfo {
	public volatile String cityId;
	public volatile String cityName;
	public volatile long updateTime;
	
	
	public volatile List alerts;
	public volatile List indexes;
	
	public volatile List forecasts;
	public volatile CurrentWeather current;
	public volatile List observations;
	
	public volatile long loadTime;
	public volatile long cacheTime;
	public volatile int errorCode;
	
	
	public WeatherInfo(String name, String id, long loadTime) {
		// init at once replaces the loadTime and cacheTime set here; only errorCode keeps the
		// value from this step, -10000.
		this.loadTime = 0;
		cacheTime = 0;
		errorCode = -10000;
		init(name, id, loadTime);
	}

	private void init(String name, String id, long loadTime) {
		cityName = name;
		cityId = id;
		this.loadTime = loadTime;
		updateTime = -10000;
		cacheTime = -10000;
		current = new CurrentWeather();
		forecasts = new ArrayList();
		observations = new ArrayList();
		alerts = new ArrayList();
		indexes = new ArrayList();
	}
	
	private String observeTime;
	public void setObserveTime(String observeTime) {
		this.observeTime = observeTime;
	}
	
	private String dateText;
	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public String getCityId() {
		return cityId;
	}

	/**
	 * Treats null and the model's "--" placeholder as unknown and stores -10000 without parsing;
	 * any other text goes through parseDate, which also yields -10000 when it cannot parse.
	 */
	public void parseUpdateTime(String dateText) {
		if (dateText == null || dateText.equals("--")) {
			updateTime = -10000;
        } else {
			updateTime = parseDate(dateText);
        }
	}

	public void setUpdateTime(long update) {
		updateTime = update;
	}

	public void setCacheTime(long update) {
		cacheTime = update;
	}

	/**
	 * Returns null instead of throwing when the index is outside 0..size-1 or the list is null.
	 */
	public ForecastItem getForecast(int index) {
		if (forecasts != null && index >= 0 && index < forecasts.size()) {
			return (ForecastItem) forecasts.get(index);
		}
		return null;
	}

	public long getLoadTime() {
		return loadTime;
	}

	public int getForecastCount() {
		if (forecasts == null) {
			return 0;
		}
		return forecasts.size();
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * Empties the four lists in place, so anyone holding them sees them empty; current, the times
	 * and the error code are left untouched. A list field set to null makes this throw
	 * NullPointerException.
	 */
	public void clearAll() {
		forecasts.clear();
		observations.clear();
		alerts.clear();
		indexes.clear();

	}
	
	/**
	 * Parses "yyyy/MM/dd HH:mm Z" into an instant that does not depend on the device's zone. A parse
	 * failure returns -10000.
	 */
	public static long parseDate(String gmt) {
		SimpleDateFormat dfs = null;
		// A new formatter is made on each call because SimpleDateFormat keeps internal state and
		// cannot be shared across threads without locking.
		dfs = new SimpleDateFormat("yyyy/MM/dd HH:mm Z");
		long date = -10000;
		
		try {
			Date parsed = dfs.parse(gmt);
			// Example: "2012/05/01 08:00 +0800" is 00:00 UTC on any device, whatever its zone.
			date = parsed.getTime();
		} catch (ParseException pe) {
			// The failure is only printed, and date keeps -10000, which callers read as unknown.
			pe.printStackTrace();
		}
		return date;
	}
	
}
