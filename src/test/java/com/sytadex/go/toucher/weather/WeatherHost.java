/*
 * Holds the setup and teardown the weather tests share. It fills a LocalServer.Data with cities
 * and their weather, starts the server, sets the "toucher.server" system property to its url and
 * only then creates the AppHost. Robolectric only records service starts, so runWeatherService
 * plays the system's part and must be called after any action that may start WeatherService. The
 * open methods walk the UI from the floating point to the panel, the weather tab and the settings
 * screens, and await polls any condition while settling the main thread. close undoes the service,
 * the property, the server and two static singletons so tests stay independent.
 */
package com.sytadex.go.toucher.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Host part of the weather tests: the weather server (the local stand-in) with a few cities, a fresh
 * app (AppHost), and the system's part for WeatherService, which Robolectric only records as started.
 */
public class WeatherHost {
	/** Weather codes of the days from today: 2 to 8. */
	public static final int[] CODES = { 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * The server keeps reading this object, so a test may add cities or change a city's weather
	 * after the server has started.
	 */
	public final LocalServer.Data data = new LocalServer.Data();
	public final LocalServer server;
	public final AppHost host;
	/**
	 * Null until the first matching start; after that the same controller runs every later start,
	 * as one running service would.
	 */
	private ServiceController<WeatherService> weatherService;

	public WeatherHost() throws Exception {
		// Pins the locale so weekday names and number formats match the US strings the tests
		// compare.
		Locale.setDefault(Locale.US);
		addCity("100001", "London", "England", "United Kingdom", 51.5, -0.12, 50);
		addCity("100004", "Paris", "Ile-de-France", "France", 48.85, 2.35, 61);
		addCity("100005", "Berlin", "Berlin", "Germany", 52.52, 13.4, 45);
		// The three cities are added before the server starts; more can still be added later
		// because the data is shared.
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		// Created only after the property holds the server's url.
		host = new AppHost();
	}

	public void close() throws Exception {
		// Null when no test ran a weather start.
		if (weatherService != null) {
			weatherService.destroy();
		}
		System.clearProperty("toucher.server");
		server.stop();
		forgetSingletons();
	}

	/** The weather's listeners and the network state that a test has set would outlive it. */
	private static void forgetSingletons() throws Exception {
		for (Class<?> singleton : new Class<?>[] { WeatherManager.class, NetworkMonitor.class }) {
			// Each class must keep its instance in a static field named "instance"; if it is
			// renamed, getDeclaredField throws NoSuchFieldException and every teardown fails.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			// The null target is accepted because the field is static.
			instance.set(null, null);
		}
	}

	/** The city, with 7 days from today: codes 2 to 8, highs temp+i, lows temp-10-i (Fahrenheit). */
	public void addCity(String id, String name, String state, String country, double lat, double lon, int temp)
			throws Exception {
		addCity(data, id, name, state, country, lat, lon, temp);
	}

	/** The same, on the server's data of a test that runs without the app. */
	public static void addCity(LocalServer.Data data, String id, String name, String state, String country,
			double lat, double lon, int temp) throws Exception {
		// Cities are appended in call order, and the browse test expects its countries row in that
		// order: United Kingdom, France, Germany.
		data.cities.add(new JSONObject().put("id", id).put("name", name).put("state", state).put("country", country)
				.put("lat", lat).put("lon", lon));
		JSONArray days = new JSONArray();
		for (int i = 0; i < CODES.length; i++) {
			// For temp 61, day 0 is code 2 with high 61 and low 51, and day 6 is code 8 with high
			// 67 and low 45.
			days.put(new JSONObject().put("code", CODES[i]).put("high", temp + i).put("low", temp - 10 - i));
		}
		// The current weather is always code 7 at the city's temp, and the whole entry is stored
		// under the city id, replacing any earlier one with that id.
		data.weather.put(id, new JSONObject().put("current", new JSONObject().put("code", 7).put("temp", temp))
				.put("days", days));
	}

	/**
	 * Does what the system does with each start of the weather service that the app asked for since
	 * the last call: creates the service at the first, calls onStartCommand for each. Returns the
	 * number of starts.
	 */
	public int runWeatherService() {
		int starts = 0;
		Intent intent;
		// Drains every start recorded since the last call; getNextStartedService returns each one
		// once and null when none is left.
		while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
			// Starts that do not resolve to WeatherService are skipped and not counted.
			if (host.app.getPackageManager().resolveService(intent, 0) == null
					|| !WeatherService.class.getName().equals(
							host.app.getPackageManager().resolveService(intent, 0).serviceInfo.name)) {
				continue;
			}
			if (weatherService == null) {
				// The first matching intent builds and creates the service, so onCreate runs once
				// per host.
				weatherService = Robolectric.buildService(WeatherService.class, intent).create();
			}
			// Start ids count up from 1 within each call, and the return value counts only
			// WeatherService starts.
			weatherService.withIntent(intent).startCommand(0, ++starts);
		}
		return starts;
	}

	/** Taps the point and waits for the panel's opening animation (on the wall clock) to end. */
	public void openPanel() throws Exception {
		// Tapping the floating image view opens the panel.
		host.tap(host.window(THImageView.class));
		final TabView tabs = AppHost.find(host.window(SuspendedContainer.class), TabView.class);
		await("the panel", new Callable<Boolean>() {
			public Boolean call() {
				// isShown holds only when the tab view and all its ancestors are visible.
				return tabs.isShown();
			}
		});
	}

	/** Opens the panel and taps its weather tab. */
	public WeatherCellView openWeatherCell() throws Exception {
		openPanel();
		TabView tabs = AppHost.find(host.window(SuspendedContainer.class), TabView.class);
		// The weather tab is taken to be the tab view's last child.
		host.tap(tabs.getChildAt(tabs.getChildCount() - 1));
		return cell();
	}

	/** The weather settings, opened from their row of the settings screen that the app starts on. */
	public Activity openWeatherSettings() throws Exception {
		// The settings screen takes one tap in 500 ms, and handles it 250 ms later.
		Thread.sleep(510);
		// The row is clicked directly, after the sleep, so the settings screen does not drop the
		// click.
		host.activity.findViewById(R.id.weather_setting_layout).performClick();
		// 300 ms covers the 250 ms delay before the click is handled.
		host.settle(300);
		// The recorded intent is run through AppHost.start, so callers get a live activity.
		return host.start(shadowOf(host.activity).getNextStartedActivity());
	}

	/** The add-city screen, opened from the weather settings. */
	public Activity openAddCity() throws Exception {
		Activity settings = openWeatherSettings();
		settings.findViewById(R.id.add_city_layout).performClick();
		return host.start(shadowOf(settings).getNextStartedActivity());
	}

	/** The panel's weather cell. */
	public WeatherCellView cell() {
		return AppHost.find(host.window(SuspendedContainer.class), WeatherCellView.class);
	}

	/** Runs the main thread and draws the windows, 16 ms at a time, until the condition holds. */
	public void await(String what, Callable<Boolean> condition) throws Exception {
		// At most 1000 tries, with about 10 s of sleeps plus settle time, then an AssertionError
		// naming what was awaited.
		for (int i = 0; i < 1000; i++) {
			// Settles first, so the condition sees the latest layout and posted work.
			host.settle(0);
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + what);
	}
}
