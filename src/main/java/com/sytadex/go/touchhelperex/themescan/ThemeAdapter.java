/*
 * Binds a list of theme entries to recycled ItemThemeView cells and handles their taps. Each cell
 * and its get button share one click listener, and the button's tag points back to its cell, so
 * onClick can recover the bound theme. The version and type fields decide both the button label
 * and what a tap does: open the store, apply a touch point, apply an installed theme, or open the
 * detail screen. Applying a point marks the list and redraws it, while applying a theme announces
 * the new current package by broadcast.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeInfo;
import com.sytadex.go.touchhelperex.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a ThemeContainer: one ItemThemeView per theme, touch point or "more" entry. A cell's
 * button applies an installed theme or a point; a click on a theme opens its detail, on the DIY
 * entry the image picker of the theme screen (message 71 to handler 11), on "more" the store.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> implements View.OnClickListener {

	private static final String HOST_PACKAGE = "com.sytadex.go.toucherpro";

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Holds ThemeInfo objects, with PictureItem and DrawableItem as the subclasses handled here.
	 * Replaced wholesale by setThemes. May be null, and it then counts as empty.
	 */
	private List themes = new ArrayList();
	/**
	 * The container's list: 0 featured, 1 installed, 2 touch points.
	 */
	private int type;

	static class ThemeHolder extends RecyclerView.ViewHolder {
		final ItemThemeView cell;

		ThemeHolder(ItemThemeView cell) {
			super(cell);
			this.cell = cell;
		}
	}

	public ThemeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setThemes(List themes) {
		this.themes = themes;
		notifyDataSetChanged();
	}

	public void setType(int type) {
		this.type = type;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return themes == null ? 0 : themes.size();
	}

	@Override
	public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemThemeView cell = (ItemThemeView) inflater.inflate(R.layout.item_theme_view, parent, false);
		cell.setOnClickListener(this);
		View button = cell.findViewById(R.id.imgbtn_get);
		// The tag lets onClick go from a button tap back to the cell and its theme data.
		button.setTag(cell);
		button.setOnClickListener(this);
		return new ThemeHolder(cell);
	}

	@Override
	public void onBindViewHolder(ThemeHolder holder, int position) {
		ThemeInfo theme = (ThemeInfo) themes.get(position);
		ItemThemeView cell = holder.cell;
		// Cells are recycled, so images left from a previous theme are cleared before the new one
		// is bound.
		cell.clearImages();
		cell.bindTheme(theme, position);

		// Points lie on their own background colour (bgKey); other cells on the plain card.
		Drawable background = null;
		if (theme instanceof PictureItem) {
			// The point's background is looked up by id in the host package. A missing package or
			// id gives null and falls back to the plain card below.
			background = ThemeScanner.getInstance(context).loadDrawable(HOST_PACKAGE, ((PictureItem) theme).bgKey);
		}
		if (background == null) {
			background = context.getResources().getDrawable(R.drawable.spec_theme_bg);
		}
		cell.findViewById(R.id.image).setBackgroundDrawable(background);

		TextView button = (TextView) cell.findViewById(R.id.imgbtn_get);
		// The points list (type 2) and versions 0 and 1 are labelled apply, version 3 is the more
		// entry, and any other version is labelled download.
		if (type == 2 || theme.version == 0 || theme.version == 1) {
			button.setText(R.string.theme_pages_apply);
		} else if (theme.version == 3) {
			button.setText(R.string.theme_more);
		} else {
			button.setText(R.string.theme_detail_download);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the cell itself or on its button both end up at the cell, because the button
		// carries the cell as its tag.
		ItemThemeView cell = (ItemThemeView) (v instanceof ItemThemeView ? v : v.getTag());
		ThemeInfo theme = cell == null ? null : cell.getThemeData();
		if (theme == null) {
			return;
		}
		// The checks run in this order: the more entry before points, and points before themes. A
		// version-3 point still opens the store.
		if (theme.version == 3) {
			ThemeManager.getInstance().openMarketForThemes(context);
		} else if (theme instanceof PictureItem) {
			applyPoint((PictureItem) theme);
		} else if (v != cell && (theme.version == 0 || theme.version == 1)) {
			applyTheme(theme.packageName);
		} else {
			// Every remaining entry is assumed to be a DrawableItem, because it is not a
			// PictureItem.
			openDetail((DrawableItem) theme);
		}
	}

	/**
	 * The DIY entry (type 3) asks the theme screen for an image; any other point becomes the
	 * current one and is marked in the list.
	 */
	private void applyPoint(PictureItem point) {
		if (point.type == 3) {
			// Sends message 71 to handler 11 and changes nothing in the list. The image picked
			// there decides the new point.
			StatisticsAgent.sendMessage(11, this, 71, -1, new Object[0]);
			return;
		}
		ThemeManager.getInstance().applyPoint(context, point);
		for (Object item : themes) {
			if (item instanceof PictureItem) {
				String key = ((PictureItem) item).key;
				((PictureItem) item).enabled = key != null && key.equals(point.key);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The lists refresh only when the theme really became current, that is when it passed the
	 * version and paid checks of applyTheme.
	 */
	private void applyTheme(String packageName) {
		ThemeManager.getInstance().applyTheme(context, packageName);
		// Reads the current package back after applying, so the broadcast goes out only when the
		// apply took effect.
		if (packageName.equals(ThemeManager.getInstance().getCurrentThemePackage(context))) {
			Intent intent = new Intent("com.sytadex.go.touchhelperex.theme.ref_curr_selected_item.action");
			intent.putExtra("current_package", packageName);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * A featured theme's detail is fetched by its id (detailModel 1); an installed one is read from
	 * the theme map.
	 */
	private void openDetail(DrawableItem theme) {
		Intent intent = new Intent(context, ThemeDetailActivity.class);
		intent.putExtra("pkgname", theme.packageName);
		// Only version 2 entries get the server-detail extras. Other entries pass just the package
		// name.
		if (theme.version == 2) {
			intent.putExtra("detailModel", 1);
			intent.putExtra("appid", theme.url);
			intent.putExtra("themeTitle", theme.title);
		}
		// Starting an activity from a non-activity context needs a new task, otherwise the start
		// fails.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
