/*
 * Tests AddChinaCityActivity after steering the app to the China channel by swapping in a
 * Resources object whose raw "uid" reads "1". The before method opens the weather settings through
 * WeatherHost and applies the swap to that screen, so its add-city row starts the China screen. It
 * applies the swap again to the new activity before setup, so that screen reads its resources the
 * same way. Tests then drive the popular grid, the filter list and the online search, and check
 * the city saved in SettingsManager, the views shown and the toasts.
 */
package com.sytadex.go.toucher.weather.addcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.weather.model.CityInfo;
import com.sytadex.go.toucher.weather.WeatherHost;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The add-city screen of the China channel (a build whose raw "uid" is not one of the international
 * channels'), opened from the weather settings: the popular grid (hot_location_cn), province to city
 * and as-you-type filtering from the raw city file (go_city), and the online search's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AddChinaCityActivityTest {
	private WeatherHost weather;
	/**
	 * Built and set up by the before method; every test works on this instance.
	 */
	private AddChinaCityActivity screen;

	@Before
	public void openFromTheWeatherSettings() throws Exception {
		weather = new WeatherHost();
		weather.host.tapIcon();
		Activity settings = weather.openWeatherSettings();
		// Applied before the click; the assert below requires the China screen to be the one
		// started.
		chinaChannel(settings);
		settings.findViewById(R.id.add_city_layout).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AddChinaCityActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<AddChinaCityActivity> controller = Robolectric.buildActivity(AddChinaCityActivity.class, open);
		// Swapped on the built but not yet created activity, so onCreate already reads the China
		// resources.
		chinaChannel(controller.get());
		// setup runs the lifecycle through create, start and resume, so the views are ready for
		// the tests.
		screen = controller.setup().get();
	}

	@After
	public void tearDown() throws Exception {
		weather.close();
	}

	/** The screen reads its resources as a China channel build would: raw "uid" holds 1. */
	private static void chinaChannel(Activity activity) throws Exception {
		Resources base = activity.getApplicationContext().getResources();
		// Shares the base assets, metrics and configuration, so every other resource reads as
		// before.
		Resources china = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// Only the raw uid is replaced; every other raw id goes to the base resources.
				return id == R.raw.uid ? new ByteArrayInputStream("1".getBytes()) : super.openRawResource(id);
			}
		};
		// The class loader is copied from the base through the private mClassLoader field; if that
		// field is renamed, this throws.
		Field loader = Resources.class.getDeclaredField("mClassLoader");
		loader.setAccessible(true);
		loader.set(china, base.getClassLoader());
		// ContextThemeWrapper's getResources returns mResources when it is set, so the activity
		// reads the China resources from here on.
		Field resources = ContextThemeWrapper.class.getDeclaredField("mResources");
		resources.setAccessible(true);
		resources.set(activity, china);
	}

	private static String label(View row) {
		// Grid cells show their label in R.id.text.
		return ((TextView) row.findViewById(R.id.text)).getText().toString();
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.addcity_list_item_title)).getText().toString();
	}

	@Test
	public void aProvinceOfThePopularGridOpensItsCitiesAndOneIsSaved() {
		GridView grid = (GridView) screen.findViewById(R.id.add_china_city_grid);
		// The first level holds 12 popular entries, with Guangdong at index 4.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("Guangdong", label(grid.getAdapter().getView(4, null, grid)));
		// Clicking a province replaces the grid with its cities: 4 for Guangdong, with Shenzhen at
		// index 1.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);

		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Shenzhen", label(grid.getAdapter().getView(1, null, grid)));
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

		// Clicking a city saves it and finishes the screen.
		assertTrue(screen.isFinishing());
		CityInfo saved = SettingsManager.getInstance(weather.host.app).getWeatherLocation();
		// Id, name and province are those of Shenzhen in the city file.
		assertEquals("101050200", saved.getCityId());
		assertEquals("Shenzhen", saved.getCityName());
		assertEquals("Guangdong", saved.getStateName());
	}

	@Test
	public void typingFiltersTheCityFileAndClearingBringsBackTheGrid() {
		EditText input = (EditText) screen.findViewById(R.id.add_china_city_search_input);
		ListView list = (ListView) screen.findViewById(R.id.add_china_city_list);
		// Typing switches to the filtered list: the search label shows and the popular grid hides.
		input.setText("zh");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_city_label).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.add_china_city_popular_container).getVisibility());
		// "zh" gives 8 matches, and row 3 reads "Zhuhai, Guangdong" as city, then province.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Zhuhai, Guangdong", title(list.getAdapter().getView(3, null, list)));

		// On this screen the submit button clears the keyword and brings the grid back.
		screen.findViewById(R.id.add_china_city_search_submit).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.search_city_label).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.add_china_city_popular_container).getVisibility());

		input.setText("wu");
		// Row 1 of the "wu" matches is the city saved as 101070300.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(screen.isFinishing());
		assertEquals("101070300", SettingsManager.getInstance(weather.host.app).getWeatherLocation().getCityId());
	}

	@Test
	public void anOnlineSearchWithNoResultOrNoNetworkGivesItsMessage() throws Exception {
		((EditText) screen.findViewById(R.id.add_china_city_search_input)).setText("atlantis");
		ListView list = (ListView) screen.findViewById(R.id.add_china_city_list);
		// The list's header row searches the keyword online.
		list.getAdapter().getView(0, null, list).performClick();
		// The tip label shows once the online search has answered with no result for "atlantis".
		weather.await("the search tips", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.add_china_city_search_tip_label).getVisibility() == View.VISIBLE;
			}
		});

		ConnectivityManager net = (ConnectivityManager) weather.host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus the broadcast makes the screen see no network.
		shadowOf(net).setActiveNetworkInfo(null);
		weather.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		weather.host.settle(0);
		// The same header row, clicked offline, must give the no-network toast and leave the tip
		// label invisible.
		list.getAdapter().getView(0, null, list).performClick();
		weather.host.settle(0);
		assertEquals(screen.getString(R.string.addcity_search_no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.add_china_city_search_tip_label).getVisibility());
	}
}
