package com.sytadex.utils.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytadex.go.toucherpro.R;

/**
 * Base dialog whose subclasses supply createView; if it returns null no content view is set.
 */
public class BaseDialog extends Dialog {

	public LinearLayout dialogLayout;

	// define them to set the callback
	public Button positiveButton;
	public Button negativeButton;
	public Context context = null;

	/*
	 * to show a various style, this class offers a polymorphic way.
	 * prepareLayout and createView, in style, both need implements.
	 */
	protected void prepareLayout() {
	}

	/* scan the whole view structure */
	public View createView() {
		return null;
	}

	public BaseDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context != null) {
			View view = createView();
			if (view != null) {
				// Width is adjusted before setContentView, and only when a view exists, because
				// dialogLayout is filled in by createView.
				RippleDialog.adjustLayoutWidth(dialogLayout, context);
				setContentView(view);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
