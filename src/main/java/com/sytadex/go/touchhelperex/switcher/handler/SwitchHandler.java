/*
 * Contract for switch handlers: toggle a setting, broadcast its state, release listeners, report a
 * type code.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

public interface SwitchHandler {
	/**
	 * 完成具体开关功能
	 */
	public abstract void toggle();
	
	/**
	 * 广播当前状态
	 */
	public abstract void broadcastStatus();
	
	public abstract void release();
	
	public abstract int getType();
	
}
