/*
 * Shows the weather settings screen and writes each choice straight to the shared SettingsManager.
 * initViews reads the stored temperature unit, auto-update flag and refresh interval into the
 * rows, then registers this activity as the click listener for each row and as the checkbox's
 * checked-change listener. Row clicks open a ChoiceDialog, toggle the checkbox, or leave for
 * another activity or package. A chosen value is stored, shown in the row text and reported
 * through StatisticsAgent. The autoUpdateEnabled field is shared by the checkbox handler, the
 * frequency row's click guard and updateTextColor, so it must change together with the checkbox.
 */
package com.sytadex.go.touchhelperex.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.weather.WeatherCellView;
import com.sytadex.go.toucher.weather.addcity.AddChinaCityActivity;
import com.sytadex.go.toucher.weather.addcity.AddCityActivity;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.messagecenter.SystemUtil;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.utils.components.dialog.ChoiceDialog;

/**
 * Serves as the single OnClickListener for all five rows and as the checkbox's
 * OnCheckedChangeListener, dispatching on the view id in both cases.
 */
public class WeatherSettingActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RelativeLayout unitsLayout;
    private TextView unitsText;

    private CheckBox autoUpdateCheckBox;
    private RelativeLayout autoUpdateLayout;
    /**
     * Cached copy of the checkbox state; it is false until initViews runs and is changed
     * afterwards only in onCheckedChanged.
     */
    private boolean autoUpdateEnabled;

    private RelativeLayout updateFrequencyLayout;
    private TextView updateFrequencyText;
    private TextView frequencyText;

    private RelativeLayout addCityLayout;
    private RelativeLayout moreFeatureLayout;

    /**
     * Holds the most recently opened choice dialog; each show method replaces it with a new
     * instance.
     */
    private ChoiceDialog dialog;
    private SettingsManager settings;

    private ImageView unitsDelimiter;

    @Override
    protected void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        setContentView(R.layout.toucher_weather_setting_layout);
        // initViews reads from settings, so it must be fetched before that call.
        settings = SettingsManager.getInstance(this.getApplicationContext());
        initViews();
    }

    private void initViews() {
        unitsLayout = (RelativeLayout)findViewById(R.id.units_setting_layout);
        unitsText = (TextView)findViewById(R.id.weather_units_text);
        // The row text is the degree sign followed by whatever WeatherCellView.getTemperatureUnit
        // returns for the stored value.
        unitsText.setText("°" + WeatherCellView.getTemperatureUnit(settings.getLocaleMode()));
        unitsLayout.setOnClickListener(this);

        autoUpdateLayout = (RelativeLayout)findViewById(R.id.auto_update_layout);
        autoUpdateCheckBox = (CheckBox)findViewById(R.id.auto_update_checkbox);
        autoUpdateLayout.setOnClickListener(this);
        // The checkbox's initial state comes from settings.isHintHidden(), the same value
        // onCheckedChanged writes back through setHintHidden.
        autoUpdateEnabled = settings.isHintHidden();
        // The state is set before the listener is registered, so this initial sync does not fire
        // onCheckedChanged, re-save the value or send a statistics event.
        autoUpdateCheckBox.setChecked(autoUpdateEnabled);
        autoUpdateCheckBox.setOnCheckedChangeListener(this);

        updateFrequencyLayout = (RelativeLayout)findViewById(R.id.update_frequency_layout);
        updateFrequencyText = (TextView)findViewById(R.id.update_frequency_text);
        frequencyText = (TextView)findViewById(R.id.weather_frequency_text);
        // The stored value is passed to getRefreshInterval; a result of 1 shows "1 " plus the
        // singular hour string, while 3 shows "3 " plus the plural one.
        int refresh_hours = WeatherCellView.getRefreshInterval(settings.getSwipeMode());
        if (refresh_hours == 1) {
            frequencyText.setText(refresh_hours + " " + getResources().getString(R.string.hour));
        } else {
            frequencyText.setText(refresh_hours + " " + getResources().getString(R.string.hours));
        }
        // Must run after both updateFrequencyText and autoUpdateEnabled are set, since it reads
        // both.
        updateTextColor();
        updateFrequencyLayout.setOnClickListener(this);
        
        addCityLayout = (RelativeLayout)findViewById(R.id.add_city_layout);
        addCityLayout.setOnClickListener(this);
        moreFeatureLayout = (RelativeLayout)findViewById(R.id.more_feature_layout);
        moreFeatureLayout.setOnClickListener(this);
        
        unitsDelimiter = (ImageView)findViewById(R.id.units_setting_delimiter_4);
        // Below API level 8, or when DeviceUtils reports the device unsupported, the more-features
        // row and its delimiter are removed from the layout.
        if (Build.VERSION.SDK_INT < 8 || !DeviceUtils.isSupported(this)) {
           moreFeatureLayout.setVisibility(View.GONE);
           unitsDelimiter.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the frequency label its normal colour while auto-update is on, and a dimmed,
     * translucent colour with a white shadow while it is off, so the row looks inactive.
     */
    private void updateTextColor() {
        if (autoUpdateEnabled) {
            updateFrequencyText.setTextColor(getResources().getColor(R.color.text_color_primary));
            updateFrequencyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        } else {
            updateFrequencyText.setTextColor(0x77222222);
            updateFrequencyText.setShadowLayer(1, 0, 2, Color.WHITE);
        }
    }

    /**
     * Builds one label per entry of WeatherCellView.temperatureUnits, so a dialog position equals
     * the array index.
     */
    private void showUnitsDialog() {
        dialog = new ChoiceDialog(this);
        int unitCount = WeatherCellView.temperatureUnits.length;
        final String[] labels = new String[unitCount];
        for (int i = 0; i < unitCount; i++) {
            labels[i] = "°" + WeatherCellView.temperatureUnits[i];
        }
        DialogInterface.OnClickListener onChange = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (unitsText != null) {
                    unitsText.setText(labels[which]);
                    // The unit is stored one-based: picking the second label (which = 1) saves 2,
                    // and initViews passes this stored value to getTemperatureUnit.
                    settings.setLocaleMode(which + 1);
                    StatisticsAgent.sendMessage(9, this, 63, which + 1);
                }
            }
        };
        dialog.show();
        dialog.setTitle(R.string.weather_units_setting);
        dialog.setItems(labels, -1, false);
        dialog.setOnChoiceListener(onChange);
    }

    /**
     * Lists every value of WeatherCellView.refreshIntervalHours with a singular or plural hour
     * label, using the same formatting as initViews.
     */
    private void showFrequencyDialog() {
        dialog = new ChoiceDialog(WeatherSettingActivity.this);
        int timeCount = WeatherCellView.refreshIntervalHours.length;
        final String[] labels = new String[timeCount];
        for (int i = 0; i < timeCount; i++) {
            if (WeatherCellView.refreshIntervalHours[i] == 1) {
                labels[i] = WeatherCellView.refreshIntervalHours[i] + " " 
                        + getResources().getString(R.string.hour);
            } else {
                labels[i] = WeatherCellView.refreshIntervalHours[i] + " " 
                        + getResources().getString(R.string.hours);
            }
        }
        DialogInterface.OnClickListener onChange = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (frequencyText != null) {
                    frequencyText.setText(labels[which]);
                    // The frequency index is stored zero-based, in the form initViews passes to
                    // getRefreshInterval.
                    settings.setSwipeMode(which);
                    StatisticsAgent.sendMessage(9, this, 64, which);
                }
            }
        };
        dialog.show();
        dialog.setTitle(R.string.weather_update_frequency);
        dialog.setItems(labels, -1, false);
        dialog.setOnChoiceListener(onChange);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.auto_update_checkbox:
                // Re-fetches the settings if the field is null, so the write below has an instance
                // to use.
                if (settings == null) {
                    settings = SettingsManager.getInstance(getApplicationContext());
                }
                if (autoUpdateCheckBox != null) {
                    settings.setHintHidden(isChecked);
                    // Also updates the static WeatherCellView.autoRefreshEnabled field alongside
                    // the stored setting.
                    WeatherCellView.autoRefreshEnabled = isChecked;
                    StatisticsAgent.sendMessage(9, this, 62, isChecked?1:0);
                }
                // The cached flag and the label colour are updated even when the write is skipped,
                // which keeps the frequency row's guard in onClick in step with the box.
                autoUpdateEnabled = isChecked;
                updateTextColor();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.units_setting_layout:
                showUnitsDialog();
                break;

            case R.id.auto_update_layout:
                if (autoUpdateCheckBox != null) {
                    // Toggling the box routes through onCheckedChanged, so the whole row behaves
                    // like the checkbox and uses a single save path.
                    autoUpdateCheckBox.toggle();
                }
                break;

            case R.id.update_frequency_layout:
                // The frequency dialog opens only while auto-update is on; otherwise the tap does
                // nothing.
                if (autoUpdateEnabled) {
                    showFrequencyDialog();
                }
                break;

            case R.id.add_city_layout:
                StatisticsAgent.sendMessage(2, this, 21, -1);
                // UidUtils.isUidAllowed decides between AddCityActivity and AddChinaCityActivity,
                // and both intents get FLAG_ACTIVITY_NEW_TASK.
                if (UidUtils.isUidAllowed(this)) {
                    Intent addCityIntent = new Intent(this, AddCityActivity.class);
                    addCityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(addCityIntent);
                } else {
                    Intent addCityIntent = new Intent(this, AddChinaCityActivity.class);
                    addCityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(addCityIntent);
                }
                // The settings screen closes after it launches the city picker.
                finish();
                break;
                
            case R.id.more_feature_layout:
                // Launches the weather widget package when it is installed; otherwise it posts
                // message 421 to SuspendedService.
                if (SystemUtil.isPackageInstalled(this, "com.sytadex.go.launcherex.gowidget.weatherwidget")) {
                    SystemUtil.launchPackage(this, "com.sytadex.go.launcherex.gowidget.weatherwidget");
                } else {
                    SuspendedService.sendMessageWhat(421);
                }
                break;

            default:
                break;
        }
    }

}
