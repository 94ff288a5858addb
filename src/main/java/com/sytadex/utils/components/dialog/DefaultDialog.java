/*
 * Builds a single-message dialog from an inflated layout with a title, an optional image, text, a
 * progress bar and two buttons. It reuses RippleDialog's width and button logic but keeps its own
 * view fields. The layout is inflated while the object is constructed, through the rootView
 * initializer, so the title, text and button setters work before show(). onCreate then resizes the
 * layout, wraps the buttons and sets the content view. Each button click runs the stored listener
 * and then dismisses the dialog.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

public class DefaultDialog extends RippleDialog {

	public TextView titleView;
	private ImageView contentImage;
	private TextView contentView;
	public LinearLayout dialogLayout2;
	public ProgressBar progressBar;
	public Button positiveButton2;
	public Button negativeButton2;
	public android.view.View.OnClickListener positiveListener2;
	public android.view.View.OnClickListener negativeListener2;
	/**
	 * Runs after the RippleDialog constructor has set the context, so getContext() is usable here.
	 * The view fields declared above have no initializers, so the views that createView assigns to
	 * them are kept.
	 */
	private View rootView = createView();

	public DefaultDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RippleDialog.onCreate has already called createView, which returns this same rootView,
		// and has already bound the buttons; these steps repeat the width and listener setup for
		// dialogLayout2 and the 2-suffixed buttons.
		if (rootView != null) {
			adjustLayoutWidth2(dialogLayout2, getContext());

			bindClickListeners();
			setContentView(rootView);
		}
	}

	/**
	 * the negative button is hidden by default
	 */
	@Override
	public void setNegativeVisibility(int visibility) {
		if (negativeButton2 != null) {
			negativeButton2.setVisibility(visibility);
		}
	}

	public void setProgressVisibility(int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	// based on RippleDialog
	@Override
	public void setPositiveButton(CharSequence text,
			android.view.View.OnClickListener listener) {
		// With a null text the current label stays and only the listener is replaced; with a null
		// listener a click still dismisses the dialog.
		if (positiveButton2 != null) {
			if (null != text) {
				positiveButton2.setText(text);
			}
			positiveListener2 = listener;
		}
	}

	@Override
	public void setPositiveButton(int resid,
			android.view.View.OnClickListener listener) {
		if (positiveButton2 != null) {
			positiveButton2.setText(getContext().getText(resid));
			positiveListener2 = listener;
		}
	}

	@Override
	public void setNegativeButton(CharSequence text,
			android.view.View.OnClickListener listener) {
		if (negativeButton2 != null) {
			if (null != text) {
				negativeButton2.setText(text);
			}
			negativeListener2 = listener;
		}
	}

	@Override
	public void setNegativeButton(int resid,
			android.view.View.OnClickListener listener) {
		if (negativeButton2 != null) {
			negativeButton2.setText(getContext().getText(resid));
			negativeListener2 = listener;
		}
	}

	@Override
	public void bindClickListeners() {
		if (positiveButton2 != null) {
			// The wrapper reads positiveListener2 at click time, so a listener set after onCreate
			// still takes effect.
			positiveButton2.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (positiveListener2 != null) {
						positiveListener2.onClick(arg0);
					}
					dismiss();
				}
			});
		}

		if (negativeButton2 != null) {
			negativeButton2.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (negativeListener2 != null) {
						negativeListener2.onClick(arg0);
					}
					dismiss();
				}
			});
		}
	}

	@Override
	public View createView() {
		// Returns the view built during construction, so the later call from onCreate does not
		// inflate a second layout.
		if (rootView != null) {
			return rootView;
		}
		rootView = ((LayoutInflater) (getContext())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.desk_setting_default_dialog, null);
		dialogLayout2 = (LinearLayout) rootView
				.findViewById(R.id.dialog_layout);

		contentView = (TextView) dialogLayout2.findViewById(R.id.content_msg);
		titleView = (TextView) rootView
				.findViewById(R.id.desk_setting_dialog_title);
		contentImage = (ImageView) rootView
				.findViewById(R.id.desk_setting_content_img);
		positiveButton2 = (Button) rootView
				.findViewById(R.id.desk_setting_default_dialog_ok_btn);
		negativeButton2 = (Button) rootView
				.findViewById(R.id.desk_setting_default_dialog_cancel_btn);
		negativeButton2.setVisibility(View.GONE);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

		return rootView;
	}

	/*
	 * adjust layout width to be suited to width of screen.
	 */
	public static void adjustLayoutWidth2(LinearLayout layout, Context cx) {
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
			// Width is the shorter screen side less the padding on both sides. For example, a
			// 1080x1920 screen with a 24.6px padding dimension gives pad 24 after truncation and a
			// width of 1080 - 48 = 1032.
			layout.getLayoutParams().width = width - internalWidth;
		}
	}

	// around title content
	@Override
	public void setTitle(int resId) {
		if (titleView != null) {
			titleView.setText(resId);
		}
	}

	public void setContentImage(int resId) {
		if (contentImage != null) {
			contentImage.setBackgroundResource(resId);
		}
	}

	public void setContentText(int resId) {
		if (contentView != null) {
			contentView.setText(resId);
		}
	}

	public void setContentText(String content) {
		if (contentView != null) {
			contentView.setText(content);
		}
	}

}
