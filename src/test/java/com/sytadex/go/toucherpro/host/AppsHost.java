/*
 * Installs apps for the grid tests and drives the panel's app screens. install registers a
 * package, a launcher activity and its MAIN/LAUNCHER filter in the shadow package manager, so
 * launcher queries list the app under its label. The gesture helpers all go through an AppHost,
 * finding windows and views with it, touching in screen coordinates and waiting with its settle.
 */
package com.sytadex.go.toucherpro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sytadex.go.toucher.app.AppCellView;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Host part for the app grid's jobs: apps installed as a user installs them (a launcher activity
 * with a label, in Robolectric's package manager), and the user's gestures on the panel's apps cell,
 * its add menu and the app picker.
 */
public final class AppsHost {
	private AppsHost() {
	}

	/** Installs an app whose launcher activity is [packageName].Main, labelled so. */
	public static void install(String packageName, String label) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// Installing the package lists no activity on its own; the activity and its filter are
		// added next so that a MAIN with LAUNCHER query returns the app.
		shadowOf(pm).installPackage(info);
		ActivityInfo main = new ActivityInfo();
		main.packageName = packageName;
		main.name = packageName + ".Main";
		main.nonLocalizedLabel = label;
		main.applicationInfo = info.applicationInfo;
		main.exported = true;
		shadowOf(pm).addOrUpdateActivity(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(packageName, main.name), launcher);
	}

	/** Taps the point, waits for the panel, taps its apps tab; the panel's apps cell. */
	public static AppCellView openAppsCell(AppHost host) {
		host.tap(host.window(THImageView.class));
		SuspendedContainer panel = host.window(SuspendedContainer.class);
		TabView tabs = AppHost.find(panel, TabView.class);
		// Waits up to 200 frames, 3.2 seconds of main-thread time, for the tab strip to show; the
		// tap happens even if it never does.
		for (int i = 0; i < 200 && !tabs.isShown(); i++) {
			host.settle(16);
		}
		host.tap(tabs.getChildAt(1));
		return AppHost.find(panel, AppCellView.class);
	}

	/** Taps the entry of the add menu (the popup that the add cell opens) with this action id. */
	public static void menu(AppHost host, int action) {
		for (View window : host.windows()) {
			// findViewWithTag matches by equals, so only an Integer tag of this value is found; a
			// window that holds the entry but is hidden is passed over.
			View entry = window.findViewWithTag(Integer.valueOf(action));
			if (entry != null && window.isShown()) {
				host.tap(entry);
				return;
			}
		}
		throw new AssertionError("no menu entry " + action);
	}

	/**
	 * Opens the app picker that the intent names, waits for its list, taps the apps with these
	 * titles and, in its multiple choice mode, its finish button.
	 */
	public static Activity pick(AppHost host, Intent picker, String... titles) {
		Activity screen = host.start(picker);
		ViewGroup pages = (ViewGroup) screen.findViewById(R.id.multi_check_viewgroup);
		// Each round advances 16 ms of main-thread time and sleeps 10 ms of real time so a worker
		// can fill the list; after 500 rounds the method goes on regardless.
		for (int i = 0; i < 500 && pages.getVisibility() != View.VISIBLE; i++) {
			host.settle(16);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		GridView page = (GridView) pages.getChildAt(0);
		for (String title : titles) {
			for (int i = 0; i < page.getCount(); i++) {
				// Every position with a matching title is tapped, so duplicate titles are all
				// picked; getChildAt(i) uses the adapter position as the child index.
				if (title.equals(((AppItem) page.getItemAtPosition(i)).title)) {
					host.tap(page.getChildAt(i));
				}
			}
		}
		View finish = screen.findViewById(R.id.finish_btn);
		// Skipped when a tap has already finished the screen or the button is not shown.
		if (!screen.isFinishing() && finish.isShown()) {
			host.tap(finish);
		}
		return screen;
	}

	/** The titles of a grid's cells, in order (an add cell's is null). */
	public static List<String> titles(ViewGroup grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Every child is cast to APPsItemView, so a grid holding any other view throws
			// ClassCastException.
			titles.add(((APPsItemView) grid.getChildAt(i)).getAppItem().title);
		}
		return titles;
	}

	/** The titles of the items, in order. */
	public static List<String> titles(List<?> items) {
		List<String> titles = new ArrayList<String>();
		for (Object item : items) {
			titles.add(((AppItem) item).title);
		}
		return titles;
	}

	/** A long press on a cell, a drag onto another view, a rest there and the finger lifted. */
	public static void longPressAndDrag(AppHost host, View cell, View onto) {
		View window = cell.getRootView();
		int[] from = host.centre(cell);
		int[] to = host.centre(onto);
		host.touch(window, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Held still for 800 ms, longer than the platform's default 500 ms long-press timeout, so
		// the long press fires before the finger moves.
		host.settle(800);
		for (int i = 1; i <= 10; i++) {
			host.settle(16);
			host.touch(window, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10,
					from[1] + (to[1] - from[1]) * i / 10);
		}
		// Forty more moves on the target, about 640 ms, keep the drag going over it before the
		// finger lifts.
		for (int i = 0; i < 40; i++) {
			host.settle(16);
			host.touch(window, MotionEvent.ACTION_MOVE, to[0], to[1]);
		}
		host.touch(window, MotionEvent.ACTION_UP, to[0], to[1]);
		host.settle(1500);
	}

	/** A tap on the delete badge (the top right corner) of a cell in delete mode. */
	public static void tapDeleteBadge(AppHost host, View cell) {
		int[] at = host.centre(cell);
		// Worked example: a 90x90 cell centred at (145, 245) is tapped at (175, 215), a third of
		// its size right of and above the centre.
		host.tap(cell.getRootView(), at[0] + cell.getWidth() / 3, at[1] - cell.getHeight() / 3);
	}
}
