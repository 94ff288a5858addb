/*
 * Draws a battery gauge: a nine-patch shell, a fill bar sized to the charge level, a bolt while
 * charging, the level number, and optional caption text below. Each constructor sets up the paints
 * and defaults and then calls initialize. initialize picks theme or built-in images through
 * applyTheme and turns the shell's padding into the inner rectangle that the fill and the number
 * use. onLayout sets a uniform scale from the base width, and onDraw centres the scaled gauge in
 * the view. The setters only store values; no redraw is requested here.
 */
package com.sytadex.go.touchhelperex.switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.ScreenUtils;

/**
 * 电池view
 */
public class BatteryView extends ImageView {

	// 电量水平
	private int batteryLevel = -1;
	private static final float TEXT_SIZE_LARGE = ScreenUtils.dipToPxFloor(13.5f);
	private static final int TEXT_BOTTOM_MARGIN = ScreenUtils.dipToPx(15);

	// 各种图片和画笔
	private NinePatchDrawable batteryBackground;
	private Drawable lowBatteryDrawable;
	private Drawable highBatteryDrawable;
	private Drawable boltDrawable;
	private Paint levelPaint;
	private Paint textPaint;

	/**
	 * Holds the inner fill rectangle in shell pixels, as coordinates rather than insets;
	 * drawLevelFill rewrites its top on every draw.
	 */
	private Rect padding;
	private int intrinsicWidth;
	private int intrinsicHeight;
	/**
	 * Full fill height in shell pixels, from the empty line to the full line.
	 */
	private int batteryFillHeight;

	private int viewWidth;
	private int viewHeight;

	private int textCenterX;
	private int textTop;

	private int normalTextSize;
	private int fullTextSize;
	private int textColor;
	private String batteryText;
	private int index;
	int state;
	private float scaleX;
	private float scaleY;
	private float density;

	private int baseWidth;

	/**
	 * 可按宽或屏幕设定触点大小
	 */
	protected boolean sizeFromMain = true;

	public BatteryView(Context context) {
		super(context);
		batteryLevel = -1;
		textPaint = new Paint();
		levelPaint = new Paint();
		padding = new Rect();
		normalTextSize = 14;
		fullTextSize = 11;
		textColor = Color.WHITE;
		scaleX = 1f;
		scaleY = 1f;
		// This starting width is replaced on the first layout by updateBaseWidth.
		baseWidth = SuspendedContainer.getMainWidth() * 4 / 27;
		state = BatteryManager.BATTERY_STATUS_UNKNOWN;
		sizeFromMain = false;
		initialize();
	}

	public BatteryView(Context context, boolean sizeFromMain) {
		super(context);
		this.sizeFromMain = sizeFromMain;
		batteryLevel = -1;
		textPaint = new Paint();
		levelPaint = new Paint();
		padding = new Rect();
		normalTextSize = 14;
		fullTextSize = 11;
		textColor = Color.WHITE;
		scaleX = 1f;
		scaleY = 1f;
		baseWidth = SuspendedContainer.getMainWidth() * 4 / 27;
		state = BatteryManager.BATTERY_STATUS_UNKNOWN;
		initialize();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		batteryLevel = -1;
		textPaint = new Paint();
		levelPaint = new Paint();
		padding = new Rect();
		normalTextSize = 14;
		fullTextSize = 11;
		textColor = Color.WHITE;
		scaleX = 1f;
		scaleY = 1f;
		baseWidth = SuspendedContainer.getMainWidth() * 4 / 27;
		state = BatteryManager.BATTERY_STATUS_UNKNOWN;
		initialize();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		batteryLevel = -1;
		textPaint = new Paint();
		levelPaint = new Paint();
		padding = new Rect();
		normalTextSize = 14;
		fullTextSize = 11;
		textColor = Color.WHITE;
		scaleX = 1f;
		scaleY = 1f;
		baseWidth = SuspendedContainer.getMainWidth() * 4 / 27;
		state = BatteryManager.BATTERY_STATUS_UNKNOWN;
		initialize();
	}

	private void initialize() {
		density = getContext().getResources().getDisplayMetrics().density;
		// Sizes are given for a 1.5 density base: 14 becomes 28 pixels at density 3.0, and 11
		// becomes 22.
		normalTextSize = (int) (normalTextSize / 1.5 * density);
		fullTextSize = (int) (fullTextSize / 1.5 * density);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(normalTextSize);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TEXT_SIZE_LARGE);

		levelPaint.setAntiAlias(true);
		levelPaint.setTextAlign(Paint.Align.CENTER);
		levelPaint.setTextSize(normalTextSize);
		// applyTheme must run before the lines below, because they read the shell it chooses.
		applyTheme();
		intrinsicWidth = batteryBackground.getIntrinsicWidth();
		intrinsicHeight = batteryBackground.getIntrinsicHeight();
		batteryBackground.getPadding(padding);
		// getPadding yields insets, and these two lines turn them into coordinates. A 40x60 shell
		// with insets 5, 8, 5, 4 gives the rectangle 5,8 to 35,56, a fill height of 48 and a text
		// centre of 20.
		padding.right = intrinsicWidth - padding.right;
		padding.bottom = intrinsicHeight - padding.bottom;
		batteryFillHeight = padding.bottom - padding.top;
		textCenterX = (padding.right - padding.left) / 2 + padding.left;
		textTop = padding.top;
	}

	private void applyTheme() {
		ItemConfig config = ThemeManager.getInstance().getPointStyle();
		ThemeIconConfig themeConfig = null;
		if (config != null) {
			themeConfig = config.getAttributes().switchView;
		}
		// With no theme entry for the switch view, the built-in images and the white default
		// colour are used.
		if (themeConfig != null) {
			String name = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
			ThemeScanner themeManager = ThemeScanner.getInstance(SuspendedService.getAppContext());
			// Theme images pass through the setters, so a shell or bolt that isn't a nine-patch
			// falls back as those setters decide.
			setBatteryBackground(themeManager.loadDrawable(name, themeConfig.boxResName));
			setHightBatteryDrawable(themeManager.loadDrawable(name, themeConfig.normalPowerResName));
			setLowBatteryDrawable(themeManager.loadDrawable(name, themeConfig.lowPowerResName));
			setShandian(themeManager.loadDrawable(name, themeConfig.addPowerResName));
			textColor = themeConfig.colorBattery;
			levelPaint.setColor(textColor);
		} else {
			levelPaint.setColor(textColor);

			batteryBackground = (NinePatchDrawable) (getResources().getDrawable(R.drawable.battery_bg));
			boltDrawable = getResources().getDrawable(R.drawable.shandian);
			// If loading the fill images throws, the exception is logged and the images stay null;
			// drawLevelFill then skips the fill.
			try {
				highBatteryDrawable = getResources().getDrawable(R.drawable.blue_level);
				lowBatteryDrawable = getResources().getDrawable(R.drawable.red_level);
				if (sizeFromMain) {
					highBatteryDrawable.setAlpha(255);
					lowBatteryDrawable.setAlpha(255);
				}

			} catch (Exception e) {
				LogUtil.logException("BatteryView", e);
			}
		}
	}

	public void setBatteryText(String batteryText) {
		this.batteryText = batteryText;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		updateBaseWidth();
		int width = r - l;
		int height = b - t;
		if (viewWidth != width || viewHeight != height) {
			viewHeight = height;
			viewWidth = width;
		}
		// The shell is scaled to draw baseWidth pixels wide, plus 0.1. A base of 67 over a
		// 40-pixel shell gives about 1.68.
		scaleX = (baseWidth + 0.1f) / intrinsicWidth;
		scaleY = scaleX;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (batteryText == null) {
			drawBattery(canvas);
		} else {
			// With a caption, the gauge is lifted by 40% of the shell height in view pixels. save
			// and restore keep that shift off the caption.
			canvas.save();
			canvas.translate(0, -intrinsicHeight * .4f);
			drawBattery(canvas);
			canvas.restore();

			drawBatteryText(canvas);
		}
	}

	private void drawBatteryText(Canvas canvas) {
		if (batteryText != null) {
			// The caption's baseline sits 15dp above the view bottom, centred across the view
			// width.
			float y = viewHeight - TEXT_BOTTOM_MARGIN;

			canvas.drawText(batteryText, viewWidth / 2, y, textPaint);
		}
	}

	private void drawBattery(Canvas canvas) {
		// A level of -1, the starting value, draws no gauge, though a caption still shows.
		if (batteryLevel != -1) {
			canvas.save();
			canvas.scale(scaleX, scaleY);
			// In scaled units the view is getWidth()/scaleX wide, so half of that minus half the
			// shell centres the gauge. A 100-pixel view at 1.6775 gives 29.8 minus 20, which
			// truncates to 9.
			canvas.translate((int) ((getWidth() / scaleX / 2) - intrinsicWidth / 2),
					(int) ((getHeight() / scaleY / 2) - intrinsicHeight / 2));
			
			if (batteryBackground != null) {
				batteryBackground.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
				batteryBackground.draw(canvas);
			}
			// Drawing order matters: shell, then fill, then bolt, then number, so each sits over
			// the one before.
			drawLevelFill(canvas);
			if (state == BatteryManager.BATTERY_STATUS_CHARGING && boltDrawable != null) {
				boltDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
				boltDrawable.draw(canvas);
			}

			levelPaint.setTextSize(normalTextSize);
			// At 100 the three digits use the smaller fullTextSize. In both cases the baseline
			// sits one text size below the inner top.
			if (batteryLevel == 100) {
				levelPaint.setTextSize(fullTextSize);
				int yPos = textTop + fullTextSize;
				canvas.drawText(String.valueOf(batteryLevel), textCenterX, yPos,
						levelPaint);
			} else {
				levelPaint.setTextSize(normalTextSize);
				int yPos = (int) (textTop + normalTextSize);
				canvas.drawText(String.valueOf(batteryLevel), textCenterX,
						yPos, levelPaint);
			}

			canvas.restore();
		}
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryStatus(int state) {
		this.state = state;
	}

	private void drawLevelFill(Canvas canvas) {
		// The top moves down from the full line by the missing charge: fill 48, bottom 56 and
		// level 50 give a top of 56 - 24 = 32. Multiplying before dividing keeps small levels from
		// rounding to zero; level 5 gives 2, not 0.
		padding.top = padding.bottom - batteryFillHeight * batteryLevel / 100;
		// Levels above 20 use the normal image; 20 and below use the low one.
		if (batteryLevel > 20) {
			if (highBatteryDrawable != null) {
				highBatteryDrawable.setBounds(padding);
				highBatteryDrawable.draw(canvas);
			}
		} else if (lowBatteryDrawable != null) {
			lowBatteryDrawable.setBounds(padding);
			lowBatteryDrawable.draw(canvas);
		}
	}

	public int getState() {
		return state;
	}

	public void setBatteryBackground(Drawable batteryBackground) {
		// Only a nine-patch is accepted, and its geometry is recomputed, which also resets
		// padding.top. Any other value loads the built-in shell only when no shell is set yet, and
		// leaves the geometry for initialize to compute.
		if (batteryBackground != null && batteryBackground instanceof NinePatchDrawable) {
			this.batteryBackground = (NinePatchDrawable) batteryBackground;
			intrinsicWidth = this.batteryBackground.getIntrinsicWidth();
			intrinsicHeight = this.batteryBackground.getIntrinsicHeight();
			this.batteryBackground.getPadding(padding);
			padding.right = intrinsicWidth - padding.right;
			padding.bottom = intrinsicHeight - padding.bottom;
			batteryFillHeight = padding.bottom - padding.top;
		} else if (this.batteryBackground == null) {
			this.batteryBackground = (NinePatchDrawable) (getResources().getDrawable(R.drawable.battery_bg));
		}
	}

	public void setLowBatteryDrawable(Drawable lowBatteryDrawable) {
		this.lowBatteryDrawable = lowBatteryDrawable;
	}

	public void setHightBatteryDrawable(Drawable highBatteryDrawable) {
		this.highBatteryDrawable = highBatteryDrawable;
	}

	public void setShandian(Drawable boltDrawable) {
		// Only a nine-patch replaces the bolt; null or any other drawable leaves the current one
		// in place.
		if (boltDrawable != null && boltDrawable instanceof NinePatchDrawable) {
			this.boltDrawable = (NinePatchDrawable) boltDrawable;
		} else if (this.boltDrawable == null) {
			this.boltDrawable = null;
		}
	}

	/**
	 * 设置文字的颜色
	 * 
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		// Changes only the level number's colour; the caption paint keeps its own.
		textColor = color;
		if (levelPaint != null) {
			levelPaint.setColor(textColor);
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 设置透明度
	 * 
	 * 
	 * @param aphla
	 */
	public void setAlphaValue(int aphla) {
		if (batteryBackground != null) {
			batteryBackground.setAlpha(aphla);
		}
		if (highBatteryDrawable != null) {
			highBatteryDrawable.setAlpha(aphla);
		}

		if (lowBatteryDrawable != null) {
			lowBatteryDrawable.setAlpha(aphla);
		}
		if (boltDrawable != null) {
			boltDrawable.setAlpha(aphla);
		}
		if (levelPaint != null) {
			levelPaint.setAlpha(aphla);
		}
		if (textPaint != null) {
			textPaint.setAlpha(aphla);
		}
	}
	
	/**
	 * 按主界面宽度或固定dp值更新基准宽度
	 */
	protected void updateBaseWidth() {
		// With sizeFromMain set and a known main width, the gauge is an eighth of that width, so
		// 540 gives 67; otherwise it is 40dp.
		if (sizeFromMain && SuspendedContainer.getMainWidth() > 0) {
			baseWidth = SuspendedContainer.getMainWidth() * 4 / 32;
		} else {
			baseWidth = ScreenUtils.dipToPx(40);
		}
	}

}
