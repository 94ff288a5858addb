package com.sytadex.go.utils;

import android.content.SharedPreferences;

public class ThrottleStore {
    /**
     * Reads the config prefs when the class is loaded; it needs the application context ready by
     * then.
     */
    private static SharedPreferences prefs = PrefsUtil.getConfigPrefs();

    public static void markNow(String key) {
        long now = System.currentTimeMillis();
        prefs.edit().putLong(key, now).commit();
    }

    public static long getTimestamp(String key) {
        return prefs.getLong(key, 0);
    }

    public static boolean isExpired(String key, long intervalMs) {
        long last = getTimestamp(key);
        // A stored 0 means never marked, which isExpired reports as not expired.
        if (last == 0) return false;
        long elapsed = System.currentTimeMillis() - last;
        // Strictly greater, so at exactly intervalMs it is still unexpired.
        return elapsed > intervalMs;
    }

    /**
     * Returns true (and marks now) if no timestamp is stored yet or the interval has elapsed.
     * Returns false if the interval has NOT elapsed yet.
     */
    public static boolean claimIfExpired(String key, long intervalMs) {
        long last = getTimestamp(key);
        // The read and the mark are not atomic, so two concurrent callers can both claim.
        if (last == 0 || isExpired(key, intervalMs)) {
            markNow(key);
            return true;
        }
        return false;
    }
}
