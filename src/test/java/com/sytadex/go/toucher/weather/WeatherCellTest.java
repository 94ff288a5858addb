/*
 * Drives the panel's weather cell end to end under Robolectric. Each test builds a fresh
 * WeatherHost, whose server holds London, Paris and Berlin alongside a new app, then taps the
 * floating icon and opens the weather tab. It then hands WeatherService starts over by hand with
 * runWeatherService until the cell shows the expected text. The city comes from SettingsManager's
 * saved location or from a simulated location on the shadow LocationManager; with no provider
 * enabled the cell shows its add-city prompt. tearDown's close must run so the server, the system
 * property and the singletons do not carry into the next test.
 */
package com.sytadex.go.toucher.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.go.weather.model.CityInfo;
import com.sytadex.go.toucher.weather.addcity.AddCityActivity;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The weather cell of the panel: the weather of the saved or the located city, from the weather
 * server (the local stand-in) through WeatherService, and its refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCellTest {
	/**
	 * Fresh for each test: created in setUp and closed in tearDown.
	 */
	private WeatherHost weather;

	@Before
	public void setUp() throws Exception {
		weather = new WeatherHost();
	}

	@After
	public void tearDown() throws Exception {
		weather.close();
	}

	/**
	 * The id must name a TextView inside the cell: a missing id throws NullPointerException and
	 * another view type throws ClassCastException.
	 */
	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** The texts of a view's text views, in order, with a space between. */
	private static String texts(View view) {
		// Recursion: a TextView gives its own text, a group gives its children's texts joined, and
		// any other view gives an empty string because the loop condition fails at once.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			// A space goes only between two non-empty parts, so empty children leave no doubled
			// spaces; for example children "Mon", "" and "61°" give "Mon 61°".
			all.append(all.length() > 0 && text.length() > 0 ? " " : "").append(text);
		}
		return all.toString();
	}

	/**
	 * Each poll first runs any pending service starts, since Robolectric only records them, and
	 * then compares the city name; after await's 1000 tries it fails.
	 */
	private void awaitCity(final WeatherCellView cell, final String name) throws Exception {
		weather.await("weather of " + name, new Callable<Boolean>() {
			public Boolean call() {
				weather.runWeatherService();
				return name.equals(text(cell, R.id.city_name));
			}
		});
	}

	@Test
	public void theSavedCitysWeatherShowsInTheCell() throws Exception {
		// Id 100004 matches the Paris that WeatherHost serves with temp 61, and it is saved before
		// the panel opens.
		SettingsManager.getInstance(weather.host.app).setWeatherLocation(
				new CityInfo("100004", "Paris", "Ile-de-France", "France", "48.85", "2.35"));
		weather.host.tapIcon();
		WeatherCellView cell = weather.openWeatherCell();
		awaitCity(cell, "Paris");

		assertEquals(View.VISIBLE, cell.findViewById(R.id.city_name).getVisibility());
		assertEquals("Rain", text(cell, R.id.city_weather));
		// Paris was served with temp 61 in Fahrenheit, hence "61°" and the unit "F".
		assertEquals("61°", text(cell, R.id.curr_temp));
		assertEquals("F", text(cell, R.id.C_F));
		// Day rows are labelled with US weekday abbreviations of UTC days, starting today.
		SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
		weekday.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int[] days = { R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6 };
		for (int i = 0; i < 6; i++) {
			// Row i shows high temp+i and low temp-10-i as served by addCity: for Paris (61) row 0
			// reads "61° 51°" and row 5 reads "66° 46°"; the cell's six rows cover six of the
			// seven served days.
			assertEquals(weekday.format(day.getTime()) + " " + (61 + i) + "° " + (51 - i) + "°",
					texts(cell.findViewById(days[i])));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Test
	public void withNoSavedCityTheNetworkLocationFindsTheCity() throws Exception {
		LocationManager locations = (LocationManager) weather.host.app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled so the location simulated below is delivered through it.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		weather.host.tapIcon();
		final WeatherCellView cell = weather.openWeatherCell();
		// Runs the start that opening the cell requested, before any location is sent.
		weather.runWeatherService();

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// 52.4, 13.1 lies nearest Berlin (52.52, 13.4) of the three served cities, so Berlin's
		// temp 45 is expected.
		here.setLatitude(52.4);
		here.setLongitude(13.1);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		awaitCity(cell, "Berlin");
		assertEquals("45°", text(cell, R.id.curr_temp));
	}

	@Test
	public void whenNoCityIsFoundTheCellOffersToAddOne() throws Exception {
		LocationManager locations = (LocationManager) weather.host.app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off no location can arrive, so the cell must end in its unlocated
		// view.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		weather.host.tapIcon();
		final WeatherCellView cell = weather.openWeatherCell();
		weather.await("the unlocated view", new Callable<Boolean>() {
			public Boolean call() {
				weather.runWeatherService();
				// A width above zero means the ok button has been laid out and not only inflated,
				// so the tap below lands on it.
				return cell.findViewById(R.id.ok) != null && cell.findViewById(R.id.ok).getWidth() > 0;
			}
		});

		weather.host.tap(cell.findViewById(R.id.ok));
		Intent next = shadowOf(weather.host.app).getNextStartedActivity();
		// Robolectric only records the started intent, so the test reads it back instead of seeing
		// a new screen.
		assertEquals(AddCityActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theCellRefreshesOnTapOnTheIntervalAndWhenTheNetworkReturns() throws Exception {
		SettingsManager.getInstance(weather.host.app).setWeatherLocation(
				new CityInfo("100004", "Paris", "Ile-de-France", "France", "48.85", "2.35"));
		weather.host.tapIcon();
		final WeatherCellView cell = weather.openWeatherCell();
		awaitCity(cell, "Paris");

		// Edits the server's data in place, so the next request for Paris gets temp 70 while the
		// cell still shows 61.
		JSONObject now = weather.data.weather.get("100004").getJSONObject("current");
		now.put("temp", 70);
		// Tapping the Turntable inside the cell asks for a refresh; the poll below passes only
		// once that start has run and the cell reads 70°.
		weather.host.tap(AppHost.find(cell, Turntable.class));
		weather.await("the tap's refresh", new Callable<Boolean>() {
			public Boolean call() {
				weather.runWeatherService();
				return "70°".equals(text(cell, R.id.curr_temp));
			}
		});

		// The panel closes and opens again on the weather cell: within the interval (1 hour) it
		// keeps its weather, past it it asks again.
		weather.host.tap(weather.host.window(SuspendedContainer.class), 1, 1);
		weather.openPanel();
		assertEquals(0, weather.runWeatherService());
		weather.host.tap(weather.host.window(SuspendedContainer.class), 1, 1);
		// Moves the last update two hours back, past the one-hour interval, so the next opening
		// yields exactly one start.
		cell.lastUpdateTime -= 2 * 60 * 60 * 1000;
		weather.openPanel();
		assertEquals(1, weather.runWeatherService());

		// A connectivity change broadcast must also cause exactly one start.
		weather.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Lets the receiver run on the main thread before the starts are counted.
		weather.host.settle(0);
		assertEquals(1, weather.runWeatherService());
	}
}
