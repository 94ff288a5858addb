/*
 * A base adapter for single-choice rows built from EffectorInfo entries, each showing an icon, a
 * name, a radio button and optional tags for prime and new entries. items maps ids to
 * EffectorInfo. The optional keys array maps a list position to such an id, and without keys the
 * position itself is the id. selectedPosition decides which radio is checked. Subclasses fill
 * items, and optionally keys, and implement onItemSelected, which receives an id.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.utils.components.effector.model.EffectorInfo;

public abstract class ChoiceListAdapter extends BaseAdapter {
	protected Context context;
	protected SparseArray items;
	protected SparseArray keys;
	protected boolean showNewTag = false;
	protected int selectedPosition = -1;

	public ChoiceListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * With keys, the argument is looked up among the stored ids and selectedPosition becomes the
	 * index where it sits, or -1 if absent; without keys, the argument is taken as the position
	 * directly.
	 */
	public void setSelectedValue(int position) {
		if (keys != null) {
			selectedPosition = keys.indexOfValue(position);
		} else {
			selectedPosition = position;
		}

	}

	@Override
	public int getCount() {
		// The subclass must have set items before the list asks for a count.
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		// For example, keys holding {0→5, 1→3} turns position 1 into id 3; without keys, position
		// 1 stays 1.
		return keys != null ? (Integer) keys.get(index) : index;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View view = convertView;

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.desk_setting_singledialog_item, null);
		}
		final View rowView = view;

		ImageView icon = (ImageView) view
				.findViewById(R.id.desk_setting_dialog_item_icon);
		TextView name = (TextView) view
				.findViewById(R.id.desk_setting_dialog_item_text);
		final RadioButton radioButton = (RadioButton) view
				.findViewById(R.id.desk_setting_dialog_item_radiobtn);

		// A selectedPosition of -1 leaves every radio unchecked.
		if (selectedPosition == position) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}

		radioButton.setVisibility(View.VISIBLE);

		// Tapping the radio itself only moves the check mark and selectedPosition; it does not
		// call onItemSelected.
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton.setChecked(true);
				selectedPosition = position;

				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					View itemView = parent.getChildAt(i);
					if (itemView != null && itemView != rowView) {
						RadioButton itemBtn = (RadioButton) itemView
								.findViewById(R.id.desk_setting_dialog_item_radiobtn);
						itemBtn.setChecked(false);
					}
				}
			}
		});

		// items is looked up by id, not by position, so items and keys must agree on the ids they
		// use.
		int key = keys != null ? (Integer) keys.get(position) : position;
		EffectorInfo item = (EffectorInfo) items.get(key);
		if (item != null && item.drawableRes != 0) {
			icon.setImageResource(item.drawableRes);
		} else {
			icon.setVisibility(View.GONE);
		}

		if (item != null) {
			name.setText(item.nameRes);
		}

		ImageView primeImage = (ImageView) view
				.findViewById(R.id.desk_setting_dialog_item_prime_image);
		ImageView newFlag = (ImageView) view.findViewById(R.id.new_image);
		// Both tags are reset first because rows are recycled; each is shown again only when its
		// own condition holds.
		newFlag.setVisibility(View.GONE);
		primeImage.setVisibility(View.GONE);

		// The prime tag shows only while ProKeyChecker reports no purchase.
		if (item != null && item.prime && !ProKeyChecker.isPurchased(context)) {
			primeImage.setVisibility(View.VISIBLE);
		}

		if (item != null && item.newTag && showNewTag) {
			newFlag.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public abstract void onItemSelected(int id);
}
