/*
 * Focus listener for the contact field in CrashReportDialog. It sets the hover image on the icon
 * beside the field while the field has focus and restores the plain input image, the one the
 * dialog sets first, when focus leaves.
 */
package com.sytadex.go.feedback.crash;

import android.view.View;
import android.widget.ImageView;

import com.sytadex.go.feedback.common.ResourceLoader;

final class FocusBackgroundListener implements View.OnFocusChangeListener {

    final ImageView view;
    final CrashReportDialog dialog;
    FocusBackgroundListener(CrashReportDialog dialog, ImageView view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundDrawable(ResourceLoader.getDrawable("input_hover.9.png"));
        } else {
            view.setBackgroundDrawable(ResourceLoader.getDrawable("input.9.png"));
        }
    }

}
