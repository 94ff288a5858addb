package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.sytadex.go.toucher.model.theme.bean.TextStyleBean;
import com.sytadex.go.toucher.model.theme.bean.WeatherThemeBean;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.SkinTypeface;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.go.weather.model.CurrentWeather;
import com.go.weather.model.DayForecast;
import com.go.weather.model.WeatherInfo;

/**
 * Stacks today's weather above a six-day forecast and fills both from a WeatherInfo. Condition
 * codes 1 to 8 map to entries of a static icon table that applyTheme rewrites from the current
 * theme package, with per-entry flags choosing whether each icon loads from the theme's Resources
 * or this view's own. The last condition codes shown are remembered so that applyTheme can resolve
 * the icons again after a theme change. The static padding is set here and read by the other
 * weather views, so it must be computed before they lay out or draw.
 */
public class WeatherView extends ViewGroup {

    private TodayWeatherView todayView;
    private WeeklyWeatherView weeklyView;

    private Resources resources;

    /**
     * Indexed by condition code minus one; static, so it is shared by every instance, and
     * getWeatherIcon reads it while holding its lock.
     */
    private static int[] weatherIcons = new int[]{R.drawable.weather_unknow,
        R.drawable.weather_clear, R.drawable.weather_mostly_cloudy,
        R.drawable.weather_cloudy, R.drawable.weather_snow,
        R.drawable.weather_fog, R.drawable.weather_rain,
        R.drawable.weather_thunderstorm};

    /** Built-in icons, used when a theme icon name is not found. */
    private static final int[] DEFAULT_ICONS = weatherIcons.clone();

    /**
     * Per icon: 1 loads from the theme's Resources, 0 from this view's own Resources.
     */
    private int[] useCustomIcon = new int[weatherIcons.length];
    /**
     * Condition codes of the last shown data, indexed like the day views; applyTheme uses them to
     * pick the refreshed icons.
     */
    private int[] conditionCodes = new int[7];

    /**
     * Static 20sp in pixels, shared by the other weather views for margins and text offsets.
     */
    public static int padding;

    public WeatherView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        todayView = new TodayWeatherView(getContext());
        addView(todayView);

        weeklyView = new WeeklyWeatherView(getContext());
        addView(weeklyView);

        resources = getResources();
        padding = (int) SuspendedContainer.spToPx(20);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Today's area takes three fifths of the height, with integer division first: a height of
        // 1003 gives (1003/5)*3 = 600.
        todayView.layout(0, 0, right - left, ((bottom - top) / 5) * 3);
        // The weekly strip starts one padding above today's bottom edge, so the two overlap by
        // that amount.
        weeklyView.layout(0, ((bottom - top) / 5) * 3 - padding, right - left,
                bottom - top);
    }

    protected void updateWeather(WeatherInfo info) {
    	// Null data leaves everything on screen unchanged.
    	if (info == null) return;

        todayView.setDayText(info.dayText);
        CurrentWeather currentInfo = info.current;
        todayView.setSummaryText(currentInfo.getSummary());
        todayView.setIcon(getWeatherIcon(currentInfo.getConditionCode()));

        conditionCodes[0] = currentInfo.getConditionCode();

        float currentTemp = currentInfo.getTemperature();
        float currentHigh = currentInfo.getHighTemperature();
        float currentLow = currentInfo.getLowTemperature();

        String tempUnit;

        // Unit 1 shows the values as given with ℉; any other unit converts them through
        // TemperatureUtil and shows ℃.
        if (WeatherCellView.temperatureUnit == 1) {
            tempUnit = "℉";
        } else {
            tempUnit = "℃";
            currentTemp = TemperatureUtil.convert(currentTemp, 1);
            currentHigh = TemperatureUtil.convert(currentHigh, 1);
            currentLow = TemperatureUtil.convert(currentLow, 1);
        }
        // Rounded to a whole number, so 21.6 becomes "22" followed by the unit.
        todayView.setTemperature(Math.round(currentTemp) + tempUnit);

        for (int i = 0; i < 6; i++) {
            DayForecast day = info.getForecast(i);
            // Each day is cleared first, so a missing forecast leaves that slot blank rather than
            // showing earlier data.
            weeklyView.getDayView(i).clear();
            if (day == null) {
                continue;
            }
            float maxTemp = day.getHighTemperature();
            float minTemp = day.getLowTemperature();
            if (WeatherCellView.temperatureUnit != 1) {
                maxTemp = TemperatureUtil.convert(maxTemp, 1);
                minTemp = TemperatureUtil.convert(minTemp, 1);
            }
            conditionCodes[i] = day.getConditionCode();
            Drawable dayIcon = getWeatherIcon(day.getConditionCode());
            weeklyView.getDayView(i).setData(day.getDayName(), dayIcon,
                    Math.round(maxTemp) + "°", Math.round(minTemp) + "°");
        }

        invalidate();
    }

    /**
     * Returns the drawable for a condition code from 1 to 8, or null outside that range.
     */
    public Drawable getWeatherIcon(int conditionCode) {
        synchronized (weatherIcons) {
            Drawable icon;

            if (conditionCode < 1 || conditionCode > weatherIcons.length) {
                return null;
            }

            // An identifier of 0 means getIdentifier did not find the theme's name, so the
            // built-in icon for that slot is used.
            if (weatherIcons[conditionCode - 1] == 0) {
                return getResources().getDrawable(DEFAULT_ICONS[conditionCode - 1]);
            }

            // Flagged slots load from the theme package's Resources; the others load from this
            // view's own Resources.
            icon = useCustomIcon[conditionCode - 1] == 1 ? resources
                    .getDrawable(weatherIcons[conditionCode - 1])
                    : getResources().getDrawable(weatherIcons[conditionCode - 1]);

            return icon;
        }
    }

    public void applyTheme(WeatherThemeBean theme) {

        if (theme == null) {
            return;
        }

        // Looks up the current theme package, whose Resources supply the theme's icons.
        String themePackage = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getContext());

        Typeface typeface = SkinTypeface.getSkinTypeface();

        try {
            resources = getContext().getPackageManager()
                    .getResourcesForApplication(themePackage);
        } catch (PackageManager.NameNotFoundException e) {
            // If the theme package is not installed, its icon names are looked up in this app's
            // own Resources.
            resources = getResources();
            e.printStackTrace();
        }

        if (todayView != null) {
            todayView.setColors(theme.dayTextColor, theme.summaryTextColor, theme.temperatureColor);
            todayView.setTypeface(typeface);
        }
        // Each of the eight slots follows the same rule: a named theme icon is looked up in the
        // theme package and flagged 1; otherwise the built-in drawable is restored and flagged 0.
        if (theme.unknownIcon != null) {
            weatherIcons[0] = resources.getIdentifier(theme.unknownIcon,
                    "drawable", themePackage);
            useCustomIcon[0] = 1;
        } else {
            weatherIcons[0] = R.drawable.weather_unknow;
            useCustomIcon[0] = 0;
        }

        if (theme.clearIcon != null) {
            weatherIcons[1] = resources.getIdentifier(theme.clearIcon,
                    "drawable", themePackage);
            useCustomIcon[1] = 1;
        } else {
            weatherIcons[1] = R.drawable.weather_clear;
            useCustomIcon[1] = 0;
        }

        if (theme.mostlyCloudyIcon != null) {
            weatherIcons[2] = resources.getIdentifier(
                    theme.mostlyCloudyIcon, "drawable", themePackage);
            useCustomIcon[2] = 1;
        } else {
            weatherIcons[2] = R.drawable.weather_mostly_cloudy;
            useCustomIcon[2] = 0;
        }

        if (theme.cloudyIcon != null) {
            weatherIcons[3] = resources.getIdentifier(
                    theme.cloudyIcon, "drawable", themePackage);
            useCustomIcon[3] = 1;
        } else {
            weatherIcons[3] = R.drawable.weather_cloudy;
            useCustomIcon[3] = 0;
        }

        if (theme.snowIcon != null) {
            weatherIcons[4] = resources.getIdentifier(
                    theme.snowIcon, "drawable", themePackage);
            useCustomIcon[4] = 1;
        } else {
            weatherIcons[4] = R.drawable.weather_snow;
            useCustomIcon[4] = 0;
        }

        if (theme.fogIcon != null) {
            weatherIcons[5] = resources.getIdentifier(theme.fogIcon,
                    "drawable", themePackage);
            useCustomIcon[5] = 1;
        } else {
            weatherIcons[5] = R.drawable.weather_fog;
            useCustomIcon[5] = 0;
        }

        if (theme.rainIcon != null) {
            weatherIcons[6] = resources.getIdentifier(theme.rainIcon, "drawable",
                    themePackage);
            useCustomIcon[6] = 1;
        } else {
            weatherIcons[6] = R.drawable.weather_rain;
            useCustomIcon[6] = 0;
        }

        if (theme.thunderstormIcon != null) {
            weatherIcons[7] = resources.getIdentifier(theme.thunderstormIcon,
                    "drawable", themePackage);
            useCustomIcon[7] = 1;
        } else {
            weatherIcons[7] = R.drawable.weather_thunderstorm;
            useCustomIcon[7] = 0;
        }

        // With the table rewritten, the icons are resolved again from the remembered condition
        // codes.
        if (todayView != null) {
            todayView.setIcon(getWeatherIcon(conditionCodes[0]));
        }
        if (weeklyView != null) {
            int childCount = weeklyView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (weeklyView.getDayView(i) != null) {
                    // The argument order is low, high, label, matching the day item's bottom, top
                    // and label paints.
                    weeklyView.getDayView(i).setColors(theme.weekLowColor, theme.weekHighColor, theme.weekLabelColor);
                    weeklyView.getDayView(i).setIcon(getWeatherIcon(conditionCodes[i]));
                    weeklyView.getDayView(i).setTypeface(typeface);
                }
            }
        }

        // The temperature text style is applied only when the theme supplies one.
        TextStyleBean data = theme.temperatureTextStyle;
        if (data != null) {
            todayView.setTemperatureData(data);
        }

        invalidate();
    }

    public void setAdVisible(boolean visible) {
        if (todayView != null) {
            todayView.setAdVisible(visible);
        }
    }

    /**
     * Hides the animated views first so each stays invisible until its own animation starts.
     */
    public void startAnimations() {
        hideViews();
        todayView.startAnimations();
        weeklyView.startAnimations();
    }

    private void hideViews() {
        todayView.hideViews();
        weeklyView.hideDays();
    }

    public void updateSizes() {
        // Padding is recomputed before the children resize, because they read it.
        padding = (int) SuspendedContainer.spToPx(20);
        todayView.updateSizes();
        weeklyView.updateSizes();
    }

}
