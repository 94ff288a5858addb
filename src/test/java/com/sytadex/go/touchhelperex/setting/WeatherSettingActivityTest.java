/*
 * Drives the weather settings screen from the panel's weather cell, using a WeatherHost that is
 * built and closed around each test. The test first waits until the cell shows the server's
 * temperature. It then opens the settings by tapping that temperature and makes each choice
 * through the single-choice dialog the screen shows. After every choice it checks the row's text,
 * the stored setting and the cell or refresh state.
 */
package com.sytadex.go.touchhelperex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * The weather settings, opened from the settings screen and from the panel's weather cell: each
 * choice is stored and reaches the cell.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {
	/**
	 * A fresh host per test; tearDown closes it so nothing leaks into the next test.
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

	/** Picks a row of the choice dialog that the screen has just shown. */
	private static void choose(int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		// The row view comes from the adapter's getView rather than from the list's children, so
		// the click works even before the dialog's list has laid out its rows.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void unitIntervalAndAutoUpdateAreStoredAndReachTheCell() throws Exception {
		SettingsManager settings = SettingsManager.getInstance(weather.host.app);
		// A location has to be stored before the cell has a city to fetch weather for.
		settings.setWeatherLocation(new CityInfo("100004", "Paris", "Ile-de-France", "France", "48.85", "2.35"));
		weather.host.tapIcon();
		final WeatherCellView cell = weather.openWeatherCell();
		// Each poll runs the weather service again and then reads the cell, until it shows 61°.
		weather.await("the weather", new Callable<Boolean>() {
			public Boolean call() {
				weather.runWeatherService();
				return "61°".equals(((TextView) cell.findViewById(R.id.curr_temp)).getText().toString());
			}
		});

		// A tap on the temperature opens the weather settings, as does their row on the settings screen.
		weather.host.tap(cell.findViewById(R.id.curr_temp));
		// Waits 500 ms so the tap's start of the settings screen has happened before the started
		// list is read.
		weather.host.settle(500);
		assertEquals(WeatherSettingActivity.class.getName(),
				shadowOf(weather.host.app).getNextStartedActivity().getComponent().getClassName());
		Activity screen = weather.openWeatherSettings();

		screen.findViewById(R.id.update_frequency_layout).performClick();
		// Row 2 of the frequency dialog is expected to read 6 hours; SettingsManager stores it as
		// 2, and the cell's refresh interval for its current index becomes 6.
		choose(2);
		assertEquals("6 hours", text(screen, R.id.weather_frequency_text));
		assertEquals(2, settings.getSwipeMode());
		assertEquals(6, WeatherCellView.getRefreshInterval(WeatherCellView.refreshIndex));

		screen.findViewById(R.id.units_setting_layout).performClick();
		// Row 1 switches to Celsius, which is stored as 2. settle lets the cell redraw: 61 °F
		// becomes (61 − 32) × 5 / 9 ≈ 16.1, shown as 16°.
		choose(1);
		weather.host.settle(0);
		assertEquals("°C", text(screen, R.id.weather_units_text));
		assertEquals(2, settings.getLocaleMode());
		assertEquals("C", ((TextView) cell.findViewById(R.id.C_F)).getText().toString());
		assertEquals("16°", ((TextView) cell.findViewById(R.id.curr_temp)).getText().toString());

		// One click on the auto-update row leaves both the stored flag and the cell's auto-refresh
		// flag false.
		screen.findViewById(R.id.auto_update_layout).performClick();
		assertFalse(settings.isHintHidden());
		assertFalse(WeatherCellView.autoRefreshEnabled);
	}
}
