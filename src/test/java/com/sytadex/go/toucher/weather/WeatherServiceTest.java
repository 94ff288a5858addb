package com.sytadex.go.toucher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherInfo;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.utils.components.ThemeCallbacks;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * WeatherService: the saved city, or else the located one, asked of the weather server (the local
 * stand-in) and handed to WeatherManager's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherServiceTest {
	private static final int[] CODES = { 2, 3, 4, 5, 6, 7, 8 };

	private final LocalServer.Data data = new LocalServer.Data();
	private final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();
	private final ThemeCallbacks listener = new ThemeCallbacks() {
		public void onWeatherDataReceived(List list, int state) {
			received.add(new Object[] { list, state });
		}
	};
	private LocalServer server;
	private ServiceController<WeatherService> service;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Locale.setDefault(Locale.US);
		addCity("100001", "London", "England", "United Kingdom", 51.5, -0.12, 50);
		addCity("100004", "Paris", "Ile-de-France", "France", 48.85, 2.35, 61);
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		WeatherManager.getInstance().addListener(listener);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		WeatherManager.getInstance().removeListener(listener);
		System.clearProperty("toucher.server");
		server.stop();
	}

	/** The city, with 7 days from today: codes 2 to 8, highs temp+i, lows temp-10-i. */
	private void addCity(String id, String name, String state, String country, double lat, double lon, int temp)
			throws Exception {
		data.cities.add(new JSONObject().put("id", id).put("name", name).put("state", state).put("country", country)
				.put("lat", lat).put("lon", lon));
		JSONArray days = new JSONArray();
		for (int i = 0; i < CODES.length; i++) {
			days.put(new JSONObject().put("code", CODES[i]).put("high", temp + i).put("low", temp - 10 - i));
		}
		data.weather.put(id, new JSONObject().put("current", new JSONObject().put("code", 7).put("temp", temp))
				.put("days", days));
	}

	private WeatherInfo awaitWeather() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Object[] event : received) {
				if ((Integer) event[1] == 13) {
					return (WeatherInfo) ((List) event[0]).get(0);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no weather; states received: " + received.size());
	}

	private void assertWeatherOf(WeatherInfo info, String name, int temp) {
		assertEquals(name, info.cityName);
		assertEquals(7, info.current.getWeatherCode());
		assertEquals(temp, info.current.getTemperature(), 0);
		assertEquals(temp, info.current.getMaxTemp(), 0);
		assertTrue("update time parsed", info.updateTime != -10000);
		assertEquals(6, info.getForecastCount());
		SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
		weekday.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (int i = 0; i < 6; i++) {
			assertEquals(CODES[i], info.getForecast(i).getWeatherCode());
			assertEquals(temp + i, info.getForecast(i).getHighTemp(), 0);
			assertEquals(temp - 10 - i, info.getForecast(i).getLowTemp(), 0);
			assertEquals(weekday.format(day.getTime()), info.getForecast(i).getWeekday());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Test
	public void savedCityWeatherReachesTheListeners() throws Exception {
		SettingsManager.getInstance(context).setWeatherLocation(
				new CityInfo("100004", "Paris", "Ile-de-France", "France", "48.85", "2.35"));
		service = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);

		assertWeatherOf(awaitWeather(), "Paris", 61);
	}

	@Test
	public void withNoSavedCityTheNetworkLocationGivesTheNearestCity() throws Exception {
		// An empty name is no saved city.
		SettingsManager.getInstance(context).setWeatherLocation(new CityInfo(null, "", null, null, null, null));
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		service = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// The cell provider fails at once; the network provider is asked next.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.4);
		here.setLongitude(-0.3);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);

		WeatherInfo info = awaitWeather();
		assertNotNull(info);
		assertWeatherOf(info, "London", 50);
	}
}
