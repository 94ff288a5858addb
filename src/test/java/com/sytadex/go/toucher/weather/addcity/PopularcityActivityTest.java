package com.sytadex.go.toucher.weather.addcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.go.weather.model.CityInfo;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A popular city picked is saved as the weather location, reads back as picked, and the screen
 * returns a result so that AddCityActivity closes as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopularcityActivityTest {

	@Test
	public void pickedCityIsSavedAndReturned() {
		PopularcityActivity activity = Robolectric.buildActivity(PopularcityActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.add_city_popular_list);
		// hot_location's first entry: London#England#United Kingdom#ENG#100001#1
		list.performItemClick(null, 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotNull(shadowOf(activity).getResultIntent());
		CityInfo saved = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getWeatherLocation();
		assertEquals("100001", saved.getCityId());
		assertEquals("London", saved.getCityName());
		assertEquals("England", saved.getStateName());
		assertEquals("United Kingdom", saved.getCountryName());
	}
}
