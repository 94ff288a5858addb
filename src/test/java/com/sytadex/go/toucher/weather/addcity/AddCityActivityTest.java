/*
 * Tests the international AddCityActivity against the served cities. Each test builds a
 * WeatherHost, taps the floating icon and walks to the add-city screen through the weather
 * settings, then searches, browses or locates. Results load in the background, so awaitRows and
 * awaitLevel poll through WeatherHost.await until the list or the title reads as expected. A
 * picked city is checked in SettingsManager and, in the search test, in the panel's weather cell,
 * which updates only after runWeatherService runs the pending starts.
 */
package com.sytadex.go.toucher.weather.addcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.go.weather.model.CityInfo;
import com.sytadex.go.toucher.weather.WeatherCellView;
import com.sytadex.go.toucher.weather.WeatherHost;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The add-city screen of the international channel, opened from the weather settings: search by
 * name with paging, browse, and locate, each against the weather server (the local stand-in); the
 * picked city is saved and the panel's weather cell shows its weather.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {
	private WeatherHost weather;

	@Before
	public void setUp() throws Exception {
		weather = new WeatherHost();
	}

	@After
	public void tearDown() throws Exception {
		weather.close();
	}

	/** The texts of the list's rows, "|" between them. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.addcity_list_item_title)).getText());
		}
		return text.toString();
	}

	private static void click(ListView list, int row) {
		// Passes the row position as both the position and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private void awaitRows(final ListView list, final String first) throws Exception {
		weather.await("a row " + first, new Callable<Boolean>() {
			public Boolean call() {
				// The count check keeps an empty list from matching, even against an empty prefix.
				return list.getAdapter().getCount() > 0 && rows(list).startsWith(first);
			}
		});
	}

	private void awaitLevel(final TextView title, final String name) throws Exception {
		weather.await("the level " + name, new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(title.getText().toString());
			}
		});
	}

	private void search(Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.add_city_search_input)).setText(keyword);
		// An empty keyword is submitted as well, so a test can see how the screen answers it.
		screen.findViewById(R.id.add_city_search_submit).performClick();
	}

	@Test
	public void aSearchPagesThroughTheCitiesAndThePickedOneShowsInTheCell() throws Exception {
		// Adds 23 more cities: ids 200 to 222, names "Springfield i", states S0 to S2 by i % 3 and
		// temps 40 + i.
		for (int i = 0; i < 23; i++) {
			weather.addCity(String.valueOf(200 + i), "Springfield " + i, "S" + i % 3, "United States", i, i, 40 + i);
		}
		weather.host.tapIcon();
		final WeatherCellView cell = weather.openWeatherCell();
		// The cell is opened before the add-city screen, so the same cell can be checked after the
		// pick.
		Activity screen = weather.openAddCity();
		ListView list = (ListView) screen.findViewById(R.id.add_city_list);

		search(screen, "spring");
		awaitRows(list, "Springfield 0, S0, (United States)");
		// The first page holds 10 cities plus a "Next page" row, 11 in all.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Next page", rows(list).substring(rows(list).lastIndexOf('|') + 1));
		// Row 10 is the "Next page" row.
		click(list, 10);
		awaitRows(list, "Previous page|Springfield 10, S1, (United States)");
		// Page two holds "Previous page", Springfield 10 to 19 and "Next page": 12 rows.
		assertEquals(12, list.getAdapter().getCount());
		// Row 0 is "Previous page", so row 3 is Springfield 12, id 212.
		click(list, 3);

		assertTrue(screen.isFinishing());
		CityInfo saved = SettingsManager.getInstance(weather.host.app).getWeatherLocation();
		assertEquals("212", saved.getCityId());
		assertEquals("Springfield 12", saved.getCityName());
		weather.await("the picked city's weather in the cell", new Callable<Boolean>() {
			public Boolean call() {
				weather.runWeatherService();
				return "Springfield 12".equals(((TextView) cell.findViewById(R.id.city_name)).getText().toString());
			}
		});
		// Springfield 12 was served with temp 40 + 12 = 52.
		assertEquals("52°", ((TextView) cell.findViewById(R.id.curr_temp)).getText().toString());
	}

	@Test
	public void browsingGoesFromCountryToStateToCity() throws Exception {
		weather.host.tapIcon();
		Activity screen = weather.openAddCity();
		// Row 1 of the add-city list starts the browse screen for a result.
		click((ListView) screen.findViewById(R.id.add_city_list), 1);
		Intent browse = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Started by hand, since Robolectric only records the intent.
		Activity levels = weather.host.start(browse);
		ListView list = (ListView) levels.findViewById(R.id.browse_city_list);

		final TextView title = (TextView) levels.findViewById(R.id.browse_city_title);
		// The first level lists the countries in the order their cities were added.
		awaitRows(list, "United Kingdom|France|Germany");
		click(list, 2);
		// Picking a country makes it the title and lists its states; Germany's only state is
		// Berlin.
		awaitLevel(title, "Germany");
		assertEquals("Berlin", rows(list));
		click(list, 0);
		// A state's level lists its cities, which for Berlin is Berlin alone.
		awaitLevel(title, "Berlin");
		assertEquals("Berlin", rows(list));
		click(list, 0);

		// Picking a city saves it and finishes the browse screen.
		assertTrue(levels.isFinishing());
		CityInfo saved = SettingsManager.getInstance(weather.host.app).getWeatherLocation();
		assertEquals("100005", saved.getCityId());
		assertEquals("Germany", saved.getCountryName());
	}

	@Test
	public void locatingOffersTheNearestCityAndAddsIt() throws Exception {
		LocationManager locations = (LocationManager) weather.host.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		weather.host.tapIcon();
		final Activity screen = weather.openAddCity();

		// Tapping the current-city title starts locating and shows the progress bar at once.
		screen.findViewById(R.id.add_city_title_curcity).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.add_city_curcity_progress).getVisibility());
		// Lets the work queued by the tap run before the location is sent.
		weather.host.settle(0);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// 48.9, 2.2 lies nearest Paris (48.85, 2.35).
		here.setLatitude(48.9);
		here.setLongitude(2.2);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		weather.await("the located city", new Callable<Boolean>() {
			public Boolean call() {
				// The offer arrives as a MessageDialog whose tip names the city as
				// "name,state(country)".
				return ShadowDialog.getLatestDialog() instanceof MessageDialog;
			}
		});
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.dialog_tips)).getText().toString()
				.contains("Paris,Ile-de-France(France)"));
		// Accepting saves Paris and finishes the add-city screen.
		offer.findViewById(R.id.dialog_positive_button).performClick();

		assertTrue(screen.isFinishing());
		assertEquals("100004", SettingsManager.getInstance(weather.host.app).getWeatherLocation().getCityId());
	}

	@Test
	public void anEmptyKeywordNoNetworkAndNoResultEachGiveTheirMessage() throws Exception {
		weather.host.tapIcon();
		final Activity screen = weather.openAddCity();

		search(screen, "");
		// The empty keyword gets the input-prompt toast.
		assertEquals(screen.getString(R.string.addcity_search_input_default), ShadowToast.getTextOfLatestToast());

		search(screen, "atlantis");
		// An unknown name ends with the tip label shown.
		weather.await("the search tips", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.add_city_search_tip_label).getVisibility() == View.VISIBLE;
			}
		});

		ConnectivityManager net = (ConnectivityManager) weather.host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears the active network and broadcasts the change, so the next search meets no
		// network.
		shadowOf(net).setActiveNetworkInfo(null);
		weather.host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		weather.host.settle(0);
		search(screen, "paris");
		weather.host.settle(0);
		// Offline, the search gives the no-network toast and leaves the tip label invisible.
		assertEquals(screen.getString(R.string.addcity_search_no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.add_city_search_tip_label).getVisibility());
	}
}
