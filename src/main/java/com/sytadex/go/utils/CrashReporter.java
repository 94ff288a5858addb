/*
 * Holds crash-report settings that are read once when the class loads: a version string and a
 * channel string from raw resources, plus a fixed log directory under the external theme root.
 * startCrashReport hands these to the feedback manager on a background thread. The manager is
 * initialised first, and only then are its report type and network flag set.
 */
package com.sytadex.go.utils;

import android.content.Context;

import com.sytadex.go.feedback.FeedbackManager;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.toucher.config.ToucherConfig;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;

public final class CrashReporter {
    /**
     * These static fields are filled when the class loads, by reading raw resources through the
     * application instance that TouchHelperApplication.getInstance returns at that moment.
     */
    public static final String svnVersion = readSvnVersion();
    public static final String logDirectory = ExternalPaths.GoThemePaths.externalRoot 
            + "/Toucher" + "/log/";
    public static final String channel = readChannel();

    /**
     * The context is ignored; every caller gets the same shared path.
     */
    public static String getLogDirectory(Context context) {
        return logDirectory;
    }

    public static void startCrashReport() {
        // The setup runs on its own named thread so the caller is not held up by resource and
        // manager initialisation.
        new Thread("startCrashReport") {
            public void run() {
                TouchHelperApplication application = TouchHelperApplication.getInstance();
                FeedbackManager.getInstance().init(application, getLogDirectory(application), svnVersion, channel);
                FeedbackManager.getInstance().setReportType(537);
                String curProcessName = StatisticsManager.getCurProcessName(application);
                // Network sending is switched off in every process, whatever the process name
                // turns out to be.
                FeedbackManager.getInstance().setNetworkEnabled(false);
                if("com.sytadex.go.toucherpro".equals(curProcessName) && !ToucherConfig.debugEnabled) {
                }
            };
        }.start();
    }

    public static String readSvnVersion() {
        return FileUtil.readRawResource(TouchHelperApplication.getInstance(), R.raw.svn);
    }

    public static String readChannel() {
        return FileUtil.readRawResource(TouchHelperApplication.getInstance(), R.raw.channel);
    }
}
