/*
 * Looks up the device's advertising ID through Google Play services, behind a lazily created
 * singleton. The context given on the first getInstance call is kept for every later lookup, and
 * contexts passed afterwards are ignored.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
    private static final String TAG = AdvertisingIdHelper.class.getName();

    private Context context;
    private static AdvertisingIdHelper instance;

    private AdvertisingIdHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot both see null and each create an instance.
     */
    public static synchronized AdvertisingIdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdHelper(context);
        }
        return instance;
    }

    /**
     * Any exception from the lookup is logged at debug level and swallowed, so a failure returns
     * the literal "UNABLE-TO-RETRIEVE" rather than an ID.
     */
    public String getAdvertisingId() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.d(TAG, "GooglePlayServicesNotAvailableException", e);
        } catch (GooglePlayServicesRepairableException e) {
            Log.d(TAG, "GooglePlayServicesRepairableException", e);
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException", e);
        } catch (IOException e) {
            Log.d(TAG, "IOException", e);
        } catch (Exception e) {
            Log.d(TAG, "Exception", e);
        }
        return adInfo != null ? adInfo.getId() : "UNABLE-TO-RETRIEVE";
    }
}
