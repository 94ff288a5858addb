/*
 * Activity whose only job is to show the shared RateUsDialog instance from onCreate, hosted by
 * itself.
 */
package com.sytadex.go.touchhelperex.guide;

import android.app.Activity;
import android.os.Bundle;

import com.sytadex.utils.components.dialog.RateUsDialog;

public class FeedbackDialogActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RateUsDialog.getInstance().show(this);
    }
}
