/*
 * Holds path constants for two storage areas: the app's private data directory, and files under
 * the external storage root.
 */
package com.sytadex.go.touchhelperex.global;

import android.os.Environment;

import com.sytadex.go.utils.DeviceUtils;

public class PathConstants {
	
	public static final class DataDirPaths {
		/**
		 * Loading either nested class calls TouchHelperApplication.getAppContext(), which
		 * dereferences the instance set in onCreate. Touching these constants before that fails.
		 */
		public static final String dataDir = DeviceUtils.getDataDir(TouchHelperApplication.getAppContext());
	}
	
	public static final class ToucherPaths {
		public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
		public static final String themeDir = externalRoot + "/Toucher/theme/";
		public static final String tempImagePath = externalRoot + "/Toucher/temp" + ".png";
		public static final String pointImagePath = externalRoot + "/Toucher/point.png";
		public static final String featureThemeDataPath = TouchHelperApplication.getAppContext().getFilesDir().getAbsolutePath() + "featurethemedata.txt";
	}

}
