/*
 * Reads a short identifier string from the raw resource uid and tests it against a fixed set of
 * accepted values.
 */
package com.sytadex.go.touchhelperex.themescan.utils;

import android.content.Context;

import com.sytadex.go.toucherpro.R;

import java.io.IOException;
import java.io.InputStream;

public class UidUtils {

    /**
     * Returns "200" when the context is null, the resource is empty or the read fails. Otherwise
     * it takes up to the first 64 bytes from a single read, trimmed.
     */
    public static String readUidFromRaw(Context context) {
        String uid = "200";
        if (context == null ) {
            return uid;
        }

        InputStream ins = context.getResources().openRawResource(R.raw.uid);
        try {
            byte[] buf = new byte[64];

            int len = ins.read(buf);
            if (len > 0) {
                uid = new String(buf, 0, len).trim();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return uid;
    }

    public static boolean isUidAllowed(Context context) {
        boolean allowed = false;
        String uid = readUidFromRaw(context);
        // The comparison is exact after trimming. Because empty or unreadable content falls back
        // to "200", such cases count as allowed.
        if (uid != null && (uid.equals("200") || uid.equals("373") || uid.equals("250"))) {
            allowed = true;
        }

        return allowed;
    }
}
