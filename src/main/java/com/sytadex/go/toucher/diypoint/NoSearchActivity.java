/*
 * Activity base whose onSearchRequested returns false, so search requests open nothing.
 */
package com.sytadex.go.toucher.diypoint;

import android.app.Activity;

/**
 * 禁止弹出搜索框的Activity
 */
public class NoSearchActivity extends Activity{
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
