/*
 * Tests WeatherUpdater on its own, without the app. setUp serves London and Paris, sets
 * "toucher.server" to the server and gives the updater a main-looper Handler that copies every
 * message into a list. Background work posts back to that handler, so the private await idles the
 * main looper and scans the list until a message with the wanted what appears. tearDown stops
 * locating before it clears the property and stops the server.
 */
package com.sytadex.go.toucher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * WeatherUpdater, the service's worker: the weather of a city from the weather server (the local
 * stand-in) as message 13, and the locate ladder (cell, then network, then GPS) as message 4 (a
 * city) or 5 (none found).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherUpdaterTest {
	/**
	 * Only two cities, so nearest-city lookups choose between London and Paris.
	 */
	private final LocalServer.Data data = new LocalServer.Data();
	/**
	 * Written by the handler and read by await while it scans; the copy-on-write list keeps that
	 * iteration from failing on a concurrent add.
	 */
	private final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private LocalServer server;
	private Context context;
	private LocationManager locations;
	private WeatherUpdater updater;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Locale.setDefault(Locale.US);
		WeatherHost.addCity(data, "100001", "London", "England", "United Kingdom", 51.5, -0.12, 50);
		WeatherHost.addCity(data, "100004", "Paris", "Ile-de-France", "France", 48.85, 2.35, 61);
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		updater = new WeatherUpdater(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) takes a copy, because the looper recycles the original after
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		updater.stopLocating();
		System.clearProperty("toucher.server");
		server.stop();
	}

	private Message await(int what) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			// Idling delivers the messages posted from background threads since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			for (Message msg : messages) {
				if (msg.what == what) {
					return msg;
				}
			}
			Thread.sleep(10);
		}
		// The failure reports how many messages did arrive, to tell a wrong what from none at all.
		throw new AssertionError("no message " + what + "; got " + messages.size());
	}

	@Test
	public void cityWeatherArrivesWithCurrentAndSixDays() throws Exception {
		// The id must be one the server holds: 100004 is Paris with temp 61.
		updater.fetchInBackground(new CityInfo("100004", "Paris", "Ile-de-France", "France", "48.85", "2.35"));

		WeatherInfo info = (WeatherInfo) await(13).obj;
		assertEquals("Paris", info.cityName);
		assertEquals(7, info.current.getWeatherCode());
		assertEquals(61, info.current.getTemperature(), 0);
		// The current max equals day 0's high, 61 + 0.
		assertEquals(61, info.current.getMaxTemp(), 0);
		assertTrue("update time parsed", info.updateTime != -10000);
		// Seven days are served but only six forecasts are kept.
		assertEquals(6, info.getForecastCount());
		SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
		weekday.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (int i = 0; i < 6; i++) {
			assertEquals(WeatherHost.CODES[i], info.getForecast(i).getWeatherCode());
			assertEquals(61 + i, info.getForecast(i).getHighTemp(), 0);
			// Lows 51 - i follow from 61 - 10 - i.
			assertEquals(51 - i, info.getForecast(i).getLowTemp(), 0);
			// Forecast weekdays start at today in UTC.
			assertEquals(weekday.format(day.getTime()), info.getForecast(i).getWeekday());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Test
	public void theNetworkLocationGivesTheNearestCity() throws Exception {
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		updater.startUpdate(10);
		shadowOf(Looper.getMainLooper()).idle();

		// The cell provider has failed at once; the network provider is listening.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// 51.4, -0.3 is far nearer London (51.5, -0.12) than Paris (48.85, 2.35).
		here.setLatitude(51.4);
		here.setLongitude(-0.3);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);

		// Message 4 carries the found CityInfo as its obj.
		CityInfo city = (CityInfo) await(4).obj;
		assertEquals("100001", city.getCityId());
		assertEquals("London", city.getCityName());
	}

	@Test
	public void noUsableProviderEndsTheLadderWithNoCity() throws Exception {
		// Both providers off leave the ladder no provider to listen on.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		updater.startUpdate(10);

		await(5);
		// Exactly one message: 5 alone, with no city or weather message before it.
		assertTrue(messages.size() == 1);
	}
}
