/*
 * A settings row that inflates a shared layout with an icon, title, tip text, checkbox, divider
 * and prime badge, configured from XML attributes. The owning activity handles clicks and calls
 * toggleChecked, which flips the box and reports the new state to the single
 * CheckedChangeListener. setChecked, by contrast, changes the box without notifying anyone.
 * Pressing and releasing the row also selects and unselects the tip text.
 */
package com.sytadex.go.touchhelperex.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.utils.effect.RippleRelativeLayout;

public class SettingItemView extends RippleRelativeLayout {
	View contentView;
	ImageView iconView;
	ImageView delimiterView;
	CheckBox checkBox;
	TextView contentText;
	TextView tipText;
	CheckedChangeListener checkedListener;
	ImageView primeIcon;
	boolean checkable;

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to the row itself, so
		// contentView is the row and the lookups below search its children.
		contentView = layoutInflater.inflate(R.layout.setting_item_view, this);
		iconView = (ImageView) contentView.findViewById(R.id.iconview);
		delimiterView = (ImageView) contentView.findViewById(R.id.delimiter);
		checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
		contentText = (TextView) contentView.findViewById(R.id.content_text);
		tipText = (TextView) contentView.findViewById(R.id.tip_text);

		// Attributes are read by index: 0 is the icon resource, 1 the title, 2 the tip, 3
		// checkable, 4 hide divider and 5 the prime badge.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
		int iconRes = ta.getResourceId(0, 0);
		// A missing icon attribute yields resource id 0, which hides the icon.
		if (iconRes == 0) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(iconRes);
		}
		String content = ta.getString(1);
		contentText.setText(content);

		primeIcon = (ImageView) contentView.findViewById(R.id.prime_icon);

		String tip = ta.getString(2);
		// Without a tip attribute the tip is hidden, and setTipText later sets its text but does
		// not make it visible again.
		if (tip != null) {
			tipText.setText(tip);
		} else {
			tipText.setVisibility(View.GONE);
		}

		if (ta.getBoolean(4, false)) {
			delimiterView.setVisibility(View.GONE);
		}

		checkable = ta.getBoolean(3, false);
		if (!checkable) {
			checkBox.setVisibility(View.GONE);
		}
		boolean hasPrime = ta.getBoolean(5, false);
		// The badge is shown only when the attribute requests it and the app is not purchased.
		if (hasPrime && !ProKeyChecker.isPurchased(getContext())) {
			primeIcon.setVisibility(View.VISIBLE);
		} else {
			primeIcon.setVisibility(View.GONE);
		}
		ta.recycle();
	}

	public void toggleChecked() {
		// When checkThrottle returns false, the toggle is ignored and the listener is not called.
		// A listener must be set before the first toggle.
		if (ThrottleGate.getInstance().checkThrottle()) {
			checkBox.toggle();
			checkedListener.onCheckedChanged(this, checkBox.isChecked());
		}
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setDelimiterVisibility(int visibility) {
		delimiterView.setVisibility(visibility);
	}

	public void setContentText(String text) {
		contentText.setText(text);
	}

	public void setContentText(int resId) {
		contentText.setText(resId);
	}

	public void setTipText(String text) {
		tipText.setText(text);
	}

	public void setTipText(int resId) {
		tipText.setText(resId);
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		checkedListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabled rows use the primary text color and disabled rows the secondary one.
		if (enabled) {
			setTitleColor(R.color.text_color_primary);
		} else {
			setTitleColor(R.color.text_color_secondary);
		}
	}

	public void setTitleColor(int colorId) {
		if (contentText != null) {
			contentText.setTextColor(getContext().getResources().getColor(colorId));
		}
	}

	public void setTextShadow(float radius, float dx, float dy, int color) {
		if (contentText != null) {
			contentText.setShadowLayer(radius, dx, dy, color);
		}
	}

	public void setPrimeVisibility(int visibility) {
		primeIcon.setVisibility(visibility);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The tip text is selected on press and cleared on release, so its selected state follows
		// the touch. The event is then passed on to the ripple parent.
		if (action == MotionEvent.ACTION_DOWN && tipText != null) {
			tipText.setSelected(true);
		}
		if (action == MotionEvent.ACTION_UP && tipText != null) {
			tipText.setSelected(false);
		}
		return super.onTouchEvent(event);
	}

	public interface CheckedChangeListener {
		void onCheckedChanged(SettingItemView v, boolean isChecked);
	}
}
