/*
 * Static helpers around three preference files used for statistics: per-switch usage counts,
 * per-theme timestamps and string values stored by key. Each call opens its file through a new
 * PrefsHelper. ToucherStatisticsManager increments the switch counts here and later reads and
 * clears them, and it stores theme timestamps here and compares them later. The class also formats
 * the time string stamped into statistics records.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;
import android.text.format.Time;

import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;

/**
 * 开关统计记录的工具类
 * 
 */
public class StatisticsUtils
{
    /**
     * 开关统计
     * 
     */
    public static void incrementCount(Context context, String key,
            int defaultValue)
    {
        PrefsHelper helper = new PrefsHelper(context,
                "toucher_statistics_data",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // An absent key starts from defaultValue, so with 0 the first call stores 1 and the second
        // stores 2.
        int switchNumber = helper.getInt(key, defaultValue);
        switchNumber++;
        helper.putInt(key, switchNumber);
        helper.getEditor().commit();
    }

    /**
     * 清理开关统计数据
     */
    public static void clearStatistics(Context context)
    {
        PrefsHelper helper = new PrefsHelper(context,
                "toucher_statistics_data",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        helper.clearAll();
    }

    /**
     * 获取某个主题包的统计参数
     */
    public static long getThemeStatistic(Context context, String pkg)
    {
        PrefsHelper helper = new PrefsHelper(context,
                "toucher_theme_statistics_data",
                Context.MODE_PRIVATE);
        // -1 means nothing is recorded, which is the value checkInstallFromDownload tests for.
        long value = helper.getLong(pkg, -1);
        return value;
    }

    /**
     * 保存某个主题包的统计参数
     */
    public static void saveThemeStatistic(Context context, String pkg,
            long value)
    {
        PrefsHelper helper = new PrefsHelper(context,
                "toucher_theme_statistics_data",
                Context.MODE_PRIVATE);
        helper.putLong(pkg, value);
        helper.commit2();
    }

    /**
     * 统计专用时间格式，返回当前的系统时间
     * 
     */
    public static String getCurrentTime()
    {
        final Time now = new Time();
        now.setToNow();
        // The result is a 24-hour, zero-padded year-month-day hour:minute:second string in the
        // device's default time zone.
        return now.format("%Y-%m-%d %H:%M:%S");
    }

    /**
     * 统计专用，保存统计需要的数据
     */
    public static void saveProStatistic(Context context, String key, String value)
    {
        // This file is opened in multi-process mode only, unlike the switch-count file, which also
        // passes MODE_PRIVATE.
        PrefsHelper helper = new PrefsHelper(context,
                "toucher_pro_statistics_data",
                Context.MODE_MULTI_PROCESS);
        helper.putString(key, value);
        helper.commit2();
    }

    /**
     * 统计专用，获得统计需要的字段的数据
     */
    public static String getProStatistic(Context context, String key,
            String defaultValue)
    {
        PrefsHelper helper = new PrefsHelper(context,
                "toucher_pro_statistics_data",
                Context.MODE_MULTI_PROCESS);
        return helper.getString(key, defaultValue);
    }

}
