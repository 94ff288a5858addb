/*
 * Shows a long toast of the string resource passed in the launching intent and then closes itself
 * at once, so it never stays on screen.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Lets the switch handlers, which run without a window, show a tip: it toasts the string
 * resource given in the "stringId" extra and finishes at once.
 */
public class ToastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int stringId = getIntent().getIntExtra("stringId", 0);
		// An id of 0 is the default when the extra is missing, and then no toast is shown.
		if (stringId != 0) {
			Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
