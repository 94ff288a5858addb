package com.sytadex.utils.components;

import java.util.List;

/**
 * A listener of a ThemeImageListener: told when new weather data (or a failure state) arrives.
 */
public interface ThemeCallbacks {

	/**
	 * @param data the new data (WeatherInfo objects), or null when only the state changed
	 * @param state the state code of the update that ended
	 */
	public void onWeatherDataReceived(List data, int state);
}
