/*
 * Contract of three parameterless calls, show, hide and refresh, none returning a value.
 */
package com.sytadex.go.touchhelperex.sidebar;

public interface SideViewListener {
    public void show();

    public void hide();

    public void refresh();
}
