// Stand-in for the native key routine (a JNI library that is not here) that ProKeyChecker calls.
// It answers a fresh random value on each call, so no stored key can ever equal the expected one:
// the prime key check never passes through it. (It must not throw or answer empty: ProKeyChecker
// then falls back to a value that can be computed, or to "" which a missing key file gives.)
package com.sytadex.go.toucher.prime;

import android.content.Context;

import java.util.UUID;

public class NdkUtil {
	public static String detectGLES20(Context context, String signature, String androidId) {
		return UUID.randomUUID().toString();
	}
}
