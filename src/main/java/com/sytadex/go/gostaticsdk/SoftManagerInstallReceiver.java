/*
 * Takes the scheme-specific part of the broadcast intent's data URI as a package name and passes
 * it to SoftManager.onPackageInstalled, swallowing any exception that call throws.
 */
package com.sytadex.go.gostaticsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoftManagerInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		String pkgName = intent.getData().getSchemeSpecificPart();
		try {
			SoftManager.getInstance(context).onPackageInstalled(pkgName);
		} catch (Exception e) {
		}
    }

}
