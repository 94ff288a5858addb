/*
 * Callback interface with a single onFinish method for completion notices.
 */
package com.sytadex.go.toucher.prime.advancedpay;

public interface AnimationListener {
	public void onFinish();
}
