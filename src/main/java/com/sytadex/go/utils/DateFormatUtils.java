/*
 * Formats a millisecond epoch time with a SimpleDateFormat pattern in the default locale and time
 * zone; a rejected pattern is logged and gives an empty string.
 */
package com.sytadex.go.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
    public static String format(long time, String pattern) {
        try {
            Date date = new Date(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.format(date);
        } catch (Exception e) {
            LogUtil.logException("DateFomater", e);
            return "";
        }
    }
}
