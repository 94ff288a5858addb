/*
 * Builds fixed file-system locations under the external storage root for theme, screenshot, log
 * and download data. Each value is computed once, when the nested class is first loaded, and later
 * changes to the storage root are not seen.
 */
package com.sytadex.go.touchhelperex.global;

import android.os.Environment;

public final class ExternalPaths {

    public static final class GoThemePaths {
        /**
         * Directory constants end with a slash, while the file paths and the classification paths
         * below do not.
         */
        public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
        public static final String goThemeDir = externalRoot + "/Toucher/gotheme/";
        public static final String screenshotDir = externalRoot + "/Toucher_Screenshot/";
        public static final String statisticLogPath = externalRoot + "/Toucher/statistice_log.txt";
        /**
         * 下载完成的推荐应用路径
         */
        public static String downloadCompletePath = externalRoot + "/AppGame/Toucher/recommendedApp/classification/downloadcomplete";

        /**
         * 未下载完成的推荐应用路径
         */
        public static String notDownloadCompletePath = externalRoot + "/AppGame/Toucher/recommendedApp/classification/notdownloadcomplete";

        /**
         * 已安装的下载任务路径
         */
        public static String installedDownloadTaskPath = externalRoot + "/AppGame/Toucher/recommendedApp/classification/installedDownloadTask";

    	/**
    	 * 下载目录
    	 */
    	public static String downloadDir = externalRoot + "/AppGame/Toucher/download/";
    		}

	
}
