/*
 * Hosts UpgradeManager's upgrade dialog: it finishes at once when the manager shows none, and
 * dismisses the dialog and finishes whenever the activity is paused.
 */
package com.sytadex.utils.components.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytadex.utils.upgrade.UpgradeManager;

public class UpgradeDialogActivity extends Activity {
	public static void start(Context context) {
		Intent intent = new Intent(context, UpgradeDialogActivity.class);
		// Lets callers without an activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!UpgradeManager.getInstance().showUpgradeDialogIfNeeded(this))
			finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UpgradeManager.getInstance().dismissUpgradeDialog();
		finish();
	}
}
