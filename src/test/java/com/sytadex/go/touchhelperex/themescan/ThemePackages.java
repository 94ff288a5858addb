/*
 * Turns a theme folder on the test classpath into a real APK with the aapt tool and registers it
 * with Robolectric's ShadowPackageManager, so the app finds it as an installed theme package. The
 * package gets an activity that answers the theme action. Its Resources are put in
 * ShadowPackageManager's resources map under the package name. uninstall undoes both, so tests can
 * install and remove themes between runs.
 */
package com.sytadex.go.touchhelperex.themescan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs a theme app into Robolectric's package manager as a user installs one: its APK is built
 * by aapt (which the build uses too) from src/test/resources/themes/[name] (a manifest, res/ with
 * the point and panel art if it has any, assets/themecfg.xml and panel.xml), and becomes the
 * package's code path. The app's own calls then reach it: createPackageContext reads the APK as
 * Android does, and getResourcesForApplication, which Robolectric answers from its resources map,
 * gets that context's resources.
 */
final class ThemePackages {

	/**
	 * The action of the intent filter added to the theme's activity, so a query for theme apps
	 * finds the package.
	 */
	private static final String THEME_ACTION = "com.sytadex.go.touchhelperex.theme.action";
	/**
	 * Framework resources passed to aapt with -I, so the theme's manifest and resources can refer
	 * to android attributes; aapt fails if this file is absent.
	 */
	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	private ThemePackages() {
	}

	/** Builds and installs themes/[name], whose manifest names packageName. */
	static void install(String name, String packageName) throws Exception {
		URL manifest = ThemePackages.class.getResource("/themes/" + name + "/AndroidManifest.xml");
		// The folder is found through the manifest's classpath resource; a missing theme folder
		// makes getResource return null and this line throw.
		File dir = new File(manifest.toURI()).getParentFile();
		File apk = File.createTempFile(name, ".apk");
		apk.deleteOnExit();
		// -f overwrites the temp file just created, -A packs the assets such as themecfg.xml and
		// panel.xml, and -F names the output APK.
		List<String> command = new ArrayList<String>(Arrays.asList("aapt", "package", "-f", "-M",
				new File(dir, "AndroidManifest.xml").getPath(), "-A", new File(dir, "assets").getPath(), "-I", FRAMEWORK,
				"-F", apk.getPath()));
		// -S is added only when the theme has a res folder, since a theme without art has none.
		if (new File(dir, "res").isDirectory()) {
			command.addAll(Arrays.asList("-S", new File(dir, "res").getPath()));
		}
		Process aapt = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read before waitFor so a full pipe cannot stall the tool, and the merged
		// stderr ends up in the failure message.
		String output = new String(aapt.getInputStream().readAllBytes());
		if (aapt.waitFor() != 0) {
			throw new AssertionError("aapt: " + output);
		}

		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 3;
		info.versionName = "1.3";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName activity = new ComponentName(packageName, packageName + ".ThemeActivity");
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(THEME_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(activity, filter);
		// This runs after installPackage because createPackageContext needs the package to be
		// known.
		ShadowPackageManager.resources.put(packageName, app.createPackageContext(packageName, 0).getResources());
	}

	static void uninstall(String packageName) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(packageName);
		ShadowPackageManager.resources.remove(packageName);
	}
}
