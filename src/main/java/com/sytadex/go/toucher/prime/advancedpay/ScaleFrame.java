/*
 * One scale keyframe: scale range defaulting to 1, a pivot mode code and a time span.
 */
package com.sytadex.go.toucher.prime.advancedpay;

public class ScaleFrame {

	public float fromScale;
	public float toScale;
	public int pivot;
	public float startTime;
	public float endTime;
	
	public ScaleFrame() {
		fromScale = 1;
		toScale = 1;
		pivot = 0;
		startTime = 0;
		endTime = 0;
	}
}
