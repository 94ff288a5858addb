/*
 * Holds the latest located city, copied in by WeatherService.
 */
package com.sytadex.go.toucher.weather;

import com.go.weather.model.CityInfo;

public class WeatherHolder {
	
	public static CityInfo currentWeather;
}
