/*
 * Does no switch work. Each of the four methods logs a newly created exception so the log captures
 * the calling stack. getType also returns -1 as its tag.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import com.sytadex.go.utils.LogUtil;

/**
 * 空的处理类
 * 
 * 各方法被调用时只输出堆栈信息
 */
public class EmptySwitchHandler implements SwitchHandler {


	/**
	 * 输出堆栈信息
	 */
	@Override
	public void toggle() {
		// The exception is only created and logged, never thrown, so callers continue normally.
		LogUtil.logException("EmptySwitchHandler", new Exception("should not action"));
	}

	/**
	 * 输出堆栈信息
	 */
	@Override
	public void broadcastStatus() {
		LogUtil.logException("EmptySwitchHandler", new Exception("should not action"));
	}

	/**
	 * 输出堆栈信息
	 */
	@Override
	public void release() {
		LogUtil.logException("EmptySwitchHandler", new Exception("should not action"));
	}

	/**
	 * 返回-1，标示空处理类
	 */
	@Override
	public int getType() {
		LogUtil.logException("EmptySwitchHandler", new Exception("should not action"));
		return -1;
	}

}
