/*
 * Settings screen that shows the current action for each of the three gestures and opens a
 * single-choice dialog to change one. The labels are read from GestureConfig's items by the stored
 * action ids. A tap is handled 250 ms later and passes through ThrottleGate before a dialog is
 * built. The dialog's adapter gets the gesture code (100, 102 or 101) and this activity as its
 * callback. onSelected uses the same codes to decide which row's label to update.
 */
package com.sytadex.go.touchhelperex.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.utils.components.dialog.GestureListAdapter;
import com.sytadex.utils.components.dialog.SelectionCallback;
import com.sytadex.utils.components.dialog.SingleChoiceDialog;
import com.sytadex.utils.components.effector.model.EffectorInfo;

public class GestureSettingActivity extends Activity implements View.OnClickListener, SelectionCallback {
	private SettingItemView doubleClickView;
	private SettingItemView oneClickView;
	private SettingItemView longClickView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_gesture_layout);
		
		doubleClickView = (SettingItemView) findViewById(R.id.double_click);
		oneClickView = (SettingItemView) findViewById(R.id.one_click);
		longClickView = (SettingItemView) findViewById(R.id.long_click);
		
		SparseArray items = GestureConfig.getInstance().getItems();
		// Each label is the nameRes of the item whose id is the currently stored action for that
		// gesture.
		doubleClickView.setTipText(((EffectorInfo)items.get(GestureConfig.getInstance().getDoubleClickAction())).nameRes);
		oneClickView.setTipText(((EffectorInfo)items.get(GestureConfig.getInstance().getOneClickAction())).nameRes);
		longClickView.setTipText(((EffectorInfo)items.get(GestureConfig.getInstance().getLongClickAction())).nameRes);
		doubleClickView.setOnClickListener(this);
		oneClickView.setOnClickListener(this);
		longClickView.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		// The dialog opens 250 ms after the tap, on the tapped view's thread.
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int id = view.getId();
				switch (id) {
					case R.id.double_click: {
						// When the gate's check returns false, the tap opens no dialog.
						if (ThrottleGate.getInstance().checkThrottle()) {
							String title = getString(R.string.double_click);
							SingleChoiceDialog dialog = new SingleChoiceDialog(view.getContext(), 
									new GestureListAdapter(view.getContext(), 100, GestureSettingActivity.this), 
									title, GestureConfig.getInstance().getDoubleClickAction());
							dialog.show();
						}
						
						break;
					}
					case R.id.one_click: {
						if (ThrottleGate.getInstance().checkThrottle()) {
							String title = getString(R.string.one_click);
							SingleChoiceDialog dialog = new SingleChoiceDialog(view.getContext(), 
									new GestureListAdapter(view.getContext(), 102, GestureSettingActivity.this), 
									title, GestureConfig.getInstance().getOneClickAction());
							dialog.show();
						}
						
						break;
					}
					case R.id.long_click: {
						if (ThrottleGate.getInstance().checkThrottle()) {
							String title = getString(R.string.long_press);
							SingleChoiceDialog dialog = new SingleChoiceDialog(view.getContext(), 
									new GestureListAdapter(view.getContext(), 101, GestureSettingActivity.this), 
									title, GestureConfig.getInstance().getLongClickAction());
							dialog.show();
						}
						
						break;
					}
					
					default:
						break;
				}
				
			}
		}, 250);
		
	}

	@Override
	public void onSelected(String selectedText, int identifier) {
		// The identifier is the gesture code given to the adapter, which tells which row to
		// relabel.
		if (identifier == 102) {
			oneClickView.setTipText(selectedText);
		} else if (identifier == 100) {
			doubleClickView.setTipText(selectedText);
		} else if (identifier == 101) {
			longClickView.setTipText(selectedText);
		}
	}
}
