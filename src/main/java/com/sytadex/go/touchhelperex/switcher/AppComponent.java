/*
 * Pairs a package name with a class name and joins them into one full class name. The public
 * constructor seeds a list with one settings component.
 */
package com.sytadex.go.touchhelperex.switcher;

import java.util.ArrayList;

/**
 * 应用组件，记录包名与类名
 */
public class AppComponent {
	private String packageName;
	private String className;
	private boolean enabled;

	public final ArrayList components = new ArrayList();
	private boolean qualified = true;

	public AppComponent() {
		addDefaults();
	}

	/**
	 * Entries built here skip addDefaults, so their own lists stay empty.
	 */
	private AppComponent(String packageName, String className) {
		this.className = className;
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getFullClassName() {

		// With qualified true, "com.android.settings" and "fuelgauge.PowerUsageSummary" join to
		// "com.android.settings.fuelgauge.PowerUsageSummary".
		return qualified ? packageName + "." + className : className;
	}

	private void addDefaults() {
		components.add(new AppComponent("com.android.settings",
				"fuelgauge.PowerUsageSummary"));
	}

}
