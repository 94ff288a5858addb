/*
 * Appends a map's entries to a base URL as key=value pairs joined by '&', in the map's iteration
 * order.
 */
package com.syvato.notification.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    public static String buildUrl(String baseUrl, Map<String, String> params) {
        String url = baseUrl;
        if (!TextUtils.isEmpty(baseUrl) && params != null) {
            StringBuilder builder = new StringBuilder(baseUrl);
            builder.append("?");
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                builder.append(key + "=" + value + "&");
            }
            // Drops the trailing '&', or the '?' when the map is empty, so {} yields baseUrl and
            // {a=1} yields baseUrl?a=1.
            builder.deleteCharAt(builder.length() - 1);
            url = builder.toString();
        }
        return url;
    }
}
