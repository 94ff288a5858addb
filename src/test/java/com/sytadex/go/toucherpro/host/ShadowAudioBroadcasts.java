/*
 * Extends Robolectric's AudioManager shadow: a ringer-mode change broadcasts
 * RINGER_MODE_CHANGED_ACTION with the new mode, and vibrate settings are stored per type and
 * broadcast on every set.
 */
package com.sytadex.go.toucherpro.host;

import android.content.Intent;
import android.media.AudioManager;
import android.util.SparseIntArray;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host part for Robolectric: its AudioManager changes the ringer mode without the broadcast that
 * the system sends, and has no vibrate setting; here both are kept and announced as the system
 * does.
 */
@Implements(AudioManager.class)
public class ShadowAudioBroadcasts extends ShadowAudioManager {
	/**
	 * Static, so every AudioManager instance shares it; keys are vibrate types.
	 */
	private static final SparseIntArray vibrateSettings = new SparseIntArray();

	@Implementation
	@Override
	protected void setRingerMode(int ringerMode) {
		int before = getRingerMode();
		super.setRingerMode(ringerMode);
		// Compared after the super call, so setting the mode already in force sends nothing.
		if (getRingerMode() != before) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
					.putExtra(AudioManager.EXTRA_RINGER_MODE, getRingerMode()));
		}
	}

	@Implementation
	protected int getVibrateSetting(int vibrateType) {
		// A type never set reads as VIBRATE_SETTING_OFF.
		return vibrateSettings.get(vibrateType, AudioManager.VIBRATE_SETTING_OFF);
	}

	@Implementation
	protected void setVibrateSetting(int vibrateType, int vibrateSetting) {
		// Unlike the ringer mode, this broadcasts on every call, even when the value is unchanged.
		vibrateSettings.put(vibrateType, vibrateSetting);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)
				.putExtra(AudioManager.EXTRA_VIBRATE_TYPE, vibrateType)
				.putExtra(AudioManager.EXTRA_VIBRATE_SETTING, vibrateSetting));
	}

	@Resetter
	public static void reset() {
		// Robolectric runs this between tests, so stored settings do not leak into the next test.
		vibrateSettings.clear();
		ShadowAudioManager.reset();
	}
}
