/*
 * Shows a tip screen with a fixed default message, replaced by the "key_text" extra when the
 * intent carries one. Its clear button closes the activity.
 */
package com.sytadex.go.touchhelperex.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;

public class OverlayToastActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlay_toast);
		
		TextView tv = (TextView) findViewById(R.id.tv_overlay);
		tv.setText(getString(R.string.miui_meizu_toast_tip));
		
		Intent intent = getIntent();
		// Without the extra, the default string set just above stays.
		if (intent.hasExtra("key_text")) {
			String text = intent.getStringExtra("key_text");
			tv.setText(text);
		}
		
		TextView clear = (TextView) findViewById(R.id.img_accessbility_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
