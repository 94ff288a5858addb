/*
 * Shows one theme item. onFinishInflate finds the child views and sizes them, then bindTheme fills
 * in the name, the preview image and optional point and badge overlays from a ThemeInfo. Images
 * come from ThemeScanManager with this view passed as the listener, and onEvent swaps in drawables
 * that arrive later, chosen by event id. Sizes follow the static landscape flag in
 * ThemeLayoutCalculator. clearImages removes the badge views and the preview so the view can be
 * bound again.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeInfo;

/**
 * 我的主题 Item View
 */
public class ItemThemeView extends LinearLayout implements EventDispatcher.Listener
{
	/**
	 * Index given to the last bindTheme call with a non-null theme; read back through
	 * getmPosition.
	 */
	private int position;
	private ImageView usingIcon;
	private ImageView newIcon;
	private ImageView pointIcon;
	private ImageView pointCover;
	private ImageView pointAddIcon;
	private ImageView themeImage;
	private ImageView topRightIcon;
	private ImageView topLeftIcon;
	private ImageView bottomIcon;
	private TextView labelView;
	private RelativeLayout imageContainer;
	private TextView getButton;
	private TextView nameText;
	/**
	 * Pixel amount taken off the name text width in landscape; read once in onFinishInflate.
	 */
	private int picPadding;

	public ThemeInfo getThemeData()
	{
		return themeData;
	}

	/**
	 * Stays null until bindTheme runs with a non-null theme.
	 */
	private ThemeInfo themeData = null;

	public ItemThemeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * getButton is only assigned in onFinishInflate, so calling this before inflation finishes
	 * throws NullPointerException.
	 */
	public void setText(String text)
	{
		getButton.setText(text);
	}

	public void bindTheme(ThemeInfo theme, int position)
	{
		// A null theme leaves the view showing whatever it was last bound to.
		if (theme == null)
		{
			return;
		}
		this.position = position;
		themeData = theme;
		nameText.setVisibility(View.VISIBLE);
		nameText.setText(themeData.title);
		ThemeScanManager themeManager = ThemeScanManager.getInstance(getContext());
		Drawable level0Drawable = null;
		// Order 0 hides all three point overlays and loads only the level-0 image.
		if (theme.order == 0)
		{
			pointIcon.setVisibility(View.GONE);
			pointCover.setVisibility(View.GONE);
			pointAddIcon.setVisibility(View.GONE);
			level0Drawable = themeManager.loadThemeDrawable(themeData, this, 0);
		}
		else if (theme.order == 1)
		{
			// Order 1 requires the theme to be a PictureItem, or this cast throws
			// ClassCastException. Level 0 feeds the main image and level 1 feeds the point
			// overlay.
			PictureItem item = (PictureItem) theme;
			level0Drawable = themeManager.loadThemeDrawable(themeData, this, 0);
			Drawable pointDrawable = themeManager.loadThemeDrawable(themeData, this, 1);
			// Type 3 shows the add icon over the cover instead of the plain point icon. A null
			// level-1 drawable keeps whatever image that overlay already had.
			if (item.type == 3)
			{
				pointAddIcon.setVisibility(View.VISIBLE);
				pointIcon.setVisibility(View.GONE);
				pointCover.setVisibility(View.VISIBLE);

				if (pointDrawable != null)
					pointAddIcon.setImageDrawable(pointDrawable);
			}
			else
			{
				pointIcon.setVisibility(View.VISIBLE);
				pointCover.setVisibility(View.VISIBLE);
				pointAddIcon.setVisibility(View.GONE);

				if (pointDrawable != null)
					pointIcon.setImageDrawable(pointDrawable);
			}
		}
		// Any other order, or a load that returns null, falls back to the default background here.
		// An image that arrives later through onEvent can still replace it.
		if (level0Drawable != null)
		{
			themeImage.setImageDrawable(level0Drawable);
		}
		else
		{
			themeImage.setImageResource(R.drawable.theme_default_bg);
		}
		// Each badge call adds a new ImageView to the container, so rebinding without calling
		// clearImages first stacks a second badge.
		if (themeData.enabled)
		{
			addUsingBadge();
		}
		if (themeData.isDefault)
		{
			addNewBadge();
		}

	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Every child must be found before updateSize, which reads and resizes them.
		imageContainer = (RelativeLayout) findViewById(R.id.imagecontainer);
		themeImage = (ImageView) findViewById(R.id.image);
		pointIcon = (ImageView) findViewById(R.id.point_icon);
		pointCover = (ImageView) findViewById(R.id.point_cover);
		pointAddIcon = (ImageView) findViewById(R.id.point_add_icon);
		getButton = (TextView) findViewById(R.id.imgbtn_get);
		nameText = (TextView) findViewById(R.id.insidename);
		picPadding = getContext().getResources().getDimensionPixelSize(R.dimen.mytheme_pic_padding);

		updateSize();

	}

	public void updateSize()
	{
		if (ThemeLayoutCalculator.isLandscape)
		{
			int width = ThemeLayoutCalculator.getInstance(getContext()).getItemWidth();
			// Params are rewritten only when the current width differs. Before the first layout
			// pass getWidth is 0, so the call from onFinishInflate applies them unless the target
			// width is also 0.
			if (imageContainer.getWidth() != width)
			{
				ViewGroup.LayoutParams imageParams = imageContainer.getLayoutParams();
				imageParams.width = width;
				imageParams.height = ThemeLayoutCalculator.getInstance(getContext()).getItemImageHeight();
				imageContainer.setLayoutParams(imageParams);

				imageParams = themeImage.getLayoutParams();
				imageParams.width = width;
				imageParams.height = ThemeLayoutCalculator.getInstance(getContext()).getItemImageHeight();
				themeImage.setLayoutParams(imageParams);

				ViewGroup.LayoutParams textParams = getButton.getLayoutParams();
				textParams.width = width;
				getButton.setLayoutParams(textParams);

				textParams = nameText.getLayoutParams();
				// The name text is narrower than the image by picPadding, so a 300px item with
				// 20px padding gives 280px. The content is left aligned.
				textParams.width = width - picPadding;
				nameText.setLayoutParams(textParams);

				setGravity(Gravity.LEFT);
			}
		}
		else
		{
			// Portrait uses fixed dimension resources and centers the content.
			int width = getContext().getResources().getDimensionPixelSize(R.dimen.mytheme_pic_width);
			if (imageContainer.getWidth() != width)
			{
				ViewGroup.LayoutParams imageParams = imageContainer.getLayoutParams();
				imageParams.width = width;
				imageParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.mytheme_pic_height);
				imageContainer.setLayoutParams(imageParams);

				imageParams = themeImage.getLayoutParams();
				imageParams.width = width;
				imageParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.mytheme_pic_height);
				themeImage.setLayoutParams(imageParams);

				ViewGroup.LayoutParams textParams = getButton.getLayoutParams();
				textParams.width = width;
				getButton.setLayoutParams(textParams);

				textParams = nameText.getLayoutParams();
				textParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.mytheme_name_width);
				nameText.setLayoutParams(textParams);

				setGravity(Gravity.CENTER);
			}
		}
	}

	private void addUsingBadge()
	{
		try
		{
			usingIcon = new ImageView(getContext());
			Resources res = getContext().getResources();
			Drawable badge = res.getDrawable(R.drawable.theme_using);
			usingIcon.setImageDrawable(badge);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The badge sits in the bottom-right corner of the image container, lifted 6px off the
			// bottom.
			params.setMargins(0, 0, 0, 6);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageContainer.addView(usingIcon, params);
		}
		catch (OutOfMemoryError e)
		{
			// Out of memory calls ThemeUtils.init. Any other failure is dropped, so a badge that
			// can't be built never aborts bindTheme.
			ThemeUtils.init();
		}
		catch (Throwable e)
		{
		}
	}

	private void addNewBadge()
	{
		try
		{
			newIcon = new ImageView(getContext());
			newIcon.setImageResource(R.drawable.themestore_new);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The badge goes in the top-right corner with no margin.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imageContainer.addView(newIcon, params);
		}
		catch (OutOfMemoryError e)
		{
			ThemeUtils.init();
		}
		catch (Throwable e)
		{
		}
	}

	public void clearImages()
	{
		// Only views this class adds are removed. The null checks let this run before inflation or
		// before any bind.
		if (imageContainer != null)
		{
			if (usingIcon != null)
			{
				imageContainer.removeView(usingIcon);
			}

			if (topLeftIcon != null)
			{
				imageContainer.removeView(topLeftIcon);
			}

			if (topRightIcon != null)
			{
				imageContainer.removeView(topRightIcon);
			}

			if (bottomIcon != null)
			{
				imageContainer.removeView(bottomIcon);
			}

			if (newIcon != null)
			{
				imageContainer.removeView(newIcon);
			}

			if (labelView != null)
			{
				imageContainer.removeView(labelView);
			}
		}
		if (themeImage != null)
		{
			// Drops the preview drawable so the old theme image is no longer shown.
			themeImage.setImageDrawable(null);
		}
	}

	public int getmPosition()
	{
		return position;
	}

	@Override
	public void onEvent(int eventId, int id, Object data, Object extraData)
	{
		switch (eventId)
		{
		// Events 930000 and 930002 accept only a BitmapDrawable, while 930005 takes any Drawable.
		// Other data and other ids leave the image unchanged.
		case 930000:
		case 930002:
			if (data != null)
			{
				if (themeImage != null)
				{
					if (data != null && data instanceof BitmapDrawable)
					{
						themeImage.setImageDrawable((BitmapDrawable) data);
					}
				}
			}
			break;
		case 930005:
			if (themeImage != null)
			{
				if (data != null && data instanceof Drawable)
				{
					themeImage.setImageDrawable((Drawable) data);
				}
			}
			break;
		default:
			break;
		}
	}

}
