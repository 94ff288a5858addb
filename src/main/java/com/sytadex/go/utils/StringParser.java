/*
 * Converts optional string values to null, ints, floats, booleans or colour ints, treating null
 * and the empty string alike as absent.
 */
package com.sytadex.go.utils;

import android.graphics.Color;

public class StringParser {
    public static String nullIfEmpty(String src) {
        String result;
        if (src == null) {
            result = null;
        } else {
            if (src.length() == 0) {
                result = null;
            } else {
                result = src;
            }
        }
        return result;
    }

    public static int parseIntOrZero(String src) {
        int result;
        if (src == null) {
            result = 0;
        } else {
            if (src.length() == 0) {
                result = 0;
            } else {
                // Any non-empty text that is not a plain decimal int, including input padded with
                // spaces, throws NumberFormatException to the caller.
                result = Integer.parseInt(src);
            }
        }
        return result;
    }

    public static float parseFloatOrZero(String src) {
        float result;
        if (src == null) {
            result = 0.0f;
        } else {
            if (src.length() == 0) {
                result = 0.0f;
            } else {
                // Invalid text throws NumberFormatException, though Float.parseFloat accepts
                // surrounding whitespace.
                result = Float.parseFloat(src);
            }
        }
        return result;
    }

    public static boolean parseBoolean(String src) {
        // Only the exact strings "1", "true" and "TRUE" give true; "True" or "yes" give false.
        if (src != null && (src.equals("1") || src.equals("true") || src.equals("TRUE"))) {
            return true;
        }
        return false;
    }

    public static int parseColorOrZero(String src) {
        int result;
        if (src == null) {
            result = 0;
        } else {
            if (src.length() == 0) {
                result = 0;
            } else {
                try {
                    // Text that Color.parseColor rejects maps to 0, so a 0 result cannot tell bad
                    // input apart from a fully transparent colour.
                    result = Color.parseColor(src);
                } catch (IllegalArgumentException e) {
                    result = 0;
                }
            }
        }
        return result;
    }
}
