/*
 * Gives the feedback screens view lookup by tag over the whole window, and button backgrounds
 * built through ResourceLoader.
 */
package com.sytadex.go.feedback.common;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Base of the feedback screens, whose views are found by tag.
 */
public class BaseActivity extends Activity {

	public View findViewByTag(String tag) {
		// Searches from the decor view, so views outside the content view are found too; null when
		// no view has the tag.
		return getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * A button background from three drawable files: pressed, focused and normal.
	 */
	public StateListDrawable createStateDrawable(String pressed, String focused, String normal) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, ResourceLoader.getDrawable(pressed));
		drawable.addState(new int[] { android.R.attr.state_focused }, ResourceLoader.getDrawable(focused));
		// StateListDrawable picks the first state that matches, and the empty set matches
		// anything, so it must stay last.
		drawable.addState(new int[0], ResourceLoader.getDrawable(normal));
		return drawable;
	}
}
