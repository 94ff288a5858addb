/*
 * Checks ProKeyChecker against the package manager, with and without a key package installed. With
 * none, activation fails and a recheck sends nothing. With a key package whose stored preference
 * does not match, activation still fails and the recheck sends three broadcasts toward that
 * package.
 */
package com.sytadex.go.toucher.prime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProKeyCheckerTest {

	@Test
	public void withoutAKeyPackageNothingIsPaid() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(ProKeyChecker.activateProKey(app));
		ProKeyChecker.recheckPaidStatus(app);
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void aKeyPackageWhoseStoredKeyDiffersStaysUnpaidAndAsksForARecheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo key = new PackageInfo();
		key.packageName = "com.sytadex.go.toucherpro.key";
		key.applicationInfo = new ApplicationInfo();
		key.applicationInfo.packageName = key.packageName;
		// Target SDK 22 keeps the key package below 24, the level from which MODE_WORLD_READABLE
		// is refused with a SecurityException.
		key.applicationInfo.targetSdkVersion = 22;
		// dataDir sits beside the app's own data directory, so the package context below has
		// somewhere to keep its shared preferences.
		key.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), key.packageName).getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(key);
		// Writes key_string into the key package's own toucher_pro_key preferences; this is the
		// value the test expects the checker to reject.
		app.createPackageContext(key.packageName, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("toucher_pro_key", Context.MODE_WORLD_READABLE)
				.edit().putString("key_string", "4950515253").commit();

		assertFalse(ProKeyChecker.activateProKey(app));
		ProKeyChecker.recheckPaidStatus(app);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// All three broadcasts carry the recheck action, and their flagsfromGL extras are expected
		// to be 1, 1 and 3, in the order they were sent.
		assertEquals(3, sent.size());
		assertEquals(1, sent.get(0).getIntExtra("flagsfromGL", 0));
		assertEquals(1, sent.get(1).getIntExtra("flagsfromGL", 0));
		assertEquals(3, sent.get(2).getIntExtra("flagsfromGL", 0));
		for (Intent intent : sent) {
			assertEquals("com.sytadex.go.toucherpro.key.recheck", intent.getAction());
		}
		// After a failed check, no key package is remembered.
		assertEquals(null, ProKeyChecker.getProKeyPackage());
	}
}
