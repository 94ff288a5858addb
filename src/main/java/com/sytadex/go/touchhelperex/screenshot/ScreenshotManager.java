/*
 * Carries out the panel's screenshot, back and menu actions. On a rooted device, takeScreenshot
 * runs the saved mode's shell command through su on a background thread. Otherwise it builds a
 * MediaProjection from the grant held in TouchHelperApplication, mirrors the screen into an
 * ImageReader and saves the first frame; if no grant works, it starts MediaProjectionActivity to
 * get one. sendKey tries the accessibility service for back, then su, then opens the accessibility
 * settings. The root check is cached in a static field, and a grant the system refuses is cleared
 * so the next attempt asks again.
 */
package com.sytadex.go.touchhelperex.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.GlobalService;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.guide.MediaProjectionActivity;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.LogUtil;

import java.io.File;

/**
 * Screenshots, the back and menu keys, and short vibrations for the panel, the gestures and the
 * sidebar. Rooted devices take the screenshot in the mode chosen in the settings (prefs
 * "config_file", key "screenshot_mode"); the others through media projection, with the grant that
 * MediaProjectionActivity stores in the application.
 */
public class ScreenshotManager {

	/**
	 * Modes are stored as these strings in "config_file"; MODE_CUSTOM is the default when nothing
	 * is saved.
	 */
	private static final String MODE_CUSTOM = "screenshot_custom";
	private static final String MODE_VOLUME_DOWN = "screenshot_volume_down";
	private static final String MODE_VOLUME_UP = "screenshot_volume_up";
	private static final String MODE_HOME = "screenshot_home";
	private static final String MODE_MEDIA_PROJECTION = "screenshot_mediaprojection";

	private static ScreenshotManager instance;
	/**
	 * null until the first isRooted call. A Boolean rather than a boolean, so "not checked yet" is
	 * distinct from false.
	 */
	private static Boolean rooted;

	public static synchronized ScreenshotManager getInstance() {
		if (instance == null) {
			instance = new ScreenshotManager();
		}
		return instance;
	}

	/**
	 * True when an su binary is found in one of the usual folders; looked up once per process.
	 */
	public static boolean isRooted() {
		if (rooted == null) {
			boolean found = false;
			// All folders are checked and one hit is enough. The result is cached even when false,
			// so an su added later is not seen until the process restarts.
			for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/system/sbin/", "/vendor/bin/"}) {
				found |= new File(dir + "su").exists();
			}
			rooted = found;
		}
		return rooted;
	}

	/**
	 * Vibrates once in the pattern {delay, duration}; repeat is the index to repeat from, -1 for none.
	 */
	public static void vibrate2(Context context, long delay, long duration, int repeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Example: delay 0, duration 50, repeat -1 waits 0 ms, vibrates for 50 ms and stops.
			// repeat 0 would loop the whole pattern until cancelled.
			vibrator.vibrate(new long[] {delay, duration}, repeat);
		}
	}

	public void setScreenshotMode(Context context, String mode) {
		// commit writes synchronously, so a takeScreenshot right after this call reads the new
		// mode.
		context.getSharedPreferences("config_file", Context.MODE_PRIVATE).edit().putString("screenshot_mode", mode).commit();
	}

	private String getScreenshotMode(Context context) {
		return context.getSharedPreferences("config_file", Context.MODE_PRIVATE).getString("screenshot_mode", MODE_CUSTOM);
	}

	public String getScreenshotLabel(Context context) {
		String mode = getScreenshotMode(context);
		// An unknown or missing mode keeps the custom label, matching getScreenshotMode's default.
		int label = R.string.screenshot_custom;
		if (MODE_VOLUME_DOWN.equals(mode)) {
			label = R.string.screenshot_volume_down;
		} else if (MODE_VOLUME_UP.equals(mode)) {
			label = R.string.screenshot_volume_up;
		} else if (MODE_HOME.equals(mode)) {
			label = R.string.screenshot_home;
		} else if (MODE_MEDIA_PROJECTION.equals(mode)) {
			label = R.string.screenshot_mediaproject;
		}
		return context.getString(label);
	}

	/**
	 * Rooted: the chosen mode, through su (Toucher's own screencap into the screenshot folder, or the
	 * power key combination). Otherwise, and in the media projection mode: a capture with the
	 * stored grant, or, with none, MediaProjectionActivity to ask for one (it calls back here).
	 */
	public void takeScreenshot(Context context) {
		// Non-rooted devices use media projection whatever mode is saved, since every other mode
		// runs through su.
		String mode = isRooted() ? getScreenshotMode(context) : MODE_MEDIA_PROJECTION;
		if (MODE_CUSTOM.equals(mode)) {
			String dir = ExternalPaths.GoThemePaths.screenshotDir;
			// mkdir -p creates the folder first, and the millisecond timestamp gives each shot its
			// own file name.
			runAsRoot("mkdir -p " + dir + " && screencap -p " + dir + "Screenshot_" + System.currentTimeMillis() + ".png");
		} else if (MODE_VOLUME_DOWN.equals(mode)) {
			// Sends the power and volume-down key codes together through the input tool, so the
			// system's own screenshot chord takes the shot.
			runAsRoot("input keycombination " + KeyEvent.KEYCODE_POWER + " " + KeyEvent.KEYCODE_VOLUME_DOWN);
		} else if (MODE_VOLUME_UP.equals(mode)) {
			runAsRoot("input keycombination " + KeyEvent.KEYCODE_POWER + " " + KeyEvent.KEYCODE_VOLUME_UP);
		} else if (MODE_HOME.equals(mode)) {
			runAsRoot("input keycombination " + KeyEvent.KEYCODE_POWER + " " + KeyEvent.KEYCODE_HOME);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaProjection projection = getProjection(context);
			// A missing grant and a grant that cannot create a virtual display both end in asking
			// for a fresh grant.
			if (projection == null || !capture(context, projection)) {
				Intent intent = new Intent(context, MediaProjectionActivity.class);
				// NEW_TASK because the context passed in may be a service or the application
				// rather than an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// With the accessibility service on, it presses the system dialog's start button.
				if (GlobalService.getInstance() != null) {
					final Context appContext = context.getApplicationContext();
					// Posted one second later on the main looper, giving the activity time to
					// bring up the system dialog before the service is told to act.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							appContext.sendBroadcast(new Intent(GlobalService.ACTION_SCREENSHOT));
						}
					}, 1000);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private MediaProjection getProjection(Context context) {
		TouchHelperApplication app = TouchHelperApplication.getInstance();
		// All three must hold: an application instance, a stored result of RESULT_OK, and a stored
		// intent. Otherwise null sends the caller to ask for a grant.
		if (app == null || app.getMediaProjectionResult() != Activity.RESULT_OK || app.getMediaProjectionIntent() == null) {
			return null;
		}
		try {
			MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			return manager.getMediaProjection(app.getMediaProjectionResult(), app.getMediaProjectionIntent());
		} catch (Exception e) {
			// A grant read back from the prefs has lost its token; a new one is asked for.
			LogUtil.logException("ScreenshotManager", e);
			// Cleared so the next call returns null at once instead of failing again.
			app.setMediaProjectionIntent(null);
			return null;
		}
	}

	/**
	 * Mirrors the screen into an ImageReader and writes the first frame as a PNG to the screenshot
	 * folder; false when the system refuses the grant (a used or stopped one).
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean capture(Context context, final MediaProjection projection) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		// maxImages is 1 because only one frame is needed, and acquireLatestImage discards older
		// ones.
		final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
		final VirtualDisplay display;
		try {
			// AUTO_MIRROR makes the virtual display copy the main screen at the screen's own size
			// and density.
			display = projection.createVirtualDisplay("toucher_screenshot", width, height,
					dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
		} catch (RuntimeException e) {
			LogUtil.logException("ScreenshotManager", e);
			// The reader is closed and the grant dropped, so the next screenshot asks for a new
			// grant.
			reader.close();
			TouchHelperApplication.getInstance().setMediaProjectionIntent(null);
			return false;
		}
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader imageReader) {
				Image image = imageReader.acquireLatestImage();
				// Can be null when no new frame is ready; the listener then waits for its next
				// call.
				if (image == null) {
					return;
				}
				Image.Plane plane = image.getPlanes()[0];
				// The row stride can include padding, so the bitmap is as wide as a padded row.
				// Example: 4-byte pixels with a 4352-byte stride give 1088 columns, while the
				// screen has 1080; copyPixelsFromBuffer needs the padded size.
				int rowWidth = plane.getRowStride() / plane.getPixelStride();
				Bitmap frame = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
				frame.copyPixelsFromBuffer(plane.getBuffer());
				// Everything is released after the first frame and the projection is stopped, so
				// one capture writes one file.
				image.close();
				display.release();
				reader.close();
				projection.stop();
				// The padded bitmap is cropped back to the screen's width and height before
				// saving.
				FileUtil.saveBitmap(Bitmap.createBitmap(frame, 0, 0, width, height),
						ExternalPaths.GoThemePaths.screenshotDir + "Screenshot_" + System.currentTimeMillis() + ".png",
						Bitmap.CompressFormat.PNG);
			}
		}, new Handler(Looper.getMainLooper()));
		// true only means the display was created; the file is written later, on the main thread,
		// when the first frame arrives.
		return true;
	}

	/**
	 * Back goes through the accessibility service when it runs, else through su; menu only through
	 * su. With neither, the accessibility settings open so that the service can be turned on. A
	 * given handler runs the key after the panel's close delay.
	 */
	public void sendKey(final Context context, String key, Handler handler) {
		// Any key other than "key_back" is sent as menu.
		final boolean back = "key_back".equals(key);
		Runnable send = new Runnable() {
			@Override
			public void run() {
				// The accessibility path handles only back; menu needs root, or else the settings
				// screen opens.
				if (back && GlobalService.getInstance() != null) {
					context.sendBroadcast(new Intent(GlobalService.ACTION_BACK));
				} else if (isRooted()) {
					runAsRoot("input keyevent " + (back ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU));
				} else {
					Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		};
		if (handler != null) {
			handler.postDelayed(send, SuspendedContainer.getDelayTime());
		} else {
			// Without a handler, the key is sent at once on the calling thread.
			send.run();
		}
	}

	/**
	 * waitFor blocks until su exits, so each command gets its own thread and the caller returns at
	 * once. Failures, a missing su included, are only logged.
	 */
	private static void runAsRoot(final String command) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// -c hands the whole string to su's shell, so the && in the custom-mode
					// command is interpreted there.
					Runtime.getRuntime().exec(new String[] {"su", "-c", command}).waitFor();
				} catch (Exception e) {
					LogUtil.logException("ScreenshotManager", e);
				}
			}
		}).start();
	}
}
