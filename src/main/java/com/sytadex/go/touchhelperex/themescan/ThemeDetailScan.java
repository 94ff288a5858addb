/*
 * Builds the pages of the theme detail pager from a DrawableItem. Each preview name becomes a
 * SingleThemeView page that loads its image, or a single text page is built when info mode is set.
 * setmIsInfoTextView must be called before setInfoBean, because the pages are built only there.
 * Screen changes from the inherited scroller are passed on to the indicator handler, and cleanup
 * releases the page views and drops that handler.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.DrawableItem;

/**
 * The theme detail pager: one SingleThemeView page per preview of the theme, or one text page
 * with its details in info mode. The screen shown is reported to the indicator handler.
 */
public class ThemeDetailScan extends ScrollerViewGroup {

	private IndexListener indicatorHandler;
	/**
	 * Read only by setInfoBean. Changing it has no effect until the next setInfoBean call.
	 */
	private boolean infoTextView;

	public ThemeDetailScan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicatorHandler(IndexListener handler) {
		indicatorHandler = handler;
	}

	/**
	 * The pages take nothing from the detail view; its callbacks come through the indicator
	 * handler.
	 */
	public void setParent(ThemeDetailView parent) {
	}

	public void setmIsInfoTextView(boolean infoTextView) {
		this.infoTextView = infoTextView;
	}

	/**
	 * The previews are the theme's own either way, so the pages do not change with it.
	 */
	public void setmIsThemeModifyed(boolean themeModified) {
	}

	/**
	 * Rebuilds the pages for the theme and shows the first one.
	 */
	public void setInfoBean(DrawableItem info) {
		// Old pages are dropped first, so repeated calls never stack pages from two themes.
		removeAllViews();
		if (infoTextView) {
			final TextView page = new TextView(getContext());
			page.setGravity(Gravity.CENTER);
			// Null fields print as the text "null" in this page.
			page.setText(info.title + "\n" + info.author + "\n" + info.description2);
			addView(page);
		} else if (info.previewUrls != null) {
			for (int i = 0; i < info.previewUrls.size(); i++) {
				final String name = (String) info.previewUrls.get(i);
				addView(createPreviewPage(info, name));
			}
		}
		// The scroller is told the new page count and reset to page 0 together. Otherwise it could
		// stay on a page index the new theme does not have.
		setScreenCount(getChildCount());
		getScreenScroller().setCurrentScreen(0);
	}

	/**
	 * A SingleThemeView holding the views it binds on inflation: the image, the video flag and
	 * the loading spinner.
	 */
	private SingleThemeView createPreviewPage(DrawableItem info, String name) {
		final Context context = getContext();
		final SingleThemeView page = new SingleThemeView(context);
		page.setGravity(Gravity.CENTER);
		final RelativeLayout frame = new RelativeLayout(context);
		final ImageView image = new ImageView(context);
		image.setId(R.id.image);
		frame.addView(image);
		final ImageView videoFlag = new ImageView(context);
		videoFlag.setId(R.id.videoFlag);
		frame.addView(videoFlag);
		final ProgressBar loading = new ProgressBar(context);
		loading.setId(R.id.image_loading);
		final RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centered.addRule(RelativeLayout.CENTER_IN_PARENT);
		frame.addView(loading, centered);
		page.addView(frame);
		// The page is assembled in code, not inflated, so onFinishInflate is called by hand after
		// its children exist, to bind the image, video flag and spinner by their ids.
		page.onFinishInflate();
		// Before the first layout this view's width is 0, so the screen width is used instead.
		page.setDefaultWidth(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
		// The preview name is passed twice, in two argument positions of loadTheme.
		page.loadTheme(info, name, name, false, true);
		return page;
	}

	public int getScreenCount() {
		return getScreenScroller().getScreenCount();
	}

	public int getCurrentScreen() {
		return getScreenScroller().getCurrentScreen();
	}

	public void setCurrentScreen(int screen) {
		getScreenScroller().setCurrentScreen(screen);
	}

	/**
	 * Moves to the screen, at once or over duration ms (below 0: the scroller's own duration).
	 */
	public void snapToScreen(int screen, boolean immediate, int duration) {
		// A negative duration without immediate uses the scroller's default snap. Any other case
		// goes through gotoScreen with the given duration and flag.
		if (duration < 0 && !immediate) {
			getScreenScroller().snapToScreen(screen);
		} else {
			getScreenScroller().gotoScreen(screen, duration, immediate);
		}
	}

	public void resetScreens() {
		setScreenCount(0);
		getScreenScroller().setCurrentScreen(0);
	}

	public void cleanup() {
		// Pages are released before removal while they can still be reached as children.
		for (int i = 0; i < getChildCount(); i++) {
			final View page = getChildAt(i);
			if (page instanceof SingleThemeView) {
				((SingleThemeView) page).releaseViews();
			}
		}
		removeAllViews();
		indicatorHandler = null;
	}

	@Override
	public void onScreenChanged(int newScreen, int oldScreen) {
		// The super call runs first, so the outer container hears of the change before the
		// indicator does.
		super.onScreenChanged(newScreen, oldScreen);
		if (indicatorHandler != null) {
			indicatorHandler.onIndexChanged(newScreen);
		}
	}
}
