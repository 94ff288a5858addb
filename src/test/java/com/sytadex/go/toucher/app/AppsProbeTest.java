package com.sytadex.go.toucher.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsProbeTest {
	static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo main = new ActivityInfo();
		main.packageName = pkg;
		main.name = pkg + ".Main";
		main.nonLocalizedLabel = label;
		main.applicationInfo = info.applicationInfo;
		main.exported = true;
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addOrUpdateActivity(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, main.name), filter);
	}

	@Test
	public void probe() {
		install("com.android.dialer", "Phone");
		install("com.example.notes", "Notes");
		AppHost host = new AppHost();
		com.sytadex.go.touchhelperex.db.SettingsManager.getInstance(host.app).setCurrentTheme("com.sytadex.go.touchhelperex.theme.default");
		host.tapIcon();
		for (View w : host.windows()) System.out.println("PROBE window " + w + " " + w.getVisibility());
		host.tap(host.window(THImageView.class));
		host.settle(1000);
		com.sytadex.go.toucher.simple.SimpleSuspendedContainer panel = host.window(com.sytadex.go.toucher.simple.SimpleSuspendedContainer.class);
		System.out.println("PROBE simple vis " + panel.getVisibility());
		com.sytadex.go.toucher.simple.MainContainer main = AppHost.find(panel, com.sytadex.go.toucher.simple.MainContainer.class);
		for (int i = 0; i < main.getChildCount(); i++) { com.sytadex.go.touchhelperex.touchPoint.ItemView iv = (com.sytadex.go.touchhelperex.touchPoint.ItemView) main.getChildAt(i); System.out.println("PROBE main " + i + " id " + iv.getId() + " info " + (iv.getInfo() == null ? null : iv.getInfo().getFeatureId()) + " shown " + iv.isShown()); }
		host.tap(main.findViewById(3));
		host.settle(1000);
		com.sytadex.go.toucher.simple.THAppsContainer apps = AppHost.find(panel, com.sytadex.go.toucher.simple.THAppsContainer.class);
		System.out.println("PROBE apps shown " + apps.isShown());
		for (int i = 0; i < apps.getChildCount(); i++) { APPsItemView v = (APPsItemView) apps.getChildAt(i); System.out.println("PROBE slot id " + v.getId() + " " + (v.getAppItem() == null ? null : v.getAppItem().title)); }
		host.tap(apps.findViewById(2));
		host.settle(1000);
		Intent next = shadowOf(host.app).getNextStartedActivity();
		System.out.println("PROBE next " + next + " " + (next == null ? null : next.getExtras()) + " panel " + panel.getVisibility());
		android.app.Activity choice = host.start(next);
		for (int i = 0; i < 100; i++) { host.settle(16); try { Thread.sleep(20);} catch (Exception e) {} }
		android.widget.GridView page = (android.widget.GridView) ((ViewGroup) choice.findViewById(com.sytadex.go.toucherpro.R.id.multi_check_viewgroup)).getChildAt(0);
		int notes = -1;
		for (int i = 0; page != null && i < page.getChildCount(); i++) {
			System.out.println("PROBE item " + ((AppItem) page.getItemAtPosition(i)).title + " " + ((AppItem) page.getItemAtPosition(i)).hidden);
			if ("Notes".equals(((AppItem) page.getItemAtPosition(i)).title)) notes = i;
		}
		host.tap(page.getChildAt(notes));
		System.out.println("PROBE finished " + choice.isFinishing() + " panel " + panel.getVisibility());
		for (int i = 0; i < apps.getChildCount(); i++) { APPsItemView v = (APPsItemView) apps.getChildAt(i); System.out.println("PROBE slot id " + v.getId() + " " + (v.getAppItem() == null ? null : v.getAppItem().title)); }
		System.out.println("PROBE db " + titles(new com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler(host.app).getPointApps(1)));
		if (panel.getVisibility() != View.VISIBLE) { host.tap(host.window(THImageView.class)); host.settle(1000); }
		System.out.println("PROBE apps shown " + apps.isShown() + " main shown " + main.isShown());
	}

	static String titles(java.util.List l) { StringBuilder b = new StringBuilder(); for (Object o : l) b.append(((AppItem) o).title).append(" f=").append(((AppItem) o).flags).append(" p=").append(((AppItem) o).position).append(", "); return b.toString(); }

	static void menu(AppHost host, int action) {
		for (View w : host.windows()) {
			View m = w.findViewWithTag(Integer.valueOf(action));
			if (m != null && w.isShown()) { host.tap(m); return; }
		}
		System.out.println("PROBE no menu " + action);
	}

	static void dumpv(ViewGroup cell, String what) {
		for (int i = 0; i < cell.getChildCount(); i++) {
			View v = cell.getChildAt(i);
			AppItem it = ((APPsItemView) v).getAppItem();
			System.out.println("PROBE " + what + " " + i + " " + (it == null ? null : it.title + " f=" + it.flags + " p=" + it.position) + " vis " + v.getVisibility() + " del " + ((APPsItemView) v).getIsDelete());
		}
	}

	static void dump(AppCellView cell, String what) { dumpv(cell, what); }
}
