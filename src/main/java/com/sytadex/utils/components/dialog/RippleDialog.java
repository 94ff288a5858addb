/*
 * Base dialog that subclasses fill by overriding createView and assigning dialogLayout and the two
 * RippleButton fields. onCreate calls createView, sizes dialogLayout to the screen, wraps both
 * buttons and sets the view as content. When createView returns null, as it does here, onCreate
 * does nothing further. The button setters only store text and listeners on buttons that already
 * exist, and each wrapped click calls the stored listener and then dismisses.
 */
package com.sytadex.utils.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.effect.RippleButton;

public class RippleDialog extends Dialog {
	public LinearLayout dialogLayout;

	// define them to set the callback
	public RippleButton positiveButton;
	public RippleButton negativeButton;
	public android.view.View.OnClickListener positiveListener;
	public android.view.View.OnClickListener negativeListener;
	public Context context = null;

	public RippleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public RippleDialog(Context context) {
		this(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses that inflate in createView assign their buttons here, so button setter calls
		// made before this point find null buttons and are ignored.
		View view = createView();

		if (view != null) {
			RippleDialog.adjustLayoutWidth(dialogLayout, context);
			bindClickListeners();
			setContentView(view);
		}
	}

	/* scan the whole view structure */
	public View createView() {
		return null;
	}

	/*
	 * adjust layout width to be suited to width of screen.
	 */
	public static void adjustLayoutWidth(LinearLayout layout, Context cx) {
		if (layout != null) {
			int width = ScreenUtils.screenWidth;
			int height = ScreenUtils.screenHeight;
			int internalWidth = 0;
			if (width > height) {
				width = height;
			}
			float paddingWidth = cx.getResources().getDimension(
					R.dimen.dialog_padding_width);
			int pad = (int) paddingWidth;
			internalWidth += 2 * pad;
			// Takes the shorter screen side minus the truncated padding dimension on each side.
			// For example, a 1920x1080 screen with 30px padding gives 1080 - 60 = 1020.
			layout.getLayoutParams().width = width - internalWidth;
		}
	}

	// the choice layouts carry the title in a view of their own
	@Override
	public void setTitle(int resId) {
		// Has effect only when a view with this id is found in the dialog's window, which requires
		// the content view to be set.
		android.widget.TextView title = (android.widget.TextView) findViewById(R.id.desk_setting_dialog_title);
		if (title != null) {
			title.setText(resId);
		}
	}

	public void setNegativeVisibility(int visibility) {
		if (negativeButton != null) {
			negativeButton.setVisibility(visibility);
		}
	}

	// based on Dialog
	public void setPositiveButton(CharSequence text,
			android.view.View.OnClickListener listener) {
		if (positiveButton != null) {
			if (null != text) {
				positiveButton.setText(text);
			}
			positiveListener = listener;
		}
	}

	public void setPositiveButton(int resid,
			android.view.View.OnClickListener listener) {
		if (positiveButton != null) {
			positiveButton.setText(context.getText(resid));
			positiveListener = listener;
		}
	}

	public void setNegativeButton(CharSequence text,
			android.view.View.OnClickListener listener) {
		if (negativeButton != null) {
			if (null != text) {
				negativeButton.setText(text);
			}
			negativeListener = listener;
		}
	}

	public void setNegativeButton(int resid,
			android.view.View.OnClickListener listener) {
		if (negativeButton != null) {
			negativeButton.setText(context.getText(resid));
			negativeListener = listener;
		}
	}

	public void bindClickListeners() {
		if (positiveButton != null) {
			positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener is read at click time and may be null; dismiss runs either way,
					// after the callback.
					if (positiveListener != null) {
						positiveListener.onClick(arg0);
					}
					dismiss();
				}
			});
		}

		if (negativeButton != null) {
			negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (negativeListener != null) {
						negativeListener.onClick(arg0);
					}
					dismiss();
				}
			});
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}

}
