// Stand-in for the maker's statistics SDK (gostaticsdk): its record of installed packages. Nothing
// is sent; the names are kept in `installed`.
package com.sytadex.go.gostaticsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoftManager {
	private static SoftManager sInstance;

	public final List<String> installed = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized SoftManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SoftManager();
		}
		return sInstance;
	}

	public void onPackageInstalled(String packageName) {
		installed.add(packageName);
	}
}
