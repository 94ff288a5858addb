/*
 * Reads a drawable out of another installed package's resources through the package manager. It is
 * a process-wide singleton, and the context passed to the first getInstance call serves every
 * later lookup.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytadex.go.utils.LogUtil;

/**
 * Loads a drawable from another installed package by its resource id (a widget's icon).
 */
public class PackageResourceLoader {

	private static PackageResourceLoader sInstance;

	private final Context context;

	private PackageResourceLoader(Context context) {
		this.context = context;
	}

	public static synchronized PackageResourceLoader getInstance(Context context) {
		if (sInstance == null) {
			// Only the first caller's context is kept. Later calls get the same instance whatever
			// context they pass.
			sInstance = new PackageResourceLoader(context);
		}
		return sInstance;
	}

	/**
	 * Null when the package is gone or has no such resource.
	 */
	public Drawable loadDrawable(String packageName, int resId) {
		try {
			return context.getPackageManager().getResourcesForApplication(packageName).getDrawable(resId);
		} catch (Exception e) {
			LogUtil.logException("PackageResourceLoader", e);
			return null;
		}
	}
}
