/*
 * Boots the app through AppHost against a LocalServer and follows the upgrade answer from the
 * server to the screens that show it. Each test puts a release into the server data, then either
 * fires the scheduled alarm and reads the answer stored under "upgrade" in net_cache_file, or
 * opens About and taps check update. The themes screen, opened through the settings back button,
 * starts UpgradeDialogActivity only when a newer answer is stored. That activity's DefaultDialog
 * opens the market page, or kills the process when the release has suggest 1. The reflected
 * singletons are cleared before the host is built, because static fields outlive a test.
 */
package com.sytadex.utils.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.core.AlarmScheduler;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.setting.AboutToucherActivity;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager;
import com.sytadex.go.touchhelperex.themescan.ThemeManageActivity;
import com.sytadex.go.utils.PreferenceStore;
import com.sytadex.utils.components.dialog.DefaultDialog;
import com.sytadex.utils.components.dialog.UpgradeDialogActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The upgrade check from the app's start: the scheduled check (alarm request 0) and About's "check
 * update" ask the local stand-in's upgrade endpoint through UpgradeManager; the themes screen shows
 * a stored newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

	private final LocalServer.Data data = new LocalServer.Data();
	private LocalServer server;
	private Application app;
	/**
	 * The activity opened by tapping the icon; its back button leads to the themes screen and its
	 * about layout to About.
	 */
	private Activity settings;

	@Before
	public void bootWithTheStandInServer() throws Exception {
		// Singletons keep an earlier test's application; they are made afresh for this one.
		for (Class<?> singleton : new Class<?>[] { UpgradeManager.class, ThemeDownloadManager.class,
				UserChannelSettings.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			// A static field is set with a null target; the next getInstance then builds with this
			// test's application.
			instance.set(null, null);
		}
		// PreferenceStore keeps a static map; it is emptied so values read in an earlier test are
		// not served again.
		Field cache = PreferenceStore.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();

		AppHost host = new AppHost();
		app = host.app;
		// TouchHelperApplication.onCreate schedules the default tasks; a scheduler kept from an
		// earlier test's application is replaced and they are scheduled again on this one.
		Field scheduler = AlarmScheduler.class.getDeclaredField("instance");
		Field schedulerContext = AlarmScheduler.class.getDeclaredField("context");
		scheduler.setAccessible(true);
		schedulerContext.setAccessible(true);
		// Compared by identity: a scheduler whose context is this very application is kept, so its
		// tasks are not scheduled a second time.
		if (scheduler.get(null) == null || schedulerContext.get(scheduler.get(null)) != app) {
			scheduler.set(null, null);
			AlarmScheduler.getInstance(app).scheduleDefaultTasks();
		}
		server = LocalServer.start(data);
		// Set before the icon is tapped and cleared in @After, so one test's server URL never
		// reaches the next.
		System.setProperty("toucher.server", server.getUrl());
		settings = host.tapIcon().activity;
		// Drains the activities started at boot, so later getNextStartedActivity calls see only
		// what the test's own clicks start.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	@After
	public void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	private void release(int versionNumber, int suggest) throws Exception {
		// With version_number 2 the tests expect a stored answer and a dialog, with 1 an empty
		// string; suggest 1 makes the dialog's negative button kill the process.
		data.releases.put("1298", new JSONObject().put("version_number", versionNumber).put("version_name", "2.0")
				.put("detail", "Faster panel").put("suggest", suggest));
	}

	private void idle(long millis) {
		// Runs the main-looper tasks due within millis while moving its clock; idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Fires the scheduled check (request 0, due in 12 hours) and waits for its stored answer. */
	private String runScheduledCheck() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm check = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Keeps the last alarm whose saved intent has requestId 0; the default of -1 means
			// alarms without that extra never match.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", -1) == 0) {
				check = alarm;
			}
		}
		assertNotNull("request 0 is not scheduled", check);
		// 43,000,000 ms is about 11.9 hours, so a check due in 12 hours passes while one due at
		// once would fail.
		assertTrue(check.triggerAtTime - System.currentTimeMillis() > 43000000L);
		alarms.fireAlarm(check);
		// Runs what the fired alarm posted; the answer is stored from another thread, so it is
		// polled with real sleeps for up to 100 × 100 ms = 10 s.
		idle(0);
		SharedPreferences cache = app.getSharedPreferences("net_cache_file", 0);
		for (int i = 0; i < 100 && !cache.contains("upgrade"); i++) {
			Thread.sleep(100);
		}
		// Gives null if nothing was stored within the wait; the same-version test expects an empty
		// string instead.
		return cache.getString("upgrade", null);
	}

	/** Opens the themes screen as the settings screen's back button does; the next started screen. */
	private Intent openThemes() {
		settings.findViewById(R.id.back_button).performClick();
		idle(300);
		Intent themes = shadowOf(app).getNextStartedActivity();
		assertEquals(ThemeManageActivity.class.getName(), themes.getComponent().getClassName());
		// setup runs create, start and resume, and idle(600) lets the screen post its own starts
		// before the queue is read.
		Robolectric.buildActivity(ThemeManageActivity.class, themes).setup();
		idle(600);
		Intent next;
		// Other starts are dropped; null comes back when no UpgradeDialogActivity was started,
		// which the same-version test asserts.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && UpgradeDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	private void assertOpensTheMarketPage() {
		// The next started activity after the click; the click must start it before this read,
		// since no idling happens in between.
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.sytadex.go.toucherpro", market.getDataString());
	}

	@Test
	public void aNewerVersionIsStoredAndTheThemesScreenShowsItsUpdateDialog() throws Exception {
		release(2, 0);
		assertEquals(2, new JSONObject(runScheduledCheck()).getInt("version_number"));

		Intent upgrade = openThemes();
		assertNotNull(upgrade);
		Robolectric.buildActivity(UpgradeDialogActivity.class, upgrade).setup();
		// The dialog that UpgradeDialogActivity showed during setup.
		DefaultDialog dialog = (DefaultDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.content_msg)).getText().toString();
		// The message must hold both the version name and the detail given by release().
		assertTrue(text, text.contains("2.0") && text.contains("Faster panel"));

		dialog.positiveButton2.performClick();
		assertOpensTheMarketPage();
	}

	@Test
	public void theSameVersionStoresNothingAndNoDialogOpens() throws Exception {
		release(1, 0);
		assertEquals("", runScheduledCheck());
		assertNull(openThemes());
	}

	@Test
	public void aDeclinedForcedUpgradeClosesTheApp() throws Exception {
		release(2, 1);
		runScheduledCheck();
		Robolectric.buildActivity(UpgradeDialogActivity.class, openThemes()).setup();
		DefaultDialog dialog = (DefaultDialog) ShadowDialog.getLatestDialog();

		dialog.negativeButton2.performClick();
		idle(0);
		// ShadowProcess records the kill instead of ending the test's process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aboutsCheckUpdateShowsTheNewerVersionWithItsUpdateButton() throws Exception {
		release(2, 0);
		settings.findViewById(R.id.about_layout).performClick();
		idle(300);
		Activity about = Robolectric.buildActivity(AboutToucherActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		about.findViewById(R.id.checkupdate_layout).performClick();
		DefaultDialog dialog = (DefaultDialog) ShadowDialog.getLatestDialog();
		TextView text = (TextView) dialog.findViewById(R.id.content_msg);
		// The dialog opens before the answer arrives; real sleeps let the request finish and
		// idle(0) runs the posted update, for up to about 10 s.
		for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertTrue(text.getText().toString(), text.getText().toString().contains("Faster panel"));

		dialog.positiveButton2.performClick();
		assertOpensTheMarketPage();
	}
}
