/*
 * Holds one panel entry: a feature id, its slot index and its container. From the feature id it
 * derives the drawable and string resources used to draw the entry. setFeatureId is the only place
 * these resource ids are filled, and it reads useAltIcons, so the icon flag has to be set before
 * the feature id, as the id-taking constructors do. The static isFeatureHidden check works on raw
 * ids and needs no instance.
 */
package com.sytadex.go.touchhelperex.custompanel;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.DeviceUtils;

public class PanelItem {

    /**
     * Stays -1, and iconRes and nameRes stay -1, until setFeatureId runs; the constructors without
     * an id leave all three unset.
     */
    private int featureId = -1;
    /**
     * Slot position within the container; -1 marks an item with no fixed slot, as used by the
     * repository's defaultMainItems.
     */
    private int index = -1;
    private int iconRes = -1;
    private int nameRes = -1;
    /**
     * Defaults to 0, the container the repository treats as the main panel.
     */
    private int containerId = 0;
    // Plain drawables instead of the selector drawables
    private boolean useAltIcons = false;

    public PanelItem() {
        this.useAltIcons = false;
    }

    public PanelItem(int id, int i, int cid) {
        this.useAltIcons = false;
        this.setFeatureId(id);
        this.index = i;
        this.containerId = cid;
    }

    /**
     * The flag is assigned before setFeatureId because setFeatureId reads it; swapping the two
     * lines would pick icons using the default false value.
     */
    public PanelItem(int id, int i, int cid, boolean altIcons) {
        this.useAltIcons = altIcons;
        this.setFeatureId(id);
        this.index = i;
        this.containerId = cid;
    }

    /**
     * Sets only the icon flag, so the caller must call setFeatureId afterwards, as
     * PanelItemRepository.queryItems does, or the resource ids stay -1.
     */
    public PanelItem(boolean altIcons) {
        this.useAltIcons = altIcons;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setContainerId(int value) {
        this.containerId = value;
    }

    public int getContainerId() {
        return containerId;
    }

    /**
     * Recomputes both resources on every call, so calling it again replaces them. Ids 1, 2, 6, 7,
     * 8, 9, 10, 12, 13 and 14 have a plain alternative that is used when useAltIcons is true; for
     * example, id 6 gives recent_app with the flag and th_recent_selector without it. Ids 3, 4, 5,
     * 11 and 15 ignore the flag.
     */
    public void setFeatureId(int id) {
        this.featureId = id;
        switch (id) {
            // Any id not listed, including -1 or 0, falls back to the generic placeholder icon and
            // name.
            default:
                this.iconRes = R.drawable.feature_none;
                this.nameRes = R.string.feature_default_name;
                break;
            case 1:
                this.iconRes = this.useAltIcons ? R.drawable.lock : R.drawable.th_lock_selector;
                this.nameRes = R.string.lock_screen;
                break;
            case 2:
                this.iconRes = this.useAltIcons ? R.drawable.home : R.drawable.th_home_selector;
                this.nameRes = R.string.TH_home;
                break;
            case 4:
                this.iconRes = R.drawable.th_device_selector;
                this.nameRes = R.string.TH_switcher;
                break;
            case 3:
                this.iconRes = R.drawable.th_favor_selector;
                this.nameRes = R.string.TH_favor;
                break;
            case 5:
                this.iconRes = R.drawable.th_touchhelper_selector;
                this.nameRes = R.string.TH_touchhelper;
                break;
            case 6:
                this.iconRes = this.useAltIcons ? R.drawable.recent_app : R.drawable.th_recent_selector;
                this.nameRes = R.string.recent_app_title;
                break;
            case 7:
                this.iconRes = this.useAltIcons ? R.drawable.one_key_clean_anim_list : R.drawable.th_clean_selector;
                this.nameRes = R.string.clean;
                break;
            case 11:
                this.iconRes = R.drawable.th_custompanel_selector;
                this.nameRes = R.string.custom_panel_title;
                break;
            case 12:
                this.iconRes = this.useAltIcons ? R.drawable.setting : R.drawable.th_preference_selector;
                this.nameRes = R.string.preference;
                break;
            case 13:
                this.iconRes = this.useAltIcons ? R.drawable.theme : R.drawable.th_theme_selector;
                this.nameRes = R.string.theme;
                break;
            case 14:
                this.iconRes = this.useAltIcons ? R.drawable.cm_clean : R.drawable.th_clean_master_selector;
                this.nameRes = R.string.clean_master;
                break;
            case 8:
                this.iconRes = this.useAltIcons ? R.drawable.screenshot : R.drawable.th_screenshot_selector;
                this.nameRes = R.string.screenshot;
                break;
            case 9:
                this.iconRes = this.useAltIcons ? R.drawable.back : R.drawable.th_return_selector;
                this.nameRes = R.string.back;
                break;
            case 10:
                this.iconRes = this.useAltIcons ? R.drawable.menu : R.drawable.th_menu_selector;
                this.nameRes = R.string.menu;
                break;
            case 15:
                this.iconRes = R.drawable.light;
                this.nameRes = R.string.flashlight;
                break;
        }
    }

    /**
     * Back (9) is hidden when DeviceUtils.backSupported is false, screenshot (8) when
     * screenshotSupported is false, and menu (10) always.
     */
    public static boolean isFeatureHidden(int featureId) {
        // && binds tighter than ||, so this is three separate conditions: id 9 without back
        // support, id 8 without screenshot support, or id 10 in every case.
        return featureId == 9 && !DeviceUtils.backSupported
                || featureId == 8 && !DeviceUtils.screenshotSupported
                || featureId == 10;
    }

}
