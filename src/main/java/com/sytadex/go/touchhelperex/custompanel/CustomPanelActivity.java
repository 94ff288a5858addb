/*
 * Hosts the custom panel grid for page 0. When ChooseFeatureActivity, started with request code 1,
 * returns RESULT_OK, the container reloads its slots from storage.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytadex.go.toucherpro.R;

public class CustomPanelActivity extends Activity {
	private CustomPanelContainer container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_panel_layout);
		
		initContainer();
	}
	
	private void initContainer() {
		container = (CustomPanelContainer) findViewById(R.id.main_container);
		// The activity is passed in so the container can start the chooser for a result here.
		container.setPage(0, this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK) {
				if(container != null) {
					container.reloadFunctions();
				}
			}
		}
	}
}
