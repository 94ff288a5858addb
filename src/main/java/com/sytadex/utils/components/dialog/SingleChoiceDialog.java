/*
 * A cancelable dialog that lists a ChoiceListAdapter's rows under a title, where tapping a row
 * selects it and closes the dialog. The initial selection is pushed into the adapter before the
 * adapter is attached, so the first draw shows it. A tap updates the radio buttons after a 250 ms
 * delay, passes the row's id to the adapter's onItemSelected, then dismisses. When the dialog is
 * shown from a TransparentActivity, both dismissal and the back key also finish that activity.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;

public class SingleChoiceDialog extends BaseDialog {
	public View contentView;
	public ListView listView;
	ChoiceListAdapter adapter;
	public int selectedPosition = -1;
	private boolean dismissOnTouch = true;
	private String title;

	public SingleChoiceDialog(Context context, ChoiceListAdapter adapter,
			String title, int selection) {
		super(context);
		this.adapter = adapter;
		// This value goes to adapter.setSelectedValue, so with keys present it is an id rather
		// than a row position.
		this.selectedPosition = selection;
		this.title = title;

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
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
		((TextView) contentView.findViewById(R.id.desk_setting_dialog_title)).setText(title);

		listView = (ListView) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_list);

		// Set the list adapter.
		adapter.setSelectedValue(selectedPosition);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				int DELAY_MILLIS_TIME = 250;
				// The work runs 250 ms after the tap, posted on the tapped row, so the check mark,
				// the callback and the dismissal all happen then rather than at once.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.setSelectedValue(position);
						RadioButton btn = (RadioButton) view
								.findViewById(R.id.desk_setting_dialog_item_radiobtn);
						btn.setChecked(true);

						// The loop runs to the adapter's count, but getChildAt returns null beyond
						// the attached children, and the null check skips those.
						int count = adapter.getCount();
						for (int i = 0; i < count; i++) {
							View itemView = parent.getChildAt(i);
							if (itemView != null && itemView != view) {
								RadioButton itemBtn = (RadioButton) itemView
										.findViewById(R.id.desk_setting_dialog_item_radiobtn);
								if (itemBtn != null) {
									itemBtn.setChecked(false);
								}
							}
						}

						// getItemId turns the position into an id; for example, keys holding {0→5,
						// 1→3} and position 1 give onItemSelected(3).
						adapter.onItemSelected((int) adapter
								.getItemId(position));
						dismiss();
					}
				}, DELAY_MILLIS_TIME);

			}
		});

		positiveButton = (Button) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_ok_btn);
		positiveButton.setVisibility(View.GONE);

		negativeButton = (Button) contentView
				.findViewById(R.id.desk_setting_dialog_singleormulti_cancel_btn);
		// The cancel button sits in the button row hidden below, so this handler runs only if that
		// row is made visible.
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareLayout();
				dismiss();
			}
		});

		View layout = contentView.findViewById(R.id.desk_setting_dialog_buttons);
		layout.setVisibility(View.GONE);

		return contentView;
	}

	@Override
	public void dismiss() {
		// The base dismissal runs before the host activity is finished.
		super.dismiss();

		// 单选和多选在Activity里显示后收敛Activity
		if (context instanceof TransparentActivity) {
			((TransparentActivity) context).finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Inside a TransparentActivity the back key finishes the host activity instead of taking
		// the default cancel path.
		if (context instanceof TransparentActivity) {
			((TransparentActivity) context).finish();
		} else {
			super.onBackPressed();
		}
	}
}
