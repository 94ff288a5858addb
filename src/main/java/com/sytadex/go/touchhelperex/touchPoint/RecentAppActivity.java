/*
 * Hosts a RecentAppsDialog: the activity shows the dialog on creation and finishes when the dialog
 * is dismissed.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

public class RecentAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		RecentAppsDialog mDialog = new RecentAppsDialog(this);
		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				RecentAppActivity.this.finish();				
			}
		});
	}

}
