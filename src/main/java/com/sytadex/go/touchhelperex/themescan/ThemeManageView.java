/*
 * Builds the theme management screen: a header with a drawer button and a VIP button, a three-tab
 * bar, and a horizontal scroller of three ThemeContainer pages (0 featured, 1 installed, 2 hot).
 * The page index always equals the tab id, and currentTab is the shared state that clicks, scroll
 * callbacks and the theme broadcast receiver all read and write. Scroll progress from the
 * ScrollerViewGroup drives the alpha of the tab indicators, and the end of a scroll fixes
 * currentTab. A registered BroadcastReceiver applies theme add, remove and selection events to
 * ThemeManager and refreshes the containers, so cleanup() must run to unregister it. draw() slides
 * the whole view sideways with a FloatTween while the side menu animates, and reports start, stop
 * and progress to the ThemeScanCallback.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.FloatTween;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

public class ThemeManageView extends RelativeLayout implements View.OnClickListener,
        ScrollerViewGroup.FirstPageCallBack, ScreenContainer {
    ThemeScanCallback menuCallback;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Left-edge strip computed once in the constructor by getTriggerShowSlideMenuArea().
     */
    private RectF triggerArea;
    private ScrollerViewGroup themeScroller = null;
    private RelativeLayout tabBar = null;
    private View featuredTextView = null;
    private View hotTextView = null;
    private ImageView vipButton;

    private ImageView slideMenuButton;

    private ThemeContainer featuredContainer;
    private ThemeContainer installedContainer;
    private ThemeContainer hotContainer;
    private View featuredSelectedIndicator;
    private View installedSelectedIndicator;

    private View hotSelectedIndicator;
    private BroadcastReceiver themeReceiver;
    
    /**
     * Share of total scroll progress taken by one page, 1/3 for the three pages; onScrollChanged
     * measures offsets in units of it.
     */
    private float pageFraction;
    /**
     * Selected tab id, 0 to 2, matching the scroller page index; any other value makes
     * updateTabContent and the tab styling do nothing.
     */
    private int currentTab = -1;

    /**
     * Only read in onClick when the installed tab is chosen.
     */
    private boolean refreshOnInstalledTab = false;

    private ImageView placeholderImage;

    public ThemeManageView(Context ctx, int tabIndex) {
        super(ctx);
        this.context = ctx;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.currentTab = tabIndex;
        this.triggerArea = getTriggerShowSlideMenuArea();
        // Created before initViews because draw() dereferences it on every frame.
        this.menuAnimator = new FloatTween(0);
        
        // Views must exist before the receiver starts delivering events, since its handler calls
        // into the containers.
        initViews();
        registerThemeReceiver();
    }

    public void initViews() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.color.theme_bg);
        // Order matters: the header gets id 1, the tab bar id 2 and is placed BELOW 1, and the
        // scroller is placed BELOW 2, so each RelativeLayout rule needs the earlier view's id.
        initHeader();
        initTabBar();
        initScroller();
        // Runs last because the containers only exist after initScroller() has created them.
        updateTabContent(true);
    }
    
    private void registerThemeReceiver() {
        this.themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String packageName = intent.getStringExtra("current_package");
                // Every action needs a package name; a null or empty extra drops the broadcast
                // entirely.
                if (packageName == null || packageName.equals("")) return;
                if ("com.sytadex.go.touchhelperex.theme.ref_theme_data_add.action".equals(action)) {
                    ThemeManager.getInstance().addTheme(context.getApplicationContext(), packageName, true);
                    // Adding or removing a theme reloads all three containers with the current tab
                    // id, not just the visible one.
                    refreshContainers();
                } else if ("com.sytadex.go.touchhelperex.theme.ref_theme_data_remove.action".equals(action)) {
                    ThemeManager.getInstance().removeTheme(context.getApplicationContext(), packageName);
                    refreshContainers();
                } else if ("com.sytadex.go.touchhelperex.theme.ref_curr_selected_item.action".equals(action)) {
                    ThemeManager.getInstance().setCurrentTheme(context, packageName);
                    ThemeManager.getInstance().markSelectedPoint(packageName, context.getApplicationContext());
                    // After a selection change only the visible installed or hot page is switched
                    // again, without animation; the featured page is left as it is.
                    if (currentTab == 1) {
                        installedContainer.switchType(1, false);
                    } else if (currentTab == 2) {
                        hotContainer.switchType(2, false);
                    }
                }
            }
        };
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sytadex.go.touchhelperex.theme.ref_theme_data_add.action");
        filter.addAction("com.sytadex.go.touchhelperex.theme.ref_theme_data_remove.action");
        filter.addAction("com.sytadex.go.touchhelperex.theme.ref_curr_selected_item.action");
        // Stays registered until cleanup() unregisters it; cleanup() is the only place that does.
        context.registerReceiver(themeReceiver, filter);
    }
    
    public void refreshContainers() {
        // Each container is null-checked because cleanup() can have cleared installedContainer.
        if (installedContainer != null) {
            installedContainer.updateType(currentTab);
        }
        if (hotContainer != null) {
            hotContainer.updateType(currentTab);
        }

        if (featuredContainer != null) {
            featuredContainer.updateType(currentTab);
        }
    }

    private void updateTabContent(boolean animate) {
        if (currentTab == 0) {
            featuredContainer.switchType(0, animate);
        } else if (currentTab == 1) {
            installedContainer.switchType(1, animate);
        } else if (currentTab == 2) {
            hotContainer.switchType(2, animate);
        }
    }

    private void initHeader() {
        RelativeLayout header = new RelativeLayout(getContext());
        // Fixed ids 1, 2 and 3 are referenced by the RIGHT_OF and BELOW rules below and in
        // initTabBar and initScroller.
        header.setId(1);
        LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(56.0F));
        addView(header, headerLayoutParams);

        slideMenuButton = new ImageView(getContext());
        slideMenuButton.setId(3);
        slideMenuButton.setImageResource(R.drawable.ic_slidebar);
        slideMenuButton.setOnClickListener(this);
        slideMenuButton.setPadding(ScreenUtils.dipToPx(16.0F), 0, ScreenUtils.dipToPx(16.0F), 0);
        LayoutParams slideLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slideLayoutParams.addRule(CENTER_VERTICAL);
        header.addView(slideMenuButton, slideLayoutParams);

        TextView themeManageText = new TextView(getContext());
        themeManageText.setText(R.string.theme_manage_page);
        themeManageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        themeManageText.setTextColor(getResources().getColor(R.color.text_color_primary));
        themeManageText.getPaint().setFakeBoldText(true);
        LayoutParams themeManageTextLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        themeManageTextLP.addRule(CENTER_VERTICAL);
        // Places the title right of the drawer button, whose id is 3.
        themeManageTextLP.addRule(RelativeLayout.RIGHT_OF, 3);
        header.addView(themeManageText, themeManageTextLP);

        vipButton = new ImageView(getContext());
        vipButton.setImageResource(R.drawable.ic_vip);
        vipButton.setOnClickListener(this);
        LayoutParams vipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vipParams.setMargins(ScreenUtils.dipToPx(16.0F), 0, ScreenUtils.dipToPx(16.0F), 0);
        vipParams.addRule(ALIGN_PARENT_RIGHT);
        vipParams.addRule(CENTER_VERTICAL);
        header.addView(vipButton, vipParams);
    }

    private void initTabBar() {
        // Removing an earlier tab bar lets this method rebuild it without stacking a second copy.
        if (tabBar != null) {
            removeView(tabBar);
        }
        // ThemeLayoutCalculator.isLandscape chooses between two tab layouts; both must contain the
        // same ids that are looked up below.
        if (ThemeLayoutCalculator.isLandscape) {
            tabBar = (RelativeLayout) layoutInflater.inflate(R.layout.theme_manage_tab_v, null);
        } else {
            tabBar = (RelativeLayout) layoutInflater.inflate(R.layout.theme_manage_tab_h, null);
        }
        tabBar.findViewById(R.id.vipgroup).setOnClickListener(this);
        featuredTextView = tabBar.findViewById(R.id.featured_theme_text);
        featuredSelectedIndicator = tabBar.findViewById(R.id.featured_theme_text_selected);

        featuredTextView.setOnClickListener(this);

        hotTextView = tabBar.findViewById(R.id.hot_theme_text);
        hotSelectedIndicator = tabBar.findViewById(R.id.hot_theme_text_selected);
        hotTextView.setOnClickListener(this);

        installedTextView = tabBar.findViewById(R.id.installed_theme_text);
        installedSelectedIndicator = tabBar.findViewById(R.id.installed_theme_text_selected);
        installedTextView.setOnClickListener(this);

        tabBar.setId(2);
        LayoutParams tabBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tabBarParams.addRule(BELOW, 1);

        tabBarParams.addRule(CENTER_HORIZONTAL);
        addView(tabBar, tabBarParams);

        // Sets the starting indicator alphas to match currentTab: full for the selected tab, zero
        // for the others.
        if (currentTab == 1) {
            selectInstalledTabStyle();
        } else if (currentTab == 2) {
            selectHotTabStyle();
        } else if (currentTab == 0) {
            selectFeaturedTabStyle();
        }

    }

    private void removeScroller() {
        if (themeScroller != null) {
            themeScroller.removeAllViews();

            themeScroller = null;
        }
    }

    private void initScroller() {
        themeScroller = new ScrollerViewGroup(getContext(), this);

        // Containers are created only once and reused if the scroller is rebuilt, so their content
        // survives.
        if (featuredContainer == null || installedContainer == null || hotContainer == null) {
            createContainers();
        }

        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Insertion order sets the page index: featured 0, installed 1, hot 2, which is what every
        // tab id comparison relies on.
        themeScroller.addView(featuredContainer, scrollViewParams);
        themeScroller.addView(installedContainer, scrollViewParams);
        themeScroller.addView(hotContainer, scrollViewParams);
        themeScroller.setScreenCount(themeScroller.getChildCount());
        // With three children this is 1/3; the float multiply avoids integer division to 0.
        pageFraction = 1 * 1.0f / themeScroller.getChildCount();
        LayoutParams paramScroller = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramScroller.addRule(RelativeLayout.BELOW, 2);
        addView(themeScroller, paramScroller);
        // Opens on the tab passed to the constructor.
        themeScroller.gotoScreen(currentTab);
        themeScroller.getScreenScroller().setDuration(0);
        themeScroller.setFirstPageCallBack(this);
    }

    public void refreshVipState() {
        updateVipButton();
    }

    private void updateVipButton() {
        // Once the pro key is purchased the button shows the light icon and stops taking clicks;
        // otherwise it stays clickable so onClick can open the payment screen.
        if (!ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) {
            if (vipButton != null) {
                vipButton.setImageResource(R.drawable.ic_vip);
                vipButton.setClickable(true);
            }
        } else {
            if (vipButton != null) {
                vipButton.setImageResource(R.drawable.ic_vip_light);
                vipButton.setClickable(false);
            }
        }
    }

    private void createContainers() {
        featuredContainer = (ThemeContainer) layoutInflater.inflate(R.layout.theme_manage_container_layout, null);
        installedContainer = (ThemeContainer) layoutInflater.inflate(R.layout.theme_manage_container_layout, null);
        hotContainer = (ThemeContainer) layoutInflater.inflate(R.layout.theme_manage_container_layout, null);
        // All three pages inflate the same layout; only the hot page gets its own empty-state
        // text.
        hotContainer.getNoThemeTextView().setText(getResources().getString(R.string.no_hot_themes));
    }

    private View installedTextView = null;

    @Override
    public ScreenScroller getScreenScroller() {
        return null;
    }

    @Override
    public void setScreenScroller(ScreenScroller scroller) {

    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onFlingStart() {

    }

    @Override
    public void onFlingIntercepted() {

    }

    @Override
    public void onPageOffsetChanged(float perOffset) {

    }

    // fades the tab indicators while the pages are scrolled
    @Override
    public void onScrollChanged(int firstPos, int distance) {
        // Progress grows as the pages move right. With pageFraction 1/3: at offset 0.1 the
        // featured indicator gets 1 - 0.1*2/0.333 = 0.4 and reaches 0 at half a page; the
        // installed indicator rises from 0 at 0.5 page to 1 at one page, then falls back to 0 at
        // 1.5 pages; the hot indicator rises from 0 at 1.5 pages to 1 at two pages.
        float offset = themeScroller.getScreenScroller().getScrollProgress();
        if (offset >= 0 && offset < 0.5 * pageFraction) {
            com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 1 - offset * 2 / pageFraction);
        } else if (offset >= 0.5 * pageFraction && offset < 1 * pageFraction) {
            // The installed indicator is only faded while currentTab is 1.
            if (currentTab == 1) {
                com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, (offset * 2) / pageFraction - 1);
            }
        } else if (offset >= 1 * pageFraction && offset < (1 + 0.5) * pageFraction) {
            if (currentTab == 1) {
                com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 3 - offset / pageFraction * 2);
            }
        } else if (offset >= (1 + 0.5) * pageFraction && offset <= 2 * pageFraction) {
            com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, (offset * 2) / pageFraction - 3);
        }
    }

    @Override
    public void onScreenChanged(int firstPos, int scrollDistance) {
        // currentTab takes firstPos only when it currently equals the second argument.
        if (this.currentTab == scrollDistance) {
            this.currentTab = firstPos;
        }
        // Zeroes the indicators of the tabs other than firstPos; the indicator of firstPos itself
        // is left for onScrollChanged and onScrollFinish.
        if (firstPos == 0) {
            com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 0);
            if (hotTextView != null) {
                com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, 0);
            }
        } else if (firstPos == 1) {
            com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 0);
            if (hotTextView != null) {
                com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, 0);
            }

        } else if (firstPos == 2) {
            com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 0);
            com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 0);

        }
    }

    @Override
    public void onScrollFinish(int index) {
        // Runs before currentTab is updated below, so it switches the container for the tab id
        // held when the scroll ended.
        updateTabContent(false);
        // The landing page's indicator goes to full alpha and its index becomes currentTab; an
        // index outside 0 to 2 changes neither.
        if (index == 0) {
            com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 1);
            currentTab = 0;
        } else if (index == 1) {
            com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 1);
            currentTab = 1;
        } else if(index == 2) {
            com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, 1);
            currentTab = 2;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == featuredTextView) {
            // Jumps only when the tab actually changes and the scroller still exists, which
            // cleanup() can have nulled.
            if (currentTab != 0 && themeScroller != null) {
                currentTab = 0;
                themeScroller.gotoScreen(currentTab);
            }
        } else if (view == installedTextView) {
            // Leaving the featured page hides its no-theme text first.
            if (featuredContainer != null) featuredContainer.hideNoThemeText();
            if (currentTab != 1 && themeScroller != null) {
                currentTab = 1;
                themeScroller.gotoScreen(currentTab);

                if (refreshOnInstalledTab) {
                    // Passing -1 makes setCurrentTab keep currentTab, which is 1 here.
                    setCurrentTab(-1);
                }
            }
        } else if (view == hotTextView) {
            if (featuredContainer != null) featuredContainer.hideNoThemeText();
            if (currentTab != 2 && themeScroller != null) {
                currentTab = 2;
                themeScroller.gotoScreen(currentTab);
            }
        } else if(view.getId() == R.id.vipgroup) {
            // clicks on the vip group itself are ignored
        } else if(view.getId() == R.id.theme_prime_image || view == vipButton) {
            // The payment screen is opened only for users without the pro key; purchased users get
            // no action.
            boolean pro = ProKeyChecker.isPurchased(getContext());
            if (!pro) {
                ProKeyChecker.openPayActivity(getContext(), 0, "101");
            }
        } else if(view == slideMenuButton) {
            // Opens the left drawer set through setmDrawerLayout.
            setMenuOpen(true);
        }
    }

    private void selectInstalledTabStyle() {
        com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 0);
        com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 1);
        // The hot indicator is touched only when the hot tab view was found in the tab bar.
        if (hotTextView != null) {
            com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, 0);
        }
    }

    private void selectFeaturedTabStyle() {
        com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 1);
        com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 0);
        if (hotTextView != null) {
            com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, 0);
        }
    }

    private void selectHotTabStyle() {
        com.nineoldandroids.view.ViewHelper.setAlpha(featuredSelectedIndicator, 0);
        com.nineoldandroids.view.ViewHelper.setAlpha(installedSelectedIndicator, 0);
        if (hotTextView != null) {
            com.nineoldandroids.view.ViewHelper.setAlpha(hotSelectedIndicator, 1);
        }
    }

    public void refreshFeaturedTab(boolean success) {
        if (featuredContainer != null) {
            // Loading is hidden either way; success shows the list or the empty text, failure
            // shows the failure state.
            featuredContainer.setLoadingVisible(false);
            if (success) {
                featuredContainer.updateNoThemeVisibility();
            } else {
                featuredContainer.showLoadFailure();
            }
        }
    }

    public void setCurrentTab(int tabId) {
        // -1 means keep the current tab; any other value replaces it. Only tab 0 goes on to
        // onTabSelected.
        if (tabId == -1) {
            tabId = currentTab;
        } else {
            this.currentTab = tabId;
        }

        if (tabId == 0) {
            onTabSelected(tabId);
        }
    }

    private void onTabSelected(int tabId) {
        // A hidden tab bar is shown again whenever a tab is selected here.
        if (tabBar.getVisibility() == View.GONE) {
            tabBar.setVisibility(View.VISIBLE);
        }

        if (tabId == 0) {
            selectFeaturedTabStyle();
            // Switches the featured page with animation, unlike the scroll and broadcast paths
            // which pass false.
            updateTabContent(true);

        }
    }

    public void cleanup() {
        if (installedContainer != null) {
            // Only the installed container is released here.
            installedContainer.release();
            installedContainer = null;
        }

        placeholderImage = null;
        layoutInflater = null;
        if (themeScroller != null) {
            themeScroller.removeAllViews();
            themeScroller = null;
        }

        // The receiver is unregistered once and then nulled, so a repeated cleanup() skips this
        // step.
        if (themeReceiver != null && context != null) {
            context.unregisterReceiver(themeReceiver);
            themeReceiver = null;
        }
        removeScroller();
        // Also clears the entries held by the shared ThemeScanManager.
        ThemeScanManager.getInstance(getContext()).clearEntries();
    }

    public int getCurTabId() {
        return currentTab;
    }

    public void destroy() {
        cleanup();
    }

    public void setHotThemeData(PictureItem itemInfo) {
        if (hotContainer != null) {
            // Adds one item to the hot page; ignored once the container is gone.
            hotContainer.addTheme(itemInfo);
        }
    }

    private DrawerLayout drawerLayout;

    public void setmDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }
    private boolean menuOpened;
    protected void setMenuOpen(boolean opened) {
        // The flag is kept even without a drawer, because draw() reads it to pick the slide
        // direction and which callback to fire.
        this.menuOpened = opened;
        if (drawerLayout != null) {
            if (opened) {
                drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                drawerLayout.closeDrawers();
            }
        }
    }

    protected void setMenuAnimationState(float width) {
        if (menuAnimator != null) {
            // Current and end value are set to the same width.
            menuAnimator.setValue(width);
            menuAnimator.setEndValue(width);
        }
    }

    /**
     * Tween state read by draw(): the value is the horizontal position while the menu moves; the
     * flags choose direction, keep the view invalidating and control when the start or stop
     * callback fires.
     */
    private FloatTween menuAnimator;
    private boolean menuAnimationPending;
    private boolean suppressNextDraw;
    boolean redrawPending;
    boolean slidingLeft;
    public void setMenuCallback(ThemeScanCallback kv) {
        // Must be set before the first draw(), which calls it on every frame without a null check.
        this.menuCallback = kv;
    }

    @Override
    public void draw(Canvas canvas) {
        // while the menu animation runs, the view is shifted horizontally within [0, menu width]
        if(!menuAnimator.isFinished()) {
            // Each frame advances the tween and moves the view by the difference between the
            // target and the current left. Example with menu width 300 and value 100: when opening
            // or sliding left the target left is 100; when closing it is 300 - 100 = 200, so a
            // view at left 250 moves by -50.
            menuAnimator.update();

            float x = menuAnimator.getValue();
            final int dx;
            if (menuOpened || slidingLeft) {
                dx = (int) (x - getLeft());
            } else {
                dx = (int) ((ThemeSettingView.getMenuWidth() - x) - getLeft());
            }

            offsetLeftAndRight(dx);
            redrawPending = true;

            // Clamps the left edge to the range 0 to the menu width so a tween overshoot cannot
            // push the view outside it.
            if (getLeft() > ThemeSettingView.getMenuWidth()) {
                offsetLeftAndRight(ThemeSettingView.getMenuWidth() - getLeft());
            } else if (getLeft() < 0) {
                offsetLeftAndRight(-getLeft());
            }
        } else if (!suppressNextDraw && menuAnimationPending) {
            // Once the tween has finished and an animation is pending, the flags and tween value
            // are reset and the callback hears whether the menu ended open or closed.
            redrawPending = false;
            menuAnimationPending = false;
            slidingLeft = false;

            menuAnimator.setValue(0);
            if (menuOpened) {
                menuCallback.onScanStart();
            } else {
                menuCallback.onScanStop();
            }
        } else {
            suppressNextDraw = false;
        }

        menuCallback.onScanProgress();

        super.draw(canvas);

        if (redrawPending) {
            // Keeps requesting frames while the tween is moving; redrawPending is cleared only
            // when the animation completes.
            invalidate();
        }
    }

    private RectF getTriggerShowSlideMenuArea() {
        float height = ScreenUtils.getScreenHeight();
        String brand = android.os.Build.BRAND;
        String manufacturer = android.os.Build.MANUFACTURER;
        float xRatio = 0;
        // The brand and manufacturer are matched case-insensitively; a match, or
        // DeviceUtils.needsWideTriggerArea(), gives the wider strip.
        if ((brand != null && brand.toLowerCase().contains("samsung"))
                || (manufacturer != null && manufacturer.toLowerCase().contains("samsung")) || DeviceUtils.needsWideTriggerArea()) {
            xRatio = 0.09f;
        } else {
            xRatio = 0.07f;
        }
        // The strip covers the full screen height at the left edge. Example: a 1080 px wide screen
        // gives 1080 * 0.09 = 97.2 px or 1080 * 0.07 = 75.6 px.
        float width = ScreenUtils.getScreenWidth() * xRatio;
        return new RectF(0, 0, width, height);
    }
}
