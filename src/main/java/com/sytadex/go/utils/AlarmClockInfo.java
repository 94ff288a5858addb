package com.sytadex.go.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm clock app information.
 * 
 */
public class AlarmClockInfo {

    /**
     * List of known alarm clock apps. Filled by {@link #populateClockApps()}
     * when created through the public constructor.
     */
    public final ArrayList clockApps = new ArrayList();

    /**
     * Class name of the alarm clock app, relative to its package name unless
     * not qualified.
     */
    private String className;
    /**
     * Package name of the alarm clock app.
     */
    private String packageName;
    /**
     * If this alarm clock app is legacy.
     */
    private boolean legacy;
    /**
     * If the class name should be prefixed with the package name and a period
     * {@literal fullClassName = packageName + "." + className}.
     */
    private boolean qualified = true;

    /**
     * Holds an alternative activity name taken as is, with no package prefix. It stays null unless
     * setCustomClassName is called.
     */
    private String customClassName;

    /**
     * Constructs an {@link AlarmClockInfo} holding the list of known alarm
     * clock apps.
     */
    public AlarmClockInfo() {
        // Only the public constructor fills the list. Entries built by the private constructors
        // keep clockApps empty, which avoids endless recursion while the list is being built.
        populateClockApps();
    }

    public void setCustomClassName(String customClassName) {
        this.customClassName = customClassName;
    }

    public String getCustomClassName() {
        return customClassName;
    }

    /**
     * Constructs an {@link AlarmClockInfo} with the given package name and
     * class name.
     * 
     * @param packageName
     *            Full name of the package.
     * @param className
     *            Name of the main activity, relative to the package name.
     */
    private AlarmClockInfo(String packageName, String className) {
        this.className = className;
        this.packageName = packageName;
    }

    /**
     * Constructs an {@link AlarmClockInfo} with the given legacy flag.
     * 
     * @param packageName
     *            Full name of the package.
     * @param className
     *            Name of the main activity, relative to the package name.
     * @param legacy
     *            Whether this is a legacy app.
     */
    private AlarmClockInfo(String packageName, String className, boolean legacy) {
        this.className = className;
        this.packageName = packageName;
        this.legacy = legacy;
    }

    /**
     * Constructs an {@link AlarmClockInfo} with the given qualified and legacy
     * flags.
     * 
     * @param packageName
     *            Full name of the package.
     * @param className
     *            Name of the main activity.
     * @param qualified
     *            Whether the full class name shall be prefixed with the
     *            package name and a period or not.
     * @param legacy
     *            Whether this is a legacy app.
     */
    private AlarmClockInfo(String packageName, String className,
            boolean qualified, boolean legacy) {
        this.className = className;
        this.packageName = packageName;
        this.legacy = legacy;
        this.qualified = qualified;
    }

    /**
     * @return The package name of the alarm clock app.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return {@code true} if this alarm clock app is legacy; {@code false}
     *         otherwise.
     */
    public boolean isLegacy() {
        return legacy;
    }

    /**
     * @return The full class name of the alarm clock app.
     */
    public String getFullClassName() {
        // Example: package "com.lge.clock" with class "Clock" gives "com.lge.clock.Clock". When
        // not qualified, className is returned as is, so it must already be a full name.
        return qualified ? packageName + "." + className : className;
    }

    /**
     * Populates the list of known alarm clock apps.
     */
    private void populateClockApps() {
        // Each call to the public constructor builds a new list of fresh entries, and entries are
        // added in the order written.
        clockApps.add(new AlarmClockInfo("com.evrotia.darlingclock",
                "activity.AlarmMainActivity"));
        clockApps.add(new AlarmClockInfo("com.lge.clock", "Clock", true));
        clockApps.add(new AlarmClockInfo("com.android.deskclock", "DeskClock",
                true));
        // This is a second entry for the same package. List order is kept, so a caller that walks
        // the list front to back sees the legacy DeskClock entry before this one.
        clockApps.add(new AlarmClockInfo("com.android.deskclock",
                "AlarmClock"));
        clockApps.add(new AlarmClockInfo("com.sec.android.app.clockpackage",
                "ClockPackage"));
        clockApps.add(new AlarmClockInfo("com.htc.android.worldclock",
                "WorldClockTabControl"));
        clockApps.add(new AlarmClockInfo("com.android.alarmclock",
                "AlarmClock", true));
        clockApps.add(new AlarmClockInfo("com.android.clock", "Clock", true));
        clockApps.add(new AlarmClockInfo("zte.com.cn.alarmclock",
                "AlarmClock", true));

        // Not qualified, so the full class name is the className string itself and does not start
        // with this entry's package name. Its legacy flag is false.
        AlarmClockInfo googleClock = new AlarmClockInfo(
                "com.google.android.deskclock",
                "com.android.deskclock.AlarmClock", false, false);
        // Kept only as data here. getFullClassName never reads it, so a caller that wants this
        // alternative activity has to ask for it through getCustomClassName.
        googleClock.setCustomClassName("com.android.deskclock.DeskClock");
        clockApps.add(googleClock);

        clockApps.add(new AlarmClockInfo("com.motorola.blur.alarmclock",
                "AlarmClock"));
        clockApps.add(new AlarmClockInfo("com.oppo.alarmclock", "AlarmClock"));
        // The class name is empty, so getFullClassName returns the package name followed by a
        // trailing period.
        clockApps.add(new AlarmClockInfo("com.go.toucher.clock", ""));
    }

    /**
     * Returns the launch intent of the first installed package whose name
     * contains "clock" but not "widget", or {@code null} if none is found.
     */
    public static Intent findClockIntent(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        // An empty or null result means nothing can match, so the method returns early.
        if (packageInfos == null || packageInfos.size() == 0) {
            return null;
        }
        try {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo clockInfo = packageInfos.get(i);
                String pkgName = clockInfo.packageName;
                // The check is case-sensitive and matches any part of the name. The first match in
                // the order the package manager gives wins, even when that package has no launch
                // intent, in which case null is returned.
                if (pkgName != null && pkgName.contains("clock")
                        && !pkgName.contains("widget")) {
                    return context.getPackageManager()
                            .getLaunchIntentForPackage(pkgName);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
