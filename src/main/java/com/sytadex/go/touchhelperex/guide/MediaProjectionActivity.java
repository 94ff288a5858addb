/*
 * Activity that asks the user for screen-capture consent through MediaProjectionManager and hands
 * the result to the application object. onCreate fetches the manager and calls startCapture.
 * startCapture either reuses a stored grant or launches the system consent screen, and in both
 * cases stores the manager in the application. onActivityResult handles only its own request code.
 * On refusal it finishes. Otherwise it stores the code and intent in the application and in shared
 * preferences, starts a screenshot and finishes.
 */
package com.sytadex.go.touchhelperex.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;

public class MediaProjectionActivity extends Activity {

    private String serviceTag="Service";

	/**
	 * resultCode 0 with null data means no grant yet; both start that way, so on a fresh creation
	 * startCapture takes the consent-request branch.
	 */
	private int resultCode = 0;
	private Intent resultData = null;
	private MediaProjectionManager projectionManager;

	private int requestCode = 1;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		projectionManager = (MediaProjectionManager) getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);
		startCapture();
	}

	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startCapture() {
		if (resultData != null && resultCode != 0) {
			((TouchHelperApplication) getApplication()).setMediaProjectionResult(resultCode);
			((TouchHelperApplication) getApplication()).setMediaProjectionIntent(resultData);
		} else {
			startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
		}
		((TouchHelperApplication) getApplication()).setMediaProjectionManager(projectionManager);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode) {
			// Any answer other than RESULT_OK closes the activity without storing anything.
			if (resultCode != Activity.RESULT_OK) {
			    finish();
				return;
			}
            if (data == null || resultCode == 0) {
                return;
            }
			this.resultCode = resultCode;

			this.resultData = data;
			((TouchHelperApplication) getApplication()).setMediaProjectionResult(resultCode);
			((TouchHelperApplication) getApplication()).setMediaProjectionIntent(data);
            ScreenshotManager mgr = ScreenshotManager.getInstance();
            mgr.takeScreenshot(getApplicationContext());
			// The grant intent is saved as a URI string (toUri(0)) next to its result code, so it
			// can be rebuilt later with Intent.parseUri. MODE_MULTI_PROCESS is requested because
			// the preferences may be read from another process, and commit writes synchronously
			// before the activity finishes.
			SharedPreferences pref = getSharedPreferences("config_file",
					Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("mediaprojectionIntent", this.resultData.toUri(0));
			editor.putInt("mediaprojectionResult", this.resultCode);
			editor.commit();

			MediaProjectionActivity.this.finish();
		}
	}
}
