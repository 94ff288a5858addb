/*
 * Shows one volume row, an icon beside a MySeekbar, inflated from a layout and bound to its
 * children in onFinishInflate. The parent view sets its stream type, AudioManager, max, progress
 * and theme. When a drag ends, the row scales the bar position to the stream's range and writes
 * that volume, adjusting the ringer mode for the ring and notification streams. release() drops
 * its references, after which the progress and max setters do nothing.
 */
package com.sytadex.go.toucher.switcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

public class VolumeSeekBar extends LinearLayout implements MySeekbar.SeekCallback{

	private MySeekbar seekBar;
	private ImageView volumeIcon;
	private AudioManager audioManager;
	/**
	 * Takes values 0 to 3, for ring, music, alarm and notification. Any other value makes
	 * onSeekEnd write nothing.
	 */
	private int streamType;	//接收音量广播的流标示
	
	@TargetApi(11)
	public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeSeekBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires the inflated layout to contain both ids, because these lookups are not
		// null-checked.
		volumeIcon = (ImageView) findViewById(R.id.volume_icon);
		volumeIcon.setImageResource(R.drawable.ringer_on);
		seekBar = (MySeekbar) findViewById(R.id.volume_seekbar);
		seekBar.setSeekBarCallback(this);
	}
	
	/**
	 * 外部设置SeekBar的图标
	 * @param imageId
	 */
	protected void setIcon(int imageId){
		// An id of -1 is ignored, and so are calls made before inflation or after release.
		if (-1 != imageId && volumeIcon != null) {
			volumeIcon.setImageResource(imageId);
		}
	}
	
	protected void setIcon(Drawable drawable){
		if (drawable != null && volumeIcon != null) {
			volumeIcon.setImageDrawable(drawable);
		}
	}
	
	public void setProgress(int progress){
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}
	
	public void setMax(int max){
		if (seekBar != null) {
			seekBar.setMax(max);
		}
	}
	
	public void setType(int type){
		streamType = type;
	}
	
	public void setManager(AudioManager manager){
		audioManager = manager;
	}
	
	@Override
	public void onSeekStart(MySeekbar seekbar) {
		// Redraws when a drag starts. The volume is written only when the drag ends.
		invalidate();
	}

	@Override
	public void onSeekEnd(MySeekbar seekbar) {
		if(null != audioManager){
	        final double maxCount = seekbar.getMax();
	        // Converts the bar position to a fraction. For example, progress 3 of max 7 with a
	        // stream maximum of 15 gives 3/7 × 15 ≈ 6.43, which the int cast turns into volume 6.
	        final double interp = seekbar.getProgress() / maxCount;
	        double volume = -1;
	        switch (streamType) {
				case 0:
					volume = interp * audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
					audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
					// Volume 0 keeps vibrate mode if it is already active and otherwise switches
					// to silent. Any other volume switches to normal mode unless the device is
					// already in it.
					if (volume == 0) {
						if (isVibrateMode()) {
							audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						} else {
							audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						}
					} else {
						if (!isSoundMode()) {
							audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						try {
							// On API 11 and above, waits 100 ms after the mode change and writes
							// the same ring volume again, so that the bar's value is the last one
							// written.
							Thread.sleep(100);
						} catch (Exception e) { }
					}
					audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
					break;
				case 1:
					volume = interp * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
					break;
				case 2:
					volume = interp * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
					break;
				case 3:
					volume = interp * audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
					// For notifications, a non-zero volume forces normal ringer mode. Zero leaves
					// the mode unchanged.
					if (volume != 0) {
						if (!isSoundMode()) {
							audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						}
					}
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
					break;
				default:
					break;
			}
		}
	}
	
	// 如果为有声音模式
	public boolean isSoundMode() {
		// Returns true for every mode except silent and vibrate. Requires audioManager to be set.
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return false;
		} else {
			return true;
		}
	}

	// 如果为振动模式
	private boolean isVibrateMode() {
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return true;
		} else {
			return false;
		}
	}

	public int getMax() {
		if (null != seekBar) {
			return seekBar.getMax();
		}
		// Returns 0 before inflation or after release.
		return 0;
	}
	
	public void release(){
		if (null != seekBar) {
			seekBar = null;
		}
		if (null != volumeIcon) {
			volumeIcon = null;
		}
		if (null != audioManager) {
			audioManager = null;
		}
	}

	/**
	 * Must run between inflation and release, because seekBar is used without a null check. Each
	 * drawable falls back to a built-in resource when the config names no resource. The rotation
	 * flag and circle count are passed straight to MySeekbar.
	 */
	public void applyTheme(ThemeIconConfig iconConfig) {
		ThemeScanner ts = ThemeScanner.getInstance(SuspendedService.getAppContext());
		String curThemePath = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());

		// 主题
		Drawable dragger;
		if (iconConfig.volumeSelectedResName == null) {
			dragger = getResources().getDrawable(R.drawable.volume_seekbar_select);
		} else {
			dragger = ts.loadDrawable(curThemePath, iconConfig.volumeSelectedResName);
		}
		Drawable normalDragger;
		if (iconConfig.volumeUnselectedResName == null) {
			normalDragger = getResources().getDrawable(R.drawable.volume_seekbar_unselect);
		} else {
			normalDragger = ts.loadDrawable(curThemePath, iconConfig.volumeUnselectedResName);
		}
		seekBar.setThumbDrawables(normalDragger, dragger);
		Drawable background;
		if (iconConfig.volumeBackgroundResName == null) {
			background = getResources().getDrawable(R.drawable.toucher_setting_dialog_seekbar_bg);
		} else {
			background = ts.loadDrawable(curThemePath, iconConfig.volumeBackgroundResName);
		}
		Drawable progress;
		if (iconConfig.volumeProgressResName == null) {
			progress = getResources().getDrawable(R.drawable.volume_seekbar_light);
		} else {
			progress = ts.loadDrawable(curThemePath, iconConfig.volumeProgressResName);
		}
		seekBar.setProgressDrawables(progress, background);
		seekBar.setIsRotate(iconConfig.volumeIsRotate);
		seekBar.setCircleCount(iconConfig.volumeCircleCount);
	}
}
