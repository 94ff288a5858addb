/*
 * Mutable record of the last city sent for fetching and when its weather arrived. WeatherService
 * compares its cityId and buildTime with each new city to decide whether to reuse a fetch from the
 * past hour. toString formats every field into one string.
 */
package com.sytadex.go.toucher.weather;

/**
 * Records which city was fetched and when (buildTime, set when its weather arrives).
 */
public class WeatherData {
	/**
	 * Milliseconds from System.currentTimeMillis; stays 0 until weather is received, so a fresh
	 * record never passes the one-hour check.
	 */
	private long buildTime;
	private String cityId;
	private String cityName;

	public long getBuildTime() {
		return this.buildTime;
	}

	public void setBuildTime(long buildTime) {
		this.buildTime = buildTime;
	}

	public String getCityId() {
		return this.cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	private int weatherType;
	private float currentTemp;
	private float highTemp;
	private float lowTemp;

	public String toString() {
		return "WeatherDataBean [mCityId=" + this.cityId + ", mCityName="
				+ this.cityName + ", mWeatherType=" + this.weatherType
				+ ", mWeatherCurrT=" + this.currentTemp + ", mWeatherHighT="
				+ this.highTemp + ", mWeatherLowT=" + this.lowTemp
				+ ", mBuildTime=" + this.buildTime + "]";
	}
}
