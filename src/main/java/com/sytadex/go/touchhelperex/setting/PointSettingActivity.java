/*
 * Lets the user tune the two values SettingsManager reports as point size and point alpha, each on
 * its own seek bar. Stored values are loaded in onCreate before setupSeekBars, because setup uses
 * them for the labels and the starting progress. Each change updates its label and, if the value
 * differs from the last one, sends a message to SuspendedService.
 */
package com.sytadex.go.touchhelperex.setting;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

public class PointSettingActivity extends Activity {
	
	/**
	 * Last value shown or sent for each bar, in 1..100. The apply methods compare against these
	 * fields to skip repeats.
	 */
	private int seekBar1Value = 0;
	private int seekBar2Value = 0;
	private SeekBar seekBar1 = null;
	private SeekBar seekBar2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toucher_point_setting_layout);
		loadSettings();
		setupSeekBars();
	}
	
	private void loadSettings(){
		SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
		seekBar1Value = settings.getPointSize();
		seekBar2Value = settings.getPointAlpha();
	}

	private void setupSeekBars() {
		final TextView seekBar1Title = (TextView) findViewById(R.id.seekbar1_title);
		final TextView seekBar2Title = (TextView) findViewById(R.id.seekbar2_title);
		seekBar1Title.setText(String.valueOf(seekBar1Value));
		seekBar2Title.setText(String.valueOf(seekBar2Value));

		TextView leftValue = (TextView) findViewById(R.id.seekbar1_min_value);
		TextView rightValue = (TextView) findViewById(R.id.seekbar1_max_value);
		leftValue.setText(String.valueOf(1));
		rightValue.setText(String.valueOf(100));

		leftValue = (TextView) findViewById(R.id.seekbar2_min_value);
		rightValue = (TextView) findViewById(R.id.seekbar2_max_value);
		leftValue.setText(String.valueOf(1));
		rightValue.setText(String.valueOf(100));

		seekBar1 = (SeekBar) findViewById(R.id.desk_setting_dialog_seekbar1);
		styleSeekBar(seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.desk_setting_dialog_seekbar2);
		styleSeekBar(seekBar2);

		// progress 0..99 stands for values 1..100
		seekBar1.setMax(99);
		// Progress is set before the listeners are attached, so setup sends no message. A stored
		// 50 becomes progress 49.
		seekBar1.setProgress(seekBar1Value - 1);
		seekBar2.setMax(99);
		seekBar2.setProgress(seekBar2Value - 1);

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Adding one maps progress back to 1..100, so progress 0 shows and sends 1.
				seekBar1Title.setText(String.valueOf(progress + 1));
				applySeekBar1Value(progress + 1);
			}
		});

		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				seekBar2Title.setText(String.valueOf(progress + 1));
				applySeekBar2Value(progress + 1);
			}
		});
	}

	/**
	 * Pads both sides by half the thumb width and offsets the thumb by the same amount, so the
	 * thumb's center can reach both ends of the track. A 40 px wide thumb gives 20 px on each
	 * side.
	 */
	private void styleSeekBar(SeekBar seekBar) {
		Drawable thumb = getResources().getDrawable(R.drawable.volume_seekbar_select);
		int halfWidth = thumb.getIntrinsicWidth() / 2;
		seekBar.setThumbOffset(halfWidth);
		seekBar.setPadding(halfWidth, 0, halfWidth, 0);

	}
	

	/**
	 * Sends only when the value changed, with what 208 and the value in arg1. Nothing is written
	 * to SettingsManager here.
	 */
	private void applySeekBar2Value(int value) {
		if (seekBar2Value != value) {

			seekBar2Value = value;
			Message m = new Message();
			m.what = 208;
			m.arg1 = value;
			SuspendedService.sendMessage(m);
		}
	}

	/**
	 * Same as for the second bar, but for the first bar, using what 207.
	 */
	private void applySeekBar1Value(int value) {
		if (seekBar1Value != value) {

			seekBar1Value = value;
			Message m = new Message();
			m.what = 207;
			m.arg1 = value;
			SuspendedService.sendMessage(m);
		}
	}
}
