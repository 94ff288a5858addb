/*
 * Entry screen with no layout that decides where a launch goes and then finishes at once. On the
 * first run, while the settings-done flag is unset, it sets the flag and opens the settings
 * screen. On later runs it resolves the current theme and does one of three things: installs the
 * built-in ui3 theme, keeps the current theme, or hands off to the theme's own package. Where it
 * installs or keeps a theme, it starts the floating service from a background thread.
 */
package com.sytadex.go.touchhelperex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.LogUtil;

public class TouchHelperMainActivity extends Activity {
	private ThemeManager themeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsManager settings = SettingsManager.getInstance(this);
		boolean initComplete = settings.isSettingsDone();
		if (initComplete) {
			themeManager = ThemeManager.getInstance();
			String theme = themeManager.resolveCurrentTheme(this);
			themeManager.isCurrentThemeEnabled(this);
			boolean isCompatible = themeManager.isCurrentThemeCompatible(this);
			// A null or empty theme means none is chosen, so the ui3 theme is stored before the
			// service starts.
			if (theme == null || theme.equals("")) {
				startThemeThread(true, "com.sytadex.go.touchhelperex.theme.ui3");
			} else {
				// With setTheme false the package name passed here is ignored, so the current
				// theme stays as it is.
				if (isCompatible) {
					startThemeThread(false, "com.sytadex.go.touchhelperex.theme.default");
				} else {
					// If the theme package can't be started, the launch falls back to storing ui3.
					if (!launchThemeApp(theme)) {
						startThemeThread(true, "com.sytadex.go.touchhelperex.theme.ui3");
					}
				}
			}
			finish();
		} else {
			// The flag is written before the settings screen opens, so the next launch takes the
			// theme branch.
			settings.setSettingsDone(true);
			Intent intent = new Intent(this, TouchHelperSettingActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Returns true only when startActivity returned without throwing, for example when some
	 * activity in pkgName handles the theme action.
	 */
	private boolean launchThemeApp(String pkgName) {
		boolean startActivityOk = false;
		if (pkgName != null) {
			try {
				Intent intent = new Intent();
				intent.setPackage(pkgName);
				intent.setAction("com.sytadex.go.touchhelperex.theme.action");
				startActivity(intent);
				startActivityOk = true;
			} catch (Exception e) {
				LogUtil.logException("TouchHelperMainActivity",e);
			}
		}
		return startActivityOk;
	}

	/**
	 * The work runs off the main thread, and finish() runs right after start() returns. The
	 * application context is used because it outlives this activity.
	 */
	private void startThemeThread(final boolean setTheme, final String themeApp) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (setTheme) {
					themeManager.setCurrentTheme(getApplicationContext(),
							themeApp);
				}
				SuspendedService.startSuspended(getApplicationContext());
			}
		}.start();
	}

}
