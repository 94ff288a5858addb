package com.sytadex.go.touchhelperex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.sytadex.go.toucher.settings.TabSettingActivity;
import com.sytadex.go.toucher.tab.TabItem;
import com.sytadex.go.toucher.tab.TabManager;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.setting.PointSettingActivity;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.utils.components.effector.manager.EffectManager;
import com.sytadex.framework.message.StatisticsAgent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The rows of the settings screen that the first launch opens, each reached as a user reaches it:
 * the app starts, the settings screen comes up and starts the floating point service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private Application app;
	private TouchHelperSettingActivity settings;
	private SuspendedService service;

	@Before
	public void bootToTheSettingsScreen() throws Exception {
		// Singletons outlive a test; each test starts from a fresh app.
		for (Class<?> singleton : new Class<?>[] { ThrottleGate.class, SettingsManager.class, ThemeManager.class,
				TabManager.class, EffectManager.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		Activity main = Robolectric.buildActivity(TouchHelperMainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		settings = Robolectric.buildActivity(TouchHelperSettingActivity.class, next).setup().get();
		Intent svc = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(SuspendedService.class, svc).create().startCommand(0, 1).get();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Clicks a row; the screens handle clicks 250 ms later, and the throttle wants 500 ms between taps. */
	private Intent click(Activity screen, int id) throws Exception {
		Thread.sleep(510);
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(app).getNextStartedActivity();
	}

	private THImageView point() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof THImageView) {
				return (THImageView) v;
			}
		}
		throw new AssertionError("no point window");
	}

	@Test
	public void theSwitchRowsWriteTheirSettingsAndThePointFollows() throws Exception {
		SettingsManager manager = SettingsManager.getInstance(app);
		assertEquals(View.VISIBLE, point().getVisibility());

		click(settings, R.id.suspend_layout);
		assertFalse(manager.isFloatEnabled());
		assertEquals(View.INVISIBLE, point().getVisibility());
		click(settings, R.id.suspend_layout);
		assertTrue(manager.isFloatEnabled());
		assertEquals(View.VISIBLE, point().getVisibility());

		boolean autoHide = manager.isAutoHide();
		click(settings, R.id.point_adjust_layout);
		assertEquals(!autoHide, manager.isAutoHide());
		boolean shifting = manager.isVibrateEnabled();
		click(settings, R.id.panel_shifting_layout);
		assertEquals(!shifting, manager.isVibrateEnabled());
		boolean animation = manager.isWeatherNotify();
		click(settings, R.id.panel_animation_layout);
		assertEquals(!animation, manager.isWeatherNotify());
		boolean install = manager.isPanelLocked();
		click(settings, R.id.app_install_switch_layout);
		assertEquals(!install, manager.isPanelLocked());
		boolean autoLaunch = manager.isWeatherEnabled();
		click(settings, R.id.auto_launch_layout);
		assertEquals(!autoLaunch, manager.isWeatherEnabled());
	}

	private <T extends View> T find(Class<T> type) {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			T found = find(v, type);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the overlay windows");
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a row of the list of the dialog on top. */
	private static void tapListRow(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void tabSettingsKeepTwoTabsAndTheirChoiceAndColourReachTheTabBar() throws Exception {
		Intent open = click(settings, R.id.tab_setting_layout);
		assertEquals(TabSettingActivity.class.getName(), open.getComponent().getClassName());
		TabSettingActivity screen = Robolectric.buildActivity(TabSettingActivity.class, open).setup().get();
		TabView bar = find(TabView.class);
		assertEquals(4, bar.getChildCount());

		screen.findViewById(R.id.tab_displays).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.tab_setting_title),
				((android.widget.TextView) dialog.findViewById(R.id.desk_setting_dialog_title)).getText().toString());
		tapListRow(dialog, 3);
		tapListRow(dialog, 2);
		tapListRow(dialog, 1);
		assertEquals(screen.getString(R.string.tab_edit_tab_tip), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.desk_setting_dialog_singleormulti_ok_btn).performClick();
		ShadowLooper.idleMainLooper();

		java.util.List<?> tabs = TabManager.getInstance(app).getTabs();
		assertTrue(((TabItem) tabs.get(0)).isSelected());
		assertTrue(((TabItem) tabs.get(1)).isSelected());
		assertFalse(((TabItem) tabs.get(2)).isSelected());
		assertFalse(((TabItem) tabs.get(3)).isSelected());
		assertEquals(2, bar.getChildCount());

		screen.findViewById(R.id.tab_preview_favor).performClick();
		GridView colours = (GridView) screen.findViewById(R.id.tab_setting_color_picker);
		ShadowLooper.idleMainLooper();
		colours.performItemClick(colours.getChildAt(4), 4, 4);
		assertEquals(0xFFC2252D, ((TabItem) TabManager.getInstance(app).getTabs().get(1)).getTabColor());
		assertEquals(0xFFC2252D, ((android.graphics.drawable.ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
	}

	/** The effect the panel's pages are drawn with. */
	private static int panelEffect() throws Exception {
		Field holder = EffectManager.class.getDeclaredField("holder");
		holder.setAccessible(true);
		Object effector = holder.get(EffectManager.getInstance());
		Field type = effector.getClass().getDeclaredField("effectType");
		type.setAccessible(true);
		return type.getInt(effector);
	}

	private void chooseEffect(int row) throws Exception {
		click(settings, R.id.effect_choice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.setting_scroll_effector),
				((android.widget.TextView) dialog.findViewById(R.id.desk_setting_dialog_title)).getText().toString());
		assertEquals(9, ((ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list)).getCount());
		tapListRow(dialog, row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theEffectChooserSavesAFreeEffectAndOnlyPreviewsAPrimeOneWhileUnpaid() throws Exception {
		chooseEffect(2);
		assertEquals(2, SettingsManager.getInstance(app).getDockPosition());
		assertEquals(2, panelEffect());

		chooseEffect(5);
		assertEquals(2, SettingsManager.getInstance(app).getDockPosition());
		assertEquals(5, panelEffect());
		// the panel closes: the preview ends
		StatisticsAgent.sendMessage(2, this, 21, -1);
		assertEquals(2, panelEffect());
	}

	@Test
	public void pointSizeAndTransparencyReachThePoint() throws Exception {
		Intent open = click(settings, R.id.point_setting_layout);
		assertEquals(PointSettingActivity.class.getName(), open.getComponent().getClassName());
		PointSettingActivity screen = Robolectric.buildActivity(PointSettingActivity.class, open).setup().get();
		int before = point().getLayoutParams().width;

		((SeekBar) screen.findViewById(R.id.desk_setting_dialog_seekbar1)).setProgress(99);
		((SeekBar) screen.findViewById(R.id.desk_setting_dialog_seekbar2)).setProgress(0);
		ShadowLooper.idleMainLooper();

		assertEquals(100, SettingsManager.getInstance(app).getPointSize());
		assertEquals(1, SettingsManager.getInstance(app).getPointAlpha());
		assertTrue(point().getLayoutParams().width > before);
		assertEquals(75 + 180 * 1 / 100, point().getImageAlpha());
	}
}
