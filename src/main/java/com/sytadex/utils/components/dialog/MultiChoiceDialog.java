/*
 * Shows a list of labelled rows with check boxes and optional icons, keeping their checked state
 * in a boolean array shared with the caller. createView, called from RippleDialog.onCreate,
 * inflates the layout and fills the inherited layout and button fields. setItems then wraps the
 * labels and array in a MultiChoiceAdapter, and bindAdapter attaches it to the list. Each row tap
 * flips that entry unless unchecking would leave no more than minSelection checked, then updates
 * the OK button and reports the change to the listener.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.utils.effect.RippleButton;

/* dialog for multi select */
public class MultiChoiceDialog extends RippleDialog {
	/**
	 * @Constructor
	 * @Description: dialog for multi select
	 */
	public MultiChoiceDialog(Context context) {
		super(context);
	}

	private View contentView;
	private ListView listView;

	private int minSelection;
	private String limitMessage;
	private DialogInterface.OnMultiChoiceClickListener choiceListener;
	private MultiChoiceAdapter adapter;

	/* create contentView to show */
	@Override
	public View createView() {
		// contentView is set only here, and bindAdapter looks up the list inside it, so setItems
		// needs the dialog to have been created first.
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.desk_setting_dialog_for_singleormulti_choice, null);

		dialogLayout = (LinearLayout) contentView
				.findViewById(R.id.dialog_layout);
		positiveButton = (RippleButton) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_ok_btn);
		negativeButton = (RippleButton) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_cancel_btn);

		return contentView;
	}

	public void setItems(CharSequence[] items, boolean[] chs,
			DialogInterface.OnMultiChoiceClickListener listener) {
		// With a null listener nothing is stored or bound, since the click handler calls
		// choiceListener without a null check.
		if (listener != null) {
			choiceListener = listener;
			adapter = new MultiChoiceAdapter(context, items, null, null, chs);
			bindAdapter(adapter);
		}
	}

	// to bind listener to adapter
	public void bindAdapter(final MultiChoiceAdapter adapter) {
		listView = (ListView) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int which, long arg3) {
				boolean[] chs = adapter.getChecked();
				CheckBox cb = (CheckBox) view
						.findViewById(R.id.desk_setting_dialog_item_checkbox);
				// Unchecking is refused while the count is at or below minSelection. With
				// minSelection 1 and one row checked, 1 <= 1 shows limitMessage and leaves the row
				// checked; with two rows checked, 2 > 1 lets it clear.
				if (cb.isChecked()) {
					int length = countChecked(chs);

					if (length <= minSelection) {
						if (limitMessage != null) {
							Toast.makeText(getContext(), limitMessage,
									Toast.LENGTH_LONG).show();
						}
						return;
					} else {
						cb.setChecked(false);
						// Writes into the adapter's array, which is the same array passed to
						// setItems, so the caller sees each change.
						chs[which] = false;
					}
				} else {
					cb.setChecked(true);
					chs[which] = true;
				}
				updateOkButton(chs);
				// No DialogInterface is passed, so the listener receives null as its first
				// argument.
				choiceListener.onClick(null, which, cb.isChecked());
			}
		});

		updateOkButton(adapter.getChecked());
	}

	private int countChecked(boolean[] chs) {
		int result = 0;
		for (int i = 0; i < chs.length; ++i) {
			if (chs[i]) {
				++result;
			}
		}
		return result;
	}

	public void setMinSelection(int min) {
		minSelection = min;
	}

	public void updateOkButton(boolean[] chs) {
		// OK is enabled only when at least one entry is true; a null or all-false array disables
		// it.
		if (positiveButton != null) {
			boolean enable = false;
			if (chs != null) {
				for (boolean ch : chs) {
					if (ch) {
						enable = true;
						break;
					}
				}
			}

			positiveButton.setEnabled(enable);
		}
	}

	public void setLimitMessage(String msg) {
		limitMessage = msg;
	}

	public class MultiChoiceAdapter extends BaseAdapter {

		private Context context;
		private CharSequence[] labels;
		private int[] iconIds;
		private Drawable[] icons;
		private boolean[] checked = null;

		public MultiChoiceAdapter(Context context, CharSequence[] labels,
				int[] iconIds, Drawable[] icons, boolean[] chs) {
			super();
			// If context or chs is null, every field stays null, so getCount returns 0 and the
			// list stays empty.
			if (context != null && chs != null) {
				this.context = context;
				this.labels = labels;
				this.iconIds = iconIds;
				this.icons = icons;
				checked = chs;
			}
		}

		public boolean[] getChecked() {
			return checked;
		}

		@Override
		public int getCount() {
			return labels != null ? labels.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.desk_setting_multidialog_item, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.desk_setting_dialog_item_icon);
			TextView text = (TextView) convertView
					.findViewById(R.id.desk_setting_dialog_item_text);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.desk_setting_dialog_item_checkbox);
			if (checked[position]) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			CharSequence format = labels[position];
			text.setText(format);

			// Resource ids take precedence over drawables. Rows past the end of the chosen array,
			// or rows where neither array is given, hide the icon.
			if (iconIds != null && iconIds.length != 0) {
				if (position < iconIds.length) {
					icon.setImageDrawable(context.getResources().getDrawable(iconIds[position]));
				} else {
					icon.setVisibility(View.GONE);
				}
			} else if (icons != null && icons.length != 0) {
				if (position < icons.length) {
					icon.setImageDrawable(icons[position]);
				} else {
					icon.setVisibility(View.GONE);
				}
			} else {
				icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
