/*
 * Builds the home tab's grid of ItemView cells from PanelItemRepository items, themes their icons
 * through ThemeManager and ThemeScanner, and passes taps to an ActionHandler that the owner sets.
 * Construction runs init, which fills the grid, registers with StatisticsAgent and then applies
 * the current point style's theme attributes. Clicking the item with feature id 7 swaps in an
 * animated icon and keeps that cell in clickedItem and the drawable in iconAnimation. A later
 * message 85 through handleMessage stops that animation and plays a drop-and-return animation on
 * the same cell. Message 72 sets the new count on the cell with feature id 13, and clicking that
 * cell clears it again.
 */
package com.sytadex.go.toucher.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.toucher.maincontainer.CellView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.custompanel.ActionHandler;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemRepository;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;
import com.sytadex.go.touchhelperex.switcher.handler.FlashlightManager;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

/**
 * Home tab cell grid: three columns by two rows with six cells, fed from PanelItemRepository. It
 * listens on StatisticsAgent under handler id 12 until release() unregisters it.
 */
public class HomeCellView extends CellView implements View.OnClickListener, StatisticsAgent.MessageHandler {

    /**
     * Receives the feature id of each tapped cell in onClick; while it is null, taps only clear
     * the count on feature 13.
     */
    private ActionHandler actionHandler;
    private PanelItemRepository itemProvider;
    /**
     * Both this and iconAnimation stay set after message 85 runs, so a repeated 85 replays the out
     * animation on the same cell.
     */
    private ItemView clickedItem;
    private AnimationDrawable iconAnimation;

    public HomeCellView(Context context) {
        super(context);
        init(context);
    }

    public HomeCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: the grid must be sized before populateItems, because setCount divides by the
     * column and row counts, and the theme is applied last so it can rescale children that already
     * exist.
     */
    private void init(Context context) {
        setTabId(1);
        setGrid(new int[] {3, 2}, 6);
        itemProvider = new PanelItemRepository(context);
        populateItems(context, itemProvider.loadItems(4));
        setDrawLine(true);
        StatisticsAgent.registerHandler(this);
        // The point style or its attributes may be null, and then icons keep what bindItem set.
        ItemConfig curr = ThemeManager.getInstance().getPointStyle();
        if(curr != null) {
            ElementAttributes attributes = curr.getAttributes();
            if(attributes != null) {
                applyTheme(attributes.themeAttributes);
            }
        }
    }

    /**
     * The cast needs the icon view's background to be an AnimationDrawable; a null background
     * leaves iconAnimation null, so message 85 later does nothing.
     */
    private void startIconAnimation(ItemView view) {
        if(view != null) {
            iconAnimation = (AnimationDrawable) view.getIconView().getBackground();
            if(iconAnimation != null) {
                iconAnimation.start();
            }
        }
    }

    /**
     * The cell first slides 8 dp down over 500 ms and holds there because of fillAfter, then the
     * listener chains the return.
     */
    private void animateItemOut(final ItemView item) {
        TranslateAnimation outAnimation = new TranslateAnimation(0, 0,
                0, ScreenUtils.dipToPx(8));
        outAnimation.setDuration(500);
        outAnimation.setFillAfter(true);

        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // DoNothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // DoNothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Example: a 100 px cell with a 40 px icon gives dipToPx(50 + 20); integer
                // division halves each height before the sum.
                float inDistance = -ScreenUtils.dipToPx(item.getHeight() / 2 + item.getIconView().getHeight() / 2);
                TranslateAnimation inAnimation = new TranslateAnimation(0, 0,
                        ScreenUtils.dipToPx(8), inDistance);
                inAnimation.setDuration(400);
                // With fillAfter false the cell snaps back to its layout position when the 400 ms
                // run ends.
                inAnimation.setFillAfter(false);
                item.startAnimation(inAnimation);
                // The icon starts pushed down by its height plus 28 and, after a 400 ms delay that
                // matches the cell's return, rises to translationY 0 over 350 ms.
                ObjectAnimator objAnim = ObjectAnimator.ofFloat(item.getIconView(), "translationY",
                        ScreenUtils.dipToPx(item.getIconView().getHeight() + 28), 0);
                objAnim.setDuration(350);
                objAnim.setStartDelay(400);
                objAnim.start();
            }
        });

        item.startAnimation(outAnimation);

    }

    /**
     * Null or empty input keeps the current children; otherwise all children are replaced and
     * childCount is set to the list size, so the index check against the list always passes.
     */
    private void populateItems(final Context context, final List itemList) {
        if (itemList == null || itemList.size() == 0) {
            return;
        }
		removeAllViews();
        setCount(itemList.size());
        ItemConfig curr = ThemeManager.getInstance().getPointStyle();
        ElementAttributes.ThemeAttributes attributes = null;
        if(curr != null) {
            attributes = curr.getAttributes().themeAttributes;
        }
        for (int i = 0; i < this.childCount; i++) {
            if (i < itemList.size()) {
                PanelItem item = (PanelItem) itemList.get(i);
                ItemView itemView = new ItemView(context);
                // A null entry still yields a clickable ItemView on which setInfo is never called,
                // which onClick and applyTheme must cope with.
                if (item != null) {
                    itemView.setInfo(item);
                    bindItem(itemView, item,attributes);
                    itemView.setIsNone(false);
                    // Only the cell with feature id 13 shows a count, read from the
                    // new_theme_count key of config_file with a default of 0.
                    if(item.getFeatureId() == 13) {
                        itemView.setNewCount(new PrefsHelper(getContext(),
                                "config_file", 7).getInt("new_theme_count", 0));
                    }
                }
                itemView.setOnClickListener(this);
                addView(itemView);
            }
        }
    }

    // Maps a feature id to the icon name the current theme provides for it.
    private String getThemeText(int id, ElementAttributes.ThemeAttributes attributes) {
        // Ids that are not listed, such as 3, 4, 5 or 11, return null, and callers then skip the
        // themed drawable.
        switch (id) {
            case 1:
                return attributes.label;
            case 2:
                return attributes.tip;
            case 6:
                return attributes.hint;
            case 7:
                return attributes.badge;
            case 8:
                return attributes.description;
            case 9:
                return attributes.subtitle;
            case 10:
                return attributes.title;
            case 12:
                return attributes.text;
            case 13:
                return attributes.caption;
            case 14:
                return attributes.summary;
            case 15:
                return attributes.extra;
            default:
                return null;
        }
    }

    /**
     * Without theme attributes the item's own icon resource is used; with them, only ids that
     * getThemeText maps get a drawable, loaded by name from the current theme, and other cells get
     * no icon set here.
     */
    private void bindItem(ItemView itemView, final PanelItem item, final ElementAttributes.ThemeAttributes attributes){
        if(itemView == null || item == null) {
            return;
        }
        if(attributes == null) {
            itemView.setIcon(item.getIconRes());
        }
        else {
            String icon = this.getThemeText(item.getFeatureId(), attributes);
            if(icon != null) {
                String themeType = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
                itemView.setIconDrawable(ThemeScanner.getInstance(SuspendedService.getAppContext())
                        .loadDrawable(themeType, icon), false);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Nothing at all happens unless checkThrottle() returns true.
        if(ThrottleGate.getInstance().checkThrottle()) {
            PanelItem info = ((ItemView) v).getInfo();
            if (info != null && actionHandler != null) {
                if(info.getFeatureId() == 7){
                    clickedItem = ((ItemView)v);
                    clickedItem.setIcon(R.drawable.one_key_clean_anim_list);
                    startIconAnimation(clickedItem);
                } else if (info.getFeatureId() == 15) {
                    // The torch state is read before performAction runs: on gives
                    // R.drawable.light, off gives R.drawable.light_on.
                    int id = FlashlightManager.getInstance(getContext()).torchOn ? R.drawable.light : R.drawable.light_on;
                    Drawable icon = getContext().getResources().getDrawable(id);
                    ((ItemView)v).setIcon(icon);
                }
                actionHandler.performAction(info.getFeatureId());
            }

            // Runs even without an actionHandler; a nonzero count is cleared and the package list
            // is saved, while a zero count saves nothing.
            if(info != null && info.getFeatureId() == 13){
                if(((ItemView)v).getNewCount()!=0) {
                    ((ItemView)v).setNewCount(0);
                    ThemeManager.getInstance().savePackageList(TouchHelperApplication.getAppContext());
                }
            }
        }
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void release() {
        // Undoes the registerHandler call made in init.
        StatisticsAgent.unregisterHandler(this);
        super.release();
    }

    /**
     * A scale of 0 is treated as 1; every child is rescaled and relaid out even when it has no
     * themed icon name, and then the whole view is redrawn.
     */
    public void applyTheme(ElementAttributes.ThemeAttributes themeAttributes){
        if(themeAttributes == null) {
            return;
        }
        String themeType = null;
        themeType = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
        ThemeScanner scanner = ThemeScanner.getInstance(SuspendedService.getAppContext());
        float scale = themeAttributes.scale != 0 ? themeAttributes.scale:1;
        int childCount = this.getChildCount();
        for(int i = 0; i<childCount; i++) {
            ItemView view = (ItemView)getChildAt(i);
            if(view != null) {
                PanelItem info =  view.getInfo();
                // A child may carry no PanelItem, since populateItems only calls setInfo
                // for non-null items.
                String name = info != null ? this.getThemeText(info.getFeatureId(),themeAttributes) : null;
                if(name != null) {
                    view.setIconDrawable(scanner.loadDrawable(themeType,name), false);
                }
                view.setScale(scale);
                view.requestLayout();
            }
        }
        invalidate();
    }

    @Override
    public boolean handleMessage(Object sender, int msg, final int arg1, Object... args) {
        // Always returns false. Message 72 passes arg1 as the new count, and 85 acts only after a
        // feature 7 click has stored clickedItem and iconAnimation.
        switch (msg) {
            case 72:
                setNewTheme(arg1);
                break;
            case 85:
            	if(clickedItem != null && iconAnimation != null) {
                    if (iconAnimation.isRunning()) {
                        iconAnimation.stop();
                    }
                    // The running animation is stopped before the static ic_clean_step1 icon
                    // replaces it, and then the bounce plays on that cell.
                    clickedItem.setIcon(R.drawable.ic_clean_step1);
                    animateItemOut(clickedItem);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Updates only the first child whose item has feature id 13 and then stops; with no such child
     * the count is dropped.
     */
    private void setNewTheme(final int arg1) {
        ItemView themeItem;
        int len = getChildCount();
        PanelItem info;
        for(int i = 0; i<len; i++) {
            themeItem = (ItemView)getChildAt(i);
            info = themeItem.getInfo();
            if(info != null && info.getFeatureId()==13) {
                themeItem.setNewCount(arg1);
                break;
            }
        }
    }

    @Override
    public long getMessageHandlerId() {
        return 12;
    }
}
