/*
 * Resolves a theme package's Resources and looks up drawables in it by name or by id, returning
 * null instead of throwing when a package, resource or memory is missing. Packages in
 * OWN_PACKAGES, or equal to this app's own package, are served from this app's resources and
 * names, because their art ships inside the host. A single instance holds the application context.
 * saveShareImage writes a bitmap under a fixed folder through FileUtil.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Loads drawables and bitmaps by resource name (or id) from a theme package, through that
 * package's context. The host and the two built-in themes have no package of their own: their art
 * is looked up in this app's resources.
 */
public class ThemeScanner {

	private static final String[] OWN_PACKAGES = { "com.sytadex.go.toucherpro",
			"com.sytadex.go.touchhelperex.theme.ui3", "com.sytadex.go.touchhelperex.theme.default" };

	private static final String SHARE_IMAGE_DIR = "/sdcard/share_image/";

	private static ThemeScanner instance;

	private Context context;

	private ThemeScanner(Context context) {
		// The application context is preferred, so the singleton does not hold a shorter-lived
		// context such as an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ThemeScanner getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeScanner(context);
		}
		return instance;
	}

	private boolean isOwnPackage(String packageName) {
		if (packageName.equals(context.getPackageName())) {
			return true;
		}
		for (String own : OWN_PACKAGES) {
			if (own.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The package's resources, or null when it is not installed.
	 */
	private Resources getResources(String packageName) {
		if (isOwnPackage(packageName)) {
			return context.getResources();
		}
		try {
			// Flags 0 only gives access to the package's resources, without loading its code.
			return context.createPackageContext(packageName, 0).getResources();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The drawable named resName in the package, or null when the package or the name is missing.
	 */
	public Drawable loadDrawable(String packageName, String resName) {
		if (packageName == null || resName == null) {
			return null;
		}
		Resources resources = getResources(packageName);
		if (resources == null) {
			return null;
		}
		// Own packages keep their art under this app's package name, so that name is used for the
		// lookup whatever name was passed.
		String resPackage = isOwnPackage(packageName) ? context.getPackageName() : packageName;
		// getIdentifier returns 0 when no drawable of that name exists, and that is mapped to
		// null.
		int id = resources.getIdentifier(resName, "drawable", resPackage);
		return id == 0 ? null : loadDrawable(resources, id);
	}

	/**
	 * The drawable with the given id in the package, or null.
	 */
	public Drawable loadDrawable(String packageName, int resId) {
		if (packageName == null || resId == 0) {
			return null;
		}
		Resources resources = getResources(packageName);
		return resources == null ? null : loadDrawable(resources, resId);
	}

	private Drawable loadDrawable(Resources resources, int id) {
		try {
			return resources.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The bitmap of the drawable named resName, or null when it is missing or no bitmap.
	 */
	public Bitmap loadBitmap(String packageName, String resName) {
		Drawable drawable = loadDrawable(packageName, resName);
		// A drawable that is not a BitmapDrawable, such as a shape or nine-patch, gives null.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * The card shown behind the built-in and DIY touch points.
	 */
	public Drawable getDefaultDrawable() {
		return context.getResources().getDrawable(R.drawable.bg_theme_point_default);
	}

	/**
	 * Writes the bitmap as the JPEG /sdcard/share_image/[title].jpg, the path the share intents
	 * name.
	 */
	public File saveShareImage(String title, Bitmap bitmap) throws IOException {
		// The title is used as the file name as given. Example: the title "Neon" writes
		// /sdcard/share_image/Neon.jpg and replaces any earlier file of that name.
		String path = SHARE_IMAGE_DIR + title + ".jpg";
		if (!FileUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
			throw new IOException("cannot write " + path);
		}
		return new File(path);
	}
}
