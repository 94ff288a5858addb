/*
 * Displays a fixed explanation text for the root-related settings in a single text view, filled in
 * onCreate. The onClick method is implemented but does nothing.
 */
package com.sytadex.go.touchhelperex.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;

/**
 * 设置界面root功能说明
 */
public class SettingExplanationActivity extends Activity implements OnClickListener {
	private TextView explanationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_explanation_layout);
		bindViews();
	}

	private void bindViews() {
		explanationView = (TextView) findViewById(R.id.explanation_text);
		explanationView.setText(R.string.root_explanation_text);
	}

	@Override
	public void onClick(View v) {
	}

}
