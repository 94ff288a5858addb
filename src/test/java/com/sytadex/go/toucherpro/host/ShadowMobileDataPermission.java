/*
 * Makes setDataEnabled on the TelephonyManager shadow throw SecurityException unless the
 * application holds MODIFY_PHONE_STATE; only then does the shadow record the change.
 */
package com.sytadex.go.toucherpro.host;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host part for Robolectric: it has no phone service, so turning mobile data on or off is neither
 * done nor refused. The system refuses it to an app without MODIFY_PHONE_STATE (a permission only
 * system apps hold), as here.
 */
@Implements(TelephonyManager.class)
public class ShadowMobileDataPermission extends ShadowTelephonyManager {

	@Implementation
	@Override
	public void setDataEnabled(boolean enabled) {
		// Reads the permissions granted to the Robolectric application, so a test that grants this
		// one lets the call through.
		if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(android.Manifest.permission.MODIFY_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Neither user nor current process has android.permission.MODIFY_PHONE_STATE.");
		}
		super.setDataEnabled(enabled);
	}
}
