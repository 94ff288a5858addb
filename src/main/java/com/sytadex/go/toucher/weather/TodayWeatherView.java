/*
 * Lays out today's weather: a condition icon with summary and day texts drawn above it on the
 * left, a large animated temperature on the right, and a strip for a weather-app promotion at the
 * bottom right. The texts are painted directly in dispatchDraw before the child views, centered on
 * the icon's horizontal center. WeatherView pushes data through the setters and theme values
 * through setColors, setTypeface and setTemperatureData. Clicks on the temperature or the
 * promotion send a statistics message and post a task after the container's close duration; a
 * click on the promotion also turns it off in the config preferences.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucher.model.theme.bean.TextStyleBean;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.utils.PrefsUtil;
import com.sytadex.framework.message.StatisticsAgent;

public class TodayWeatherView extends ViewGroup implements View.OnClickListener {

    private String dayText;
    private String summaryText;

    private Paint dayPaint = new Paint();
    private Paint summaryPaint = new Paint();

    private TemperatureView temperatureView;
    private WeatherIconView iconView;
    private GoWeatherAdView adView;

    public TodayWeatherView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        temperatureView = new TemperatureView(getContext());
        iconView = new WeatherIconView(getContext());
        adView = new GoWeatherAdView(getContext());
        adView.setOnClickListener(this);
        temperatureView.setOnClickListener(this);
        // The promotion starts fully hidden; setAdVisible later shows it or makes it invisible,
        // still holding its layout space.
        adView.setVisibility(GONE);

        addView(iconView);
        addView(temperatureView);
        addView(adView);

        // Starting colors for the three texts; setColors replaces them when a theme is applied.
        temperatureView.setTextColor(Color.WHITE);

        summaryPaint.setColor(Color.WHITE);
        dayPaint.setColor(Color.WHITE);

        summaryPaint.setAntiAlias(true);
        dayPaint.setAntiAlias(true);

        updateSizes();
    }

    public void setDayText(String text) {
        dayText = text;
        invalidate();
    }

    public void setSummaryText(String text) {
        summaryText = text;
        invalidate();
    }

    public void setTemperature(String temp) {
        temperatureView.setText(temp);
        invalidate();
    }

    public void setIcon(Drawable icon) {
        iconView.setIcon(icon);
        invalidate();
    }

    public void setColors(int textDayColor, int textSummaryColor,
                          int textTemperatureColor) {
        if (dayPaint != null) {
            dayPaint.setColor(textDayColor);
        }
        if (summaryPaint != null){
            summaryPaint.setColor(textSummaryColor);
        }
        if (temperatureView != null) {
            temperatureView.setTextColor(textTemperatureColor);
        }
    }

    public void setTypeface(Typeface typeface) {
        if (dayPaint != null) {
            dayPaint.setTypeface(typeface);
        }
        if (summaryPaint != null) {
            summaryPaint.setTypeface(typeface);
        }
        if (temperatureView != null) {
            temperatureView.setTypeface(typeface);
        }
    }

    public void setTemperatureData(TextStyleBean data) {
        temperatureView.setTextStyle(data);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Texts are painted first, so the child views draw over them where they overlap.
        drawTexts(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawTexts(Canvas canvas) {
        // Centers the summary on the icon's center and clamps it to the left edge; with the icon
        // spanning 80dp to 150dp, the center is 115dp, so a summary 60dp wide starts at 85dp.
        float left = iconView.getLeft() + iconView.getWidth() / 2
                - summaryPaint.measureText(summaryText) / 2;

        if (left < 0) {
            left = 0;
        }

        // The summary baseline sits 120dp above the bottom and the day text 43dp higher, at 163dp.
        int top = getHeight() - (int) SuspendedContainer.dpToPx(120);

        float left1 = iconView.getLeft() + iconView.getWidth() / 2
                - dayPaint.measureText(dayText) / 2;

        if (left1 < 0) {
            left1 = 0;
        }

        int top1 = getHeight() - (int) SuspendedContainer.dpToPx(163);
        canvas.drawText(summaryText, left, top, summaryPaint);
        canvas.drawText(dayText, left1, top1, dayPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = r - l;
        int height = b - t;

        // The icon box spans 80dp to 150dp horizontally and the 70dp band ending 26dp above the
        // bottom.
        int iconLeft = (int) SuspendedContainer.dpToPx(80);
        int iconTop = height - (int) SuspendedContainer.dpToPx(70)
                - (int) SuspendedContainer.dpToPx(26);

        int iconRight = (int) SuspendedContainer.dpToPx(150);
        int iconBottom = height - (int) SuspendedContainer.dpToPx(26);

        // iconBottom - (iconBottom - iconTop) equals iconTop, so the icon box is exactly the one
        // computed above.
        iconView.layout(iconLeft, iconBottom
                - (iconBottom - iconTop), iconRight, iconBottom);

        // The temperature view starts two paddings left of the center and covers the rest of the
        // width and the full height.
        temperatureView.layout(width / 2 - WeatherView.padding * 2, 0, width, height);

        // The promotion occupies the bottom 37dp, from the center out to 220dp to the right of it.
        adView.layout(width / 2, height - (int) SuspendedContainer.dpToPx(37), width / 2 + (int) SuspendedContainer.dpToPx(220),  height);
    }

    public void updateSizes() {
        dayPaint.setTextSize(SuspendedContainer.spToPx(25));

        summaryPaint.setTextSize(SuspendedContainer.spToPx(25));

        float f = SuspendedContainer.spToPx(110f);

        // Screens with density 1 or less get a 60sp temperature instead of 110sp.
        if (ScreenUtils.density <= 1f) {
            f = SuspendedContainer.spToPx(60f);
        }

        temperatureView.setTextSize(f);

        // Sets the promotion's requested size to 220dp by 35dp; onLayout still places it with its
        // own fixed box.
        adView.getLayoutParams().height = (int) SuspendedContainer.dpToPx(35f);

        adView.getLayoutParams().width = (int) SuspendedContainer.dpToPx(220f);

    }

    public void setAdVisible(boolean visible) {
        if (adView != null) {
            // Hiding uses INVISIBLE, not GONE.
            adView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Hides the icon and temperature before startAnimations plays their entry animations.
     */
    public void hideViews() {
        iconView.setVisibility(INVISIBLE);
        temperatureView.setVisibility(INVISIBLE);
    }

    public void startAnimations() {
        temperatureView.startAnimation(0);
        iconView.startAnimation(0);
    }

    @Override
    public void onClick(View v) {
        if(temperatureView == v){
            StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
            // The follow-up task waits for the container's close duration before running.
            postDelayed(new TemperatureClickTask(this), SuspendedContainer.getCloseDuration());
        } else if (adView == v){
            //删除ad
            StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
            // Hides the promotion at once, then stores that it should not be shown and sets the
            // tip key to -1; each commit writes synchronously.
            adView.setVisibility(INVISIBLE);
            SharedPreferences preferences = PrefsUtil.getConfigPrefs();
            preferences.edit().putBoolean("is_show_go_weather_ad", false).commit();
            preferences.edit().putLong("new_tip_for_go_weather_key", -1).commit();
            postDelayed(new AdClickTask(this), SuspendedContainer.getCloseDuration());
        }
    }

}
