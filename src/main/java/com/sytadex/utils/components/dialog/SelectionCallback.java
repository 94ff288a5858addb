/*
 * Receives the chosen entry's display name and the mode it was chosen for.
 */
package com.sytadex.utils.components.dialog;

public interface SelectionCallback {
	public void onSelected(String selectedName, int mode);
}
