/*
 * Feeds a list where each row is one ItemThemeScanView holding columnCount ItemThemeView cells,
 * built from the ThemeInfo[] stored for that row. getCount adds one extra footer row when hasMore
 * is set or the shared ThemeLayoutCalculator reports the rows do not fit. isMoreItem maps that
 * extra row to footerView. For data rows, getView reuses a recycled row when it can. It resizes
 * the row to the calculator's height, then either rebinds the existing cells or rebuilds them.
 * Otherwise it inflates a new row. Each cell is bound through bindItemView, which sets the apply
 * button's label from the theme version and wires the click listeners.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeInfo;

import java.util.ArrayList;

/**
 * 数据适配器
 */
public class ThemeScanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * When true, getCount reports one extra row after the data, and isMoreItem treats the last
	 * position as the footer.
	 */
	private boolean hasMore;
	private RelativeLayout footerView;
	/**
	 * Hidden each time the footer row is handed out by getView.
	 */
	private RelativeLayout loadingView;
	/**
	 * Cells per row, and also the stride of the 1-based cell number position * columnCount + index
	 * + 1.
	 */
	private int columnCount;
	private ArrayList rows;
	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener itemLongClickListener;
	private View.OnClickListener applyClickListener;
	/**
	 * When set, createItemView forces the image view to imageWidth by imageHeight.
	 */
	private boolean fixedImageSize;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Shared calculator giving the row height and whether a given number of rows overflows the
	 * space.
	 */
	private ThemeLayoutCalculator paginator;

	/**
	 * rows holds one ThemeInfo[] of columnCount cells per list row.
	 */
	public ThemeScanAdapter(Context context, ArrayList rows, int columnCount) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.rows = rows;
		this.columnCount = columnCount;
		this.paginator = ThemeLayoutCalculator.getInstance(context);
	}

	/**
	 * Example: 4 rows with hasMore true gives 5, and position 4 becomes the footer; a null or
	 * empty list gives 0 with no footer.
	 */
	public int getCount() {
		int rowCount;
		if ((rows == null) || (rows.isEmpty())) {
			rowCount = 0;
		} else {
			rowCount = rows.size();
			if (hasMore) {
				rowCount++;
			} else if (paginator.hasNoSpaceFor(rowCount, false)) {
				rowCount++;
			}
		}
		return rowCount;
	}

	public Object getItem(int position) {
		Object item;
		if (rows == null) {
			item = null;
		} else {
			item = (ThemeInfo[]) rows.get(position);
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeInfo[] themeItems;
		View view = null;
		// The footer row returns the same footerView instance every time, with the loading view
		// hidden.
		if (isMoreItem(position)) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			view = footerView;
		} else {
			// Past the end of the data, a row of columnCount null cells is used; bindItemView does
			// nothing for those null themes.
			if ((rows == null) || (position >= rows.size())) {
				themeItems = new ThemeInfo[columnCount];
			} else {
				themeItems = (ThemeInfo[]) rows.get(position);
			}
			ItemThemeScanView themeView;
			if ((convertView != null) && (convertView instanceof ItemThemeScanView)) {
				themeView = (ItemThemeScanView) convertView;
				view = themeView;
				// Row height can change between calls, so a recycled row is resized to the
				// calculator's current height.
				int height = paginator.getItemHeight();
				if (height != themeView.getHeight()) {
					ViewGroup.LayoutParams lp = themeView.getLayoutParams();
					lp.height = height;
					themeView.setLayoutParams(lp);
				}
				ArrayList items = themeView.getmItemThemeViews();
				// With the same cell count, the existing cells are released and rebound in place
				// instead of inflating new ones.
				if (items.size() == themeItems.length) {
					themeView.releaseItems();
					// Cell numbers are 1-based across the whole list; for example, row 2 with 3
					// columns numbers its cells 7, 8 and 9.
					for (int index = 0; index < themeItems.length; index++) {
						((ItemThemeView) items.get(index)).updateSize();
						bindItemView((ItemThemeView) items.get(index), themeItems[index]);
						((ItemThemeView) items.get(index)).bindTheme(themeItems[index], position
								* columnCount + index + 1);
					}
				} else {
					// The cell count differs, so all old cells are removed and fresh ones are
					// inflated.
					themeView.removeAllItems();
					for (int index = 0; index < themeItems.length; index++) {
						themeView.addItemView(createItemView(themeItems[index], position * columnCount
								+ index + 1));
					}
				}
			} else {
				// With no reusable row, a new one is built at the calculator's height and filled
				// with new cells.
				ItemThemeScanView themeItemView = createThemeScanView();
				view = themeItemView;
				for (int index = 0; index < themeItems.length; index++) {
					themeItemView.addItemView(createItemView(themeItems[index], position * columnCount
							+ index + 1));
				}
			}
		}
		return view;
	}

	private ItemThemeScanView createThemeScanView() {
		ItemThemeScanView view = new ItemThemeScanView(context, true);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		lp.height = paginator.getItemHeight();
		view.setLayoutParams(lp);
		return view;
	}

	private ItemThemeView createItemView(ThemeInfo themeInfo, int position) {
		ItemThemeView itemThemeView = (ItemThemeView) inflater.inflate(R.layout.item_theme_view, null);
		itemThemeView.bindTheme(themeInfo, position);
		// Only real themes get the frame background; empty cells keep the layout's default.
		if (themeInfo != null) {
			ImageView imageView = (ImageView) itemThemeView.findViewById(R.id.image);
			if (imageView != null) {
				imageView.setBackgroundResource(R.drawable.spec_theme_bg);
			}
		}

		// Any failure while resizing is printed, and the cell keeps its inflated image size.
		if (this.fixedImageSize) {
			try {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.imageWidth, this.imageHeight);
				ImageView imageView = (ImageView) itemThemeView.findViewById(R.id.image);
				imageView.setLayoutParams(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		bindItemView(itemThemeView, themeInfo);

		return itemThemeView;
	}

	/**
	 * Does nothing when either argument is null.
	 */
	private void bindItemView(ItemThemeView itemThemeView, ThemeInfo themeInfo) {
		if (itemThemeView != null && themeInfo != null) {
			TextView viewApply = (TextView) itemThemeView.findViewById(R.id.imgbtn_get);
			ProgressBar download_progress = (ProgressBar) itemThemeView.findViewById(R.id.theme_detail_download_progress);
			// Resets the progress bar and apply button, since a recycled cell may carry the state
			// left by an earlier bind.
			if (download_progress.getVisibility() != View.GONE) {
				download_progress.setVisibility(View.GONE);
			}
			if (viewApply.getVisibility() != View.VISIBLE) {
				viewApply.setVisibility(View.VISIBLE);
			}

			View imageView = itemThemeView.findViewById(R.id.image);
			Drawable drawableApply = context.getResources().getDrawable(
					R.drawable.item_theme_apply);
			drawableApply.setBounds(0, 0, drawableApply.getMinimumWidth(), drawableApply.getMinimumHeight());
			viewApply.setCompoundDrawables(drawableApply, null, null, null);
			// Versions 0 and 1 show the apply label, version 3 shows the more label, and any other
			// version, such as 2, shows the download label.
			if (themeInfo.version == 1
					|| themeInfo.version == 0) {
				viewApply.setText(R.string.theme_pages_apply);
			} else if(themeInfo.version == 3){
				viewApply.setText(R.string.theme_more);
			}else {
				viewApply.setText(R.string.theme_detail_download);
			}
			viewApply.setClickable(true);
			viewApply.setOnClickListener(applyClickListener);
			// The tag lets applyClickListener reach the cell whose button was pressed.
			viewApply.setTag(itemThemeView);

			itemThemeView.setOnClickListener(itemClickListener);
			// Long clicks are wired only for PictureItem themes.
			if (themeInfo instanceof PictureItem) {
				itemThemeView.setOnLongClickListener(itemLongClickListener);
			}

			// The image takes no clicks of its own, so a tap on it goes to the cell's click
			// listener.
			imageView.setOnClickListener(null);
			imageView.setClickable(false);
		}
	}

	/**
	 * True only for the last position, and only when one of the conditions that made getCount add
	 * a footer holds; false when rows is null.
	 */
	private boolean isMoreItem(int position) {
		boolean more;
		if (rows == null) {
			more = false;
		} else {
			int rowCount = rows.size();
			if (position == (getCount() - 1)
					&& ((hasMore) || (paginator.hasNoSpaceFor(rowCount, false)) || (getCount() == position))) {
				more = true;
			} else {
				more = false;
			}
		}
		return more;
	}
}
