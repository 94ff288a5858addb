/*
 * Forwards toggle, broadcastStatus and release to a handler that the shared factory builds for
 * type 12, passing the proxy-mode flag along. It reports its own type tag 20 rather than the
 * delegate's. Each forwarding method does nothing when the factory returned null.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;

/**
 * 代理开关
 * 代理由工厂创建的类型为12的开关
 */
public class DelegatingHandler implements SwitchHandler {

	private SwitchHandler delegate = null;

	/**
	 * 构造函数
	 *
	 * @param context               上下文对象
	 * @param useLauncherProxyMode  传给工厂的创建标志
	 */
	public DelegatingHandler(Context context, boolean useLauncherProxyMode) {
		SwitchHandlerFactory factory = SwitchHandlerFactory.getInstance();
        // The delegate is fixed here. No other code in this class replaces it.
        delegate = factory.getHandler(context, 12,
                useLauncherProxyMode);
	}

	/**
	 * 定义开关单击事件的处理操作
	 */
	@Override
	public void toggle() {
		if (delegate != null) {
			delegate.toggle();
		}
	}

	/**
	 * 定义发送广播函数
	 */
	@Override
	public void broadcastStatus() {
		if (delegate != null) {
			delegate.broadcastStatus();
		}
	}

	/**
	 * 释放被代理的开关
	 */
	@Override
	public void release() {
		if (delegate != null) {
			delegate.release();
		}
	}

	/**
	 * 返回代理开关自身的类型标记
	 */
	@Override
	public int getType() {
		// This wrapper's own tag, independent of the delegate's.
		return 20;
	}

}
