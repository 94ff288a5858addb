/*
 * Builds a horizontal row of equal-width CellTab children, one per selected item from TabManager,
 * styled from the current theme's StyleElement or from each item's own icon and color. It tracks
 * currentIndex and previousIndex, keeps each cell's index equal to its child position, and reports
 * selection changes to a PageListener. Clicks, TabContainer calls and message 66 from
 * StatisticsAgent move the selection, message 73 refreshes the badge on the feature-2 cell, and
 * message 46 redraws. loadTabs must run first, because it fills itemsById, which reloadTabs later
 * compares against to add or remove cells.
 */
package com.sytadex.go.toucher.tabcontainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.tab.TabItem;
import com.sytadex.go.toucher.tab.TabManager;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.tab.theme.bean.StyleElement;
import com.sytadex.go.toucher.tab.theme.bean.ThemeElement;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

import java.util.List;

/**
 * 作为导航条的TAB
 * */
public class TabView extends ViewGroup implements View.OnClickListener,
		StatisticsAgent.MessageHandler, TabContainer {

	private static final int[] tabColors = { 0xFF22989C, 0xFF45CEB3, 0xFFE5D73F,
			0xFFE58D2E, 0xFFC0171F };
	private static final int[] tabIcons = { R.drawable.tab_home_normal,
			R.drawable.tab_favor_normal, R.drawable.tab_swither_normal,
			R.drawable.tab_weather_normal, R.drawable.tab_more_normal };

	/**
	 * tabCount is the number of visible cells. onLayout and drawDividers loop up to it rather than
	 * up to the child count.
	 */
	private int tabCount = 0;
	private int tabWidth, tabHeight;
	private int currentIndex = 0, previousIndex = currentIndex;
	/**
	 * Holds the TabItem from loadTabs for each feature id. reloadTabs flips their selected flags
	 * to record which cells currently exist.
	 */
	private SparseArray<TabItem> itemsById = new SparseArray<TabItem>();
	private PageListener pageListener;
	private Drawable dividerDrawable;
	/**
	 * Half the divider's width, so each divider is centred on the border between two cells.
	 */
	private int dividerOffset;

	public TabView(Context context) {
		super(context);
		init();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Registration lets messages addressed to handler id 5 reach handleMessage.
		StatisticsAgent.registerHandler(this);
	}

	private void refreshTabs() {
		// Resyncs tabCount with the real child count after adds or removes, then reapplies
		// selection, size and fresh layout params to every cell.
		tabCount = getChildCount();
		for (int i = 0; i < tabCount; i++) {
			CellTab tab = (CellTab) getChildAt(i);
			if (tab != null) {
				tab.setTabSelected(currentIndex == i);
				tab.setSize(tabWidth, tabHeight);
				tab.setLayoutParams(new LayoutParams(tabWidth, tabHeight));
			}
		}
		updateDividers();
		requestLayout();
	}

	/**
	 * 设置 Tab 的尺寸
	 * */
	public void setTabSize(int width, int height) {
		if (tabCount > 0) {
			// Integer division means 500 pixels over 3 tabs gives 166 each, leaving 2 pixels
			// unused. Nothing happens while tabCount is 0.
			tabWidth = width / tabCount;
			tabHeight = height;
			for (int i = 0; i < tabCount; i++) {
				CellTab tab = (CellTab) getChildAt(i);
				if (tab != null) {
					LayoutParams lp = tab.getLayoutParams();
					lp.width = tabWidth;
					lp.height = tabHeight;
					tab.setSize(tabWidth, tabHeight);
				}
			}
			updateDividers();
		}
	}

	private void updateDividers() {
		if (dividerDrawable != null) {
			// The divider is one tab tall, and the shared cell background is sized to exactly one
			// cell.
			dividerDrawable.setBounds(0, 0,
					dividerDrawable.getIntrinsicWidth(), tabHeight);
		}
		if (CellTab.backgroundDrawable != null) {
			CellTab.backgroundDrawable.setBounds(0, 0, tabWidth, tabHeight);
		}
	}

	/**
	 * 加载导航条的内容TAB
	 * 1.从TabManager中获取导航条的内容
	 * 2.将其分别对应为CellTab
	 * 3.根据皮肤中针对对应的Tab的定义，设置CellTab
	 * 4.没有皮肤定义时，根据tabItem中的图片和颜色设置CellTab
	 * 
	 * */
	public void loadTabs(Context context, int totalWidth, int totalHeight) {
		// The first pass saves every item by feature id and adds the selected ones to the field
		// tabCount.
		List<TabItem> items = TabManager.getInstance(getContext()).getTabs();
		if (items != null && items.size() > 0) {
			int itemCount = items.size();
			for (int i = 0; i < itemCount; i++) {
				TabItem item = items.get(i);
				if (item != null) {
					itemsById.put(item.getFeatureId(), item);
					if (item.isSelected()) {
						tabCount++;
					}
				}
			}
			if (tabCount > 0) {
				// For example, 600 pixels across 4 selected items gives 150-pixel cells.
				tabWidth = totalWidth / tabCount;
				tabHeight = totalHeight;

				TabItem curItem;
				// 从皮肤配置文件将主题设置下来
				ItemConfig conf = ThemeManager.getInstance().getPointStyle();
				StyleElement style = null;
				// This local counter shadows the field. It gives each new cell its insert position
				// 0, 1, 2 and so on in list order, so no index shifting is needed here.
				int tabCount = 0;
				if (conf != null) {
					style = conf.getStyle();
					if (style != null) {
						String currentTheme = ThemeManager.getInstance()
								.resolveCurrentTheme(this.getContext());
						ThemeScanner ts = ThemeScanner.getInstance(SuspendedService.getAppContext());
						// isInit true sets only the container background and the CellTab statics,
						// because no cells exist yet to restyle.
						applyThemeResources(style, ts, currentTheme, true);
						dividerDrawable = ts.loadDrawable(currentTheme,
								style.label);
						if (dividerDrawable != null) {
							dividerDrawable.setBounds(0, 0,
									dividerDrawable.getIntrinsicWidth(),
									tabHeight);
							dividerOffset = dividerDrawable
									.getIntrinsicWidth() >> 1;
						}
					}
				}
				
				for (int i = 0; i < itemCount; i++) {
					curItem = items.get(i);
					if (curItem != null && curItem.isSelected()) {
						createTab(curItem, context, tabCount, style);
						tabCount++;
					}
				}
				// This runs after the cells are added, because it looks up the feature-2 cell.
				refreshNewTip();
			}
		}
	}

	private void addTab(TabItem item, Context context, int insertIndex) {
		// The current style is read again so a cell added later by reloadTabs matches the active
		// theme.
		ItemConfig conf = ThemeManager.getInstance().getPointStyle();
		StyleElement style = null;
		if (conf != null) {
			style = conf.getStyle();

		}
		createTab(item, context, insertIndex, style);

	}
	// 生成CellTab,并且设置其图片及颜色
	private void createTab(TabItem item, Context context, int insertIndex,
			StyleElement style) {
		if (item != null) {
			CellTab tab = new CellTab(context);
			tab.setLayoutParams(new LayoutParams(tabWidth, tabHeight));
			tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (style != null) {
				if (style != null) {
					String resName = null;
					int color = 0;
					// Feature ids 1 to 4 each take one state slot of the style. Any other id
					// leaves resName null and the colour 0.
					switch (item.getFeatureId()) {
					case 1:
						resName = style.pressedState.bgResName;
						color = style.pressedState.bgColor;
						break;
					case 2:
						resName = style.defaultState.bgResName;
						color = style.defaultState.bgColor;
						break;
					case 3:
						resName = style.focusedState.bgResName;
						color = style.focusedState.bgColor;
						break;
					case 4:
						resName = style.disabledState.bgResName;
						color = style.disabledState.bgColor;
						break;
					}
					String currentTheme = ThemeManager.getInstance()
							.resolveCurrentTheme(context);
					ThemeScanner ts = ThemeScanner.getInstance(context);
					Drawable d = ts.loadDrawable(currentTheme, resName);
					tab.setImageDrawable(d);
					tab.setBackgroundColor(color);
				}
			} else {
				tab.setImageResource(item.getIconRes());
				tab.setBackgroundColor(item.getTabColor());
			}
			tab.setSize(tabWidth, tabHeight);
			tab.order = item.getTabIndex();
			tab.itemId = item.getFeatureId();
			// index starts equal to insertIndex. When a cell is inserted mid-row, the caller
			// shifts the later cells' indices afterwards.
			tab.index = insertIndex;
			tab.setTabSelected(currentIndex == insertIndex);
			tab.setOnClickListener(this);
			// The cell is inserted at that child position, so the layout order follows
			// insertIndex.
			addView(tab, insertIndex);
			StatisticsAgent.sendMessage(4, this, 32, insertIndex,
					new Object[] { item.getFeatureId() });
		}
	}

	private void removeTab(int index) {
		removeViewAt(index);
		StatisticsAgent.sendMessage(4, this, 31, index, new Object[0]);
		// After removeViewAt the cell that followed sits at index, so shifting from index lowers
		// every later cell's index by one.
		shiftTabIndices(index, false);
		// Example with 4 cells and current 2: removing 2 or 0 moves current to 1. Removing the
		// current cell 0 gives -1, which wraps to the new last cell, 2.
		if (index == currentIndex || currentIndex >= getChildCount()) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = getChildCount() - 1;
			}
		} else if (index < currentIndex) {
			currentIndex--;
		}
		// previousIndex falls back to 0 only when it pointed at the removed cell.
		if (index == previousIndex) {
			previousIndex = 0;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Places the first tabCount children edge to edge from x=0 and ignores the given bounds. With
	 * 150-pixel cells they sit at 0–150, 150–300 and 300–450.
	 */
	protected void onLayout(boolean arg0, int l, int t, int r, int b) {
		int n = 0, cellLeft = 0;
		CellTab tab;
		while (n < tabCount) {
			tab = (CellTab) getChildAt(n++);
			if (tab != null) {
				int cellRight = cellLeft + tabWidth;
				tab.layout(cellLeft, 0, cellRight, tabHeight);
				cellLeft = cellRight;
			}

		}
	}

	/**
	 * 设置切换 Tab 的位置
	 * @param previousIndex 上个位置
	 * @param currentIndex 当前位置
	 * 
	 * */
	private void changeSelection(int previousIndex, int currentIndex) {
		// Unlike onClick, this does not call pageListener, so a change that came from outside is
		// not reported back.
		this.currentIndex = currentIndex;
		this.previousIndex = previousIndex;
		CellTab cell = getTabAt(this.previousIndex);
		if (cell != null) {
			cell.setTabSelected(false);
		}
		cell = getTabAt(this.currentIndex);
		if (cell != null) {
			cell.setTabSelected(true);
		}
	}

	/**
	 * 实现TabContainer的接口，当TAB进行改变时
	 * 
	 * @param previous 上个位置
	 * @param current 当前位置
	 * 
	 * */
	public void onTabChanged(int previous, int current) {
		if (currentIndex != current) {
			changeSelection(previous, current);
		}
	}

	/**
	 * 根据传入的 TAB 位置，得到相应位置的  CellTab
	 * @param index
	 * @return CellTab
	 * */
	public CellTab getTabAt(int index) {
		// An out-of-range index returns null, so callers may pass -1 or a stale position.
		if (index > -1 && index < getChildCount()) {
			return (CellTab) getChildAt(index);
		}
		return null;
	}

	/**
	 * 实现点击事件的监听
	 * 
	 * */
	public void onClick(View v) {
		if (v instanceof CellTab) {
			CellTab tab = (CellTab) v;
			// Clicking the already selected cell does nothing. Otherwise the previous cell is
			// unselected and the listener hears the new pair.
			if (tab.index != currentIndex) {
				previousIndex = currentIndex;
				currentIndex = tab.index;
				tab.setTabSelected(true);
				tab = getTabAt(previousIndex);
				if (tab != null) {
					tab.setTabSelected(false);
				}
				if (pageListener != null) {
					pageListener.onPageSelected(previousIndex, currentIndex);
				}
			}
		}
	}

	/**
	 * 设置PageListener
	 * 
	 * */
	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	/**
	 * 更新tip的提示显示
	 * 1.从SharedPreferences系统中获取配置文件，获取对应的为new_tip_for_shortcut，
	 * new_tip_for_folder，new_tip_for_widget的状态值   
	 * 2.查找itemId为2的Tab的位置
	 * 3.若PageListener要求不显示，则不显示
	 * 4.否则根据状态值显示对应Tab的tip
	 * */
	public void updateNewTip() {
		SharedPreferences pref = getContext().getSharedPreferences(
				"config_file", 7);
		// The non-short-circuit OR reads all three flags. A missing key counts as true, so the
		// badge shows until all three are stored as false.
		boolean isNewTip = pref.getBoolean("new_tip_for_shortcut", true)
				| pref.getBoolean("new_tip_for_folder", true)
				| pref.getBoolean("new_tip_for_widget", true);
		// The badge only ever goes on the cell with feature id 2. Without that cell nothing
		// changes.
		int itemPosition = findTabIndexById(2);
		boolean isOtherPageShown = pageListener != null ? pageListener
				.shouldSuppressNewTip() : false;
		if (itemPosition != -1) {
			((CellTab) getChildAt(itemPosition)).setNewTip(isNewTip
					& !isOtherPageShown);
		}
	}

	/**
	 * 重新加载导航条
	 * 
	 * */
	public void reloadTabs() {
		List<TabItem> items = TabManager.getInstance(getContext()).getTabs();
		if (items != null && items.size() > 0) {
			int itemCount = items.size();
			boolean updated = false;
			for (int i = 0; i < itemCount; i++) {
				TabItem curItem = items.get(i);
				if (curItem != null) {
					// Compares each fresh item with the one saved at load time. A change of
					// selected from false to true inserts a cell, and a change from true to false
					// removes one.
					TabItem oldItem = itemsById.get(curItem.getFeatureId());
					if (!oldItem.isSelected() && curItem.isSelected()) {
						// add the new tab
						int insertIndex = findInsertIndex(curItem.getTabIndex());
						addTab(curItem, getContext(), insertIndex);
						// addTab put the new cell at insertIndex, so only the cells from
						// insertIndex + 1 onward moved right.
						shiftTabIndices(insertIndex + 1, true);
						oldItem.setSelected(true);
						tabCount++;
						updated = true;
					} else if (oldItem.isSelected() && !curItem.isSelected()) {
						// remove the tab
						int removeIndex = findTabIndexById(oldItem
								.getFeatureId());
						if (removeIndex > -1) {
							removeTab(removeIndex);
							oldItem.setSelected(false);
							tabCount--;
							updated = true;
						}
					}
				}
			}
			if (updated) {
				if (tabCount > 0) {
					// The width is recomputed from SuspendedContainer's total width over the new
					// count.
					tabWidth = SuspendedContainer.getTabWidth() / tabCount;
				}

				refreshTabs();
				if (pageListener != null) {
					// The listener is called after any add or remove, even when the indices are
					// unchanged, so it can resync its pages with the new cell set.
					pageListener.onPageSelected(previousIndex, currentIndex);
				}
			}
		}
	}

	private int findTabIndexById(int featureId) {
		int index = -1, n = 0, childCount = getChildCount();
		CellTab tab;
		while (n < childCount) {
			tab = (CellTab) getChildAt(n);
			if (tab != null && tab.itemId == featureId) {
				return n;
			}
			n++;
		}
		return index;
	}

	private int findInsertIndex(int order) {
		// With orders [1,3,5], order 4 gives 2 and order 6 gives 3, which appends. An equal order
		// lands before the existing cell.
		int index = getChildCount(), n = 0, childCount = getChildCount();
		CellTab tab;
		boolean found = false;
		while (!found && n < childCount) {
			tab = (CellTab) getChildAt(n++);
			if (tab != null) {
				if (order <= tab.order) {
					index = n - 1;
					found = true;
				}
			}
		}
		return index;
	}

	/**
	 * Only the background colour changes, both on the visible cell and on the saved item. Icons
	 * are left alone.
	 */
	public void updateTabItem(TabItem item) {
		if (item != null) {
			int index = findTabIndexById(item.getFeatureId());
			if (index > -1) {
				CellTab tab = (CellTab) getChildAt(index);
				if (tab != null) {
					tab.setBackgroundColor(item.getTabColor());
					tab.invalidate();
				}
			}
			if (itemsById != null) {
				TabItem tabItem = itemsById.get(item.getFeatureId());
				if (tabItem != null) {
					tabItem.setTabColor(item.getTabColor());
				}
			}
		}
	}

	private void shiftTabIndices(int start, boolean isAdd) {
		int n = start;
		CellTab tab;
		int offset = isAdd ? 1 : -1;
		int mChildrenCount = getChildCount();
		// Adds or subtracts one on the index of each child from start to the end.
		while (n < mChildrenCount) {
			tab = (CellTab) getChildAt(n++);
			if (tab != null) {
				tab.index = tab.index + offset;
			}
		}
	}

	public void applyTheme(ThemeElement conf) {
		// Only StyleElement configs are applied, and other ThemeElement types are ignored. isInit
		// false also restyles the cells that already exist.
		if (conf != null && conf instanceof StyleElement) {
			StyleElement style = (StyleElement) conf;
			String currentTheme = ThemeManager.getInstance()
					.resolveCurrentTheme(this.getContext());
			ThemeScanner ts = ThemeScanner.getInstance(SuspendedService.getAppContext());
			applyThemeResources(style, ts, currentTheme, false);
			dividerDrawable = ts.loadDrawable(currentTheme, style.label);
			if (dividerDrawable != null) {
				dividerDrawable.setBounds(0, 0,
						dividerDrawable.getIntrinsicWidth(), tabHeight);
				dividerOffset = dividerDrawable.getIntrinsicWidth() >> 1;
			}
			invalidate();
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		// Dividers are drawn before the children, so the cells paint on top of them.
		drawDividers(canvas);
		super.dispatchDraw(canvas);
	}

	private void drawDividers(Canvas canvas) {
		if (dividerDrawable != null) {
			// The first divider is centred on the border at tabWidth. With 150-pixel cells and a
			// 10-pixel divider it starts at x=145, then 295, for tabCount − 1 dividers in all.
			int w = tabWidth - dividerOffset;
			int n = 1, h = 0;
			while (n < tabCount) {
				canvas.translate(w, h);
				dividerDrawable.draw(canvas);
				canvas.translate(-w, -h);
				w = w + tabWidth;
				n++;
			}
		}
	}

	private void applyThemeResources(StyleElement style, ThemeScanner ts,
			String currentTheme, boolean isInit) {
		if (style.iconResName != null) {
			setBackgroundDrawable(ts
					.loadDrawable(currentTheme, style.iconResName));
		} else {
			setBackgroundDrawable(null);
		}
		// Theme values overwrite the shared CellTab statics, so every cell, including ones created
		// later, uses them.
		CellTab.selectedColor = style.borderWidth;
		CellTab.normalColor = style.iconSize;
		CellTab.pressedColor = style.padding;
		CellTab.drawBeforeContent = style.enabled;
		// A gravity of 1 switches all cells from the drawn bar to the shared background image.
		CellTab.useImageBackground = style.gravity == 1;
		if (CellTab.useImageBackground) {
			CellTab.backgroundDrawable = ts.loadDrawable(currentTheme,
					style.bgResName);
			if (CellTab.backgroundDrawable != null) {
				CellTab.backgroundDrawable.setBounds(0, 0, tabWidth, tabHeight);
			}
		} else {
			CellTab.backgroundDrawable = null;
		}
		// Only on a live theme change: the children are recounted and each cell gets a new icon,
		// background colour and bar paint.
		if (!isInit) {
			String resName = null;
			int color = 0;
			CellTab tab;
			// For this theme, cells take their icon and colour from the saved TabItem instead of
			// from the theme's resources.
			boolean isUi3 = "com.sytadex.go.touchhelperex.theme.ui3".equals(currentTheme);
			tabCount = getChildCount();
			for (int i = 0; i < tabCount; i++) {
				tab = (CellTab) getChildAt(i);
				if (tab != null) {
				switch (tab.itemId) {
					case 1:
						resName = style.pressedState.bgResName;
						color = style.pressedState.bgColor;
						break;
					case 2:
						resName = style.defaultState.bgResName;
						color = style.defaultState.bgColor;
						break;
					case 3:
						resName = style.focusedState.bgResName;
						color = style.focusedState.bgColor;
						break;
					case 4:
						resName = style.disabledState.bgResName;
						color = style.disabledState.bgColor;
						break;
					default:
						color = 0;
						resName = null;
						break;
					}
					if (isUi3 && itemsById != null) {
						TabItem tabItem = itemsById.get(tab.itemId);
						if (tabItem != null) {
							tab.setImageResource(tabItem.getIconRes());
							color = tabItem.getTabColor();
						}
					} else {
						tab.setImageDrawable(ts.loadDrawable(currentTheme,
								resName));
					}
					tab.setBackgroundColor(color);
					// Picks up the static colours replaced above for the cell's bar.
					tab.updateColor();
				}
			}
		}
	}

	/**
	 * Always returns false. Message 66 selects the cell at arg2 and notifies the listener, and it
	 * ignores positions that are out of range or already current.
	 */
	public boolean handleMessage(Object arg0, int what, int arg2, Object... arg3) {
		boolean ret = false;
		switch (what) {
		case 73:
			// 刷新新提示
			refreshNewTip();
			break;
		case 46:
			// 重绘
			invalidate();
			break;
		case 66:
			// 切换选中的Tab
			if (arg2 > -1 && arg2 < getChildCount()) {
				if (arg2 != currentIndex) {
					previousIndex = currentIndex;
					currentIndex = arg2;
					CellTab cell = getTabAt(currentIndex);
					if (cell != null) {
						cell.setTabSelected(true);
					}
					cell = getTabAt(previousIndex);
					if (cell != null) {
						cell.setTabSelected(false);
					}
					if (pageListener != null) {
						pageListener.onPageSelected(previousIndex, currentIndex);
					}
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * Computes the badge state the same way as updateNewTip. It is used by loadTabs and by message
	 * 73.
	 */
	private void refreshNewTip() {
		SharedPreferences pref = getContext().getSharedPreferences(
				"config_file", 7);
		boolean isNewTip = pref.getBoolean("new_tip_for_shortcut", true)
				| pref.getBoolean("new_tip_for_folder", true)
				| pref.getBoolean("new_tip_for_widget", true);
		int itemPosition = findTabIndexById(2);
		boolean isOtherPageShown = pageListener != null ? pageListener
				.shouldSuppressNewTip() : false;
		if (itemPosition != -1) {
			((CellTab) getChildAt(itemPosition)).setNewTip(isNewTip
					& !isOtherPageShown);
		}
	}

	/**
	 * Id 5 is the handler that CellTab sends its redraw message to.
	 */
	public long getMessageHandlerId() {
		return 5L;
	}

}
