/*
 * Puts a theme parsed from an inline themecfg.xml straight into ThemeManager's theme map and calls
 * applyTheme. One test checks that a theme needing a newer host starts UpdateDialog; the other
 * checks that an unpaid paid theme starts nothing. In both cases SettingsManager still reports the
 * theme that was current before the call.
 */
package com.sytadex.go.touchhelperex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.utils.components.dialog.UpdateDialog;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ThemeManager.applyTheme's checks on a theme parsed from its themecfg.xml: a theme needing a
 * newer host, or an unpaid paid theme, is not applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeManagerApplyTest {

	private static final String THEME = "com.example.theme.knobs";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both singletons outlive a test; each test starts from a fresh app.
		for (Class<?> singleton : new Class<?>[] { ThemeManager.class, SettingsManager.class }) {
			// Clearing the static instance fields by reflection makes getInstance build new
			// singletons bound to this test's app.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** The theme as the installed-theme scan would put it in the map. */
	private void install(String themecfg) throws Exception {
		// parseConfig reads only the XML. packageName and version are filled in as the scan would,
		// before the item goes into the map where applyTheme looks the theme up.
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(themecfg));
		DrawableItem item = new ThemeParser().parseConfig(parser, THEME);
		item.packageName = THEME;
		item.version = 1;
		ThemeManager.getInstance().loadThemeMap(app).put(THEME, item);
	}

	@Test
	public void aThemeForANewerHostAsksForTheUpdate() throws Exception {
		// A minApplyVersion of 999999 makes the theme require a newer host, so applyTheme starts
		// UpdateDialog instead of switching themes.
		install("<theme><themeName>Knobs</themeName><minApplyVersion>999999</minApplyVersion></theme>");

		ThemeManager.getInstance().applyTheme(app, THEME);

		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateDialog.class.getName(), started.getComponent().getClassName());
		assertEquals("com.sytadex.go.touchhelperex.theme.ui3", SettingsManager.getInstance(app).getCurrentTheme());
	}

	@Test
	public void anUnpaidPaidThemeIsNotApplied() throws Exception {
		// needPaid true with freeForPrime 0 leads applyTheme to start no activity and to leave the
		// current theme unchanged.
		install("<theme><themeName>Knobs</themeName><needPaid freeForPrime=\"0\">true</needPaid></theme>");

		ThemeManager.getInstance().applyTheme(app, THEME);

		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		assertEquals("com.sytadex.go.touchhelperex.theme.ui3", SettingsManager.getInstance(app).getCurrentTheme());
	}
}
