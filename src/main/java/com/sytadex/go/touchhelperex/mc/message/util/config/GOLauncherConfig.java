/*
 * Process-wide holder for a ChannelConfig, built from the context passed to the first getInstance
 * call; later calls return that same instance whatever context they pass. roadConfig forwards to
 * the channel config when one is set, and setChannelConfig can replace the channel config or set
 * it to null.
 */
package com.sytadex.go.touchhelperex.mc.message.util.config;

import android.content.Context;

import java.io.Serializable;

/**
 * 
 * <br>
 * 类名： GOLauncherConfig <br>
 * 类描述：对外部的类提供一些读取配置工作
 *
 */

public class GOLauncherConfig implements Serializable {
	private static GOLauncherConfig sInstance = null;
	
	/**
	 * 渠道配置
	 */
	private ChannelConfig channelConfig = null;
	
	private GOLauncherConfig(Context context) {
		channelConfig = ChannelConfig.getInstance(context);
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static GOLauncherConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GOLauncherConfig(context);
		}
		
		return sInstance;
	}
	
	public void roadConfig() {
		if (channelConfig != null) {
			channelConfig.roadConfig();
		}
	}

	public ChannelConfig getChannelConfig() {
		return channelConfig;
	}

	public void setChannelConfig(ChannelConfig channelConfig) {
		this.channelConfig = channelConfig;
	}

}
