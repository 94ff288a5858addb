/*
 * Builds and shows a themed dialog whose window is as wide as the screen minus a padding dimension
 * on each side. The content is a title, then one of four modes picked by viewType (message text,
 * single-choice list, multi-choice list or custom view), then an optional tips line and the
 * buttons. The Builder's fields are read when create() runs. The list adapters and item click
 * handlers keep reading items, checkedItems and selectedIndex from the Builder afterwards, so
 * changing those fields after create() changes the shown list. The dialog cancels itself on any
 * touch that reaches it unhandled, until onStop has run.
 */
package com.sytadex.go.toucher.weather.addcity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;

public class MessageDialog extends Dialog {
	
	/**
	 * Set to true in onStop and never set back to false here, so once the dialog has stopped,
	 * touches no longer cancel it.
	 */
	private boolean stopped = false;

	protected MessageDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * A touch that no child view consumed cancels the dialog. The event is still passed to super,
	 * so the default dialog handling runs as well.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!stopped) {
			cancel();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onStop() {
		stopped = true;
		super.onStop();
	}

	/**
	 * Holds every setting until create(). Each call to create() or show() inflates a new dialog
	 * from the current field values.
	 */
	public static class Builder {
		private View customView;
		/**
		 * Used only by the custom-view mode (viewType 4), where the custom view is added to the
		 * container with this width and height.
		 */
		private int customWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int customHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		private String message;
		private CharSequence[] items;
		
		private String title;
		private String tips;
		
		private String positiveText;
		private OnClickListener positiveListener;
		
		private String singleButtonText;
		private OnClickListener singleButtonListener;

		private String negativeText;
		private OnClickListener negativeListener;
		
		private String neutralText;
		private OnClickListener neutralListener;
		
		private OnClickListener itemClickListener;
		private OnMultiChoiceClickListener multiChoiceListener;
		
		private Context context;
		private Resources resources;
		
		/**
		 * Parallel to items: entry i is the checked state of row i. In multi-choice mode it must
		 * be at least as long as items, or drawing and clicking will index past its end.
		 */
		private boolean[] checkedItems;
		
		/**
		 * Chooses the content mode in create(): 1 message, 2 single choice, 3 multi choice, 4
		 * custom view. Any other value, including the default 0, hides the content container.
		 */
		private int viewType;
		
		/**
		 * The index of the row drawn with a checked radio button. It starts at 0, so the first row
		 * shows as selected until the user clicks another row.
		 */
		private int selectedIndex;
		
		/**
		 * The list height is capped only when items.length exceeds this value. For example, 8
		 * items with a cap of 5 and a 48 px row height give a 240 px list that scrolls.
		 */
		private int maxVisibleItems;
		
		private boolean scrollable = false;
		
		public Builder(Context context) {
			this.context = context;
			this.resources = context.getResources();
		}

		/**
		 * Resolves the resource text and delegates to the String overload, so both overloads end
		 * in the same field.
		 */
		public Builder setTitle(int titleId) {
			setTitle((String) context.getText(titleId));
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTips(String tips) {
			this.tips = tips;
			return this;
		}

		/**
		 * Same resolve-and-delegate pattern as setTitle(int); the listener is stored unchanged.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			return setPositiveButton((String) context.getText(
					positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveText,
				OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			return setNegativeButton((String) context.getText(
					negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeText,
				OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Builds the dialog in a fixed order: inflate the layout, set the window width, then fill
		 * in the title, the content mode, the tips and the buttons. All views are looked up in the
		 * one inflated layout, so every mode needs the same view ids.
		 */
		public MessageDialog create() {
			final MessageDialog dialog = new MessageDialog(context, R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			
			if(scrollable) {
				view = inflater.inflate(R.layout.go_weather_ex_dialog_scrollable, null);
			} else {
				view = inflater.inflate(R.layout.go_weather_ex_dialog, null);
			}
			
			// The window width is set after the content is added. For example, a 720 px wide
			// screen with a 20 px padding dimension gives a 680 px wide dialog.
			dialog.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			//leave a horizontal margin on both sides of the dialog
			int screenWidth = resources.getDisplayMetrics().widthPixels;
			final int padding = (int) resources.getDimension(R.dimen.dialog_padding);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = screenWidth - 2 * padding;
			dialog.getWindow().setAttributes(params);
			//Title
			TextView titleText = (TextView)view.findViewById(R.id.dialog_title_text);
			LinearLayout titleLayout = (LinearLayout)view.findViewById(R.id.dialog_title_layout);
			// A null title hides the whole title row, not just its text.
			if(title != null) {
				titleLayout.setVisibility(View.VISIBLE);
				titleText.setText(title);
			} else {
				titleLayout.setVisibility(View.GONE);
			}
			//content Texts
			final LinearLayout container = (LinearLayout) view.findViewById(R.id.dialog_container);
			final TextView messageText = (TextView)view.findViewById(R.id.dialog_message);
			final ListView listView = (ListView)view.findViewById(R.id.dialog_list);
			View divider= view.findViewById(R.id.list_divider);
			
			final ViewGroup.LayoutParams listViewParams;
			
			switch(viewType) {
			case 1: // message
				divider.setVisibility(View.GONE);
				container.setVisibility(ViewGroup.VISIBLE);
				messageText.setVisibility(ViewGroup.VISIBLE);
				listView.setVisibility(ViewGroup.GONE);
				messageText.setText(this.message);
				break;
			case 2: // single choice
				divider.setVisibility(View.VISIBLE);
				container.setVisibility(ViewGroup.VISIBLE);
				messageText.setVisibility(ViewGroup.GONE);
				listView.setVisibility(ViewGroup.VISIBLE);
				// If there are no more items than maxVisibleItems, the list keeps the height given
				// in the layout file.
				if(items.length > maxVisibleItems) {
					listViewParams = listView.getLayoutParams();
					listViewParams.height = (int) context.getResources().getDimension(R.dimen.dialog_list_item_height) * maxVisibleItems;
					listView.setLayoutParams(listViewParams);
				}
				
				// The adapter is final so the click handler below can tell it to redraw.
				final SingleChoiceAdapter adapter = new SingleChoiceAdapter(dialog);
				
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						// Stores the clicked row first, then notifies the adapter so that every
						// visible row redraws its radio button from selectedIndex.
						// itemClickListener is called without a null check, so it must be set in
						// this mode. The dialog stays open after an item click.
						selectedIndex = position;
						adapter.notifyDataSetChanged();
						itemClickListener.onClick(dialog, selectedIndex);
					}
				});
				break;
			case 3: // multi choice
				divider.setVisibility(View.VISIBLE);
				container.setVisibility(ViewGroup.VISIBLE);
				messageText.setVisibility(ViewGroup.GONE);
				listView.setVisibility(ViewGroup.VISIBLE);
				if(items.length > maxVisibleItems) {
					listViewParams = listView.getLayoutParams();
					listViewParams.height = (int) context.getResources().getDimension(R.dimen.dialog_list_item_height) * maxVisibleItems;
					listView.setLayoutParams(listViewParams);
				}
				listView.setAdapter(new MultiChoiceAdapter(dialog));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						// The new state is taken from the row's own checkbox, flipped, then
						// written to both checkedItems and the checkbox. For example, an unchecked
						// row 2 becomes checkedItems[2] = true. multiChoiceListener is called
						// without a null check.
						final CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.multi_item_checkbox);
						checkedItems[position] = !checkBox.isChecked();
						checkBox.setChecked(checkedItems[position]);
						multiChoiceListener.onClick(dialog, position, checkedItems[position]);
					}
				});
				break;
			case 4: // custom view
				divider.setVisibility(View.GONE);
				container.setVisibility(ViewGroup.VISIBLE);
				// Removes the message text and the list from the container so that only the custom
				// view shows there. The inflated view is then set again as the dialog's content.
				container.removeAllViews();
				container.addView(customView, new ViewGroup.LayoutParams(customWidth, customHeight));
				dialog.setContentView(view);
				break;
			// With no content mode, only the title, the tips and the buttons remain.
			default: 
				divider.setVisibility(View.GONE);
				container.setVisibility(ViewGroup.GONE);
			}
			//tips text
			final TextView tipsText = (TextView)view.findViewById(R.id.dialog_tips);
			if(tips != null) {
				tipsText.setVisibility(View.VISIBLE);
				tipsText.setText(tips);
			} else {
				tipsText.setVisibility(View.GONE);
			}
			//buttons
			final Button singleButton = (Button)view.findViewById(R.id.dialog_single_button);
			final Button positiveButton = (Button)view.findViewById(R.id.dialog_positive_button);
			final Button neutralButton = (Button)view.findViewById(R.id.dialog_neutral_button);
			final Button negativeButton = (Button)view.findViewById(R.id.dialog_negative_button);
			
			// If a single-button text is set, only that button is configured and the positive,
			// neutral and negative settings are ignored. Each button calls its listener if one is
			// set, then dismisses the dialog.
			if(singleButtonText != null) {
				singleButton.setVisibility(View.VISIBLE);
				singleButton.setText(singleButtonText);
				singleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(singleButtonListener != null) {
							// The single button reports itself as BUTTON_POSITIVE, so a shared
							// listener cannot tell it apart from the positive button.
							singleButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				if(positiveText != null) {
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setText(positiveText);
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(positiveListener != null) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
							dialog.dismiss();
						}
					});
				}
				if(neutralText != null) {
					neutralButton.setVisibility(View.VISIBLE);
					neutralButton.setText(neutralText);
					neutralButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(neutralListener != null) {
								neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							}
							dialog.dismiss();
						}
					});
				}
				if(negativeText != null) {
					negativeButton.setVisibility(View.VISIBLE);
					negativeButton.setText(negativeText);
					negativeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(negativeListener != null) {
								negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.dismiss();
						}
					});
				}
			}
			
			return dialog;
		}

		/**
		 * Draws rows from the Builder's items and selectedIndex at draw time. Rows are known only
		 * by position: getItem returns null and getItemId returns 0 for every row.
		 */
		class SingleChoiceAdapter extends BaseAdapter {
			
			private LayoutInflater inflater;
			
			public SingleChoiceAdapter(MessageDialog dialog) {
				inflater = dialog.getLayoutInflater();
			}

			@Override
			public int getCount() {
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				// Recycled row views are reused. Every call sets both the text and the radio
				// state, so a reused row never shows another row's state.
				if(convertView == null) {
					convertView = (LinearLayout) inflater.inflate(R.layout.dialog_single_choice_item, null);
				}
				TextView text = (TextView) convertView.findViewById(R.id.single_item_text);
				RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.single_item_ratiobutton);

				text.setText(items[index]);
				if(index == selectedIndex) {
					radioButton.setChecked(true);
				} else {
					radioButton.setChecked(false);
				}
				return convertView;
			}
		}
		
		/**
		 * Draws rows from the Builder's items and checkedItems. Like the single-choice adapter, it
		 * identifies rows only by position.
		 */
		class MultiChoiceAdapter extends BaseAdapter {
			
			private LayoutInflater inflater;
			MessageDialog dialog;
			
			public MultiChoiceAdapter(MessageDialog dialog) {
				this.dialog = dialog;
				inflater = dialog.getLayoutInflater();
			}

			@Override
			public int getCount() {
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = (LinearLayout) inflater.inflate(R.layout.dialog_multi_choice_item, null);
				}
				TextView text = (TextView) convertView.findViewById(R.id.multi_item_text);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multi_item_checkbox);

				text.setText(items[index]);
				// The checkbox state is always taken from checkedItems, which keeps recycled rows
				// in step with the array that the click handler updates.
				checkBox.setChecked(checkedItems[index]);
				
				return convertView;
			}
		}

		/**
		 * Builds a new dialog on each call and shows it.
		 */
		public void show() {
			create().show();
			
		}
	}
}
