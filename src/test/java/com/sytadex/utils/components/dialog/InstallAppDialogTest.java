/*
 * Checks the dialog the app starts when a package is installed. installed puts the app into the
 * package manager, sends ACTION_PACKAGE_ADDED and returns the InstallAppDialogActivity intent that
 * follows. Tapping add stores the app after Phone, and the apps cell then shows it. In the second
 * test a second offer reaches the single-top dialog and the first app is then removed. The add
 * button must keep its colour, and adding must store only the app that remains.
 */
package com.sytadex.utils.components.dialog;

import static com.sytadex.go.toucherpro.host.AppsHost.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sytadex.go.toucher.app.AppCellView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.AppsHost;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The install dialog (on by default in the settings): when an app is installed, the service offers
 * to add it to the favourites; adding saves it and the panel's apps cell shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallAppDialogTest {
	private AppHost host;

	@Before
	public void launch() {
		AppsHost.install("com.android.dialer", "Phone");
		host = AppHost.launch();
	}

	/**
	 * An app installed as a user installs one (in the package manager, then the system's broadcast);
	 * the dialog that the app starts for it.
	 */
	private Intent installed(String packageName, String label) {
		// Installing before broadcasting follows the system's order, so the package is known to
		// the package manager when the broadcast is handled.
		AppsHost.install(packageName, label);
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		// settle runs the broadcast's handling, which ends in the dialog activity being started.
		host.settle(1000);
		Intent offer = shadowOf(host.app).getNextStartedActivity();
		assertEquals(InstallAppDialogActivity.class.getName(), offer.getComponent().getClassName());
		return offer;
	}

	@Test
	public void aNewAppIsOfferedAndAddingPutsItAmongTheFavourites() {
		Activity dialog = host.start(installed("com.example.chess", "Chess"));

		host.tap(dialog.findViewById(R.id.app_install_add));

		assertEquals(Arrays.asList("Phone", "Chess"), titles(new TouchPointDataHandler(host.app).getPointApps(2)));
		AppCellView cell = AppsHost.openAppsCell(host);
		assertEquals(Arrays.asList("Phone", "Chess", null), titles(cell));
	}

	@Test
	public void anOfferedAppUninstalledMeanwhileLeavesTheOtherCheckedAndTheAddButtonLit() {
		Activity dialog = host.start(installed("com.example.chess", "Chess"));
		// The dialog is single top: a second offer goes to the one that shows.
		new Instrumentation().callActivityOnNewIntent(dialog, installed("com.example.go", "Go"));
		TextView add = (TextView) dialog.findViewById(R.id.app_install_add_text);
		// The add text's colour is read while two apps are checked, as the reference for a lit
		// button.
		int lit = add.getCurrentTextColor();

		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
		// After the removal Go is still checked, so the colour must not change and adding stores
		// only Go.
		host.settle(100);

		assertEquals(lit, add.getCurrentTextColor());
		host.tap(dialog.findViewById(R.id.app_install_add));
		assertEquals(Arrays.asList("Phone", "Go"), titles(new TouchPointDataHandler(host.app).getPointApps(2)));
	}
}
