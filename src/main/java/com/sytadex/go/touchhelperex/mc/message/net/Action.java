package com.sytadex.go.touchhelperex.mc.message.net;

/**
 * Called back when a step that runs on its own thread (for example loading a message icon) is done.
 */
public interface Action {
	public void perform();
}
