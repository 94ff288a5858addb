/*
 * Limits repeated actions by remembering the time of the last check and passing a call only when
 * enough time has passed since then.
 */
package com.sytadex.go.touchhelperex.core;

/**
 * 
 * 类描述:防卡顿令牌类 
 * 
 */
public class ThrottleGate {

	private static ThrottleGate instance;

	private long lastTime;

	private ThrottleGate() {
	}
	
	public static synchronized ThrottleGate getInstance() {
		if (instance == null) {
			instance = new ThrottleGate();
		}
		return instance;
	}
	
	/**
	 * 500ms有效
	 */
	public boolean checkThrottle() {
		long currentTime = System.currentTimeMillis();
		long maxThrottleTime = 500;
		// lastTime is updated on both branches, so a steady stream of calls keeps being refused.
		// With calls at 0, 300 and 600 ms, the first passes, and the next two fail because each
		// gap is only 300 ms.
		if (currentTime - lastTime >= maxThrottleTime) {
			lastTime = currentTime;
			return true;
		} else {
			lastTime = currentTime;
			return false;
		}
	}
	
	public boolean checkThrottle(long maxThrottleTime) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastTime >= maxThrottleTime) {
			lastTime = currentTime;
			return true;
		} else {
			lastTime = currentTime;
			return false;
		}
	}

}
