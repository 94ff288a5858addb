/*
 * One translation keyframe: from and to coordinates over a time span defaulting to zero.
 */
package com.sytadex.go.toucher.prime.advancedpay;

public class MoveFrame {

	public float fromX;
	public float fromY;
	public float toX;
	public float toY;
	
	public float startTime;
	public float endTime;
	
	public MoveFrame() {
		startTime = 0;
		endTime = 0;
	}
}
