/*
 * Mutable holder for a switch's key, value, icon, label, enabled flag and mode; setIcon ignores
 * null, keeping the previous icon.
 */
package com.sytadex.go.touchhelperex.switcher;

import android.graphics.drawable.Drawable;

public class SwitchState {
    public int value = -1;
    public int key = -1;
    public Drawable icon = null;
    public String label = null;
    public boolean enabled = false;
    public int mode = 1;


    public SwitchState(int key,int value) {
        this.key = key;
        this.value = value;
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            this.icon = icon;
        }
    }
}
