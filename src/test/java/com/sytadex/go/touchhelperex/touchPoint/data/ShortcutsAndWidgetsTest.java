/*
 * Covers the shortcut, folder and widget entries of the apps cell's add menu. Setup clears
 * AppWidgetHelper's static instance, installs three apps and opens the apps cell; add taps the add
 * cell, picks a menu action and returns the intent that was started. Unpaid, each entry must start
 * PayActivity with its own entrance id. After activateStats(true), the tests answer as the system
 * pickers through Robolectric's result delivery, then check both the cell's titles and what
 * TouchPointDataHandler stored.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import static com.sytadex.go.toucherpro.host.AppsHost.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.sytadex.go.toucher.app.AppCellView;
import com.sytadex.go.toucher.appwidget.AppWidgetDisplayActivity;
import com.sytadex.go.toucher.appwidget.AppWidgetHelper;
import com.sytadex.go.toucher.folder.FolderCellView;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.prime.PayActivity;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.AppsHost;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.systemwidget.ToucherWidgetProvider;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shortcuts, folders and app widgets from the apps cell's add menu: a prime feature each. Unpaid,
 * the pay screen opens; paid (a test's own call to the app's setter), the system's shortcut and
 * widget pickers (played here by the test) hand back what the user picked and the cell shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndWidgetsTest {
	private AppHost host;
	private AppCellView cell;

	@Before
	public void openTheAppsCell() throws Exception {
		// The static instance is reset by reflection, so a helper made in an earlier test does not
		// carry over into this one.
		Field helper = AppWidgetHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		AppsHost.install("com.android.dialer", "Phone");
		AppsHost.install("com.example.notes", "Notes");
		AppsHost.install("com.example.chess", "Chess");
		host = AppHost.launch();
		cell = AppsHost.openAppsCell(host);
	}

	/** Taps the add cell (the last) and the add menu's entry; the screen that it opens. */
	private Intent add(int action) {
		// The panel may have closed after an earlier action, so the point is tapped first to bring
		// the apps cell back.
		if (!cell.isShown()) {
			host.tap(host.window(THImageView.class));
		}
		// The last child is the add cell, which is why the cell's titles end in null.
		host.tap(cell.getChildAt(cell.getChildCount() - 1));
		AppsHost.menu(host, action);
		return shadowOf(host.app).getNextStartedActivity();
	}

	/** The system's shortcut picker and the chosen app's shortcut maker, as they answer. */
	private void pickShortcut(Intent chooser, String name, Uri data) {
		Activity screen = host.start(chooser);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// The chooser first asks for an activity pick; the test answers with the notes app's
		// shortcut maker.
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.notes", "com.example.notes.NewNote"));
		ShadowActivity.IntentForResult make = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.NewNote"), make.intent.getComponent());
		// The maker's answer carries the target intent, the name and a 16 by 16 bitmap icon as the
		// shortcut extras.
		shadowOf(screen).receiveResult(make.intent, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, data))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		host.settle(1000);
	}

	@Test
	public void unpaidTheShortcutFolderAndWidgetEntriesOpenThePayScreen() {
		// Each pair is a menu action and the entrance id its pay screen must carry; current_index
		// must be 1 for all three.
		for (String[] entry : new String[][] { { "302", "104" }, { "303", "108" }, { "304", "110" } }) {
			host.settle(1000);
			Intent pay = add(Integer.parseInt(entry[0]));

			assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
			assertEquals(1, pay.getIntExtra("current_index", -1));
			assertEquals(entry[1], pay.getStringExtra("entrance_id"));
		}
		// Nothing was added, so getPointApps(2) still gives only Phone.
		assertEquals(Arrays.asList("Phone"), titles(new TouchPointDataHandler(host.app).getPointApps(2)));
	}

	@Test
	public void paidAPickedShortcutShowsInTheCellAndItsTapGoesToTheKeyApp() {
		TouchHelperApplication.getInstance().activateStats(true);

		pickShortcut(add(302), "Today", Uri.parse("notes://today"));

		// The new shortcut sits after Phone and before the add cell, which has no title.
		assertEquals(Arrays.asList("Phone", "Today", null), titles(cell));
		assertEquals(Arrays.asList("Phone", "Today"), titles(new TouchPointDataHandler(host.app).getPointApps(2)));

		host.tap(cell.getChildAt(1));

		// The key app starts shortcuts; without it, its pay page opens.
		Intent pay = shadowOf(host.app).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("104", pay.getStringExtra("entrance_id"));
	}

	@Test
	public void paidAShortcutAddedToAFolderIsSavedAfterItsApps() {
		TouchHelperApplication.getInstance().activateStats(true);
		// Action 303 makes a folder. Tapping its first child and choosing action 301 opens the app
		// picker, where Notes and Chess are chosen.
		add(303);
		SuspendedContainer panel = host.window(SuspendedContainer.class);
		host.tap(AppHost.find(panel, FolderCellView.class).getChildAt(0));
		AppsHost.menu(host, 301);
		AppsHost.pick(host, shadowOf(host.app).getNextStartedActivity(), "Notes", "Chess");
		FolderCellView folder = AppHost.find(panel, FolderCellView.class);
		// The child after the folder's two apps is tapped, and action 302 from its menu adds a
		// shortcut into the folder.
		host.tap(folder.getChildAt(2));
		AppsHost.menu(host, 302);

		pickShortcut(shadowOf(host.app).getNextStartedActivity(), "Today", Uri.parse("notes://today"));

		// The folder is the apps cell's second child. Its in-memory items and the handler's stored
		// items must both list the shortcut after the apps.
		FolderItem item = (FolderItem) ((APPsItemView) cell.getChildAt(1)).getAppItem();
		assertEquals(Arrays.asList("Notes", "Chess", "Today"), titles(item.items));
		assertEquals(Arrays.asList("Notes", "Chess", "Today"),
				titles(FolderDataHandler.getInstance(host.app).getItems(item.folderId)));
	}

	@Test
	public void paidAPickedWidgetShowsInTheCellAndOpensInItsOwnScreen() {
		TouchHelperApplication.getInstance().activateStats(true);
		AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
		// A provider that points at the app's own ToucherWidgetProvider gives the pick something
		// to bind.
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName(host.app, ToucherWidgetProvider.class);
		provider.label = "Toucher widget";
		provider.initialLayout = R.layout.toucher_widget_layout;
		shadowOf(widgets).addInstalledProvider(provider);

		Activity screen = host.start(add(304));
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		// The id comes from the app's own pick request, so the test must bind that exact id before
		// it answers.
		int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// The system's widget picker binds the id that it was given to the chosen provider.
		shadowOf(widgets).bindAppWidgetId(id, provider.provider);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		host.settle(1000);

		Intent shown = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AppWidgetDisplayActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(Arrays.asList("Phone", "Toucher widget", null), titles(cell));
		assertEquals(Arrays.asList("Phone", "Toucher widget"),
				titles(new TouchPointDataHandler(host.app).getPointApps(2)));

		// The display screen may have left the panel closed, so the point is tapped again if the
		// cell is not shown.
		if (!cell.isShown()) {
			host.tap(host.window(THImageView.class));
		}
		host.tap(cell.getChildAt(1));

		Activity display = host.start(shadowOf(host.app).getNextStartedActivity());
		ViewGroup frame = (ViewGroup) display.findViewById(R.id.widget_layout);
		// The display screen's widget_layout holds a host view for the very id that was bound.
		assertEquals(id, ((AppWidgetHostView) frame.getChildAt(0)).getAppWidgetId());
	}
}
