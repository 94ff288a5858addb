/*
 * Declares three hooks a scan calls: when it starts, when it stops, and when it makes progress.
 */
package com.sytadex.go.touchhelperex.themescan;

public interface ThemeScanCallback {
	public void onScanStart();
	public void onScanStop();
	public void onScanProgress();
}
