/*
 * Shows one theme preview thumbnail, with an optional video flag, sized to fit the screen.
 * loadTheme picks the image source from the item's version and sets the result or a default icon.
 * updateLayoutParams then sizes the thumbnail through computeImageSize, using defaultWidth and the
 * screen height. onEvent takes an image that arrives later for event 930002 and repeats the
 * sizing, so setDefaultWidth and setHasVideo take effect only if they are set before an image is
 * applied.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.utils.ScreenUtils;

public class SingleThemeView extends LinearLayout implements EventDispatcher.Listener
{
	private ImageView thumbnail;
	private ImageView videoFlag;
	private boolean hasVideo = false;
	/**
	 * Target thumbnail width in pixels. While it stays 0, computeImageSize yields a size of 0 by
	 * 0.
	 */
	private int defaultWidth = 0;

	public SingleThemeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SingleThemeView(Context context)
	{
		super(context);
	}

	public void loadTheme(DrawableItem drawableInfoItem, String picName, String packageName, boolean isLazy,
			boolean isAsyn)
	{
		// Remote previews are looked up under the Toucher/icon folder of the external theme root.
		String rootDir = ExternalPaths.GoThemePaths.externalRoot + "/Toucher/icon/";
		try
		{
			Drawable drawable = null;
			// Source kind 2 (remote) loads a preview file from the external icon folder and may
			// finish later through onEvent; kind 0 (built-in) reads from this app's package; any
			// other kind reads from the item's own package.
			if (drawableInfoItem.version == 2)
			{
				drawable = ThemeScanManager.getInstance(getContext()).loadPreviewIcon(picName, this, rootDir);
			}
			else if (drawableInfoItem.version == 0)
			{
				drawable = ThemeScanner.getInstance(getContext()).loadDrawable("com.sytadex.go.toucherpro",
						packageName);
			}
			else
			{
				drawable = ThemeScanner.getInstance(getContext()).loadDrawable(drawableInfoItem.packageName,
						packageName);
			}
			if (drawable != null)
			{
				thumbnail.setImageDrawable(drawable);
			}
			else
			{
				thumbnail.setImageResource(R.drawable.themestore_detail_thumbnail_default_icon);
			}
			// Sizing runs after the drawable is set because updateLayoutParams reads it back from
			// the thumbnail.
			updateLayoutParams();
			if (isLazy)
			{
				updateVideoFlag();
			}
			// Hides the loading indicator now. For a result delivered later, onEvent hides it
			// again.
			findViewById(R.id.image_loading).setVisibility(View.GONE);
		}
		catch (OutOfMemoryError e)
		{
			// Out of memory skips the rest of the method, leaving the loading indicator visible,
			// and calls ThemeUtils.init.
			ThemeUtils.init();
		}
	}

	public void setHasVideo(boolean hasVideo)
	{
		this.hasVideo = hasVideo;
	}

	public void setDefaultWidth(int defaultWidth)
	{
		this.defaultWidth = defaultWidth;
	}

	private int[] computeImageSize(Drawable drawable)
	{
		int[] size = null;
		if (drawable != null)
		{
			int srcWidth, scaleHeight, scaleWidth;
			int srcHeight = drawable.getIntrinsicHeight();
			srcWidth = drawable.getIntrinsicWidth();
			size = new int[2];
			int screenWidth = defaultWidth;

			// Scales the height to keep the aspect ratio at defaultWidth. For example, a 360x640
			// drawable at width 720 gives 720*640/360 = 1280.
			scaleHeight = screenWidth * srcHeight / srcWidth;
			// limit the height to the screen space left below the title bars
			if (scaleHeight > (getContext().getResources().getDisplayMetrics().heightPixels - ScreenUtils.dipToPx(48.0F)
					- (ThemeLayoutCalculator.isLandscape ? ScreenUtils.dipToPx(53.0F) : 0) - (ThemeLayoutCalculator.isLandscape ? ScreenUtils
					.dipToPx(52.0F) : ScreenUtils.dipToPx(13.0F))))
			{
				scaleHeight = getContext().getResources().getDisplayMetrics().heightPixels - ScreenUtils.dipToPx(48.0F)
						- (ThemeLayoutCalculator.isLandscape ? ScreenUtils.dipToPx(53.0F) : 0)
						- (ThemeLayoutCalculator.isLandscape ? ScreenUtils.dipToPx(52.0F) : ScreenUtils.dipToPx(13.0F));
				// When capped, the width shrinks by the same ratio. With a 1000px cap,
				// 360*1000/640 gives 562 after integer division.
				scaleWidth = srcWidth * scaleHeight / srcHeight;
				size[0] = scaleWidth;
			}
			else
			{
				size[0] = screenWidth;
			}
			size[1] = scaleHeight;
		}
		return size;
	}

	private void updateLayoutParams()
	{
		int[] size = computeImageSize(thumbnail.getDrawable());
		if (size != null)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size[0], size[1]);

			thumbnail.setLayoutParams(params);
			if (hasVideo)
			{
				int margin = ScreenUtils.dipToPx(14.0F);
				// The flag is 14dp smaller than the thumbnail in each dimension and centered. The
				// -1 passed here is RelativeLayout.TRUE.
				params = new RelativeLayout.LayoutParams(size[0] - margin, size[1] - margin);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				videoFlag.setLayoutParams(params);
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		thumbnail = (ImageView) findViewById(R.id.image);
		videoFlag = (ImageView) findViewById(R.id.videoFlag);
	}

	public void resetImage()
	{
		if (thumbnail != null)
		{
			// Resizes as well, since the default icon has its own intrinsic size.
			thumbnail.setImageResource(R.drawable.themestore_detail_thumbnail_default_icon);
			updateLayoutParams();
		}
	}

	public ImageView getImageView()
	{
		return thumbnail;
	}

	public ImageView getVideoFlagView()
	{
		return videoFlag;
	}

	/**
	 * Nulling these references makes onEvent and resetImage do nothing afterwards.
	 */
	public void releaseViews()
	{
		if (thumbnail != null)
		{
			thumbnail = null;
		}
		if (videoFlag != null)
		{
			videoFlag = null;
		}
	}

	private void updateVideoFlag()
	{
	}

	@Override
	public void onEvent(int eventId, int id, Object data, Object extraData)
	{
		switch (eventId)
		{
		case 930002:
			if (thumbnail != null)
			{
				// A Drawable or a Bitmap is shown. With other data the current image stays, but it
				// is still resized and the loading indicator is hidden.
				if (data != null && data instanceof Drawable)
				{
					thumbnail.setImageDrawable((Drawable) data);
				}
				else if (data instanceof Bitmap)
				{
					thumbnail.setImageBitmap((Bitmap) data);
				}
				updateLayoutParams();
				findViewById(R.id.image_loading).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
