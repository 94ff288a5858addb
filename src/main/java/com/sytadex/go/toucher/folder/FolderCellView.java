/*
 * Shows an opened folder as a grid of item views, plus an add button while it holds fewer than 12
 * entries. bindFolderData builds the children from the folder's item list, and onLayout places
 * them in rows sized from the main container. A long press puts titled items into delete mode; a
 * selected item goes through removeItem, the shared delete animation, onAnimationEnd and
 * finishRemoval, tied together by the deleting flag and removingItem. Leaving delete mode saves
 * the list and deletes removed widgets. dispatchDraw animates the panel growing from or shrinking
 * to the folder icon, and the add button opens a menu that launches choosers or a pay screen.
 */
package com.sytadex.go.toucher.folder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.app.ItemListener;
import com.sytadex.go.toucher.appwidget.AppWidgetHelper;
import com.sytadex.go.toucher.appwidget.AppWidgetItem;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconStyle;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.maincontainer.CellView;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.ChoiceAPPsActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.data.ChoiceShortCutOrWidgetActivity;
import com.sytadex.go.utils.ProgressTimer;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.QuickActionMenu;

import java.util.ArrayList;
import java.util.List;

public class FolderCellView extends CellView implements View.OnLongClickListener, Animation.AnimationListener,
        ItemListener, APPsItemView.AddListener, QuickActionMenu.ActionListener {
    private DecelerateInterpolator interpolator;
    private Drawable folderBackground;
    /**
     * Folder being shown. Its items list is the live data that removeItem edits and
     * onVisibilityChanged saves, and its position and rank serve as the pixel offset of the folder
     * icon in dispatchDraw.
     */
    private FolderItem folderInfo;
    private Drawable deleteDrawable;
    /**
     * True while dispatchDraw plays the closing animation started by endReturn; cleared once the
     * interpolated progress reaches 1.
     */
    private boolean opening;
    /**
     * Side length in pixels of the folder icon that the panel shrinks to or grows from; set
     * through setFolderIconWidth.
     */
    private int folderIconWidth;
    private ProgressTimer animationTimer;
    private FolderDataHandler folderStore;
    private AnimationSet deleteAnimation;
    /**
     * True from the start of a delete animation until onAnimationEnd, and onItemSelected ignores
     * input while it is set, so only one item is removed at a time; this is needed because
     * deleteAnimation and removingItem are single shared instances.
     */
    private boolean deleting;
    /**
     * Item whose view is fading out; finishRemoval removes the child at its position.
     */
    private AppItem removingItem;
    /**
     * Widget ids of removed widget items, kept so those widgets are deleted only when delete mode
     * is left.
     */
    private List folderWidgetIds;
    private Context mContext;

    private QuickActionMenu contextMenu;
    /**
     * Whether the shortcut and widget menu entries get their tip flag. Each is read from
     * preferences with a default of true, and is turned off for good the first time that entry is
     * used.
     */
    private boolean showShortcutTip;
    private boolean showWidgetTip;
    private int marginX;
    private int marginY;

    private SharedPreferences prefs;

    public FolderCellView(Context context) {
        super(context);
        init(context);
    }

    public FolderCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FolderCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context){
    	mContext = context;
        Resources res = context.getResources();
        deleteDrawable = res.getDrawable(R.drawable.delete);
        setGrid(new int[] { 4, 3 }, 12);
        folderStore = FolderDataHandler.getInstance(TouchHelperApplication.getAppContext());
        initDeleteAnimation();

        
        // 获取文件夹背景图
        ItemConfig pointStyle = ThemeManager.getInstance().getPointStyle();
        // Uses the theme's folder background when the point style defines an icon style; otherwise
        // the built-in background set below is used.
        if (pointStyle != null) {
            ThemeIconStyle iconStyle = pointStyle.getAttributes().iconStyle;
            if (iconStyle != null) {
                String currentTheme = ThemeManager.getInstance().resolveCurrentTheme(getContext());
                folderBackground = ThemeScanner.getInstance(getContext()).loadDrawable(currentTheme,
                        iconStyle.folderName);
            }
        }

        // This fallback also covers a theme that names a folder image it cannot supply.
        if (folderBackground == null) {
            folderBackground = getResources().getDrawable(R.drawable.folder_bg);
        }
        initAnimators();
        
        // The config file is opened with MODE_MULTI_PROCESS so that reads pick up writes made by
        // other processes of the app.
        if (prefs == null) {
            prefs = TouchHelperApplication.getAppContext().getSharedPreferences("config_file",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }

        showShortcutTip = prefs.getBoolean("new_tip_for_shortcut", true);
        showWidgetTip = prefs.getBoolean("new_tip_for_widget", true);

    }

    /**
     * Ignores null and keeps the previous folder; cells are sized from the main container's width
     * and height.
     */
    protected void setFolderData(FolderItem item) {
        if (item != null) {
            folderInfo = item;
            bindFolderData(getContext(), SuspendedContainer.getMainWidth(), SuspendedContainer.getMainHeight(),
                    folderInfo);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Sizes come from the main container rather than from the l, t, r, b arguments. Example: a
        // width of 600 gives paddingX 20 and paddingY 15.
        int width = SuspendedContainer.getMainWidth();
        int height = SuspendedContainer.getMainHeight();

        int paddingX = width / 30;
        int paddingY = width / 40;

        marginX = paddingX;
        marginY = paddingY;
        // width / 15 and width / 20 are twice paddingX and paddingY, so the cells plus a margin on
        // each side fill the container; both vertical deductions are taken from width. Example:
        // with width 600 and countX 4, cellWidth is (600 - 40) / 4 = 140.
        cellWidth = (width - width / 15) / countX;
        cellHeight = (height - width / 20) / countY;

        // Rounds childCount up to whole rows: with countX 4, 12 children give 3 rows and 13 give
        // 4.
        int rowCount = ((childCount - 1) / countX) + 1;
        int xPosition = paddingX;
        int yPosition;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < countX; j++) {
                int index = i * countX + j;
                APPsItemView child = (APPsItemView) getChildAt(index);
                // A missing child is skipped without advancing xPosition, so the next child takes
                // the free slot.
                if (child != null) {
                    // extra counts the pages before this index, and each page adds two marginY
                    // gaps. With countX 4 and cellsPerPage 12, index 13 lies in row 3 at 3 *
                    // cellHeight + 3 * marginY.
                    int extra = index / cellsPerPage;
                    yPosition = i * cellHeight + (2 * extra + 1) * marginY;
                    child.layout(xPosition, yPosition, xPosition + cellWidth, yPosition + cellHeight);
                    xPosition += cellWidth;
                }
            }
            // Each row restarts at the left margin.
            xPosition = marginX;
        }

        // Keeps the scroller's page size in step with the container size used above.
        screenScroller.setScreenSize(width, height);
    }

    @Override
    public boolean onLongClick(View view) {
        // When the throttle check fails, the event is still reported as handled, so no click
        // follows. A long press on the add button, which has no title, returns false.
        if (ThrottleGate.getInstance().checkThrottle(1000L)) {
            AppItem appItem = ((APPsItemView) view).getAppItem();
            if (appItem == null || appItem.title == null) {
                return false;
            }
            // Turns on delete state for every titled item; this is how a long press enters delete
            // mode.
            onVisibilityChanged(true);
            invalidate();
            return true;
        }
        return true;
    }

    private void initAnimators() {
        // A 200 ms timer drives both the opening and the closing animation in dispatchDraw.
        animationTimer = new ProgressTimer();
        animationTimer.reset();
        animationTimer.setDuration(200L);
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Restarts the timer and switches dispatchDraw to the closing animation. folderInfo must
     * already be set, because every frame reads its position and rank.
     */
    public void endReturn() {
        animationTimer.reset();
        opening = true;
        invalidate();
    }

    private void initDeleteAnimation() {
        // Fades and shrinks the view to its centre over 300 ms; fill-after keeps it invisible
        // until finishRemoval removes it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);

        // true makes both parts share the set's interpolator. Registering this view as the
        // listener routes the end of the animation to finishRemoval.
        deleteAnimation = new AnimationSet(true);
        deleteAnimation.addAnimation(alphaAnimation);
        deleteAnimation.addAnimation(scaleAnimation);
        deleteAnimation.setAnimationListener(this);
        deleting = false;
    }

    /**
     * 文件夹数据输入，同时进行布局
     * @param context
     * @param pannelWidth
     * @param pannelHeight
     * @param info
     */
    public void bindFolderData(Context context, int pannelWidth, int pannelHeight, FolderItem info) {
        // Rebuilds every child from scratch and gives each item its index as position, so
        // removeItem can find the matching view later.
        folderInfo = info;
        ArrayList folders = folderInfo.items;
        int appNum = folders.size();
        removeAllViews();
        int suspendedWidth = SuspendedContainer.getPannelWidth();
        // Here the margins are taken from SuspendedContainer's pannel width, while onLayout
        // recomputes the cells from the main size.
        cellWidth = (pannelWidth - suspendedWidth / 15) / countX;
        cellHeight = (pannelHeight - suspendedWidth / 20) / countY;
        // 为文件夹内的每个应用创建图标
        for (int i = 0; i < childCount; i++) {
            APPsItemView child;
            // Items beyond childCount get no view; a null item still gets an empty view.
            if (i < folders.size()) {
                AppItem item = (AppItem) folders.get(i);
                child = new APPsItemView(context);
                child.setupActions(this, deleteDrawable);
                if (item != null) {
                    item.position = i;
                    child.setAPPItem(item);
                }
                child.setOnLongClickListener(this);
                addView(child);
            }
        }

        // The add button is appended only while there is room for it, and it is included in
        // setCount. Example: 5 apps give 6 children and a count of 6; 12 apps give 12 children and
        // no button.
        if (appNum < 12) {
            addAddButton(context);
            appNum++;
        }

        setCount(appNum);

        // 对文件夹进行图片修饰
        ItemConfig pointStyle = ThemeManager.getInstance().getPointStyle();
        // The theme is applied after every child exists, so the add icons and the icon scale reach
        // all of them.
        if (pointStyle != null) {
            ElementAttributes attributes = pointStyle.getAttributes();
            if (attributes != null) {
                applyTheme(attributes.iconStyle);
            }
        }
    }

    /**
     * The add button is an item of type 4 without a title. Other methods here recognise it by its
     * null title, which keeps it out of delete mode.
     */
    private void addAddButton(Context context) {
        AppItem addInfo = new AppItem();
        addInfo.type = 4;
        APPsItemView addButton = new APPsItemView(context);
        addButton.setupActions(this, deleteDrawable);
        addButton.setAPPItem(addInfo);
        addButton.setTipOptions(true, folderInfo.folderId);
        addButton.setOnLongClickListener(this);
        addButton.setAddListener(this);
        addView(addButton);
    }

    /**
     * A null style leaves the icons as they are.
     */
    public void applyTheme(ThemeIconStyle iconStyle) {
        if (iconStyle == null) {
            return;
        }
        String themePackage = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
        ThemeScanner themeScanner = ThemeScanner.getInstance(SuspendedService.getAppContext());
        Drawable base = themeScanner.loadDrawable(themePackage, iconStyle.baseIcon);

        // An iconScale of 0 means unset, so 0.7 is used instead.
        float scale = iconStyle.iconScale != 0 ? iconStyle.iconScale : 0.7F;

        // Base and cover bitmaps go through static setters on APPsItemView, so they apply to every
        // item view, not only to this folder's. A missing drawable clears the bitmap, but one that
        // is not a BitmapDrawable leaves the earlier bitmap in place.
        if (base == null) {
            APPsItemView.setBaseBitmap(null);
        } else {
            if (base instanceof BitmapDrawable) {
                APPsItemView.setBaseBitmap(((BitmapDrawable) base).getBitmap());
            }
        }

        // 加载cover
        Drawable cover = themeScanner.loadDrawable(themePackage, iconStyle.coverIcon);

        if (cover == null) {
            APPsItemView.setCoverBitmap(null);
        } else {
            if (cover instanceof BitmapDrawable) {
                APPsItemView.setCoverBitmap(((BitmapDrawable) cover).getBitmap());
            }
        }

        // 添加按钮要加底色
        int childCount = getChildCount();

        // With 12 or fewer children, the last child is checked for a null title, which marks the
        // add button, before it gets the add icons for the normal and pressed states.
        if (childCount <= 12) {
            APPsItemView addButton = (APPsItemView) getChildAt(childCount - 1);
            if (addButton != null) {
                AppItem appItem = addButton.getAppItem();
                if (appItem != null && appItem.title == null) {
                    addButton.setIconDrawables(themeScanner.loadDrawable(themePackage, iconStyle.addNormal),
                            themeScanner.loadDrawable(themePackage, iconStyle.addPressed));
                }
            }
        }

        // requestLayout makes each child redo its layout with the new scale and images.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof APPsItemView) {
                ((APPsItemView) child).setIconScale(scale);
            }
            child.requestLayout();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the flag first lets the next removal begin as soon as this one finishes.
        deleting = false;
        finishRemoval();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onVisibilityChanged(boolean shown) {
        // Entering delete mode reports a statistics event. Leaving it deletes the widgets removed
        // in the meantime and saves the folder's current item list under its folder id.
        if (shown) {
            StatisticsAgent.sendMessage(14, this, 83, 0, new Object[0]);
        } else {
            // 关闭删除的widget
            if (folderWidgetIds != null) {
                AppWidgetHelper.getInstance().deleteWidgets(folderWidgetIds);
            }
            folderStore.saveItems(folderInfo.items, folderInfo.folderId);
        }

        int childCount = getChildCount();

        // Only titled items change state, so the add button never shows a delete mark.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof APPsItemView) {
                AppItem item = ((APPsItemView) child).getAppItem();
                if (item.title != null) {
                    ((APPsItemView) child).setDeleteState(shown);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AppItem item) {
        // Selections made while a delete animation runs are dropped.
        if (!deleting) {
            removeItem(item);
        }
    }

    /**
     * Order matters here. The item leaves the data list and later positions shift before the
     * animation starts, but the item keeps its own position, so finishRemoval can remove the
     * matching view.
     */
    private void removeItem(AppItem item) {
        ArrayList items = folderInfo.items;
        if (item == null || items == null) {
            return;
        }

        items.remove(item);

        // Type 5 items are widgets; their id is collected here and the widget is deleted when
        // delete mode is left.
        if (item.type == 5) {
            if (folderWidgetIds == null) {
                folderWidgetIds = new ArrayList();
            }
            folderWidgetIds.add(((AppWidgetItem) item).widgetId);
        }

        shiftItemIndexes(item);

        removingItem = null;

        // When the item has no valid view, only the data changes and no animation runs.
        if (item.position == -1 || item.position >= getChildCount() || getChildAt(item.position) == null) {
            return;
        }

        removingItem = item;
        // Set before the animation starts, so a second selection during the 300 ms is ignored.
        deleting = true;
        // 将删除动画效果播放
        getChildAt(item.position).startAnimation(deleteAnimation);
    }

    /**
     * Runs after the delete animation. It removes the view, then puts an add button back if the
     * folder had been full.
     */
    private void finishRemoval() {
        ArrayList items = folderInfo.items;
        if (removingItem != null) {
            removeViewAt(removingItem.position);
        }

        // An add button is missing only when the folder was full. Example: remove one of 12 apps
        // and 11 children remain, the last one titled, so a new add button is built, themed as in
        // applyTheme and appended, which brings the children back to 12.
        if (items != null && items.size() < 12) {
            View addButton = getChildAt(getChildCount() - 1);
            if (addButton != null && addButton instanceof APPsItemView) {
                AppItem item = ((APPsItemView) addButton).getAppItem();
                if (item.title != null) {
                    AppItem newItem = new AppItem();// 重新new一个去掉title
                    APPsItemView newAdd = new APPsItemView(getContext());
                    newAdd.setupActions(this, deleteDrawable);
                    newAdd.setTipOptions(true, folderInfo.folderId);
                    newAdd.setAddListener(this);
                    if (newItem != null) {
                        newAdd.setAPPItem(newItem);
                        ItemConfig pointStyle = ThemeManager.getInstance().getPointStyle();
                        if (pointStyle != null) {
                            ElementAttributes attributes = pointStyle.getAttributes();
                            ThemeScanner themeScanner = ThemeScanner.getInstance(SuspendedService
                                    .getAppContext());
                            if (attributes != null) {
                                String currentTheme = ThemeManager.getInstance().resolveCurrentTheme(
                                        SuspendedService.getAppContext());
                                // 对添加按钮进行图片修饰
                                newAdd.setIconDrawables(themeScanner.loadDrawable(currentTheme,
                                        attributes.iconStyle.addNormal), themeScanner.loadDrawable(currentTheme,
                                        attributes.iconStyle.addPressed));
                            }
                        }
                    }

                    newAdd.setOnLongClickListener(this);
                    addView(newAdd);
                }
            }
        }

        // setCount is updated only when the children total 12 again.
        if (getChildCount() == 12) {
            setCount(getChildCount());
        }
    }

    /**
     * Decrements the position of every child after the removed one, so positions still match child
     * indexes once that view is gone. Null, negative positions and positions past the child count
     * are ignored.
     */
    private void shiftItemIndexes(AppItem removingItem) {
        if (removingItem == null || removingItem.position < 0 || removingItem.position > getChildCount()) {
            return;
        }

        for (int i = removingItem.position + 1; i < getChildCount(); i++) {
            APPsItemView child = (APPsItemView) getChildAt(i);
            AppItem item = child.getAppItem();
            item.position -= 1;
        }
    }

    @Override
    public void release() {
        prefs = null;
        dismissMenu();
    }

    //绘画被折叠的文件夹背景图
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each frame advances the timer, so the animation moves on only while frames keep being
        // drawn; the invalidate calls below request those frames.
        animationTimer.advance();
        float progress = animationTimer.getProgress();
        float y;
        // Opening mode collapses the panel back toward the folder icon at (position, rank): the
        // background shrinks to folderIconWidth and the children scale to zero.
        if (opening) {
            // Clamped to 1 so that the end state is exact.
            y = interpolator.getInterpolation(Math.min(progress, 1f));
            canvas.save();
            // The background size moves from the full view toward folderIconWidth. Example: a view
            // 600 wide, folderIconWidth 80 and y 0.5 give a width of 600 * 0.5 + 0.5 * 80 = 340.
            folderBackground.setBounds(0, 0, (int) ((getWidth() * (1 - y)) + y * folderIconWidth),
                    (int) ((getHeight() * (1 - y)) + y * folderIconWidth));
            canvas.translate(folderInfo.position * y, folderInfo.rank * y);
            folderBackground.draw(canvas);
            canvas.restore();
            canvas.save();
            // The scale pivot sits three quarters across and a quarter down the icon, using
            // integer division: folderIconWidth 80 gives offsets 60 and 20.
            canvas.scale(1 - y, 1 - y, folderInfo.position + folderIconWidth / 4 * 3, folderInfo.rank
                    + folderIconWidth / 4);
            super.dispatchDraw(canvas);
            canvas.restore();
            // Stops once y reaches 1; until then each frame requests another draw.
            if (y >= 1) {
                opening = false;
            } else {
                invalidate();
            }
        } else {
            // Once the opening animation is done, the full background and the children are drawn
            // with no further invalidate.
            if (progress > 1) {
                folderBackground.setBounds(0, 0, getWidth(), getHeight());
                folderBackground.draw(canvas);
                super.dispatchDraw(canvas);
            } else {
                // Opening: y rises from 0 to 1, so the background grows from the icon at
                // (position, rank) to the full view while the children scale up around the icon's
                // centre.
                y = interpolator.getInterpolation(progress);
                canvas.save();
                canvas.translate(folderInfo.position * (1 - y), folderInfo.rank * (1 - y));
                folderBackground.setBounds(0, 0, (int) (getWidth() * y + (1 - y) * folderIconWidth), (int) (getHeight()
                        * y + (1 - y) * folderIconWidth));
                folderBackground.draw(canvas);
                canvas.restore();
                canvas.save();
                canvas.scale(y, y, folderInfo.position + folderIconWidth / 2, folderInfo.rank + folderIconWidth / 2);
                super.dispatchDraw(canvas);
                canvas.restore();
                // Keeps frames coming until progress passes 1.
                invalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so multi-touch actions compare equal to the plain
        // constants.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // interceptState 为 0 时不拦截，非 0 时拦截并交给滚动处理
        if (action == MotionEvent.ACTION_MOVE && interceptState != 0) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // A touch that lands while the scroller is still moving is taken over at once.
                interceptState = screenScroller.isStopped() ? 0 : 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (x - touchDownX);
                int deltaY = (int) (y - touchDownY);

                // Movement past the touch slop on either axis turns the gesture into a scroll, and
                // this event is handed to the scroller with ACTION_DOWN as its action.
                if (Math.abs(deltaX) > ScreenUtils.touchSlop || Math.abs(deltaY) > ScreenUtils.touchSlop) {
                    interceptState = 1;
                    screenScroller.onTouchEvent(ev, MotionEvent.ACTION_DOWN);
                }
                break;
            default:
                break;
        }

        return interceptState != 0 ? true : false;
    }

    @Override
    public void startEdgeScroll(boolean leftEdge) {
        super.startEdgeScroll(leftEdge);
    }

    public void setFolderIconWidth(int width) {
        folderIconWidth = width;
    }

    /**
     * Returns false only for a null anchor.
     */
    private boolean showAddMenu(View anchor) {
        if (null == anchor) {
            return false;
        }

        // The anchor's bounds in window coordinates place the menu next to the button.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());

        // The menu is kept in contextMenu so that dismissMenu and release can close it.
        contextMenu = new QuickActionMenu(TouchHelperApplication.getAppContext(), anchor, rect, this, this);

        // Ids 301, 302 and 304 match the cases in onAction; the last argument passes each stored
        // tip flag.
        contextMenu.addItem2(301, R.drawable.menu_app, R.string.add_type_app, false);
        contextMenu.addItem2(302, R.drawable.menu_shortcut, R.string.add_type_shortcut,
                showShortcutTip);
        contextMenu.addItem2(304, R.drawable.menu_widget, R.string.add_type_widget, showWidgetTip);

        contextMenu.show();
        return true;
    }

    @Override
    public void onAction(int actionId, Object data) {
        // Each case that opens a chooser adds NEW_TASK, so the start works from a non-activity
        // context, and passes the folder id. Ids not listed here do nothing.
        switch (actionId) {
            case 301: {// 添加应用
                Intent intent = new Intent(TouchHelperApplication.getAppContext(), ChoiceAPPsActivity.class);
                intent.putExtra("choice_type", 2);
                intent.putExtra("is_folder", true);
                intent.putExtra("folder_id", folderInfo.folderId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                StatisticsAgent.sendMessage(1, this, 9, -1, new Object[0]);
            }
                // This call lies outside the braces but still inside case 301, so both statistics
                // messages are sent.
                StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
                break;
            case 302: {// 添加快捷方式
                // The tip is cleared once, both in memory and in preferences, and the change is
                // broadcast.
                if (showShortcutTip) {
                    showShortcutTip = false;
                    prefs.edit().putBoolean("new_tip_for_shortcut", false).commit();
                    StatisticsAgent.broadcastMessage(this, 73, -1);
                }
                // Without a purchase, the pay screen opens after the container's delay time
                // instead of the chooser.
                if (ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) {
                    Intent intent = new Intent(TouchHelperApplication.getAppContext(),
                            ChoiceShortCutOrWidgetActivity.class);
                    intent.putExtra("is_folder", true);
                    intent.putExtra("folder_id", folderInfo.folderId);
                    // Case 304 launches the same chooser activity with choice_type 2 instead of 1.
                    intent.putExtra("choice_type", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    StatisticsAgent.sendMessage(1, this, 9, -1, new Object[0]);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProKeyChecker.openPayActivity(TouchHelperApplication.getAppContext(), 1, "104");
                        }
                    }, SuspendedContainer.getDelayTime());
                }
                StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
            }
                break;
            case 304:
                if (showWidgetTip) {
                    showWidgetTip = false;
                    prefs.edit().putBoolean("new_tip_for_widget", false).commit();
                    StatisticsAgent.broadcastMessage(this, 73, -1);
                }
                // Same purchase check as the shortcut case, with its own source code passed to the
                // pay screen.
                if (ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) {
                    Intent intent = new Intent(TouchHelperApplication.getAppContext(),
                            ChoiceShortCutOrWidgetActivity.class);
                    intent.putExtra("is_folder", true);
                    intent.putExtra("folder_id", folderInfo.folderId);
                    intent.putExtra("choice_type", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    StatisticsAgent.sendMessage(1, this, 9, -1, new Object[0]);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProKeyChecker.openPayActivity(TouchHelperApplication.getAppContext(), 1, "110");
                        }
                    }, SuspendedContainer.getDelayTime());
                }
                StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
                break;
        }
    }

    @Override
    public void onAddRequested(APPsItemView anchor) {
        // Called by the add button set up in addAddButton or finishRemoval.
        showAddMenu(anchor);
    }

    /**
     * Closes the add menu if one was shown; the reference is kept after closing.
     */
    public void dismissMenu() {
        if (contextMenu != null) {
            contextMenu.dismissAndNotify();
        }
    }

}
