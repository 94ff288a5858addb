/*
 * Shows one paged grid of launcher entries (apps, shortcuts, folders, widgets) for tab 2 of a
 * floating panel, with an add cell at the end that opens a menu for new entries. The list items
 * keeps the same order as the child views, and each item's flags holds its child index. Additions
 * are saved at once, while deletions, drags and folder drops only mark the grid dirty until a
 * commit message writes the whole list. A drag runs from a long press through onChildTouched,
 * which records the source in mDragItemData and mTargetPosition, then through handleDragAt and
 * updateDragPosition to a hover timeout that either shifts items or opens a folder, and ends in
 * onDragFinished or onStatusReset. StatisticsAgent messages drive reloads, additions, tip
 * refreshes and the timed drag steps through handleMessage.
 */
package com.sytadex.go.toucher.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.appwidget.AppWidgetHelper;
import com.sytadex.go.toucher.appwidget.AppWidgetItem;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.folder.FolderItemView;
import com.sytadex.go.toucher.maincontainer.CellView;
import com.sytadex.go.toucher.maincontainer.MainView;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.ChoiceAPPsActivity;
import com.sytadex.go.touchhelperex.touchPoint.FrameView;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.data.ChoiceShortCutOrWidgetActivity;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.utils.components.QuickActionMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for long clicks, the shared delete animation, bus messages, item delete
 * buttons, the add cell and the add menu, so every callback below reads and writes the same
 * fields.
 */
public class AppCellView extends CellView
             implements View.OnLongClickListener,
             Animation.AnimationListener,
             StatisticsAgent.MessageHandler,
             ItemListener,
             APPsItemView.AddListener,
             QuickActionMenu.ActionListener
{
    /**
     * One shared fade-and-shrink set of 300 ms; because it is a single instance with this view as
     * its listener, only one removal can animate at a time, and mAnimating enforces that.
     */
    private AnimationSet mDeleteAnimation;
    
    /**
     * Child being dragged; set in onChildTouched, reinserted in onDragFinished, and removed and
     * cleared in onStatusReset.
     */
    private View mDragView;
    
    /**
     * Drop target of the current drag: position holds the screen index and lastPosition the child
     * index under the finger.
     */
    private AppState mTargetPosition;
    
    /**
     * Source of the current drag: left is the screen, top the original child index, tag the
     * dragged item; state is 0 while tracking, 1 while a folder is open under it, and 3 once the
     * point leaves the grid area or the drop finishes.
     */
    private AppIcon mDragItemData;
    
    private MainView mMainView;
    
    /**
     * True from the start of a delete animation until onAnimationEnd; onItemSelected drops deletes
     * while it is set, and drawItem uses it to skip the pending child.
     */
    private boolean mAnimating;
    
    private Context mContext;
    
    /**
     * Folder content store; receives the queued folder deletions at commit time and each item
     * dropped into a folder.
     */
    private FolderDataHandler mItemDatabase;
    
    /**
     * Item whose view is fading out; its flags still give the child index, because
     * shiftPositionsAfter only lowers flags greater than its own.
     */
    private AppItem mPendingRemoval;
    
    /**
     * Folder ids of folders deleted in this session; they are removed from the folder store only
     * when commitChanges runs.
     */
    private List mFolderIds;
    
    /**
     * Icon scale from the theme; it stays 0 until applyTheme runs with a non-null style, and new
     * shortcut or widget icons copy it.
     */
    private float mIconScale;
    
    private Drawable mDeleteIcon;
    
    /**
     * Widget ids of deleted widget items, handed to AppWidgetHelper at commit time.
     */
    private List mWidgetIds;
    
    /**
     * The three tip flags mirror preference booleans that default to true; each turns false the
     * first time its add menu entry is chosen.
     */
    private boolean mShowShortCutTip;
    
    private boolean mShowFolderTip;
    
    private boolean mShowWidgetTip;
    
    /**
     * Nulled by release; every reader reopens the same multi-process preference file when it finds
     * null.
     */
    private SharedPreferences prefs;
    
    /**
     * Most recently shown add menu, kept so message 1002 can dismiss it.
     */
    private QuickActionMenu mAddMenu;

    /**
     * Persistent store for this grid's items; tab id 2 is passed to every read and write made
     * through it here.
     */
    private TouchPointDataHandler itemStore;
    /**
     * Items in the same order as the children; when it holds 23 or fewer entries, it normally ends
     * with an add placeholder whose title is null.
     */
    private List items;

    /**
     * Grid margins set in onLayout; they stay 0 until the first layout pass.
     */
    private int marginTop;
    private int marginLeft;

    /**
     * Dirty flags set by a drop on a cell, a deletion and a drop into a folder; commitChanges
     * writes the list only if one of them is true, then clears all three.
     */
    private boolean pendingSave = false;
    private boolean changedInDrag = false;
    private boolean folderChanged = false;


    /**
     * Each constructor runs the same init, so the items load as soon as the view is built,
     * whichever constructor inflation picks.
     */
    public AppCellView(Context context)
    {
        super(context);
        init(context);
    }

    public AppCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AppCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Loads the saved items for tab 2 and lays them out. It then reads which "new" tips the add
     * menu still shows. Drag state objects are created last. The statistics registration lets
     * `handleMessage` receive refresh, add and drag messages.
     */
    private void init(Context context)
    {
        // Fixes this grid to tab 2; the same id is used for every store read and write in this
        // class.
        setTabId(2);
        mContext = context;
        mDeleteIcon = context.getResources().getDrawable(R.drawable.delete);
        setGrid(new int[] {4,3}, 24);
        itemStore = new TouchPointDataHandler(context);
        mItemDatabase = FolderDataHandler.getInstance(TouchHelperApplication.getAppContext());
        // Loading uses the container's main size because no layout has run yet; loadItems also
        // appends the add placeholder to this very list when it has 23 entries or fewer.
        List items = itemStore.getPointApps(2);
        loadItems(context, SuspendedContainer.getMainWidth(), SuspendedContainer.getMainHeight(), items);
        // The registration lasts until release unregisters it.
        StatisticsAgent.registerHandler(this);
        initAnimations();
        if (prefs == null)
        {
            prefs = TouchHelperApplication.getAppContext().getSharedPreferences("config_file",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        mShowShortCutTip = prefs.getBoolean("new_tip_for_shortcut", true);
        mShowFolderTip = prefs.getBoolean("new_tip_for_folder", true);
        mShowWidgetTip = prefs.getBoolean("new_tip_for_widget", true);
        mDragItemData = new AppIcon();
        mTargetPosition = new AppState();
    }
    private void initAnimations()
    {
        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
        fadeout.setDuration(300);
        fadeout.setFillEnabled(true);
        fadeout.setFillAfter(true);
        // Pivots at half of the view's own width and height, so the item shrinks toward its centre
        // while it fades.
        ScaleAnimation scaleout = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleout.setDuration(300);
        // Passing true makes both animations share the set's interpolator.
        mDeleteAnimation = new AnimationSet(true);
        mDeleteAnimation.addAnimation(fadeout);
        mDeleteAnimation.addAnimation(scaleout);
        mDeleteAnimation.setAnimationListener(this);
        mAnimating = false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each child gets the parent's specs unchanged; the size it picks is overridden by the
        // cell bounds given in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int mainWidth   = SuspendedContainer.getMainWidth();
        int mainHeight  = SuspendedContainer.getMainHeight();
        // The margins are stored here because `drawItem` and `updateDragPosition` reuse them.
        // They are only valid after the first layout.
        int curleft = marginLeft = mainWidth/30;
        int curtop  = marginTop = mainWidth/40;
        // Cell size leaves a margin on each side: mainWidth 600 gives marginLeft 20 and marginTop
        // 15, and with countX 4, cellWidth is (600 - 40) / 4 = 140; the height loses mainWidth/20
        // before it is divided by countY.
        cellWidth   = (mainWidth - mainWidth/15)  / countX;
        cellHeight  = (mainHeight - mainWidth/20) / countY;
        // Ceiling of childCount / countX: 10 children in 4 columns give 3 rows.
        int rows = (childCount - 1) / countX + 1;
        for (int i = 0; i < rows; i++)
        {
            int curpage = 0;
            for (int j = 0; j < countX; j++)
            {
                int index = i * countX + j;
                APPsItemView child = (APPsItemView)getChildAt(index);
                if (child != null) {
                    // Pages stack vertically: curpage is 1 on page 0, 3 on page 1 and 5 on page 2
                    // (with cellsPerPage 12, index 13 gives 3). Each later page therefore adds two
                    // more marginTop to the top, while the row count i keeps rising across pages.
                    curpage = index / cellsPerPage * 2 + 1;
                    curtop = marginTop * curpage + cellHeight * i;
                    child.layout(curleft, curtop,
                        curleft + cellWidth, curtop + cellHeight);
                    // position and rank receive the icon's centred left and top within its cell;
                    // rank subtracts (curpage / countY) whole main heights, so with countY 3 an
                    // item on page 1 (curpage 3) sits one main height above its layout top.
                    AppItem ai = child.getAppItem();
                    if (ai != null) {
                        int iconWidth = APPsItemView.getIconBaseWidth();
                        ai.position = curleft + (cellWidth - iconWidth) / 2;
                        ai.rank = curtop + (cellHeight - iconWidth) / 2
                                - (curpage / countY) * mainHeight;
                    }
                    // curleft advances only past a placed child and returns to the left margin at
                    // the end of each row.
                    curleft += cellWidth;
                }
            }
            curleft = marginLeft;
        }
        screenScroller.setScreenSize(mainWidth, mainHeight);
    }

    @Override
    public boolean onLongClick(View v)
    {
        // A second long press within 1000 ms is swallowed by returning true, and nothing starts.
        if (!ThrottleGate.getInstance().checkThrottle(1000))
        {
            return true;
        }
        AppItem ai = ((APPsItemView)v).getAppItem();
        // The add placeholder has no title, so it returns false and the press is not consumed.
        if (ai == null || ai.title == null)
        {
            return false;
        }
        // Shows delete buttons on every item before the drag starts from this child.
        onVisibilityChanged(true);
        onChildTouched(v);
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        // Message 44 goes out only when delete mode turns on, never when it turns off.
        if (visible)
            StatisticsAgent.sendMessage(2, this, 44, 0, new Object[0]);
        for (int i = 0, n = getChildCount(); i  < n; i++)
        {
            View view = getChildAt(i);
            // Skips the add placeholder so it never shows a delete button.
            if (view == null || !(view instanceof APPsItemView) || ((APPsItemView)view).getAppItem().title == null)
                continue;
            ((APPsItemView)view).setDeleteState(visible);
        }

    }

    /**
     * Rebuilds every child from list, which becomes items itself and is therefore changed by the
     * placeholder append; type 3 entries get a FolderItemView, and only entries with a null title
     * get the add listener.
     */
    public void loadItems(Context context, int containerWidth, int containerHeigth, List list)
    {
        items = list;
        // The placeholder is appended only when 23 or fewer items exist, keeping the children at
        // 24 or fewer: 23 items become 24 with the add cell, while 24 items stay 24 with none.
        if (items != null && items.size() <= 23)
        {
            AppItem add = new AppItem();
            add.type = 4;
            list.add(add);
        }
        removeAllViews();
        // Also refreshes the tabs when a main view is attached.
        setCount(list.size());
        int pannelWidth = SuspendedContainer.getPannelWidth();
        // Provisional cell size from the panel width; onLayout recomputes it from the main width.
        cellWidth  = (containerWidth - pannelWidth/15) / countX;
        cellHeight= (containerHeigth - pannelWidth/20) / countY;
        for(int i = 0; i < childCount; i++)
        {
            if (i < list.size())
            {
                AppItem ai = (AppItem)list.get(i);
                APPsItemView icon = null;
                if (ai.type == 3)
                {
                    icon = new FolderItemView(context);
                }
                else
                {
                    icon = new APPsItemView(context);
                }
                if(ai.title == null)
                {
                    icon.setAddListener(this);
                }
                icon.setupActions(this, mDeleteIcon);
                if (ai != null)
                {
                    icon.setAPPItem(ai);
                    bindFolderItem(icon);
                }
                icon.setOnLongClickListener(this);
                addView(icon);
            }
        }
        // The theme is applied after all children exist, since applyTheme scales every child and
        // styles the last one as the add cell.
        ItemConfig itemconfig = ThemeManager.getInstance().getPointStyle();
        if (itemconfig != null)
        {
            ElementAttributes elementattributes = itemconfig.getAttributes();
            if (elementattributes != null)
                applyTheme(elementattributes.iconStyle);
        }
    }

    /**
     * Folder contents load asynchronously into the icon, and the folder then notifies the same
     * icon of later changes.
     */
    private void bindFolderItem(APPsItemView icon)
    {
        AppItem item = icon.getAppItem();
        if (item.type == 3)
        {
            FolderItem fi = (FolderItem)item;
            mItemDatabase.loadFolderAsync(fi, icon);
            fi.setListener(icon);
        }
    }

    /**
     * Adds a shortcut just before the last child: with 5 items plus the add cell, idx is 5, the
     * new view goes to 5 and the add cell moves to 6.
     */
    private void addAppItem(ShortcutItem item)
    {
        int idx = getChildCount() - 1;
        APPsItemView icon = new APPsItemView(getContext());
        icon.setupActions(this, mDeleteIcon);
        if (item != null) {
            icon.setAPPItem(item);
        }
        icon.setOnLongClickListener(this);
        icon.setIconScale(mIconScale);
        addView(icon, getChildCount() - 1);

        // idx 23 means the grid now holds 25 children, so the trailing add cell is removed from
        // the views, and also from items when the entry at that index is the placeholder.
        if (idx == 23) {
            removeViewAt(getChildCount() - 1);
            if (items.size() > idx && ((AppItem)items.get(idx)).title == null) {
                items.remove(idx);
            }
        }
        // flags records the child index; the item is inserted before a trailing placeholder so
        // that items keeps child order.
        item.sortOrder = 2;
        item.flags = idx;
        if (((AppItem)items.get(items.size() - 1)).title == null) {
            items.add(items.size() - 1, item);
        } else {
            items.add(items.size(), item);
        }
        // Unlike deletions and drags, an added item is saved right away.
        itemStore.saveShortcutItem(item);
        setCount(getChildCount());
    }

    /**
     * Creates an empty folder at the add cell's index, saves it at once, sets its position,
     * announces it with message 7 and scrolls to its screen.
     */
    private void addFolder() {
        int idx = getChildCount() - 1;
        FolderItem folder = new FolderItem();
        folder.title = getResources().getString(R.string.add_type_folder);
        folder.packageName = "com.sytadex.go.toucherpro";
        folder.className = "com.sytadex.go.toucherpro.key.folder";
        folder.sortOrder = 2;
        // The current time in milliseconds becomes the folder id; findFolderById and the items
        // moved into this folder refer to it.
        long foldId = System.currentTimeMillis();
        folder.folderId = foldId;
        folder.flags = idx;
        // Here the add cell is removed before the insert, so at idx 23 the view count drops to 23
        // and the folder is appended as the 24th child.
        if (idx == 23) 
        {
            removeViewAt(getChildCount() - 1);
            if (items.size() > idx && ((AppItem)items.get(idx)).title == null)
            {
                items.remove(idx);
            }
        }
        APPsItemView icon = new FolderItemView(getContext());
        icon.setupActions(this, mDeleteIcon);
        if (folder != null)
        {
            icon.setAPPItem(folder);
            folder.setListener(icon);
        }

        icon.setOnLongClickListener(this);

        addView(icon, idx);
        if (((AppItem)items.get(items.size() - 1)).title == null)
        {
            items.add(items.size() - 1, folder);
        }
        else
        {
            items.add(items.size(), folder);
        }
        TouchPointDataHandler dh = new TouchPointDataHandler(TouchHelperApplication.getAppContext());
        dh.saveFolderItem(folder);
        setCount(getChildCount());
        // Sets position and rank now, so the receivers of message 7 see them before the next
        // layout pass.
        layoutItem(icon, folder);
        StatisticsAgent.sendMessage(1, this, 7, -1, new Object[] {folder});
        // With cellsPerPage 12, flags 13 scrolls to screen 1.
        screenScroller.snapToScreen(folder.flags/cellsPerPage);
    }

    /**
     * Derives the same centred coordinates as onLayout from flags alone: with four columns, flags
     * 13 gives column 1 and row 3, and with countY 3 its row within the page is 0. Unlike
     * onLayout, rank here carries no page offset.
     */
    private void layoutItem(APPsItemView icon, AppItem item) {
        int mainWidth = SuspendedContainer.getMainWidth();
        int left = mainWidth/30;
        int top  = mainWidth/40;
        int curY = (item.flags/4);
        int curX = item.flags%4;
        int iconWidth = APPsItemView.getIconBaseWidth();

        item.position = left + curX * cellWidth + (cellWidth - iconWidth) / 2;
        item.rank = top + (curY%countY) * cellHeight + (cellHeight - iconWidth) / 2;
    }

    @Override
    public void onItemSelected(AppItem item)
    {
        // A delete request that arrives while another removal animates is dropped, not queued.
        if (!mAnimating)
        {
            removeItemAnimated(item);
            if (mMainView != null)
            {
                mMainView.refreshTabs();
            }
            invalidate();
        }
    }

    @Override
    protected void setCount(int count) 
    {
        // Every count change also redraws the tabs once a main view is attached.
        super.setCount(count);
        if (mMainView != null) 
        {
            mMainView.refreshTabs();
        }
    }
    
    /**
     * Matches are collected first and removed afterwards, so removeItem can shrink items without
     * disturbing the scan; a null package removes nothing.
     */
    private void removeItemsByPackage(String packageName)
    {
        if (packageName != null)
        {
            List deletedItem = new ArrayList();
            if (items != null && items.size() > 0)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    AppItem item = (AppItem)items.get(i);
                    if (item != null)
                    {
                        if (packageName.equals(item.packageName))
                        {
                            deletedItem.add(item);
                        }
                    }
                }
            }
            if (deletedItem != null && deletedItem.size() > 0)
            {
                for (int i = 0; i < deletedItem.size(); i++)
                {
                    removeItem((AppItem)deletedItem.get(i));
                }
            }
        }
    }

    /**
     * Removes an item at once, with no animation, and writes the removal to the store immediately;
     * in this class it is reached only from removeItemsByPackage.
     */
    private void removeItem(AppItem item)
    {
        if (item == null || items == null)
        {
            return;
        }
        items.remove(item);
        // Renumbering runs before the view is removed; the removed item's own flags are unchanged,
        // so they still name its child index.
        shiftPositionsAfter(item);
        if (item.flags != -1 && item.flags < getChildCount())
        {
            View child = getChildAt(item.flags);
            if (child != null) 
            {
                removeViewAt(item.flags);
            }
        }
        itemStore.removeItem(item, 2);
        if (item.type == 5)
        {
            AppWidgetItem widgetItem = (AppWidgetItem)item;
            AppWidgetHelper.getInstance().deleteWidget(widgetItem.widgetId);
        }
        // If the last child is a real entry (non-null packageName), an add view is appended; this
        // placeholder goes into the views only, not into items.
        if (items != null && items.size() <= 23)
        {
            View v = getChildAt(getChildCount() - 1);
            if (v != null)
            {
                if (v instanceof APPsItemView)
                {
                    if (((APPsItemView)v).getAppItem().packageName != null)
                    {
                        AppItem add = new AppItem();
                        APPsItemView icon = new APPsItemView(getContext());
                        icon.setupActions(this, mDeleteIcon);
                        if (add != null)
                        {
                            icon.setAPPItem(add);
                        }
                        icon.setAddListener(this);
                        icon.setOnLongClickListener(this);
                        icon.setAddListener(this);
                        addView(icon);
                    }
                }
            }
        }
        // setCount is pushed again only when exactly 12 children remain.
        if (getChildCount() == 12) 
        {
            setCount(getChildCount());
        }
    }

    /**
     * Removes the item from items now, but defers removing the view to the animation's end and the
     * store write to commitChanges; changedInDrag is set first, even when item or items is null.
     */
    private void removeItemAnimated(AppItem item)
    {
        changedInDrag = true;
        if (item == null || items == null)
        {
            return;
        }
        items.remove(item);
        // Folder and widget resources are only queued here, so they are deleted in the same commit
        // that writes the list.
        if (item.type == 3)
        {
            if (mFolderIds == null) 
            {
                mFolderIds = new ArrayList();
            }
            mFolderIds.add(((FolderItem)item).folderId);
        } 
        else if (item.type == 5)
        {        
            if (mWidgetIds == null)
            {
                mWidgetIds = new ArrayList();
            }
            mWidgetIds.add(((AppWidgetItem)item).widgetId);
        }
        shiftPositionsAfter(item);
        // Cleared so that a stale item from an earlier removal is never removed again when no view
        // is found for this one.
        mPendingRemoval = null;
        if (item.flags != -1 && item.flags < getChildCount())
        {
            View child = getChildAt(item.flags);
            if (child != null)
            {
                mPendingRemoval = item;
                mAnimating = true;
                child.startAnimation(mDeleteAnimation);
            }
        }
    }

    /**
     * Removes the view the animation hid, then makes sure an add cell closes the grid.
     */
    private void finishRemoveAnimation()
    {
        if (mPendingRemoval != null) 
        {
            removeViewAt(mPendingRemoval.flags);
        }
        refreshAddButton();
    }

    /**
     * Appends a placeholder to both items and the views when 23 or fewer items remain and the last
     * child has a title. The new add cell gets the theme's normal and pressed add drawables when a
     * point style with attributes exists.
     */
    private void refreshAddButton() {
        if (items != null && items.size() <= 23)
        {
            View v = getChildAt(getChildCount() - 1);
            if (v != null)
            {
                boolean show = false;
                if (v instanceof APPsItemView) 
                {
                    if (((APPsItemView)v).getAppItem().title != null) 
                    {
                        show = true;
                    }
                }
                if (show)
                {
                    AppItem add = new AppItem();
                    add.type = 4;
                    items.add(add);
                    APPsItemView icon = new APPsItemView(getContext());
                    icon.setupActions(this, mDeleteIcon);
                    icon.setAddListener(this);
                    if (add != null) 
                    {
                        icon.setAPPItem(add);
                        ItemConfig itemconfig = ThemeManager.getInstance().getPointStyle();
                        if (itemconfig != null) 
                        {
                            ElementAttributes elementattributes = itemconfig.getAttributes();
                            ThemeScanner themescanner = ThemeScanner.getInstance(SuspendedService.getAppContext());
                            if (elementattributes != null) 
                            {
                                String currentTheme = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
                                Drawable addBnt = themescanner.loadDrawable(currentTheme, elementattributes.iconStyle.addNormal);
                                Drawable addBnt_pressed = themescanner.loadDrawable(currentTheme, elementattributes.iconStyle.addPressed);
                                icon.setIconDrawables(addBnt, addBnt_pressed);
                            }
                        }
                    }
                    icon.setOnLongClickListener(this);
                    addView(icon);
                }
            }
        }
        if (getChildCount() == 12) 
        {
            setCount(getChildCount());
        }
    }

    /**
     * Lowers by one the flags of every child item above the removed index, closing the gap:
     * removing flags 4 turns 5, 6 and 7 into 4, 5 and 6. Nothing changes when the removed flags
     * are negative or greater than the child count.
     */
    private void shiftPositionsAfter(AppItem removedItem)
    {
        if (removedItem != null && removedItem.flags >= 0 && removedItem.flags <= getChildCount())
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                APPsItemView v = (APPsItemView)getChildAt(i);
                if (v != null)
                {
                    AppItem appItem = v.getAppItem();
                    if (appItem != null && appItem.flags > removedItem.flags)
                    {
                        appItem.flags--;
                    }
                }
            }
        }
    }

    /**
     * Replaces all content with list, sized by the current main size.
     */
    public void setItems(List list)
    {
        loadItems(mContext, SuspendedContainer.getMainWidth(), SuspendedContainer.getMainHeight(), list);
    }

    /**
     * Draws one child with the same page offset as onLayout: the canvas moves right by marginLeft
     * and down by marginTop times curpage.
     */
    @Override
    public void drawItem(Canvas canvas, int index, int alpha) {
        // mPendingRemoval is never null here, since it is set together with mAnimating and
        // removals are refused while one animates.
        if (mAnimating && index == mPendingRemoval.flags)
        {
            return;
        }
        View child = getChildAt(index);
        if (child != null)
        {
            int curpage = index / cellsPerPage * 2 + 1;
            canvas.translate(marginLeft, marginTop * curpage);
            child.draw(canvas);
        }
    }

    /**
     * Dispatches bus messages: the result is true for commit, scroll timeout and delayed drag end,
     * and for handleDragAt only when it ignores the point; all other messages return false.
     */
    @Override
    public boolean handleMessage(Object who, int what, int arg0, Object... args) {
        boolean doInHandler = false;
        switch (what) {
            case 41:
                if (itemStore != null) {
                    List list = itemStore.getPointApps(2);
                    loadItems(this.getContext(), SuspendedContainer.getMainWidth(),
                            SuspendedContainer.getMainHeight(), list);
                }
                break;
            case 42:
                if (args != null && args.length > 0)
                {
                    setItems((List)args[0]);
                }
                break;
            case 73: {
                refreshNewTips();
                break;
            }
            case 45:
                commitChanges();
                doInHandler = true;
                break;
            case 43:
                // args[0] must be the package name string; it is cast without a check.
                removeItemsByPackage((String)args[0]);
                break;
            case 47:
                addAppItem((ShortcutItem)args[0]);
                break;
            case 48:
                addFolder();
                break;
            case 49:
                addWidgetItem((AppWidgetItem)args[0]);
                break;
            case 202:
                doInHandler = onScrollTimeout();
                break;
            case 203:
                doInHandler = onDelayedDragEnd();
                break;
            case 52:
                doInHandler = handleDragAt((Point)args[0]);
                break;
            case 1002:
                dismissAddMenu();
                break;
        }
        return doInHandler;
    }

    /**
     * If a delayed hover message is still waiting, it is cancelled and the shift starts now. Then,
     * while the state is 0 or 3, the scroller glides to screen mDragItemData.left, which is the
     * source screen, or the drop screen after onDragFinished.
     */
    private boolean onScrollTimeout() {
        if (messageHandler != null && messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
            startDrag(SystemClock.uptimeMillis());
        }
        if ((mDragItemData.state == 0 || mDragItemData.state == 3))
        {
            if (screenScroller != null
                    && mDragItemData != null)
            {
                screenScroller.smoothScrollTo(
                        mDragItemData.left, 200, new DecelerateInterpolator());
            }
        }
        return true;
    }

    /**
     * Persists only when something changed: the whole list replaces tab 2's stored items, queued
     * folders are deleted from the folder store and queued widgets through AppWidgetHelper.
     */
    private void commitChanges() {
        if (pendingSave || changedInDrag || folderChanged) {
            itemStore.replaceContainerApps(
                 items, 2);
            if (mFolderIds != null) {
                mItemDatabase.removeFolders(mFolderIds);
                mFolderIds.clear();
            }
            if (mWidgetIds != null) {
                AppWidgetHelper.getInstance()
                    .deleteWidgets(mWidgetIds);
            }
        }
        // The flags are cleared and delete mode ends even when nothing was saved, and every child
        // becomes visible again, including the add cell hidden during a drag.
        pendingSave = false;
        changedInDrag = false;
        folderChanged = false;
        onVisibilityChanged(false);
        for (int i = 0; i < getChildCount(); i++) 
        {
            View v = getChildAt(i);
            if (v != null)
            {
                v.setVisibility(View.VISIBLE); 
            }
        }
        invalidate();
    }

    /**
     * Otherwise only the last child, the add cell hidden by onChildTouched, is shown again; this
     * needs at least one child to exist.
     */
    private boolean onDelayedDragEnd() {
        // state 1: the dragged item is hovering over an open folder
        if (mDragItemData.state == 1) {
            startReturn(SystemClock.uptimeMillis());
        } else {
            getChildAt(getChildCount() - 1).setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Ignores points while the scroller moves or while status is 2, returning true; otherwise it
     * acts on the point and returns false.
     */
    private boolean handleDragAt(Point point) 
    {
        boolean doInHandler = false;
        if (point == null || !screenScroller.isStopped() 
                || getStatus() == 2)
        {
            return true;
        }
        // The point is changed in place into this view's coordinates.
        toLocalCoords(point);
        // Beyond either side, or more than half an icon above or below the grid, the drag is
        // marked as outside (state 3) and nothing moves; with an icon width of 80, a y from -39 to
        // 0 instead pages back.
        if ((point.x <= 0 || point.x >= SuspendedContainer.getMainWidth()) ||
                (point.y <= -APPsItemView.getIconBaseWidth()/2) ||
                (point.y >= SuspendedContainer.getMainHeight() + APPsItemView.getIconBaseWidth()/2))
        {
            mDragItemData.state = 3;
            return doInHandler;
        }
        // The half-icon band above the top pages back unless already on screen 0, and the band
        // below the bottom pages forward unless already on the last page.
        if (point.y <= 0)
        {
            mDragItemData.state = 3;
            if (screenScroller != null)
            {
                int curScreen = screenScroller.getCurrentScreen();
                if (curScreen != 0)
                {
                    screenScroller.smoothScrollTo(curScreen - 1, 200, new DecelerateInterpolator());
                }
            }
        }
        else if (point.y >= SuspendedContainer.getMainHeight())
        {
            mDragItemData.state = 3;
            if (screenScroller != null)
            {
                int curScreen = screenScroller.getCurrentScreen();
                if (curScreen != pageCount - 1)
                {
                    screenScroller.smoothScrollTo(curScreen + 1, 200, new DecelerateInterpolator());
                }
            }
        }
        else
        {
            updateDragPosition(point);
        }
        return doInHandler;
    }

    private void toLocalCoords(Point point) {
        int locations[] = new int[2];
        getLocationOnScreen(locations);
        point.x -= locations[0];
        point.y -= locations[1];  
    }

    /**
     * Same insertion steps as addAppItem, saving a widget item instead: the view goes before the
     * add cell, the add cell is dropped at idx 23, flags takes idx, and the item is stored at
     * once.
     */
    private void addWidgetItem(AppWidgetItem appWidget)
    {
        int idx = getChildCount() - 1;
        APPsItemView icon = new APPsItemView(getContext());
        icon.setupActions(this, mDeleteIcon);
        if (appWidget != null) 
        {
            icon.setAPPItem(appWidget);
        }
        icon.setOnLongClickListener(this);
        icon.setIconScale(mIconScale);
        addView(icon, getChildCount() - 1);
        if (idx == 23) 
        {
            removeViewAt(getChildCount() - 1);
            if (items.size() > idx && ((AppItem)items.get(idx)).title == null) 
            {
                items.remove(idx);
            }
        }
        appWidget.sortOrder = 2;
        appWidget.flags = idx;
        if(((AppItem)items.get(items.size() - 1)).title == null) {
            items.add(items.size() - 1, appWidget);    
        } else {
            items.add(items.size(), appWidget);
        }
        itemStore.saveAppWidgetItem(appWidget);
        setCount(getChildCount()); 
    }

    /**
     * Rereads the three tip preferences, which another process may have changed, and shows the dot
     * on the add cell if any is still true; the dot is set only when the last child is the
     * placeholder.
     */
    private void refreshNewTips()
    {
        if (prefs == null)
        {
            prefs = TouchHelperApplication.getAppContext().getSharedPreferences(
                    "config_file",
                    Context.MODE_PRIVATE
                    + Context.MODE_MULTI_PROCESS);
        }    
        mShowShortCutTip = prefs.getBoolean("new_tip_for_shortcut", true);
        mShowFolderTip = prefs.getBoolean("new_tip_for_folder", true);
        mShowWidgetTip = prefs.getBoolean("new_tip_for_widget", true);
        boolean showNewTip = mShowShortCutTip | mShowFolderTip | mShowWidgetTip;
        APPsItemView view = (APPsItemView)getChildAt(getChildCount() - 1);
        if (view != null)
        {
            AppItem item = view.getAppItem();
            if (item != null && item.title == null)
            {
                view.setNewTip(showNewTip);
            }
        }
    }

    @Override
    public long getMessageHandlerId()
    {
        return 7;
    }
    
    /**
     * Unregisters from the bus; prefs is dropped and reopened by whichever method needs it next.
     */
    @Override
    public void release() 
    {
        StatisticsAgent.unregisterHandler(this);
        prefs = null;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Cleared before the view is removed, so new deletes are accepted and drawItem draws
        // normally again.
        mAnimating = false;
        finishRemoveAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Loads the current theme's drawables into the static bitmaps shared by all item and folder
     * views, so the change reaches every view that uses them; a null style does nothing.
     */
    public void applyTheme(ElementAttributes.ThemeIconStyle themeiconstyle)
    {
        if (themeiconstyle != null) 
        {
            String currentTheme = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
            ThemeScanner themescanner = ThemeScanner.getInstance(SuspendedService.getAppContext());
            Drawable icon_base = themescanner.loadDrawable(
                currentTheme, themeiconstyle.baseIcon);
            // A theme scale of 0 falls back to 0.7.
            if (themeiconstyle.iconScale != 0.0f)
                mIconScale = themeiconstyle.iconScale;
            else
                mIconScale = 0.7F;
            // A missing base clears the shared bitmap, while a drawable that is not a
            // BitmapDrawable leaves the previous one in place; the cover below follows the same
            // rule.
            if (icon_base == null)
                APPsItemView.setBaseBitmap(null);
            else if (icon_base instanceof BitmapDrawable) 
                APPsItemView.setBaseBitmap(((BitmapDrawable)icon_base).getBitmap());
            Drawable icon_cover = themescanner.loadDrawable(
                currentTheme, themeiconstyle.coverIcon);
            if (icon_cover == null)
            {
                APPsItemView.setCoverBitmap(null);
            }
            else if (icon_cover instanceof BitmapDrawable) 
            {
                APPsItemView.setCoverBitmap(((BitmapDrawable)icon_cover).getBitmap());
            }
            Drawable folder_base = themescanner.loadDrawable(
                currentTheme, themeiconstyle.folderBase);
            // Folder art falls back to bundled resources instead of being cleared.
            if (folder_base == null)
            {
                folder_base = getResources().getDrawable(R.drawable.folder_base);
            }
            if (folder_base instanceof BitmapDrawable) 
            {
                Bitmap folderBaseBitmap = ((BitmapDrawable)folder_base).getBitmap();
                FolderItemView.setFolderBaseBitmap(folderBaseBitmap);
            }
            Drawable folder_cover = themescanner.loadDrawable(
                currentTheme, themeiconstyle.folderCover);
            if (folder_cover == null)
            {
                folder_cover = getResources().getDrawable(R.drawable.folder_cover);
            }
            if (folder_cover instanceof BitmapDrawable) 
            {
                Bitmap folderCoverBitmap = ((BitmapDrawable)folder_cover).getBitmap();
                FolderItemView.setFolderCoverBitmap(folderCoverBitmap);
            }
            int count = getChildCount();
            // With 24 or fewer children, the last child gets the add drawables only if it is the
            // placeholder.
            if (count <= 24)
            {
                APPsItemView v = (APPsItemView)getChildAt(count - 1);
                if (v != null)
                {
                    AppItem item = v.getAppItem();
                    if (item != null && item.title == null)
                    {
                        Drawable addBnt = themescanner.loadDrawable(currentTheme, themeiconstyle.addNormal);
                        Drawable addBnt_pressed = themescanner.loadDrawable(currentTheme, themeiconstyle.addPressed);
                        v.setIconDrawables(addBnt, addBnt_pressed);
                    }
                }
            }
            // Every child gets the scale and a new layout request, so the change shows without a
            // reload.
            for (int i = 0; i < count; i++)
            {
                View v = getChildAt(i);
                if (v instanceof APPsItemView)
                {
                    ((APPsItemView)v).setIconScale(mIconScale);
                }
                v.requestLayout();
            }
        }
    }

    /**
     * Linear search of items for a type 3 entry with that folder id; returns null when none
     * matches or items is empty.
     */
    public FolderItem findFolderById(long id) {
        AppItem target = null;
        if (items != null && items.size() != 0) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                AppItem appItem = (AppItem)iterator.next();
                if (appItem.type == 3 && ((FolderItem)appItem).folderId == id) {
                    target = appItem;
                    break;
                }
            }
        }

        return (FolderItem) target;
    }
    
    /**
     * Anchors the menu to the add cell's bounds in window coordinates; the three entries other
     * than the app entry show a new badge while their tip flag is true. Returns false only for a
     * null anchor.
     */
    private boolean showAddMenu(View anchor)
    {
        if (anchor == null) 
        {
            return false;   
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        mAddMenu = new QuickActionMenu(TouchHelperApplication.getAppContext(), anchor, rect, this, this);
        mAddMenu.addItem2(301, R.drawable.menu_app, R.string.add_type_app, false);
        mAddMenu.addItem2(302, R.drawable.menu_shortcut, R.string.add_type_shortcut, mShowShortCutTip);
        mAddMenu.addItem2(303, R.drawable.menu_forder, R.string.add_type_folder, mShowFolderTip);
        mAddMenu.addItem2(304, R.drawable.menu_widget, R.string.add_type_widget, mShowWidgetTip);
        mAddMenu.show();
        return true;
    }
    
    /**
     * Handles add menu picks: 301 opens the app chooser, 302 the shortcut chooser, 303 adds a
     * folder and 304 opens the widget chooser. Entries 302 to 304 require a purchase and otherwise
     * open the pay screen after the container's delay.
     */
    @Override
    public void onAction(int action, final Object obj)
    {
        switch (action)
        {
            case 301:
                Intent intent = new Intent(TouchHelperApplication.getAppContext(), ChoiceAPPsActivity.class);
                intent.putExtra("choice_type", 2);
                intent.putExtra("is_folder", false);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                StatisticsAgent.sendMessage(1, this, 9, -1, new Object[0]);
                StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
                break;
            case 302:
                if (prefs == null)
                {
                    prefs = TouchHelperApplication.getAppContext().getSharedPreferences(
                            "config_file",
                            Context.MODE_PRIVATE
                            + Context.MODE_MULTI_PROCESS);
                }
                // The tip is turned off once and saved with commit, which writes synchronously;
                // when the other two are already off, message 73 is broadcast so refreshNewTips
                // hides the add cell's dot.
                if (mShowShortCutTip)
                {
                    mShowShortCutTip = false;
                    prefs.edit().putBoolean("new_tip_for_shortcut", false).commit();
                    if (!mShowFolderTip && !mShowWidgetTip)
                    {
                        StatisticsAgent.broadcastMessage(this, 73, 0);
                    }
                }
                if (ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) 
                {
                    Intent intent3 = new Intent(TouchHelperApplication.getAppContext(), ChoiceShortCutOrWidgetActivity.class);
                    intent3.putExtra("is_folder", false);
                    intent3.putExtra("choice_type", 1);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent3);
                    StatisticsAgent.sendMessage(1, this, 9, -1, new Object[0]);
                } 
                else
                {
                    // The pay screen opens after SuspendedContainer's delay rather than at once.
                    postDelayed(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            ProKeyChecker.openPayActivity(TouchHelperApplication.getAppContext(), 
                                    1, "104");
                        }
                    }, SuspendedContainer.getDelayTime());
                }
                StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
                break;
            // Like 302 and 304, this branch reloads `prefs` when it is null before
            // writing to it.
            case 303:
                if (prefs == null)
                {
                    prefs = TouchHelperApplication.getAppContext().getSharedPreferences(
                            "config_file",
                            Context.MODE_PRIVATE
                            + Context.MODE_MULTI_PROCESS);
                }
                if (mShowFolderTip)
                {
                    mShowFolderTip = false;
                    prefs.edit().putBoolean("new_tip_for_folder", false).commit();
                    if (!mShowShortCutTip && !mShowWidgetTip) 
                    {
                        StatisticsAgent.broadcastMessage(this, 73, 0);
                    }
                }
                if (ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) 
                {
                    addFolder();
                }
                else
                {
                    postDelayed(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            ProKeyChecker.openPayActivity(TouchHelperApplication.getAppContext(), 
                                        1, "108");
                        }
                    }, SuspendedContainer.getDelayTime());
                    // Here message 21 is sent only when not purchased, while 302 and 304 send it
                    // in both branches.
                    StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
                }
                break;
            case 304:
                if (prefs == null)
                {
                    prefs = TouchHelperApplication.getAppContext().getSharedPreferences(
                            "config_file",
                            Context.MODE_PRIVATE
                            + Context.MODE_MULTI_PROCESS);
                }    
                if (mShowWidgetTip)
                {
                    mShowWidgetTip = false;
                    prefs.edit().putBoolean("new_tip_for_widget", false).commit();
                    if (!mShowFolderTip && !mShowShortCutTip) 
                    {
                        StatisticsAgent.broadcastMessage(this, 73, 0);       
                    }
                }
                if (ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) 
                {
                    Intent intent2 = new Intent(TouchHelperApplication.getAppContext(), ChoiceShortCutOrWidgetActivity.class);
                    intent2.putExtra("choice_type", 2);
                    intent2.putExtra("is_folder", false);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent2);
                    StatisticsAgent.sendMessage(1, this, 9, -1, new Object[0]);
                }
                else
                {
                    postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            ProKeyChecker.openPayActivity(TouchHelperApplication.getAppContext(),
                                1, "110");
                        }

                    }, SuspendedContainer.getDelayTime());
                }
                StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
                break;
        }
    }

    /**
     * Called by the add placeholder, which got this view as its add listener.
     */
    @Override
    public void onAddRequested(APPsItemView add) {
        showAddMenu(add);
    }

    /**
     * Does nothing if no menu has been shown yet.
     */
    private void dismissAddMenu() {
        if (mAddMenu != null)
        {
            mAddMenu.dismissAndNotify();
        }
    }

    /**
     * Drop on a cell: the dragged view is reinserted at the target index. commitDragShift then
     * renumbers the affected range from mDragItemData.top, which must still hold the source index,
     * before left and top are overwritten with the target screen and index.
     */
    @Override
    public void onDragFinished() {
        pendingSave = true;
        if (mDragView != null) {
            removeView(mDragView);
            addView(mDragView, mTargetPosition.lastPosition);
        }
        commitDragShift();
        mDragItemData.left  = mTargetPosition.position; 
        mDragItemData.top   = mTargetPosition.lastPosition; 
        mDragItemData.state = 3;
    }

    @Override
    public void onStatusReset() {
        // If the target is not a folder, idx stays 0 and every child is renumbered below.
        int idx = 0;
        folderChanged = true;
        APPsItemView dropTarget = (APPsItemView) getChildAt(mTargetPosition.lastPosition);
        AppItem targetItem = dropTarget.getAppItem();
        if (targetItem.type == 3) {
            ((FolderItemView)dropTarget).setFolderStatu(false);
            FolderItem tgItem = (FolderItem)targetItem;
            final long folderId = tgItem.folderId;
            List targetContent = tgItem.items;
            int num = targetContent.size();
            AppItem dragItem = ((APPsItemView) mDragView).getAppItem();
            idx = dragItem.flags;
            items.remove(dragItem);
            // An item already in the folder is not added twice, but it still leaves the grid list.
            if (!targetContent.contains(dragItem)) {
                // installTime holds the folder id and flags the slot inside the folder; a fourth
                // item, for example, gets flags 3.
                dragItem.installTime = folderId;
                dragItem.flags = num;
                mItemDatabase.saveApp(dragItem);
                targetContent.add(dragItem);
                // The folder icon is rebuilt only while the folder held fewer than four items,
                // that is, when the new item lands in slots 0 to 3.
                if (num < 4) {
                    tgItem.setIcon(mItemDatabase.createFolderIcon(tgItem));
                    tgItem.notifyListener();
                }
            }
        }
        removeView(mDragView);
        mDragView = null;
        refreshAddButton();
        // Each titled child gets flags equal to its index and is moved to that index in items,
        // keeping the list and the views aligned; the placeholder is skipped.
        for (int i = idx; i <= getChildCount() - 1; i++) {
            View view = getChildAt(i);
            if(view != null) {
                AppItem appItem = ((APPsItemView)view).getAppItem();
                if(appItem != null) {
                    if(appItem.title != null) {
                        appItem.flags = i;
                        items.remove(appItem);
                        items.add(i, appItem);
                    }
                }
            }
        }
        getChildAt(getChildCount() - 1).setVisibility(View.VISIBLE); 
    }

    /**
     * Renumbers the children between the source and target index inclusive, in either direction: a
     * drag from 2 to 5, or from 5 to 2, rewrites children 2 to 5 and moves each item in items to
     * its child's index.
     */
    private void commitDragShift() {
        int start = mDragItemData.top;
        int end = mTargetPosition.lastPosition;
        if (mDragItemData.top > mTargetPosition.lastPosition) {
            start = mTargetPosition.lastPosition;
            end = mDragItemData.top;
        }

        for (int i = start; i <= end; i++)
        {
            View view = getChildAt(i);
            if(view != null) {
                AppItem appItem = ((APPsItemView)view).getAppItem();
                if(appItem != null) {
                    if(appItem.title != null) {
                        appItem.flags = i;
                        items.remove(appItem);
                        items.add(i, appItem);
                    }
                }
            }
        }
    }

    @Override
    public AppIcon getDragItemData() {
        return mDragItemData;
    }

    @Override
    public AppState getTargetPosition() {
        return mTargetPosition;
    }

    @Override
    public void onPrepareDrag() {
    }

    /**
     * Starts a drag from child v: hides the add cell, sends message 10 with 3000 and v, blocks
     * frame touches, snapshots v as a bitmap, and records its screen, index and on-screen location
     * as both the source and the first target.
     */
    @Override
    public void onChildTouched(View v) {
        View c = this.getChildAt(getChildCount() - 1);
        if (isAddButton((APPsItemView) c)) {
            c.setVisibility(View.INVISIBLE);
        }
        StatisticsAgent.sendMessage(1, this, 10, 3000, new Object[] {v});
        FrameView.disableTouch();
        mDragView = v;
        mDragItemData.icon = BitmapUtils.createViewBitmap(v, 1.0f);
        mDragItemData.tag = ((APPsItemView) mDragView).getAppItem();
        mDragItemData.left = screenScroller.getCurrentScreen();
        mDragItemData.top  = indexOfChildView(v);
        mDragItemData.state = 0;
        int[] m_temp = new int[2];
        v.getLocationOnScreen(m_temp);
        mDragItemData.position = m_temp;
        v.setTag(mDragItemData);
        mTargetPosition.position = mDragItemData.left;
        mTargetPosition.lastPosition = mDragItemData.top;
        mTargetPosition.visible  = true;
        v.clearFocus();
        v.setPressed(false);
        v.postInvalidate();
        this.invalidate();
    }

    private boolean isAddButton(APPsItemView v) {
       return v.getAppItem().title == null;
    }

    /**
     * Maps a local point to a target cell and runs the 200 ms hover timer that decides when items
     * shift or a folder opens; it does nothing while status is 2.
     */
    @Override
    public void updateDragPosition(Point point) {
        if (status == 2) {
            return;
        }
        lastTouchPoint.set(point.x, point.y);
        int px = point.x, py = point.y;
        // Points left of or above the origin, or past the right or bottom edge of one page of
        // cells, are recorded but otherwise ignored.
        if ((px < 0 || py < 0) 
                || (px > marginLeft + cellWidth * countX) 
                || (py > marginTop + cellHeight * countY)) {
            return;
        }

        // Finds the cell under the finger: with marginLeft 20 and cellWidth 140, x 300 gives
        // column 2; with countX 4, cellsPerPage 12 and screen 1, column 2 of row 1 gives index 2 +
        // 4 + 12 = 18.
        int targetx = (px - marginLeft) / cellWidth;
        int targety = (py - marginTop) / cellHeight;
        AppState targetApp = getTargetPosition();
        final int last = targetApp.lastPosition;
        final int lastScreen = targetApp.position;
        final boolean lastVisible = targetApp.visible;
        int currentScreen = screenScroller.getCurrentScreen();
        targetApp.position = currentScreen;
        targetApp.lastPosition = targetx + targety * countX + cellsPerPage * currentScreen;
        targetApp.visible = isPointOnTarget(targetApp.position, targetApp.lastPosition, point);
        // The index is clamped to the last real item, one below the add cell when that cell is
        // last, so a drop never lands past the items.
        int originCount = getChildCount() - 1;
        APPsItemView v = (APPsItemView) getChildAt(originCount);
        if (isAddButton(v)) {
            originCount -= 1;
        }
        if (targetApp.lastPosition > originCount) {
            targetApp.lastPosition = originCount;
        }
        long now = SystemClock.uptimeMillis();
        // A new cell or screen restarts the hover timer, closes a folder opened on the previous
        // cell and returns the state to 0.
        if (lastScreen != targetApp.position || 
                targetApp.lastPosition != last) {
            pressStartTime = now;
            longPressFired = false;
            View lastView = getChildAt(last);
            if (lastView instanceof FolderItemView) {
                ((FolderItemView) lastView).setFolderStatu(false);
            }
            mDragItemData.state = 0;
        } else if (targetApp.visible != lastVisible) {
            pressStartTime = now;
            longPressFired = false;
            if (lastVisible){
                View lastView = getChildAt(last);
                if (lastView instanceof FolderItemView) {
                    ((FolderItemView) lastView).setFolderStatu(false);
                }
                mDragItemData.state = 0;
            }
        }

        // After 200 ms on one spot the hover fires once: at once when over the icon, otherwise
        // through message 1 another 200 ms later, which onScrollTimeout may cancel and run itself.
        if (pressStartTime != 0 && now - pressStartTime > 200 && !longPressFired) {
            longPressFired = true;
            if (targetApp.visible) {
                messageHandler.removeMessages(1);
                onHoverTimeout(now);

            } else {
                Message m = new Message();
                m.what = 1;
                m.obj = now;
                messageHandler.sendMessageDelayed(m, 200);
            }
        }
    }

    /**
     * Returns the child's index, or -1 when v is not a direct child.
     */
    public int indexOfChildView(View v) 
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            if (getChildAt(i) == v)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only a non-folder item over a folder tries to open that folder; every other case, including
     * a missing target, shifts the items with startDrag.
     */
    @Override
    protected void onHoverTimeout(long drawTime) {
        AppItem dragItem = (AppItem)mDragItemData.tag;
        AppItem targetItem = null;
        APPsItemView targetView = (APPsItemView) getChildAt(
                mTargetPosition.lastPosition);
        if (targetView != null) {
            targetItem = targetView.getAppItem();
        }

        if (dragItem == null || dragItem.type == 3 || 
                targetItem == null || targetItem.type != 3) {
            startDrag(drawTime);
        } else {
            openFolderOnHover(drawTime);
        }
    }

    /**
     * A folder with fewer than 12 items opens and sets state 1 so the drop goes into it, a full
     * folder shifts items instead, and a target that is not a folder view does nothing.
     */
    private void openFolderOnHover(long drawTime) {
        View targetView = getChildAt(mTargetPosition.lastPosition);
        if (targetView == null) {
            return;
        }
        if (targetView instanceof FolderItemView) {
            FolderItem targetFolderItem = (FolderItem)((APPsItemView)targetView).getAppItem();
            if (targetFolderItem != null && targetFolderItem.items.size() < 12) {
                ((FolderItemView) targetView).setFolderStatu(true);
                mDragItemData.state = 1;
            } else {
                startDrag(drawTime);
            }
        }
    }

    /**
     * True at 24 entries in items, a count that includes a trailing add placeholder when one is
     * present.
     */
    public boolean isFull() {
        return (items != null 
                && items.size() == 24);
    }
    
    /**
     * Once set, count changes and deletions also refresh the main view's tabs.
     */
    public void setMainView(MainView view)
    {
        mMainView = view;
    }
}
