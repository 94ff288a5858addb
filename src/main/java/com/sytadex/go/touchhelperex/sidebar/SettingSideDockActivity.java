/*
 * Settings screen for the side dock with an on/off switch, a left/right location choice, an entry
 * to the response-area editor and a vibration toggle. It reads its starting values from
 * SidebarManager's fields, and each change is written both back to those fields and to
 * SettingsManager. Position changes go through a single-choice dialog whose adapter stores the new
 * side and refreshes the switch actions. The screen closes itself on every resume while
 * ProKeyChecker reports no purchase.
 */
package com.sytadex.go.touchhelperex.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.go.touchhelperex.setting.SettingItemView.CheckedChangeListener;
import com.sytadex.utils.components.dialog.ChoiceListAdapter;
import com.sytadex.utils.components.dialog.SingleChoiceDialog;
import com.sytadex.utils.components.effector.model.EffectorInfo;

public class SettingSideDockActivity extends Activity implements OnClickListener, CheckedChangeListener {

    private SettingItemView switchItem;
    private SettingItemView locationItem;
    private SettingItemView areaItem;
    private SettingItemView vibrationItem;

    private LinearLayout backButton;

    /**
     * Local copies of SidebarManager.hasLeftDock and vibrationEnabled, kept equal to them by
     * onCheckedChanged.
     */
    private boolean sideDockEnabled;
    private boolean vibrationEnabled;

    /**
     * 0 means left; every other value is treated as right when choosing tip texts and the area
     * editor.
     */
    private int dockPosition = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_sidebar_layout);

        // Read before updateViews, which renders only from these copies.
        sideDockEnabled = SidebarManager.getInstance().hasLeftDock;
        dockPosition = SidebarManager.getInstance().dockSide;
        vibrationEnabled = SidebarManager.getInstance().vibrationEnabled;

        initViews();
        updateViews();
    }

    public void initViews() {
        switchItem = (SettingItemView) findViewById(R.id.sidebar_switch);
        switchItem.setOnClickListener(this);
        // The switch and vibration rows get both listeners: the click toggles the check, and the
        // check change does the storing.
        switchItem.setOnCheckedChangeListener(this);

        locationItem = (SettingItemView) findViewById(R.id.sidebar_location);
        locationItem.setOnClickListener(this);

        areaItem = (SettingItemView) findViewById(R.id.sidebar_area);
        areaItem.setOnClickListener(this);

        vibrationItem = (SettingItemView) findViewById(R.id.sidebar_vibration);
        vibrationItem.setOnClickListener(this);
        vibrationItem.setOnCheckedChangeListener(this);

        backButton = (LinearLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }

    public void updateViews() {

        // The location and area rows are enabled only while the dock is on.
        if (sideDockEnabled) {
            switchItem.setChecked(true);
            locationItem.setEnabled(true);
            areaItem.setEnabled(true);
        } else {
            switchItem.setChecked(false);
            locationItem.setEnabled(false);
            areaItem.setEnabled(false);
        }
        switchItem.setChecked(sideDockEnabled);

        vibrationItem.setChecked(vibrationEnabled);

        // The switch tip names the direction opposite to the dock side: a left dock shows the
        // slide-to-right text.
        if (dockPosition == 0) {
            locationItem.setTipText(R.string.desksetting_enable_side_dock_left);
            switchItem.setTipText(R.string.desksetting_enable_side_dock_slide_to_right);
        } else {
            locationItem.setTipText(R.string.desksetting_enable_side_dock_right);
            switchItem.setTipText(R.string.desksetting_enable_side_dock_slide_to_left);
        }
    }

    /**
     * Offers two choices whose ids, 0 for left and 1 for right, equal their SparseArray keys, so a
     * selected position maps straight to its id. Their names are looked up by resource name at
     * runtime.
     */
    class SideDockPositionDialog extends ChoiceListAdapter {

        public SideDockPositionDialog(Context context) {
            super(context);

            items = new SparseArray<>();

            EffectorInfo item = new EffectorInfo();
            item.nameRes = this.context.getResources().getIdentifier(
                    "desksetting_enable_side_dock_left", "string", this.context.getPackageName());
            item.id = 0;
            items.put(0, item);

            item = new EffectorInfo();
            item.nameRes = this.context.getResources().getIdentifier(
                    "desksetting_enable_side_dock_right", "string", this.context.getPackageName());
            item.id = 1;
            items.put(1, item);
        }

        @Override
        public void onItemSelected(int position) {

            // Stores the side only for a position that has an item; the tip texts are refreshed
            // from dockPosition either way.
            if (items.get(position) != null) {
                SidebarManager.getInstance().dockSide = dockPosition = ((EffectorInfo) items.get(position)).id;

                SettingsManager.getInstance(context).setDockPosition(dockPosition);
            }

            if (dockPosition == 0) {
                locationItem.setTipText(R.string.desksetting_enable_side_dock_left);
                switchItem.setTipText(R.string.desksetting_enable_side_dock_slide_to_right);
            } else {
                locationItem.setTipText(R.string.desksetting_enable_side_dock_right);
                switchItem.setTipText(R.string.desksetting_enable_side_dock_slide_to_left);
            }

            // When switch actions exist, autoHide is set to true and they are refreshed after the
            // side changes.
            if (SidebarManager.getInstance().getSwitchActions() != null) {
                SidebarManager.getInstance().autoHide = true;
                SidebarManager.getInstance().getSwitchActions().refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Row clicks only toggle the item; stored values change in onCheckedChanged.
            case R.id.sidebar_switch:
                switchItem.toggleChecked();
                break;

            case R.id.sidebar_location:
                // The dialog opens only when ThrottleGate.checkThrottle() returns true, with the
                // current dockPosition preselected.
                if (ThrottleGate.getInstance().checkThrottle()) {
                    String title = getString(R.string.desksetting_enable_side_dock_position);
                    new SingleChoiceDialog(this, new SideDockPositionDialog(this), title, dockPosition).show();
                }


                break;

            case R.id.sidebar_area:
                // Opens the left editor for side 0 and the right editor for any other value.
                if (dockPosition == 0) {
                    Intent i = new Intent(this, ResponseAreaLeftSettingActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, ResponseAreaRightSettingActivity.class);
                    startActivity(i);
                }
                break;

            case R.id.sidebar_vibration:
                vibrationItem.toggleChecked();
                break;

            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(SettingItemView buttonView, boolean isChecked) {
        // Turning the dock on or off updates SidebarManager.hasLeftDock, the local copy and the
        // stored edge setting, then enables or disables the dependent rows.
        if (buttonView == switchItem) {
            SidebarManager.getInstance().hasLeftDock = sideDockEnabled = isChecked;
            SettingsManager.getInstance(this).setEdgeEnabled(isChecked);

            if (isChecked) {
                switchItem.setChecked(true);
                areaItem.setEnabled(true);
                locationItem.setEnabled(true);

                // Before the switch actions are shown, autoHide is set to true; turning the dock
                // off only hides them.
                if (SidebarManager.getInstance().getSwitchActions() != null) {
                    SidebarManager.getInstance().autoHide = true;
                    SidebarManager.getInstance().getSwitchActions().show();
                }
            } else {
                switchItem.setChecked(false);
                areaItem.setEnabled(false);
                locationItem.setEnabled(false);

                if (SidebarManager.getInstance().getSwitchActions() != null) {
                    SidebarManager.getInstance().getSwitchActions().hide();
                }
            }
        } else if (buttonView == vibrationItem) {
            // Vibration changes update SidebarManager, the local copy and the stored setting.
            SidebarManager.getInstance().vibrationEnabled = vibrationEnabled = isChecked;
            SettingsManager.getInstance(this).setSidebarVibrationEnabled(isChecked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so the screen closes whenever it comes
        // back without a purchase.
        if (!ProKeyChecker.isPurchased(getApplicationContext())) {
            finish();
        } 
    }
}
