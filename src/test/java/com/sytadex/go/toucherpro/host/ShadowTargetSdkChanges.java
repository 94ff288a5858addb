/*
 * Shadows Compatibility.isChangeEnabled so that one change id is answered from the application's
 * targetSdkVersion, while every other id gets Robolectric's default answer.
 */
package com.sytadex.go.toucherpro.host;

import android.compat.Compatibility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Host part for Robolectric: it turns on behaviour changes that the system keeps for apps of a
 * newer target SDK. Media projection's "register a callback before capturing" holds only for apps
 * that target Android 14 or newer, as on the system.
 */
@Implements(Compatibility.class)
public class ShadowTargetSdkChanges extends ShadowCompatibility {
	/** MediaProjection.MEDIA_PROJECTION_REQUIRES_CALLBACK, enabled since Android 14. */
	private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;

	/**
	 * Static, like the method it shadows, so it answers for every caller in the test.
	 */
	@Implementation
	protected static boolean isChangeEnabled(long changeId) {
		if (changeId == MEDIA_PROJECTION_REQUIRES_CALLBACK) {
			// Worked example: targetSdkVersion 33 gives false; 34 or above gives true.
			return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34;
		}
		return ShadowCompatibility.isChangeEnabled(changeId);
	}
}
