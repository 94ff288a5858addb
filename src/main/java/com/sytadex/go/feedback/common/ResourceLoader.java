/*
 * Resolves names through Resources.getIdentifier against a context stored once by init. Every
 * getter needs init first and throws when the name does not resolve.
 */
package com.sytadex.go.feedback.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the feedback screens' strings, drawables and layouts among the app's resources by file
 * name: "input.9.png" is drawable "input", "base_dialog_layout.xml" is layout
 * "base_dialog_layout".
 */
public class ResourceLoader {
	private static Context context;

	public static void init(Context context) {
		ResourceLoader.context = context;
	}

	public static String getString(String name) {
		return context.getString(getId(name, "string"));
	}

	public static Drawable getDrawable(String fileName) {
		return context.getResources().getDrawable(getId(fileName, "drawable"));
	}

	public static View inflateLayout(String fileName) {
		// With a null parent, the layout's root layout parameters are not applied.
		return LayoutInflater.from(context).inflate(getId(fileName, "layout"), null);
	}

	private static int getId(String fileName, String type) {
		int dot = fileName.indexOf('.');
		// Cut at the first dot, so "input.9.png" and "input" are the same name.
		String name = dot < 0 ? fileName : fileName.substring(0, dot);
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// getIdentifier returns 0 for no match; the exception then names the lookup, for instance
		// "drawable/input".
		if (id == 0) {
			throw new Resources.NotFoundException(type + "/" + name);
		}
		return id;
	}
}
