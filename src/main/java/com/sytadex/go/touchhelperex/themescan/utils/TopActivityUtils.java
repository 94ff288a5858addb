/*
 * Finds the component or package currently in the foreground. getTopActivity uses running tasks
 * before Lollipop. On later releases it first reads usage events from the last ten seconds and
 * falls back to running tasks when no package comes back. When no event is found and fifteen
 * minutes have passed since the last good check, the usage-events path tests whether usage stats
 * are empty. If they are, it tries running processes (on API 21 only) and then a /proc scan that
 * picks the visible process with the lowest oom_score. The static lastUsageCheckTime is shared by
 * all calls and rate-limits that check; isUsageStatsEmpty may open the usage access settings
 * screen when its query fails.
 */
package com.sytadex.go.touchhelperex.themescan.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <br>类描述: 获得当前运行中Activity name
 */
public class TopActivityUtils {



    /**
     * Accepts only all-digit names, so only the per-process directories of /proc, which are named
     * by pid, are listed.
     */
    private static FilenameFilter numericDirFilter = new FilenameFilter() {

        private Pattern pattern = Pattern.compile("^[0-9]+$");

        @Override
        public boolean accept(File pathname, String filename) {
            return pattern.matcher(filename).matches();
        }
    };

    private static final boolean isPreLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    /**
     * Time of the last usage-stats check that found data. It starts at 0, so the first empty event
     * query always runs the check. It is static and unsynchronized.
     */
    private static long lastUsageCheckTime = 0;


    /**
     * For each process, reads its cgroup file and keeps it only if the file has exactly two lines,
     * the second ends with the pid and the first is not in bg_non_interactive. It then drops uids
     * 1000 through 1038 and uids below 10000. If oom_score_adj is readable it must be 0. Among the
     * survivors, the lowest oom_score wins, and the first package of the winner's uid is returned,
     * or "" when none qualifies.
     */
    public static String getForegroundPackageName(Context context) {
        File[] files = new File("/proc").listFiles(numericDirFilter);
        int minScore = Integer.MAX_VALUE;
        int foregroundUid = -1;
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                String cgroup = readFileContent(String.format("/proc/%d/cgroup", pid));
                String[] lines = cgroup.split("\n");

                // Processes whose cgroup file does not have exactly two lines are skipped.
                if (lines.length != 2) {
                    continue;
                }

                String cpuacctGroup = lines[0];
                String cpuGroup = lines[1];
                if (!cpuGroup.endsWith(Integer.toString(pid)) || cpuacctGroup.endsWith("bg_non_interactive")) {
                    continue;
                }

                // Takes the third colon field and then its second slash segment: a line such as
                // "x:y:/uid_10057/pid_1234" yields the uid 10057.
                int uid = Integer.parseInt(cpuGroup.split(":")[2].split("/")[1].replace("uid_", ""));
                if (uid >= 1000 && uid <= 1038) {
                    continue;
                }

                // Only the sign of appId is tested, so this keeps uids of 10000 and above. For
                // example, 110057 becomes 100057 and then 57, which is kept, while 9999 gives −1
                // and is skipped.
                int appId = uid - 10000;
                while (appId > 100000) {
                    appId -= 100000;
                }
                if (appId < 0) {
                    continue;
                }

                File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                // When oom_score_adj cannot be read, this filter is skipped and the process still
                // competes on oom_score.
                if (oomScoreAdj.canRead()) {
                    int oomAdj = Integer.parseInt(readFileContent(oomScoreAdj.getAbsolutePath()));
                    if (oomAdj != 0) {
                        continue;
                    }
                }

                int oomscore = Integer.parseInt(readFileContent(String.format("/proc/%d/oom_score", pid)));
                // The strict comparison keeps the first process seen when two scores tie.
                if (oomscore < minScore) {
                    minScore = oomscore;
                    foregroundUid = uid;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (foregroundUid != -1) {
            // A uid shared by several packages lists them all; only the first is returned.
            return context.getPackageManager().getPackagesForUid(foregroundUid)[0];
        }

        return "";
    }

    /**
     * Joins the file's lines with '\n', with no trailing newline.
     */
    private static String readFileContent(String fileName) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));

        stringBuilder.append(reader.readLine());
        String line = "";
        while ((line = reader.readLine()) != null) {
            stringBuilder.append('\n').append(line);
        }

        reader.close();

        return stringBuilder.toString();
    }







    /**
     * Checks whether the usage stats of the last year are empty. If the query fails,
     * opens the usage access settings.
     *
     * @param context
     */
    public static boolean isUsageStatsEmpty(Context context) {
        // Below Lollipop the usage stats API is absent, so the result is false without any query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                // The query window is the year ending now, bucketed by day.
                Calendar c = Calendar.getInstance();
                long to = c.getTimeInMillis();
                c.add(Calendar.YEAR, -1);
                long from = c.getTimeInMillis();
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, from, to);
                return stats == null || stats.isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed query this opens usage access settings through the application
                // context, then falls through and returns false.
                openUsageAccessSettings(TouchHelperApplication.getAppContext().getApplicationContext());
            }
        }
        return false;
    }

    private static void openUsageAccessSettings(Context context) {
        try {
            Intent settingIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            context.startActivity(settingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private static ComponentName getTopActivityFromTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task and returns its top activity, or null when the list
        // is null or empty.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if (rti != null && !rti.isEmpty()) {
            return rti.get(0).topActivity;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ComponentName getTopActivityFromUsageStats(Context context) {
        try {
            ComponentName componentName = null;
            String packageName = "";
            String className = "";
            long ts = System.currentTimeMillis();
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usm.queryEvents(ts - 1000 * 10, ts);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                    className = event.getClassName();
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                componentName = new ComponentName(packageName, className);
                return componentName;
            } else {
                // 1000 * 60 * 15 ms is fifteen minutes. While events keep coming back empty, the
                // year-long stats check runs at most this often after a successful one.
                if (ts - lastUsageCheckTime > 1000 * 60 * 15) {
                    if (isUsageStatsEmpty(context)) {
                        boolean found = false;
                        // On API 21 only, the first running process that carries exactly one
                        // package is taken, with an empty class name.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            String pkgName = "";
                            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                                if (procInfo.pkgList.length == 1) {
                                    found = true;
                                    pkgName = procInfo.pkgList[0];
                                    break;
                                }
                            }
                            if (found) {
                                componentName = new ComponentName(pkgName, "");
                                return componentName;
                            }
                        }

                        // The /proc scan may return "", which yields a ComponentName with an empty
                        // package; getTopActivity then falls back to running tasks.
                        packageName = getForegroundPackageName(context);
                        componentName = new ComponentName(packageName, "");
                        return componentName;

                    } else {
                        // get right usage stats, update last time.
                        lastUsageCheckTime = ts;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get top activity
     */
    public static ComponentName getTopActivity(Context context) {
        ComponentName componentName = null;
        if (isPreLollipop) {
            componentName = getTopActivityFromTasks(context);
        } else {
            componentName = getTopActivityFromUsageStats(context);
            String pkgName = componentName != null ? componentName.getPackageName() : null;
            // A null result and an empty package name both trigger the task-based fallback.
            if (pkgName == null || pkgName.isEmpty()) {
                componentName = getTopActivityFromTasks(context);
            }
        }
        return componentName;
    }
}
