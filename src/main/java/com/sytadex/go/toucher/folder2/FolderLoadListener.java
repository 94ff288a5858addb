/*
 * Callback run once a folder's items have been loaded.
 */
package com.sytadex.go.toucher.folder2;

/**
 * @brief 加载文件夹
 */
public interface FolderLoadListener {
	void onFolderLoaded();
}
