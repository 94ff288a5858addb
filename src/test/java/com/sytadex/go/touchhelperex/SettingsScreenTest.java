/*
 * Reaches each row of TouchHelperSettingActivity as a user would and checks what it writes to
 * SettingsManager, what it starts, and how the floating point or panel responds. Each test begins
 * with freshApp and then calls launch, which taps the launcher icon, keeps the settings activity
 * and the running SuspendedService, and empties the queue of started activities. Row taps go
 * through the click helpers: they clear the ThrottleGate singleton and idle the main looper for
 * 300 ms so that a handler delayed by 250 ms runs. open then checks and starts the screen a click
 * led to. Static fields are written by reflection through setStatic, and noRoot resets
 * ScreenshotManager's rooted flag after every test.
 */
package com.sytadex.go.touchhelperex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.prime.PayActivity;
import com.sytadex.go.toucher.settings.BackupAndRestoreSetting;
import com.sytadex.go.toucher.settings.TabSettingActivity;
import com.sytadex.go.toucher.simple.SimpleFrameView;
import com.sytadex.go.toucher.simple.SimpleSuspendedContainer;
import com.sytadex.go.toucher.tab.TabItem;
import com.sytadex.go.toucher.tab.TabManager;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;
import com.sytadex.go.touchhelperex.gesture.GestureSettingActivity;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.setting.AboutToucherActivity;
import com.sytadex.go.touchhelperex.setting.PointSettingActivity;
import com.sytadex.go.touchhelperex.setting.PrimeSettingActivity;
import com.sytadex.go.touchhelperex.setting.SettingExplanationActivity;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.go.touchhelperex.switcher.handler.LockScreenReceiver;
import com.sytadex.go.touchhelperex.touchPoint.FeedbackActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.utils.components.dialog.RateUsDialog;
import com.sytadex.utils.components.dialog.TransparentActivity;
import com.sytadex.utils.components.effector.manager.EffectManager;
import com.sytadex.utils.upgrade.UpgradeManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rows of the settings screen that the first launch opens, each reached as a user reaches it:
 * the app starts, the settings screen comes up and starts the floating point service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * freshApp sets host and app; settings and service are set only by launch, so a test that
	 * skips launch must not read them.
	 */
	private AppHost host;
	private Application app;
	private TouchHelperSettingActivity settings;
	private SuspendedService service;

	@Before
	public void freshApp() throws Exception {
		// These singletons outlive a single test, so they are cleared before a new host is built,
		// leaving no dialog or upgrade state from an earlier test.
		for (Class<?> singleton : new Class<?>[] { UpgradeManager.class, RateUsDialog.class }) {
			setStatic(singleton, "instance", null);
		}
		host = new AppHost();
		app = host.app;
	}

	@After
	public void noRoot() throws Exception {
		// The screenshot test sets rooted to true; putting null back keeps that value from
		// carrying into the next test.
		setStatic(ScreenshotManager.class, "rooted", null);
	}

	/** The first tap on the launcher icon: the settings screen and the point come up. */
	private void launch() {
		host.tapIcon();
		settings = (TouchHelperSettingActivity) host.activity;
		service = host.service;
		// Empties the queue so that a later getNextStartedActivity returns only what a row click
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Writes a static field, whether private or not; the tests use it mostly to clear singletons.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A tap on a row, half a second after the last (the screens let one tap through each 500 ms). */
	private Intent click(Activity screen, int id) throws Exception {
		click(screen.findViewById(id));
		// Null when the row started no activity, as with the switch rows.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A tap on a view that handles it 250 ms later. */
	private static void click(View view) throws Exception {
		// Clearing the gate takes the place of a 500 ms wait between taps.
		setStatic(ThrottleGate.class, "instance", null);
		view.performClick();
		// 300 ms of looper time covers the 250 ms delay before the view acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The screen that the intent opens, checked to be the expected one. */
	private <T extends Activity> T open(Intent intent, Class<T> screen) {
		// Fails early with a class-name mismatch if the click led somewhere else; host.start then
		// creates the screen from that same intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return screen.cast(host.start(intent));
	}

	/** Drags the point to a place of the screen, rests there, then lets it go without a fling. */
	private void letGoInTheMiddle(int x, int y) {
		// Touches are sent to the point's root view, which is the overlay window itself.
		View window = point().getRootView();
		int[] from = host.centre(point());
		host.touch(window, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Ten moves, 16 ms apart, walk the finger in equal steps; with integer maths, going from x
		// 0 to 540, step 3 lands at 0 + 540 × 3 / 10 = 162.
		for (int i = 1; i <= 10; i++) {
			host.settle(16);
			host.touch(window, MotionEvent.ACTION_MOVE, from[0] + (x - from[0]) * i / 10, from[1] + (y - from[1]) * i / 10);
		}
		// Resting 200 ms, then moving to the same spot and releasing 16 ms later, leaves no speed
		// that could be read as a fling.
		host.settle(200);
		host.touch(window, MotionEvent.ACTION_MOVE, x, y);
		host.settle(16);
		host.touch(window, MotionEvent.ACTION_UP, x, y);
		// One second lets any slide to an edge finish before the position is read.
		host.settle(1000);
	}

	private THImageView point() {
		return host.window(THImageView.class);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theSwitchRowsWriteTheirSettingsAndThePointFollows() throws Exception {
		launch();
		SettingsManager manager = SettingsManager.getInstance(app);
		assertEquals(View.VISIBLE, point().getVisibility());

		// The switch row turns the point off and back on; its window stays but goes INVISIBLE
		// while off.
		click(settings, R.id.suspend_layout);
		assertFalse(manager.isFloatEnabled());
		assertEquals(View.INVISIBLE, point().getVisibility());
		click(settings, R.id.suspend_layout);
		assertTrue(manager.isFloatEnabled());
		assertEquals(View.VISIBLE, point().getVisibility());

		// the point let go in the middle of the screen goes to an edge, unless the row keeps it there
		int middleX = app.getResources().getDisplayMetrics().widthPixels / 2;
		int middleY = app.getResources().getDisplayMetrics().heightPixels / 2;
		letGoInTheMiddle(middleX, middleY);
		// By default the released point snaps to a side: with a width of 1080, middleX is 540 and
		// a point 100 wide ends at x 0 or at 1080 − 100 = 980.
		int x = ((WindowManager.LayoutParams) point().getLayoutParams()).x;
		assertTrue(x == 0 || x == 2 * middleX - point().getWidth());
		// point_adjust_layout sets the flag read by isAutoHide; with it on, the point stays where
		// it was released, centred on middleX.
		click(settings, R.id.point_adjust_layout);
		assertTrue(manager.isAutoHide());
		letGoInTheMiddle(middleX, middleY);
		assertEquals(middleX, ((WindowManager.LayoutParams) point().getLayoutParams()).x + point().getWidth() / 2);

		// These four rows only flip a flag, so each one is checked against its value before the
		// click rather than against a fixed default.
		boolean shifting = manager.isPanelShiftingEnabled();
		click(settings, R.id.panel_shifting_layout);
		assertEquals(!shifting, manager.isPanelShiftingEnabled());
		boolean animation = manager.isPanelAnimationEnabled();
		click(settings, R.id.panel_animation_layout);
		assertEquals(!animation, manager.isPanelAnimationEnabled());
		// The animation row also changes SuspendedContainer's static flag, not just the stored
		// setting.
		assertEquals(!animation, SuspendedContainer.isAnimationEnabled());
		boolean install = manager.isPanelLocked();
		click(settings, R.id.app_install_switch_layout);
		assertEquals(!install, manager.isPanelLocked());
		boolean autoLaunch = manager.isWeatherEnabled();
		click(settings, R.id.auto_launch_layout);
		assertEquals(!autoLaunch, manager.isWeatherEnabled());
	}

	@Test
	public void onARootedDeviceTheScreenshotRowChoosesTheScreenshotMode() throws Exception {
		launch();
		// On an unrooted device the screenshot row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.choose_screenshot_layout).getVisibility());
		setStatic(ScreenshotManager.class, "rooted", true);
		// The row shows only in a settings activity started after rooted has been set.
		settings = (TouchHelperSettingActivity) host.start(new Intent(app, TouchHelperSettingActivity.class));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.choose_screenshot_layout).getVisibility());

		click(settings, R.id.choose_screenshot_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.choose_screenshot_title), text(dialog, R.id.desk_setting_dialog_title));
		// Row 2 of the chooser closes the dialog, and then both the row's tip and
		// ScreenshotManager give the volume-up label.
		tapListRow(dialog, 2);
		assertFalse(dialog.isShowing());
		assertEquals(settings.getString(R.string.current_screenshot) + settings.getString(R.string.screenshot_volume_up),
				text(settings.findViewById(R.id.choose_screenshot_layout), R.id.tip_text));
		assertEquals(settings.getString(R.string.screenshot_volume_up), ScreenshotManager.getInstance().getScreenshotLabel(app));
	}

	@Test
	public void withTheDefaultThemeTheRememberRowKeepsThePanelPageOnTheNextOpening() throws Exception {
		// The default theme is stored before launch; under it the remember row is visible.
		SettingsManager.getInstance(app).setCurrentTheme("com.sytadex.go.touchhelperex.theme.default");
		launch();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.remember_last_page_layout).getVisibility());
		// AppHost.get reads the panel's private frameView; its currentIndex tells which page is
		// showing.
		SimpleFrameView frame = (SimpleFrameView) AppHost.get(host.window(SimpleSuspendedContainer.class), "frameView");

		click(settings, R.id.remember_last_page_layout);
		// Turning the row on stores a panel count of 1.
		assertEquals(1, SettingsManager.getInstance(app).getPanelCount());
		frame.setCurrentContainer(2);
		// With the row on, the frame stays on page 2 after the service handles message 201; with
		// it off, the same message brings it back to page 0.
		SuspendedService.sendMessageWhat(201);
		ShadowLooper.idleMainLooper();
		assertEquals(2, AppHost.get(frame, "currentIndex"));

		click(settings, R.id.remember_last_page_layout);
		assertEquals(0, SettingsManager.getInstance(app).getPanelCount());
		SuspendedService.sendMessageWhat(201);
		ShadowLooper.idleMainLooper();
		assertEquals(0, AppHost.get(frame, "currentIndex"));
	}

	@Test
	public void paidTheStayInNotificationRowAsksBeforeItTurnsOffAndTellsTheKeyApp() throws Exception {
		launch();
		TouchHelperApplication.getInstance().activateStats(true);
		// Once paid, the premium row opens the prime screen, where the stay-in-notification row
		// starts checked.
		PrimeSettingActivity screen = open(click(settings, R.id.premium_feature_layout), PrimeSettingActivity.class);
		SettingItemView row = (SettingItemView) screen.findViewById(R.id.stay_in_notification_layout);
		assertTrue(row.isChecked());

		// Turning the row off asks first; only the dialog's OK button writes false.
		click(row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.setting_stay_in_notification_dialog_title),
				text(dialog, R.id.desk_setting_dialog_title));
		dialog.findViewById(R.id.desk_setting_default_dialog_ok_btn).performClick();

		assertFalse(app.getSharedPreferences("config_file_for_prime", 0).getBoolean("prime_key_for_stay_in_notification", true));
		Intent told = null;
		// If several matching broadcasts were sent, the last one is kept.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("prime_action_for_stay_in_notification".equals(sent.getAction())) {
				told = sent;
			}
		}
		assertFalse(told.getBooleanExtra("stay_in_notification_or_not", true));
	}

	/** Taps a row of the list of the dialog on top. */
	private static void tapListRow(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		// Idling first lets the list lay out, so its rows exist as children.
		ShadowLooper.idleMainLooper();
		// The position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void tabSettingsKeepTwoTabsAndTheirChoiceAndColourReachTheTabBar() throws Exception {
		launch();
		TabSettingActivity screen = open(click(settings, R.id.tab_setting_layout), TabSettingActivity.class);
		TabView bar = AppHost.find(host.window(SuspendedContainer.class), TabView.class);
		// All four tabs show at first.
		assertEquals(4, bar.getChildCount());

		screen.findViewById(R.id.tab_displays).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.tab_setting_title), text(dialog, R.id.desk_setting_dialog_title));
		// Tapping rows 3 and 2 unselects them; the tap on row 1 would leave only one tab, so it is
		// refused with the tab_edit_tab_tip toast and two tabs stay selected.
		tapListRow(dialog, 3);
		tapListRow(dialog, 2);
		tapListRow(dialog, 1);
		assertEquals(screen.getString(R.string.tab_edit_tab_tip), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.desk_setting_dialog_singleormulti_ok_btn).performClick();
		ShadowLooper.idleMainLooper();

		List<?> tabs = TabManager.getInstance(app).getTabs();
		assertTrue(((TabItem) tabs.get(0)).isSelected());
		assertTrue(((TabItem) tabs.get(1)).isSelected());
		assertFalse(((TabItem) tabs.get(2)).isSelected());
		assertFalse(((TabItem) tabs.get(3)).isSelected());
		// After OK, the bar shrinks to the two selected tabs.
		assertEquals(2, bar.getChildCount());

		screen.findViewById(R.id.tab_preview_favor).performClick();
		GridView colours = (GridView) screen.findViewById(R.id.tab_setting_color_picker);
		ShadowLooper.idleMainLooper();
		// Grid position 4 gives 0xFFC2252D, which must reach both the stored TabItem and the
		// background of the bar's second child.
		colours.performItemClick(colours.getChildAt(4), 4, 4);
		assertEquals(0xFFC2252D, ((TabItem) TabManager.getInstance(app).getTabs().get(1)).getTabColor());
		assertEquals(0xFFC2252D, ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
	}

	/** The effect the panel's pages are drawn with. */
	private static String panelEffect() throws Exception {
		// Reads EffectManager's private holder and then that object's private effect, so the class
		// of the effect in use can be seen without drawing anything.
		Field holder = EffectManager.class.getDeclaredField("holder");
		holder.setAccessible(true);
		Object effector = holder.get(EffectManager.getInstance());
		Field effect = effector.getClass().getDeclaredField("effect");
		effect.setAccessible(true);
		return effect.get(effector).getClass().getSimpleName();
	}

	/** Picks an effect in the chooser that the screen shows; the chooser closes. */
	private static void chooseEffect(Context screen, int row) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.setting_scroll_effector), text(dialog, R.id.desk_setting_dialog_title));
		// The chooser lists nine effects.
		assertEquals(9, ((ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list)).getCount());
		tapListRow(dialog, row);
		// Lets the chooser's delayed close run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theEffectChooserSavesAFreeEffectAndOnlyPreviewsAPrimeOneWhileUnpaid() throws Exception {
		launch();
		click(settings, R.id.effect_choice);
		// Row 2 picked from the settings screen is saved: the stored effect is 2 and CameraEffect
		// is in use.
		chooseEffect(settings, 2);
		assertEquals(2, SettingsManager.getInstance(app).getPanelEffect());
		assertEquals("CameraEffect", panelEffect());

		// the theme menu's entry to the chooser
		app.sendBroadcast(new Intent("com.sytadex.go.touchhelperex.theme_menu_start_effector"));
		ShadowLooper.idleMainLooper();
		Activity chooser = open(shadowOf(app).getNextStartedActivity(), TransparentActivity.class);
		// Row 5 picked there is only previewed: CameraFoldEffect is used while the stored effect
		// stays 2, and the activity finishes.
		chooseEffect(chooser, 5);
		assertTrue(chooser.isFinishing());
		assertEquals(2, SettingsManager.getInstance(app).getPanelEffect());
		assertEquals("CameraFoldEffect", panelEffect());
		// the panel closes: the preview ends
		StatisticsAgent.sendMessage(2, this, 21, -1);
		assertEquals("CameraEffect", panelEffect());
	}

	@Test
	public void aGestureRowSetsTheTapActionThatThePointPerformsAndAPrimeActionOpensThePayScreen() throws Exception {
		launch();
		GestureSettingActivity screen = open(click(settings, R.id.gesture_layout), GestureSettingActivity.class);

		// The one-click row opens a chooser titled with the row's name; row 2 is stored as click
		// mode 3, and the row's tip then shows hide_toucher.
		click(screen, R.id.one_click);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.one_click),
				text(dialog, R.id.desk_setting_dialog_title));
		tapListRow(dialog, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(3, SettingsManager.getInstance(app).getClickMode());
		assertEquals(screen.getString(R.string.hide_toucher),
				text(screen.findViewById(R.id.one_click), R.id.tip_text));

		// a tap on the point now hides it to the notification bar
		setStatic(ThrottleGate.class, "instance", null);
		host.tap(point());
		assertEquals(View.INVISIBLE, point().getVisibility());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		click(screen, R.id.long_click);
		// Row 3 of the long-press chooser starts the pay screen with entrance "107", and
		// afterwards the stored long-press mode reads 3.
		tapListRow(ShadowDialog.getLatestDialog(), 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("107", pay.getStringExtra("entrance_id"));
		assertEquals(3, SettingsManager.getInstance(app).getLongPressMode());
	}

	/** Waits for a background task of the screen to post its result. */
	private static void awaitToast(String text) throws Exception {
		// Polls for up to 200 × 20 ms = 4 s: the real sleep lets the background thread work, and
		// idling the main looper runs what it posted.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** What a new process does after the app's own restart: it opens the database again. */
	private static void restartProcess() throws Exception {
		// Closes the open database and clears the TouchDbHelper and SettingsManager singletons, so
		// later reads go through new instances rather than ones opened before the restore or
		// reset.
		Field database = TouchDbHelper.class.getDeclaredField("database");
		database.setAccessible(true);
		((android.database.sqlite.SQLiteDatabase) database.get(null)).close();
		setStatic(TouchDbHelper.class, "instance", null);
		setStatic(SettingsManager.class, "instance", null);
	}

	@Test
	public void backupThenRestoreBringsAChangedSettingBackAndRestartsTheService() throws Exception {
		launch();
		// Backup needs external storage to be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackupAndRestoreSetting screen = open(click(settings, R.id.backup_setting_layout), BackupAndRestoreSetting.class);
		assertTrue(SettingsManager.getInstance(app).isFloatEnabled());

		// Each action opens a confirmation dialog, and its OK button starts the work.
		screen.findViewById(R.id.backup_setting_layout).performClick();
		screen.findViewById(R.id.dialog_ok_btn).performClick();
		awaitToast(screen.getString(R.string.dbfile_export_success));

		// Turning the point off after the backup creates a difference that the restore must undo.
		click(settings, R.id.suspend_layout);
		assertFalse(SettingsManager.getInstance(app).isFloatEnabled());

		screen.findViewById(R.id.recent_backup_layout).performClick();
		screen.findViewById(R.id.dialog_ok_btn).performClick();
		// The restore ends with the service stopping itself; up to 4 s are allowed for that.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		restartProcess();
		// The point is enabled again, as stored in the backup, only once new instances read the
		// restored data.
		assertTrue(SettingsManager.getInstance(app).isFloatEnabled());
	}

	@Test
	public void resetClearsTheSettingsAndRestartsTheService() throws Exception {
		launch();
		click(settings, R.id.suspend_layout);
		assertFalse(SettingsManager.getInstance(app).isFloatEnabled());
		BackupAndRestoreSetting screen = open(click(settings, R.id.backup_setting_layout), BackupAndRestoreSetting.class);

		// Reset finishes within one looper idle, with no polling.
		screen.findViewById(R.id.recent_default_layout).performClick();
		screen.findViewById(R.id.dialog_ok_btn).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(shadowOf(service).isStoppedBySelf());
		// Reset deletes the suspendedView preferences file.
		assertFalse(new File(app.getApplicationInfo().dataDir, "shared_prefs/suspendedView.xml").exists());
		restartProcess();
		// Back at the defaults, the point is enabled.
		assertTrue(SettingsManager.getInstance(app).isFloatEnabled());
	}

	@Test
	public void aboutShowsTheVersionChecksForAnUpdateAndShares() throws Exception {
		launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutToucherActivity screen = open(click(settings, R.id.about_layout), AboutToucherActivity.class);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The version row shows "v" followed by the installed versionName.
		assertEquals("v" + version, text(screen.findViewById(R.id.checkupdate_layout), R.id.tip_text));

		// Serves one release under key "1298" with a version name, a version number and detail
		// text.
		LocalServer.Data data = new LocalServer.Data();
		data.releases.put("1298", new JSONObject().put("version_name", "9.9").put("version_number", 999)
				.put("detail", "Faster panels"));
		LocalServer server = LocalServer.start(data);
		// The toucher.server property points the check at the local server; finally clears it and
		// stops the server even when an assertion fails, so later tests never reach a stopped
		// server.
		System.setProperty("toucher.server", server.getUrl());
		try {
			screen.findViewById(R.id.checkupdate_layout).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(screen.getString(R.string.setting_check_update),
					text(dialog, R.id.desk_setting_dialog_title));
			TextView content = (TextView) dialog.findViewById(R.id.content_msg);
			String expected = screen.getString(R.string.check_update_new_version, "9.9") + "\nFaster panels";
			// Allows up to 250 × 20 ms = 5 s for the answer to fill the dialog with the
			// new-version line and the detail text.
			for (int i = 0; i < 250 && !expected.equals(content.getText().toString()); i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(expected, content.getText().toString());
		} finally {
			System.clearProperty("toucher.server");
			server.stop();
		}

		// Share wraps an image intent in a chooser, and its stream must point at a file that has
		// content.
		screen.findViewById(R.id.shareus_layout).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void theExplanationRowShowsTheRootExplanation() throws Exception {
		launch();
		Activity screen = open(click(settings, R.id.explanation_layout), SettingExplanationActivity.class);
		// The explanation screen's text view holds root_explanation_text.
		assertEquals(screen.getString(R.string.root_explanation_text), text(screen.getWindow().getDecorView(), R.id.explanation_text));
	}

	@Test
	public void feedbackSendsAPlainTextMailOnceBothFieldsAreFilled() throws Exception {
		launch();
		FeedbackActivity screen = open(click(settings, R.id.feedback_layout), FeedbackActivity.class);

		((EditText) screen.findViewById(R.id.feedback_edit_title)).setText("Point");
		screen.findViewById(R.id.feedback_send_btn).performClick();
		assertEquals(screen.getString(R.string.feedback_edit_msg_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.feedback_edit_msg)).setText("It hides too soon");
		// With both fields filled in, a plain-text ACTION_SEND intent carrying the message starts
		// and the screen finishes.
		screen.findViewById(R.id.feedback_send_btn).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("It hides too soon"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rateUsLeadsALikeToTheMarketAndADislikeToFeedback() throws Exception {
		launch();
		click(settings, R.id.rate_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first like changes the title to rate_like_us; the second like opens the app's market
		// details page and closes the dialog.
		click(dialog.findViewById(R.id.button_rate_like));
		assertEquals(settings.getString(R.string.rate_like_us),
				text(dialog, R.id.rate_title));
		click(dialog.findViewById(R.id.button_rate_like));
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.sytadex.go.toucherpro", market.getDataString());
		assertFalse(dialog.isShowing());

		click(settings, R.id.rate_layout);
		dialog = ShadowDialog.getLatestDialog();
		// On a new dialog, dislike followed by like leads to FeedbackActivity instead.
		click(dialog.findViewById(R.id.button_rate_dislike));
		click(dialog.findViewById(R.id.button_rate_like));
		assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void oneKeyUninstallRemovesTheDeviceAdminThenAsksToUninstall() throws Exception {
		launch();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, LockScreenReceiver.class);
		// The lock-screen receiver is made an active admin first, so that its removal can be seen.
		shadowOf(dpm).setActiveAdmin(admin);

		// A single tap removes the admin and starts ACTION_DELETE for the app's own package.
		Intent uninstall = click(settings, R.id.one_key_uninstall_layout);
		assertFalse(dpm.isAdminActive(admin));
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
	}

	@Test
	public void exitStopsTheServiceForGoodAndClosesTheScreen() throws Exception {
		launch();
		// Exit stops the service, finishes the screen and broadcasts toucher_kill_self.
		click(settings, R.id.exit_toucher_layout);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(settings.isFinishing());
		boolean killSelf = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			killSelf |= "toucher_kill_self".equals(sent.getAction());
		}
		assertTrue(killSelf);
		// Drains earlier service starts so the loop below sees only what onDestroy starts.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// Robolectric's stopSelf only records the stop, so onDestroy is called by hand, and it
		// must not start MAIN_SERVICE again.
		service.onDestroy();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse("com.sytadex.go.toucher.MAIN_SERVICE".equals(started.getAction()));
		}
	}

	@Test
	public void pointSizeAndTransparencyReachThePoint() throws Exception {
		launch();
		PointSettingActivity screen = open(click(settings, R.id.point_setting_layout), PointSettingActivity.class);
		int before = point().getLayoutParams().width;

		((SeekBar) screen.findViewById(R.id.desk_setting_dialog_seekbar1)).setProgress(99);
		((SeekBar) screen.findViewById(R.id.desk_setting_dialog_seekbar2)).setProgress(0);
		ShadowLooper.idleMainLooper();

		assertEquals(100, SettingsManager.getInstance(app).getPointSize());
		assertEquals(1, SettingsManager.getInstance(app).getPointAlpha());
		assertTrue(point().getLayoutParams().width > before);
		// With an alpha setting of 1, the image alpha is 75 + 180 × 1 / 100 = 75 + 1 = 76 under
		// integer division.
		assertEquals(75 + 180 * 1 / 100, point().getImageAlpha());
	}
}
