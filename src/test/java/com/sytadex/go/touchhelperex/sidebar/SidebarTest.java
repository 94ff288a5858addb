package com.sytadex.go.touchhelperex.sidebar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.go.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The sidebar, reached from the settings screen that the app's start opens: its prime-only screen,
 * the two response-area editors, and the strip that the service adds and a swipe on which opens
 * the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
	private AppHost host;
	private SettingSideDockActivity screen;

	@Before
	public void launch() {
		host = AppHost.launch();
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
	}

	/**
	 * What a new process starts without (the service kills its process when it stops): the
	 * manager's memory, and the in-memory paid flag.
	 */
	private static void newProcess() throws Exception {
		Field instance = SidebarManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		TouchHelperApplication.getInstance().deactivateStats();
	}

	/** Paid by the test's own call; the sidebar row opens its screen, whose switch turns it on. */
	private void openScreenAndTurnOn() {
		TouchHelperApplication.getInstance().activateStats(true);
		Intent open = click(host.activity.findViewById(R.id.sidebar_layout));
		assertEquals(SettingSideDockActivity.class.getName(), open.getComponent().getClassName());
		screen = (SettingSideDockActivity) host.start(open);
		assertTrue(strips().isEmpty());
		click(screen.findViewById(R.id.sidebar_switch));
		host.settle(1200);
	}

	/** A tap on a row, once the screens' half-second gate between taps has passed. */
	private Intent click(View row) {
		row.performClick();
		host.settle(600);
		return shadowOf(host.app).getNextStartedActivity();
	}

	private void chooseSide(int row) {
		click(screen.findViewById(R.id.sidebar_location));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(row), row, row);
		host.settle(1500);
	}

	private List<MySideView> strips() {
		List<MySideView> strips = new ArrayList<MySideView>();
		for (View view : host.windows()) {
			if (view instanceof MySideView) {
				strips.add((MySideView) view);
			}
		}
		return strips;
	}

	/** The one strip the service shows (its first-shown hint is gone after a second). */
	private WindowManager.LayoutParams strip() {
		assertEquals(1, strips().size());
		return (WindowManager.LayoutParams) strips().get(0).getLayoutParams();
	}

	/** The area editor that the area row opens, run by the test so that it can be closed. */
	private <T extends Activity> ActivityController<T> openEditor(Class<T> editor) {
		Intent open = click(screen.findViewById(R.id.sidebar_area));
		assertEquals(editor.getName(), open.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(editor, open).setup();
		host.settle(100);
		return controller;
	}

	/** A finger drags a handle of the editor by (dx, dy) in ten moves and lifts. */
	private static void dragHandle(Activity editor, int handle, int dx, int dy) {
		View view = editor.findViewById(handle);
		drag(editor, (view.getLeft() + view.getRight()) / 2f, (view.getTop() + view.getBottom()) / 2f, dx, dy);
	}

	/** A finger drags from (x, y) in the editor by (dx, dy) in ten moves and lifts. */
	private static void drag(Activity editor, float x, float y, int dx, int dy) {
		View area = editor.findViewById(R.id.go_lock_widegt_area_setting);
		touch(area, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(area, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f);
		}
		touch(area, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private SharedPreferences sideDock() {
		return host.app.getSharedPreferences("side_dock", Context.MODE_PRIVATE);
	}

	@Test
	public void theScreenTurnsTheStripOnAtTheChosenSideWithVibrationAndOffAgain() {
		openScreenAndTurnOn();
		assertTrue(SettingsManager.getInstance(host.app).isEdgeEnabled());
		assertEquals(Gravity.LEFT | Gravity.TOP, strip().gravity);
		assertEquals((int) (0.84f * ScreenUtils.screenHeight), strip().height);

		chooseSide(1);
		assertEquals(1, SettingsManager.getInstance(host.app).getDockPosition());
		assertEquals(Gravity.RIGHT | Gravity.TOP, strip().gravity);

		// vibration is on at first: a touch on the strip vibrates, and after the row no more
		Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
		View view = strips().get(0);
		touch(view, MotionEvent.ACTION_DOWN, 1, 10);
		touch(view, MotionEvent.ACTION_UP, 1, 10);
		assertArrayEquals(new long[] { 30, 30 }, shadowOf(vibrator).getPattern());
		click(screen.findViewById(R.id.sidebar_vibration));
		ShadowVibrator.reset();
		touch(view, MotionEvent.ACTION_DOWN, 1, 10);
		touch(view, MotionEvent.ACTION_UP, 1, 10);
		assertNull(shadowOf(vibrator).getPattern());

		click(screen.findViewById(R.id.sidebar_switch));
		assertFalse(SettingsManager.getInstance(host.app).isEdgeEnabled());
		assertTrue(strips().isEmpty());
	}

	@Test
	public void unpaidTheSidebarScreenRefuses() {
		screen = Robolectric.buildActivity(SettingSideDockActivity.class).setup().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theLeftAreaIsSavedTheStripShowsThereAndASwipeOnItOpensThePanel() {
		openScreenAndTurnOn();
		ActivityController<ResponseAreaLeftSettingActivity> editor = openEditor(ResponseAreaLeftSettingActivity.class);
		assertTrue(strips().isEmpty());

		dragHandle(editor.get(), R.id.go_lock_widegt_area_top, 0, 100);
		View area = editor.get().findViewById(R.id.go_lock_widegt_area_move);
		View whole = editor.get().findViewById(R.id.go_lock_widegt_area_setting);
		float top = sideDock().getFloat("leftareainfoleftareay", -1);
		float height = sideDock().getFloat("leftareainfoleftareah", -1);
		assertEquals(area.getTop() / (float) whole.getHeight(), top, 0.001f);
		assertEquals(area.getHeight() / (float) whole.getHeight(), height, 0.001f);
		assertTrue(top > 0.2f);
		editor.pause().stop().destroy();
		host.settle(1200);

		WindowManager.LayoutParams strip = strip();
		assertEquals(Gravity.LEFT | Gravity.TOP, strip.gravity);
		assertEquals((int) (top * (ScreenUtils.screenHeight - 25)), strip.y);
		assertEquals((int) (height * ScreenUtils.screenHeight), strip.height);

		SuspendedContainer panel = host.window(SuspendedContainer.class);
		assertEquals(View.GONE, panel.getVisibility());
		View view = strips().get(0);
		host.touch(view, MotionEvent.ACTION_DOWN, 1, strip.y + 50);
		host.touch(view, MotionEvent.ACTION_MOVE, 40, strip.y + 50);
		host.settle(1000);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, host.window(THImageView.class).getVisibility());
	}

	@Test
	public void aDragInsideEitherAreaMovesItWhole() {
		openScreenAndTurnOn();
		ActivityController<ResponseAreaLeftSettingActivity> left = openEditor(ResponseAreaLeftSettingActivity.class);
		assertADragInsideMovesTheArea(left.get(), R.id.go_lock_widegt_area_move, "leftareainfoleftareay");
		left.pause().stop().destroy();

		chooseSide(1);
		ActivityController<ResponseAreaRightSettingActivity> right = openEditor(ResponseAreaRightSettingActivity.class);
		assertADragInsideMovesTheArea(right.get(), R.id.go_lock_widegt_area_move2, "rightareainforightareay");
	}

	/** A finger pressed inside the area, away from its handles, moves it down without resizing it. */
	private void assertADragInsideMovesTheArea(Activity editor, int areaId, String topKey) {
		View area = editor.findViewById(areaId);
		int top = area.getTop();
		int height = area.getHeight();
		drag(editor, (area.getLeft() + area.getRight()) / 2f, top + height / 4f, 0, 20);
		assertEquals(top + 20, area.getTop());
		assertEquals(height, area.getHeight());
		View whole = editor.findViewById(R.id.go_lock_widegt_area_setting);
		assertEquals(area.getTop() / (float) whole.getHeight(), sideDock().getFloat(topKey, -1), 0.001f);
	}

	@Test
	public void theRightAreaIsSavedAndTheStripComesBackThereAfterTheServiceRestarts() throws Exception {
		openScreenAndTurnOn();
		chooseSide(1);
		ActivityController<ResponseAreaRightSettingActivity> editor = openEditor(ResponseAreaRightSettingActivity.class);

		// the middle handle widens the area to the left
		dragHandle(editor.get(), R.id.go_lock_widegt_area_center, -20, 0);
		float width = sideDock().getFloat("rightareainforightareaw", -1);
		View whole = editor.get().findViewById(R.id.go_lock_widegt_area_setting);
		assertEquals(editor.get().findViewById(R.id.go_lock_widegt_area_move2).getWidth() / (float) whole.getWidth(),
				width, 0.001f);
		assertTrue(width > 0.05f);
		editor.pause().stop().destroy();
		host.settle(1200);
		assertEquals((int) (width * ScreenUtils.screenWidth), strip().width);

		newProcess();
		host.restartService();
		host.settle(1200);

		assertEquals(Gravity.RIGHT | Gravity.TOP, strip().gravity);
		assertEquals((int) (width * ScreenUtils.screenWidth), strip().width);
	}
}
