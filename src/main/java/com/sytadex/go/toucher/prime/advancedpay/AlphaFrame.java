/*
 * One alpha fade keyframe: alpha range and time span, defaulting to opaque 255.
 */
package com.sytadex.go.toucher.prime.advancedpay;

public class AlphaFrame {

	public int fromAlpha;
	/**
	 * 渐变结束的透明度
	 */
	public int toAlpha;
	public float startTime;
	public float endTime;
	
	public AlphaFrame() {
		fromAlpha = 255;
		toAlpha = 255;
		
		startTime = 0;
		endTime = 0;
	}
}
