/*
 * Splits a string by a regular expression into a raw ArrayList, returning null for null or empty
 * input.
 */
package com.sytadex.go.touchhelperex.themescan.utils;

import java.util.ArrayList;

/**
 * 字符串切割工具类
 */
public class StringSplitUtils {

    public static ArrayList splitToList(String input, String reg) {
        if (input == null || input.equals("")) {
            return null;
        }
        ArrayList list = new ArrayList<String>();
        // String.split drops trailing empty strings, so "a,b,," split on "," gives two entries.
        String[] ss = input.split(reg);
        if (ss != null) {
            for (int i = 0; i < ss.length; i++) {
                list.add(ss[i]);

            }
        }
        return list;
    }
}
