/*
 * One rotation keyframe: angle range, pivot mode code and time span, all zero by default.
 */
package com.sytadex.go.toucher.prime.advancedpay;

public class RotateFrame {

	public float fromAngle;
	public float toAngle;
	public int pivot;
	
	public float startTime;
	public float endTime;
	
	public RotateFrame() {
		fromAngle = 0;
		toAngle = 0;
		pivot = 0;
		startTime = 0;
		endTime = 0;
	}
}
