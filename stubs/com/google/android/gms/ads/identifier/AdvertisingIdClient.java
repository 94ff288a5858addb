// Stand-in for Google Play services' advertising-id client. Play services are not on this machine,
// so it answers as the client does without them: GooglePlayServicesNotAvailableException.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(1);
	}

	public static final class Info {
		private final String mId;

		/**
		 * Unlike the client's Info, this has no limit-ad-tracking flag.
		 */
		public Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}
}
