/*
 * Wraps LocationFinder and WeatherRequester and turns their callbacks into numeric messages on the
 * handler given at construction. It posts 4 for a found city, 2, 3 or 5 for location failures, and
 * 10 to 13 for the weather request. A search starts with provider 0, try 1 and the caller's
 * timeout. Failures retry up to two more times with longer timeouts before giving up. Each weather
 * request runs on a new thread.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherInfo;
import com.go.weather.location.LocationCallback;
import com.go.weather.location.LocationFinder;
import com.go.weather.request.WeatherRequestListener;
import com.go.weather.request.WeatherRequester;
import com.go.weather.util.LocaleUtils;

import java.util.List;

public class WeatherUpdater {
	private Handler handler;
	private LocationFinder locationRequester;
	Context context;
	

	public WeatherUpdater(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// One finder serves every search, so stopLocating stops whichever search is running.
		locationRequester = new LocationFinder(context, LocaleUtils.getLanguage(context));
	}

	public void startUpdate(int locateTimeout) {
		try {
			int providerType = 0;
			int searchTimes = 1;
			int timeoutSec = locateTimeout;
			requestLocation(providerType, searchTimes, timeoutSec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求服务与位置
	 */
	private void requestLocation(final int providerType,int searchTimes,int timeoutSec) {

		LocationCallback callback = new LocationCallback() {
			@Override
			public void onWeatherFound(CityInfo cityInfo, Location location) {
				Message message = Message.obtain();
				message.obj = cityInfo;
				message.what = 4;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}

			@Override
			public void onLocationFound(Location location) {
				try {
					locationRequester.queryWeather(location);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProviderTimeout(int errorCode) {
				// Error code 3 gives up at once with message 2. Any other timeout retries as error
				// 2, which on the second try keeps the same provider.
				if (errorCode == 3) {
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
				} else {
					retryRequest(providerType, searchTimes, 2);
				}
			}

			@Override
			public void onLocationUnavailable() {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onSearchFailed(int errorCode) {
				retryRequest(providerType, searchTimes, errorCode);

			}

			@Override
			public void onSearchStarted(int status) {

			}

		};

		locationRequester.startSearch(providerType, searchTimes, timeoutSec, callback);
	}

	private void retryRequest(int providerType,int searchTimes,int errorCode) {
		// 按已尝试次数切换定位方式并延长超时后重试，三次后放弃
		switch (searchTimes) {
		case 1:
			if (errorCode == 6
					|| errorCode == 7) {
				requestLocation(providerType, 2, 15);
			} else {
				requestLocation(1, 2, 15);
			}

			break;
		case 2:
			if (errorCode == 2
					|| errorCode == 1) {
				requestLocation(providerType, 3, 50);
			} else {
				requestLocation(2, 3, 50);
			}

			break;
		case 3:
			if (handler != null) {
				handler.sendEmptyMessage(5);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Each call starts its own thread to create and start a WeatherRequester; results come back
	 * only as handler messages.
	 */
	public void fetchInBackground(final CityInfo cityInfo) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The request starts from a WeatherInfo holding just the city name, id and 0L.
				WeatherFetchCallback fetcher = new WeatherFetchCallback(
						new WeatherInfo(cityInfo.getCityName(),
								cityInfo.getCityId(), 0L));
				fetcher.execute();
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Maps each request callback to one code: cancelled 10, updating 11, error 12, received 13
	 * with the weather as obj. The lists are not forwarded.
	 */
	private class WeatherFetchCallback implements WeatherRequestListener {
		private WeatherInfo weatherInfo;
		private final boolean cancelled = false;

		public WeatherFetchCallback(WeatherInfo w) {
			this.weatherInfo = w;
		}

		public void execute() {
			WeatherRequester fetcher = new WeatherRequester(context, weatherInfo, this);
			fetcher.setLanguage(LocaleUtils.getLanguage(context));
			fetcher.setForceRefresh(false);
			fetcher.start();
		}

		@Override
		public void onUpdateCanceled(List list) {
			if (handler != null) {
				handler.sendEmptyMessage(10);
			}
		}

		@Override
		public void onUpdating(List list) {
			if (handler != null) {
				handler.sendEmptyMessage(11);
			}
		}

		@Override
		public void onWeatherReceived(WeatherInfo w, List list) {
			Message m = Message.obtain();
			m.obj = w;
			m.what = 13;
			if (handler != null) {
				handler.sendMessage(m);
			}
		}

		@Override
		public void onUpdateError(List list) {
			if (handler != null) {
				
				handler.sendEmptyMessage(12);
			}
		}
	}

	/**
	 * Called from WeatherService.onDestroy to stop any running search on the shared finder.
	 */
	public void stopLocating() {
		if (locationRequester != null) {
			locationRequester.stopSearch();
		}
	}
}
