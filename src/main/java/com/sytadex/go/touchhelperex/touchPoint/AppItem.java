/*
 * Describes one launchable app entry: display fields plus a launch routine. launch starts the
 * activity named by packageName and className in a new task, and shows a toast if starting it
 * throws. A few listed packages are first checked for installation. If one is missing, launch
 * opens its store page or simply returns. equals matches items by both names. setIcon stores every
 * icon as a bitmap drawable built with the application context.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.LogUtil;

public class AppItem {
	public String title;
	public String packageName;
	public String className;
	public int flags;// 暂时没用
	public int type = 1;
	public int position = -1; //标示位置
	public int rank = -1; //标示排序好的名次 
	protected Drawable icon;
	public boolean hidden;	// 隐藏
	public int sortOrder;	// 自定义排序
	public long installTime; //安装时间
	public void launch(Context context){
	  // Both names are needed to build the ComponentName below, so without them, or without a
	  // context, launch does nothing.
	  if(context==null||packageName==null || className==null){
	    return;
	  }
	  
      // For each listed package, an installed app falls through to the normal launch below. A
      // missing app ends the call here.
      if (packageName.equals("com.cleanmaster.mguard")) {
			if (!AppLauncherUtils.isPackageInstalled(context, packageName)) {
				AppLauncherUtils.openMarket(context, "market://details?id=com.cleanmaster.mguard&referrer=utm_source%3D2000000012%26utm_campaign%3DGolauncher11");
				return;
			}
		}else if (packageName.equals("com.sytadex.go.launcherex")) {
			if (!AppLauncherUtils.isPackageInstalled(context, packageName)) {
				AppLauncherUtils.openMarket(context, "market://details?id=com.sytadex.go.launcherex&referrer=utm_source%3Dtoucherpro%26utm_medium%3Dhyperlink%26utm_campaign%3DGOAPP");
				return;
			} 
		}else if (packageName.equals("com.evrotia.darlingclock")) {
			if (!AppLauncherUtils.isPackageInstalled(context, packageName)) {
				// Only this package records a stats event before its store page opens.
				StatsUploader.getInstance(context).uploadRecord543("c000_app_icon", "", "");	//数据统计
				AppLauncherUtils.openMarket(context, "market://details?id=com.evrotia.darlingclock&referrer=utm_source%3Dcom.gau.go.toucherpro _apppanel%26utm_medium%3DHyperlink%26utm_campaign%3Dtoucherpro_apppanel");
				return;
			} 
		}
		else if (packageName.equals("com.cleanmaster.mguard_cn")) {
			// Unlike the other listed packages, a missing app here gets no store page; the call
			// just returns.
			if (!AppLauncherUtils.isPackageInstalled(context, packageName)) {
				return;
			}
		}else if (packageName.equals("com.evrotia.go.mini.launcher.pro")) {
			if (!AppLauncherUtils.isPackageInstalled(context, packageName)) {
				AppLauncherUtils.openMarket(context, "market://details?id=com.evrotia.go.mini.launcher.pro&referrer=utm_source%3DToucherRecommend%26utm_medium%3DHyperlink%26utm_campaign%3DToucher");
				return;
			}
		} 
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, className));
		// Android requires NEW_TASK when startActivity is called from a context that is not an
		// Activity, and any Context may be passed in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A component that is gone or not exported makes startActivity throw. The exception is
		// logged and a toast is shown instead of crashing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.logException("APPItem", e);
			Toast.makeText(context, R.string.app_invalid_tip, Toast.LENGTH_SHORT)
					.show();
		}
	}
	public Drawable getIcon() {
		return icon;
	}
	
	@Override
	public boolean equals(Object o) {
		if (null == o) {
			return false;
		}
		if (o instanceof AppItem) {
			// An item missing either name never equals anything, not even itself, because this
			// check runs before any identity test.
			if (packageName == null || className == null 
					|| ((AppItem)o).packageName == null || ((AppItem)o).className == null) {
				return false;
			}
			
			if (packageName.equals(((AppItem)o).packageName)
					&& className.equals(((AppItem)o).className)) {
				return true;
			}
		}else{
			return false;
		}
		// Reached only when o is an AppItem whose names differ, so Object.equals then matches only
		// the very same instance.
		return super.equals(o);
	}
	
	/**
	 * A null drawable is ignored and the previous icon stays.
	 */
	public void setIcon(Drawable drawable){
		if(drawable!=null){
			this.icon=BitmapUtils.toBitmapDrawable(TouchHelperApplication.getAppContext(),drawable);
		}
	}
	
}
