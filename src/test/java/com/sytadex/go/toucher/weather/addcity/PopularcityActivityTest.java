/*
 * Checks that a city picked from the popular-cities screen is saved and that both screens close.
 * The test opens the add-city screen through WeatherHost, clicks its first row, starts the
 * recorded popular screen by hand and picks its first entry, then reads the saved city from
 * SettingsManager. Robolectric does not pass results between the two activities, so the popular
 * screen's result is handed back to the add-city screen with receiveResult to check that it
 * finishes too.
 */
package com.sytadex.go.toucher.weather.addcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.go.weather.model.CityInfo;
import com.sytadex.go.toucher.weather.WeatherHost;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The popular cities (hot_location), opened from the add-city screen: the city picked is saved as
 * the weather location, reads back as picked, and the screen returns a result so that the add-city
 * screen closes as well.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularcityActivityTest {
	private WeatherHost weather;

	@Before
	public void setUp() throws Exception {
		weather = new WeatherHost();
	}

	@After
	public void tearDown() throws Exception {
		weather.close();
	}

	@Test
	public void thePickedCityIsSavedAndBothScreensClose() throws Exception {
		weather.host.tapIcon();
		Activity addCity = weather.openAddCity();
		ListView rows = (ListView) addCity.findViewById(R.id.add_city_list);
		// Row 0 of the add-city list starts the popular screen for a result.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent open = shadowOf(addCity).getNextStartedActivityForResult().intent;
		Activity popular = weather.host.start(open);

		ListView list = (ListView) popular.findViewById(R.id.add_city_popular_list);
		// hot_location's first entry: London#England#United Kingdom#ENG#100001#1
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.addcity_list_item_title);
		// The title joins city, state and country as "city, state, (country)".
		assertEquals("London, England, (United Kingdom)", first.getText().toString());
		list.performItemClick(first, 0, 0);

		assertTrue(popular.isFinishing());
		// RESULT_OK is the code handed back below to the add-city screen.
		assertEquals(Activity.RESULT_OK, shadowOf(popular).getResultCode());
		CityInfo saved = SettingsManager.getInstance(weather.host.app).getWeatherLocation();
		assertEquals("100001", saved.getCityId());
		assertEquals("London", saved.getCityName());
		assertEquals("England", saved.getStateName());
		assertEquals("United Kingdom", saved.getCountryName());
		// Delivers the popular screen's code and intent to the add-city screen, which must finish
		// on RESULT_OK.
		shadowOf(addCity).receiveResult(open, Activity.RESULT_OK, shadowOf(popular).getResultIntent());
		assertTrue(addCity.isFinishing());
	}
}
