/*
 * Treats comma-separated strings as ordered lists. It finds an item's position, fetches the item
 * at a position, and maps an app id to the name at the same position in the fixed channel list.
 */
package com.sytadex.go.utils;

public class ChannelListUtils {
    private static final String APP_LIST = "uc9apps_601,demouser_602,demouser_603,demouser_604";
    
    public static boolean isInDefaultList(String name) {
        return contains(APP_LIST, name);
    }
    
    public static boolean contains(String datas, String item) {
        return indexOf(datas, item) != -1;
    }
    
    public static int indexOf(String datas, String item) {
        try {            
            // Matching is exact and case-sensitive, and the first match wins; any exception, such
            // as a null datas or item, is swallowed and reported as -1.
            String[] arrays = datas.split(",");
            int count = arrays.length;
            for (int i = 0; i < count; i++) {
                String obj = arrays[i];
                if (item.equals(obj)) {
                    return i;
                }
            }
        } catch (Exception e) {
            
        }
        return -1;
    }
    
    public static String getItem(String datas, int index) {
        String str = null;
        try {
            // A null datas or an out-of-range index, including the -1 from a failed lookup, yields
            // null.
            str = datas.split(",")[index];
        } catch (Exception e) {
            
        }
        return str;
    }
    
    public static String getDefaultNameById(String appId) {
        // The id's position in the id list picks the name at the same position, so "602" gives
        // index 1 and "demouser_602"; an unknown id gives -1 and then null.
        String defaultName = getItem(APP_LIST, indexOf("601,602,603,604", appId));
        return defaultName;
    }
}
