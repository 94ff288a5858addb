/*
 * Builds the drawer's side menu from R.layout.theme_menu, showing the current theme's point image
 * and a set of tiles. A click on any tile opens a settings screen or sends a broadcast, records a
 * usage count under a fixed position id, and then closes the drawer set through setmDrawerLayout.
 * loadPointBitmap() picks the point image from ThemeManager's current point, loading it through
 * ThemeScanner when the item holds no ready bitmap, and falls back to a bundled default.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;

public class ThemeMenuView extends LinearLayout implements View.OnClickListener {

    Bitmap pointBitmap = null;
    View rootView;
    DrawerLayout drawerLayout;
    ImageView pointIcon;
    LinearLayout sidebarCube;
    LinearLayout gestureCube;
    LinearLayout panelSizeCube;
    LinearLayout effectorCube;
    LinearLayout unreadCube;
    ViewGroup premiumLayout;
    LinearLayout moreSettingLayout;

    public ThemeMenuView(Context context, AttributeSet attrs) {
        // The XML attributes are not passed on; super receives null.
        super(context, null);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.theme_menu, this);

        // Binding must follow inflation because the views are looked up inside rootView.
        bindViews();
    }

    public void setmDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    private void bindViews() {
        pointIcon = (ImageView) rootView.findViewById(R.id.point_icon);
        // Needs pointIcon assigned above, since it sets the image directly.
        loadPointBitmap();

        sidebarCube= (LinearLayout) rootView.findViewById(R.id.sidebar_cube);
        gestureCube = (LinearLayout) rootView.findViewById(R.id.gesture_cube);
        panelSizeCube = (LinearLayout) rootView.findViewById(R.id.pannelsize_cube);
        effectorCube = (LinearLayout) rootView.findViewById(R.id.effector_cube);
        moreSettingLayout = (LinearLayout) rootView.findViewById(R.id.more_setting_layout);
        premiumLayout = (ViewGroup) rootView.findViewById(R.id.premium_layout);

        pointIcon.setOnClickListener(this);
        sidebarCube.setOnClickListener(this);
        gestureCube.setOnClickListener(this);
        panelSizeCube.setOnClickListener(this);
        effectorCube.setOnClickListener(this);
        moreSettingLayout.setOnClickListener(this);
        premiumLayout.setOnClickListener(this);

        unreadCube = (LinearLayout) rootView.findViewById(R.id.unread_cube);
        unreadCube.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for tiles that record no statistic, such as the unread tile, so the count
        // below is skipped.
        String staticsPositionId = null;
        switch (v.getId()) {
            case R.id.point_icon:
                staticsPositionId = "ser_001";
                break;
            case R.id.sidebar_cube:
                TouchHelperSettingActivity.openSidebarSettings(getContext());
                staticsPositionId = "ser_002";
                break;
            case R.id.effector_cube: {
                Intent intent = new Intent("com.sytadex.go.touchhelperex.theme_menu_start_effector");
                getContext().sendBroadcast(intent);
                staticsPositionId = "ser_003";
            }
                break;
            case R.id.gesture_cube:
                TouchHelperSettingActivity.openGestureSettings(getContext());
                staticsPositionId = "ser_004";
                break;
            case R.id.pannelsize_cube:
                // The custom panel broadcast is sent only when the current theme is enabled;
                // otherwise a short toast explains it. The statistic is counted in both cases.
                if (ThemeManager.getInstance().isCurrentThemeEnabled(getContext().getApplicationContext())) {
                    Intent intent = new Intent("com.sytadex.go.touchhelperex.theme_menu_start_custom_panel");
                    getContext().sendBroadcast(intent);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.panel_size_not_avaiable), Toast.LENGTH_SHORT).show();
                }
                staticsPositionId = "ser_005";
                break;
            case R.id.unread_cube:
                TouchHelperSettingActivity.openPrimeSettingsAlt(getContext());
                break;
            case R.id.more_setting_layout:
                ThemeSettingView.openSettings(getContext());
                staticsPositionId = "ser_007";
                break;

            case R.id.premium_layout:
                TouchHelperSettingActivity.openPrimeSettings(getContext());
                staticsPositionId = "ser_006";
                break;
            default:
                break;
        }
        if (staticsPositionId != null) {
            StatisticsUtils.incrementCount(TouchHelperApplication.getAppContext(), staticsPositionId, 0);
        }

        // Every click closes the drawer, even on the point icon, which only records a statistic.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public void loadPointBitmap() {

        final PictureItem pointItem = ThemeManager.getInstance().getCurrentPoint(getContext());
        // Type 1 items carry their bitmap in icon; other items are loaded by package names through
        // ThemeScanner.
        if (pointItem.type == 1) {
            pointBitmap = pointItem.icon;
        } else {
            pointBitmap = ThemeScanner.getInstance(getContext()).loadBitmap(pointItem.packageName, pointItem.packageName2);
        }

        // A bitmap that cannot be obtained falls back to the bundled default point image, so the
        // icon is never left empty.
        if (pointBitmap == null) {
            pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_point_1);
        }
        pointIcon.setImageBitmap(pointBitmap);
    }
}
