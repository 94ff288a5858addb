/*
 * Lazily built, process-wide holder for the channel string read from a raw resource. channel stays
 * null until roadConfig is called, and also stays null if the read gives null.
 */
package com.sytadex.go.touchhelperex.mc.message.util.config;

import android.content.Context;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;

import java.io.Serializable;

/**
 * The channel configuration: the channel number that ships in res/raw/channel, read by roadConfig.
 */
public class ChannelConfig implements Serializable {
	private static ChannelConfig sInstance;

	/**
	 * transient, so serialising the config writes only channel and leaves the Context out.
	 */
	private transient Context context;
	private String channel;

	private ChannelConfig(Context context) {
		// The application context is kept so the singleton does not hold the first caller's
		// activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized ChannelConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChannelConfig(context);
		}
		return sInstance;
	}

	/**
	 * Reads the channel from res/raw/channel.
	 */
	public void roadConfig() {
		String text = FileUtil.readRawResource(context, R.raw.channel);
		if (text != null) {
			// Trimmed so a trailing newline or spaces in the resource file are not part of the
			// channel.
			channel = text.trim();
		}
	}
}
