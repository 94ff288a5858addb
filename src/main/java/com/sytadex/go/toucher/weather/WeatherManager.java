/*
 * Process-wide singleton that receives weather results: WeatherService passes a one-item list for
 * new weather or a null list with an error code. Only a non-empty list replaces the stored
 * WeatherInfo, so errors keep the last weather. Every call is still passed on to
 * ThemeImageListener.
 */
package com.sytadex.go.toucher.weather;

import com.sytadex.utils.components.ThemeImageListener;
import com.go.weather.model.WeatherInfo;

import java.util.List;
import java.util.Locale;

/**
 * 天气管理
 */
public class WeatherManager extends ThemeImageListener {

	private static WeatherManager instance;

	private WeatherInfo weatherInfo;

	public Locale locale;

	/**
	 * 获取WeatherManager对象
	 */
	public static synchronized WeatherManager getInstance() {
		if (instance == null) {
			instance = new WeatherManager();
		}
		return instance;
	}

	/**
	 * 供单例调用
	 */
	private WeatherManager() {
	}

	public WeatherInfo getWeatherInfo() {
		return weatherInfo;
	}

	@Override
	public void notifyDataChanged(List list, int paramInt) {
		// 只有返回的数据不为空时才更新当前天气
		if (list != null && !list.isEmpty()) {
			WeatherInfo weatherInfo = (WeatherInfo) list.get(0);
			this.weatherInfo = weatherInfo;
		}
		super.notifyDataChanged(list, paramInt);
	}

}
