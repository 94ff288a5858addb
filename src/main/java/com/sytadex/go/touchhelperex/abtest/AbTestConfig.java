/*
 * Base for A/B test configs fetched from a server. Each instance registers itself with the network
 * monitor when built and counts failed fetch attempts through incrementRetryCount and
 * resetRetryCount. fetchConfig passes the object to ThemeDownloadManager.applyTheme as a
 * ResourceProvider only while fewer than three attempts have failed. Subclasses supply the request
 * through obtainResource and name the preference file that holds their cached values.
 */
package com.sytadex.go.touchhelperex.abtest;

import android.content.Context;

import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.toucher.network.NetworkMonitor.NetworkListener;
import com.sytadex.go.toucher.util.ToucherUtils;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager.ResourceProvider;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.utils.net.request.HttpRequest;

import java.util.Locale;

public abstract class AbTestConfig implements NetworkListener, ResourceProvider {

	/**
	 * Base endpoint that already carries a query string, so buildRequestUrl starts every parameter
	 * it appends with &.
	 */
	private static String abTestUrl = "http://abtest.example/abtestcenter/ab?gzip=0";
	/**
	 * Count of failed attempts; once it reaches maxRetryCount, fetchConfig stops asking for the
	 * resource until resetRetryCount clears it.
	 */
	int retryCount = 0; 
	private static int maxRetryCount = 3;
	boolean retryEnabled = true; //默认可用
	String abTestId  = "-1";
	
	public AbTestConfig(){
		NetworkMonitor.getInstance(TouchHelperApplication.getAppContext()).addListener(this);
	}
	
	public void incrementRetryCount(){
		++retryCount;
		LogUtil.logDebugMessage("ABConfig", "重试次数加1，当前重试次数=" + retryCount );
	}
	
	public void resetRetryCount(){
		retryCount = 0;
	}
	
	
	public int fetchConfig() {

		// Example: after three increments retryCount is 3, which is not below 3, so the call
		// returns -1 without reaching the download manager.
		if (retryCount < maxRetryCount) {
			return ThemeDownloadManager.getInstance(TouchHelperApplication.getAppContext()).applyTheme(this);
		} else {
			LogUtil.logDebugMessage("ABConfig", "超过重试次数，待下次重启或8小时，再进行服务请求");
			return -1; // 抛弃不再请求
		}

	}
	
	@Override
	public void onWifiConnected() {
	}

	@Override
	public void onMobileConnected() {
	}

	@Override
	public void onNetworkAvailable() {
	}

	@Override
	public void onNetworkLost() {
	}

	@Override
	public HttpRequest obtainResource(Context context) {
		// Subclasses override this to build the actual request; the base supplies none.
		return null;
	}
	
	/**
	 * 如果AB测试可用，返回true，否则返回false
	 */
	public boolean isRetryEnabled() {
		return retryEnabled;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}
	
	public void setAbTestId(String abTestId){
		this.abTestId = abTestId;
	}
	
    /**
     * Appends sid, cid, version code, SIM country, buy channel, entrance, days since install, the
     * upgrade flag and the Android ID to abTestUrl. isupgrade is 1 when ToucherUtils reports an
     * earlier install and 2 otherwise. The Android ID is read with the application context, not
     * the context passed in.
     */
    String buildRequestUrl(Context context, String sid,String cid, int entrance) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toUpperCase();
        StringBuffer builder = new StringBuffer(abTestUrl);

        int cdays = ToucherUtils.getDaysSinceInstall(context);

        builder.append("&sid=").append(sid);
        builder.append("&cid=").append(cid);
        
        builder.append("&cversion=").append(
                AppUtils2.getVersionCode(context, context.getPackageName()));
        builder.append("&local=").append(
                Machine.getSimCountryIso(context, true));
        builder.append("&utm_source=").append(
                UserChannelSettings.getInstance(context).getBuyUserChannel());
        builder.append("&entrance=").append(entrance);
        builder.append("&cdays=").append(cdays);
        
        boolean isUpdateUser = ToucherUtils.isInstalledBefore(context);
        
        builder.append("&isupgrade=").append(isUpdateUser ? 1 : 2);
        builder.append("&aid=").append(Machine.getAndroidId(TouchHelperApplication.getAppContext()));

        LogUtil.logDebugMessage("ABConfig", "访问请求=" + builder.toString());
        return builder.toString();
    }

    
    /**
     * 获取本地缓存存储位置
     */
    public abstract String getPrefName();
    
    /**
     * 获取本地配置上次更新时间
     */
    public abstract long getUpdateTime();

}
