/*
 * Checks CommonAppInfo.loadConfig against the asset, whose version is 1. From version 0 it gives
 * six default package names, with the dialer second; from version 1 it gives none. versionCode
 * ends as 1 either way.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonAppInfoTest {

	@Test
	public void newerAssetGivesDefaultAppsAndSameVersionGivesNone() {
		CommonAppInfo fresh = new CommonAppInfo(RuntimeEnvironment.getApplication());
		fresh.loadConfig(0);
		assertEquals(1, fresh.versionCode);
		assertEquals(6, fresh.packageNames.size());
		assertEquals("com.android.dialer", fresh.packageNames.get(1));

		CommonAppInfo current = new CommonAppInfo(RuntimeEnvironment.getApplication());
		current.loadConfig(1);
		assertEquals(1, current.versionCode);
		assertEquals(0, current.packageNames.size());
	}
}
