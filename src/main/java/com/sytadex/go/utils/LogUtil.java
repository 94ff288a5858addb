/*
 * Static helpers that write to the Android log and substitute the tag "SuperWidget" when the
 * caller passes null. The exception and error variants log only the throwable's message, and fall
 * back to printStackTrace when the message is null.
 */
package com.sytadex.go.utils;

import android.util.Log;

public class LogUtil {

    public static void logException(String tag, Exception e) {
        String tag4Deduce = tag != null ? tag : "SuperWidget";
        String msg = e.getMessage();
        if (msg == null) {
            e.printStackTrace();
        } else {
            Log.e(tag4Deduce, msg);
        }
    }

    public static void logError(String tag, Error e) {
        String tag4Deduce = tag != null ? tag : "SuperWidget";
        String msg = e.getMessage();
        if (msg == null) {
            e.printStackTrace();
        } else {
            Log.e(tag4Deduce, msg);
        }
    }

    public static void logErrorMessage(String tag, String msg) {
        String tag4Deduce = tag != null ? tag : "SuperWidget";
        Log.e(tag4Deduce, msg);
    }

    public static void logDebugMessage(String tag, String msg) {
        String tag4Deduce = tag != null ? tag : "SuperWidget";
        Log.d(tag4Deduce, msg);
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable t) {
        String tag4Deduce = tag != null ? tag : "SuperWidget";
        // Passing the Throwable lets Log.d append its stack trace after msg.
        Log.d(tag4Deduce, msg, t);
    }

}
