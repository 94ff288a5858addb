/*
 * Callback fired when a panel item is picked, with its view.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.view.View;

public interface PanelItemListener {
    public void onItemSelected(View view, PanelItem panelItem);
}
