/*
 * A RippleDialog that shows one list of text rows with optional icons and radio buttons, with its
 * OK button and whole button row hidden, so tapping a row is the only way to choose. createView
 * inflates the layout and keeps contentView. setItems or setItemsWithIcons then builds a
 * ChoiceAdapter and binds it to the list, and setOnChoiceListener attaches the click handler to
 * that list. These calls must run in that order, because each step reads a field the step before
 * it set. A tap checks the row, reports its position to the listener and dismisses the dialog.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.utils.effect.RippleButton;

public class ChoiceDialog extends RippleDialog {
	private View contentView;
	private ListView listView;
	private DialogInterface.OnClickListener itemClickListener;

	public ChoiceDialog(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.desk_setting_dialog_for_singleormulti_choice,
				null);

		// Initialize the dialog layout.
		dialogLayout = (LinearLayout) contentView
				.findViewById(R.id.dialog_layout);

		positiveButton = (RippleButton) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_ok_btn);
		// The confirm button is hidden together with the button row below, so no separate confirm
		// step exists.
		positiveButton.setVisibility(View.GONE);

		// The cancel button is looked up, but it sits in the button row that is hidden next.
		negativeButton = (RippleButton) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_cancel_btn);

		View layout = contentView.findViewById(R.id.desk_setting_dialog_buttons);
		layout.setVisibility(View.GONE);

		return contentView;
	}

	public void setItemsWithIcons(CharSequence[] items, Drawable[] icons,
			int selectedValue, boolean showRadioBtn) {
		// contentView is read here without a null check, so createView must have run first; the
		// drawables fill the adapter's second icon slot and are drawn by position.
		ChoiceAdapter adapter = new ChoiceAdapter(context, items, null, icons, null,
				selectedValue, showRadioBtn);
		listView = (ListView) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		listView.setAdapter(adapter);
	}

	public void setItems(CharSequence[] items, int selectedValue,
			boolean showRadioBtn) {
		// Does nothing until createView has set contentView.
		if (contentView != null) {
			ChoiceAdapter adapter = new ChoiceAdapter(context, items, null, null, null,
					selectedValue, showRadioBtn);
			listView = (ListView) contentView
					.findViewById(R.id.desk_setting_dialog_singleormulti_list);
			listView.setAdapter(adapter);
		}
	}

	public void setOnChoiceListener(DialogInterface.OnClickListener listener) {
		// Also returns silently when no items were set yet, because listView is only assigned by
		// setItems or setItemsWithIcons; in that case the listener is not kept.
		if (listener == null || listView == null) {
			return;
		}
		itemClickListener = listener;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RadioButton btn = (RadioButton) view
						.findViewById(R.id.desk_setting_dialog_item_radiobtn);
				btn.setChecked(true);

				// Only rows currently attached to the list are its children, so only those on
				// screen are unchecked here.
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					View itemView = parent.getChildAt(i);
					if (itemView != null && itemView != view) {
						RadioButton itemBtn = (RadioButton) itemView
								.findViewById(R.id.desk_setting_dialog_item_radiobtn);
						itemBtn.setChecked(false);
					}
				}

				if (itemClickListener != null) {
					// The dialog argument is passed as null, so the listener gets only the clicked
					// position, for example 2 for the third row.
					itemClickListener.onClick(null, position);
				}
				// The dialog closes after every tap, so one choice ends it.
				dismiss();
			}
		});
	}

	/**
	 * Reads parallel arrays indexed by row position: titles fixes the row count, while iconIds,
	 * icons and newFlags are optional and may be shorter than titles.
	 */
	public class ChoiceAdapter extends BaseAdapter {
		private Context context;
		private CharSequence[] titles;
		private int[] iconIds;
		private Drawable[] icons;
		private int selectedIndex = -1;
		private boolean showRadio = false;
		private boolean[] newFlags;

		public ChoiceAdapter(Context context, CharSequence[] titles,
				int[] icons, Drawable[] newIcons, boolean[] newFlags,
				int selectedValue, boolean _showRadio) {
			// With a null context or null titles the fields keep their defaults, so getCount
			// returns 0 and no rows are drawn.
			if (context == null || titles == null) {
				return;
			}

			this.context = context;
			this.titles = titles;
			this.iconIds = icons;
			this.icons = newIcons;
			selectedIndex = selectedValue;
			showRadio = _showRadio;
			this.newFlags = newFlags;
		}

		@Override
		public int getCount() {
			return titles != null ? titles.length : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Rows carry no item object, so callers work with positions only.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.desk_setting_singledialog_item, null);
			}

			ImageView icon = (ImageView) view
					.findViewById(R.id.desk_setting_dialog_item_icon);
			TextView name = (TextView) view
					.findViewById(R.id.desk_setting_dialog_item_text);
			ImageView newFlag = (ImageView) view.findViewById(R.id.new_image);
			RadioButton radioButton = (RadioButton) view
					.findViewById(R.id.desk_setting_dialog_item_radiobtn);

			if (showRadio) {
				radioButton.setVisibility(View.VISIBLE);
				// The default of -1 checks no row; for example, a selectedIndex of 1 checks only
				// the second row.
				if (selectedIndex >= 0 && selectedIndex == position) {
					radioButton.setChecked(true);
				} else {
					radioButton.setChecked(false);
				}
			} else {
				radioButton.setVisibility(View.GONE);
			}

			if (position < titles.length) {
				name.setText(titles[position]);
			}
			// Resource ids take precedence, and drawables are used only when iconIds is null or
			// empty; for example, with iconIds null and two drawables, position 3 hides its icon.
			if (iconIds == null || iconIds.length == 0) {
				if (icons == null || icons.length == 0) {
					icon.setVisibility(View.GONE);
				} else {
					if (position < icons.length) {
						icon.setImageDrawable(icons[position]);
					} else {
						icon.setVisibility(View.GONE);
					}
				}
			} else {
				if (position < iconIds.length) {
					// A resource id is turned into a drawable through the context's Resources on
					// every bind.
					icon.setImageDrawable(context.getResources().getDrawable(
							iconIds[position]));
				} else {
					icon.setVisibility(View.GONE);
				}
			}
			// When newFlags is absent or shorter than the position, the new-tag visibility is left
			// as the inflated or recycled row already had it.
			if (newFlags != null && newFlags.length != 0
					&& position < newFlags.length) {
				if (newFlags[position] == true) {
					newFlag.setVisibility(View.VISIBLE);
				} else {
					newFlag.setVisibility(View.GONE);
				}
			}

			return view;
		}

	}

}
