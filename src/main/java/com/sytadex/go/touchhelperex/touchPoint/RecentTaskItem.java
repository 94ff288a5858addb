/*
 * Plain holder pairing a recent task's intent, title and icon with the system's recent-task
 * record.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class RecentTaskItem {

	public Intent intent;
	public String title;
	public Drawable icon;
	public ActivityManager.RecentTaskInfo recentTaskInfo;
}
