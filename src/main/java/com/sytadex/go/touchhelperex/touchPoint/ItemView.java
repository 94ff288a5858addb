/*
 * Shows one slot of a panel grid. The slot holds an icon, a plus image for an empty slot, an
 * optional corner New image, a name rendered into an offscreen bitmap below the icon, and a count
 * badge. Layout sizes the icon from SuspendedContainer's main width and the scale (or 48dp),
 * places the children, stores the text rectangle under the icon and marks the text for
 * re-rendering. dispatchDraw then builds the text bitmap lazily and chooses what to draw from
 * info, isNone and the icon's visibility. setInfo and setIsNone switch the slot between filled and
 * empty, and setType decides how an empty slot behaves.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.utils.ScreenUtils;

public class ItemView extends ViewGroup {

	/**
	 * 4dp that is taken off the measured width and used as the left edge of the text rectangle.
	 */
	private static final int margin = ScreenUtils.dipToPx(4);

	protected ImageView iconView = null;
	/**
	 * 中间的加号
	 */
	protected ImageView addImageView = null;

	/**
	 * New图片显示，右上角
	 */
	protected ImageView newImageView = null;

	/**
	 * Mirrors the last setIsNew call and is read only through getIsNew.
	 */
	private boolean isNew = false;

	/**
	 * 0 makes an emptied slot blank and unclickable; any other value shows the plus image and
	 * keeps the slot clickable. It is read only by setIsNone(true).
	 */
	private int type = 0;

	/**
	 * The area from the icon's bottom to the view's bottom; its size is the size of the text
	 * bitmap.
	 */
	private final RectF textRect = new RectF();

	private String name;
	/**
	 * Cached rendering of name. It is recycled and nulled whenever the name changes or the slot is
	 * emptied, and dispatchDraw rebuilds it.
	 */
	private Bitmap textBitmap;

	/**
	 * Ceiling of descent minus ascent for the 14dp paint, used for the baseline and for the fade
	 * strip's height.
	 */
	private int textHeight;
	private int textWidth;
	private float minX;
	private float textStartX;

	private float textY;

	private Paint.FontMetrics fontMetrics;

	/**
	 * Starts true. Only a type-nonzero emptied slot keeps it true, and then dispatchDraw draws
	 * just the children, meaning the plus image.
	 */
	public boolean isNone = true;

	private Paint textPaint = new Paint();

	/**
	 * Carries the alpha from setAlphaValue and fades the text bitmap when it is drawn.
	 */
	private Paint iconPaint = new Paint();

	/**
	 * Reused for every render and rebound to each newly created text bitmap.
	 */
	private Canvas textCanvas = new Canvas();

	/**
	 * Static, so every ItemView shares one overlay colour and setPressColor recolours them all.
	 */
	private static Paint pressPaint = new Paint();

	private boolean pressed = false;
	
	private static int pressColor = 0x88000000;
	
	/**
	 * When true, the icon scales with the main width and a press draws the overlay.
	 */
	protected boolean fixedSize = true;
	
	protected int itemSize;

	private int horizontalPadding;

	
	/**
	 * Multiplier used only in the fixed-size itemSize formula.
	 */
	private float scale = 1;

	/**
	 * Applied for one draw to the plus image or the icon background, which are then reset to 255.
	 */
	private int alpha = 255;

	/**
	 * 角标显示的数目
	 */
	private int newCount = 0;
	
	private Paint countPaint;
	private int badgeMargin;
	private Rect clipRect;
	/**
	 * Badge background, decoded on the first setNewCount and kept afterwards.
	 */
	private Bitmap countBitmap;
	/**
	 * The count for values up to 5, or "n" above 5.
	 */
	private String countText;
	
	private int viewWidth;
	
	private int viewHeight;
	
	/**
	 * Badge geometry, recomputed from itemSize in updateSizes and measured from the view's origin.
	 */
	private int badgeSize;
	private int badgeY;
	private int badgeX;
	
	/**
	 * Static gradient eraser that initFadePaint builds once and all instances share.
	 */
	private static Paint fadePaint = null;
	
	/**
	 * Null while the slot is empty; a feature id of 7 makes dispatchDraw draw only the children.
	 */
	private com.sytadex.go.touchhelperex.custompanel.PanelItem info;
	
	public ItemView(Context context) {
		super(context);
		this.fixedSize = true;
		init();
	}

	/**
	 * With fixedSize false, the icon stays at 48dp whatever the main width is, and no press
	 * overlay is drawn.
	 */
	public ItemView(Context context, boolean fixedSize) {
		super(context);
		this.fixedSize = fixedSize;
		init();
	}

	private void init(){
		// Same rule as updateSizes. For example, a main width of 450 px at scale 1 gives 450 * 7 /
		// 45 = 70 px.
		if (fixedSize && SuspendedContainer.getMainWidth() > 0) {
			itemSize = Math.round(SuspendedContainer.getMainWidth() * 7 / 45 * scale);
		} else {
			itemSize = ScreenUtils.dipToPx(48);
		}
		iconView = new ImageView(getContext());
		// The child takes its drawable state from this view, so the selector images follow the
		// view's pressed state.
		iconView.setDuplicateParentStateEnabled(true);
		addView(iconView);
		
		addImageView = new ImageView(getContext());
		addImageView.setDuplicateParentStateEnabled(true);
		addImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addImageView
				.setImageResource(R.drawable.th_add_app_selector);
		addView(addImageView);

		textPaint.setTextSize(ScreenUtils.dipToPxFloor(14));
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		fontMetrics = textPaint.getFontMetrics();

		// For example, ascent -30 and descent 8 give a textHeight of 38.
		textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		
		// Reapplies the current shared press colour each time an instance is built.
		pressPaint.setColor(pressColor);
		
        initFadePaint();
        
		badgeMargin = ScreenUtils.dipToPx(8);
		countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		countPaint.setColor(Color.WHITE);
		
		clipRect = new Rect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with this view's own specs, but the view's own size ignores them:
		// defaultSize minus margin wide, defaultSize tall.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(SuspendedContainer.defaultSize - margin, SuspendedContainer.defaultSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Kept so that setScale can lay out again later without fresh bounds.
		viewWidth = r - l;
		viewHeight = b - t;
		
		layoutChildren();
		
	}

	private void layoutChildren(){
		// Runs first so that itemSize reflects the current scale and main width before anything is
		// positioned.
		updateSizes();
		// Centres the icon horizontally. For example, a view 90 wide with itemSize 70 puts the
		// icon's left edge at 10.
		int iconLeft = (viewWidth - itemSize) / 2;
		String themePkg = ThemeManager.getInstance().resolveCurrentTheme(TouchHelperApplication.getAppContext());
		int iconTop = ScreenUtils.dipToPx(10);
		// The ui3 theme pushes the icon down to 28dp instead of 10dp.
		if(themePkg.equals("com.sytadex.go.touchhelperex.theme.ui3")){
			iconTop = ScreenUtils.dipToPx(28);
		}
		int iconRight = iconLeft + itemSize;
		int iconBottom = iconTop + itemSize;
		iconView.layout(iconLeft, iconTop, iconRight, iconBottom);

		int nearImgHeight = 0;
		if(newImageView != null){
			nearImgHeight = ScreenUtils.dipToPx(24);
			// The New image straddles the icon's top-right corner. With nearClipSize 24 px it
			// spans iconRight-24 to iconRight+24 horizontally and iconTop-4 to iconTop+19
			// vertically.
			int nearClipSize = nearImgHeight / 2;
			newImageView.layout(iconRight - nearClipSize, iconTop -  nearClipSize / 5,
					iconRight + nearClipSize, iconTop +  nearClipSize * 4 / 5);
		}
		
		int textLeft = margin;
		int textTop = iconBottom ;
		// Left margin to viewWidth+margin, so the rectangle is exactly viewWidth wide.
		int textRight = viewWidth +margin ;
		int textBottom = viewHeight;
		textRect.set(textLeft, textTop, textRight, textBottom);
		
		// The plus image covers the whole view and is centred there by CENTER_INSIDE.
		addImageView.layout(0, 0, viewWidth, viewHeight);
		
		// Runs again now that the width is known, because a call made before layout returns early.
		updateTextLayout();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	protected void updateSizes() {
		if (fixedSize && SuspendedContainer.getMainWidth() > 0) {
			itemSize = Math.round(SuspendedContainer.getMainWidth() * 7 / 45 * scale);
		} else {
			itemSize = ScreenUtils.dipToPx(48);
		}
		// For example, itemSize 70 gives a 21 px count font, badgeSize 31, badgeY 35 and badgeX
		// 84.
		countPaint.setTextSize(itemSize * 0.3f);	
		
		badgeSize = (int)(itemSize * 0.45f);
		
		badgeY = (int)((itemSize) / 2);
		
		badgeX = (int)(itemSize * 1.2f);
	}

	public void setIcon(int resid) {
		// -1 means no resource, and the current background is kept.
		if (resid != -1) {
			iconView.setBackgroundResource(resid);
		}
	}

	/**
	 * 设置图标层的drawable
	 */
	public void setIcon(Drawable drawable) {
		setIconDrawable(drawable, true);
	}

	/**
	 * 设置图标层的drawable
	 */
	public void setIconDrawable(Drawable drawable, boolean isNeedDraw) {
		// The drawable becomes the icon's background, not its image. Passing isNeedDraw false
		// skips the invalidate.
		iconView.setBackgroundDrawable(drawable);
		if (isNeedDraw) {
			invalidate();
		}
	}

	/**
	 * 设置图层透明度
	 */
	public void setIconAlpha(int i) {
		iconView.setAlpha(i);
	}

	public ImageView getIconView() {
		return iconView;
	}

	public void setAlphaValue(int value ){
		// Stored for dispatchDraw and also set on iconPaint, so the name bitmap fades by the same
		// amount.
		alpha = value;
		iconPaint.setAlpha(value);
	}

	public void setNameText(String nameText) {
		applyName(nameText);
	}

	public void setNameText(int resid) {
		// -1 is ignored and leaves the current name in place.
		if (resid != -1) {
			Resources res = getContext().getResources();
			String nameText = res.getString(resid);
			applyName(nameText);
		}
	}

	@SuppressWarnings("deprecation")
	public void setIsNone(boolean none) {
		// Emptying drops info, hides the icon and frees the name bitmap. type then decides between
		// a blank slot and a clickable plus.
		if (none) {
			info = null;
			iconView.setVisibility(View.INVISIBLE);
			if (textBitmap != null) {
				textBitmap.recycle();
				textBitmap = null;
			}
			if (type == 0) {
				addImageView.setVisibility(View.INVISIBLE);
				// With isNone false and the icon hidden, dispatchDraw draws no child, only a badge
				// when the count is positive.
				isNone = false;
				setClickable(false);
			} else {
				addImageView.setVisibility(View.VISIBLE);
				isNone = true;
				setClickable(true);
			}
		} else {
			addImageView.setVisibility(View.INVISIBLE);
			isNone = false;
			// Reapplies the stored name so its bitmap is rebuilt for the filled slot.
			applyName(name);
			iconView.setVisibility(View.VISIBLE);
			setClickable(true);
		}
	}

	public void setIsNew(boolean isNew) {
		if (isNew){ 
			// The image is created once and reused for later calls.
			if (newImageView == null) {
				newImageView = new ImageView(getContext());
				newImageView.setImageResource(R.drawable.hot_keyword_new);
				addView(newImageView);
			}
			
			this.isNew = true;
			
			newImageView.setVisibility(View.VISIBLE);
			// Marks this view so the next layout pass positions the New image through
			// layoutChildren.
			forceLayout();
		} else {
			this.isNew = false;
			if(newImageView != null){
				// Only hidden, so the view can be reused by a later setIsNew(true).
				newImageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setNewCount(int notificationCount) {
		
		if(countBitmap == null){
			countBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.new_theme_count);
		}
		
		newCount = notificationCount;
		// For example, 3 shows "3" and 8 shows "n". A count of 0 or less is stored, but
		// dispatchDraw skips the badge.
		if (newCount > 5) {
			countText = "n";
		} else {
			countText = String.valueOf(newCount);
		}
		
		invalidate();
	}
	
	

	public int getNewCount() {
		return this.newCount;
	}
	
	public boolean getIsNew(){
		return (this.isNew);
	}

	public void release() {
		// After this, iconView and addImageView are null, so the view must not be drawn or
		// configured again.
		if (iconView != null) {
			iconView.setBackgroundDrawable(null);
			iconView = null;
		}

		if (addImageView != null) {
			addImageView.setImageDrawable(null);
			addImageView = null;
		}

		if (newImageView != null) {
			newImageView.setImageDrawable(null);
			newImageView = null;
		}

		if (textBitmap != null) {
			textBitmap.recycle();
			textBitmap = null;
		}
		removeAllViews();
	}

	/**
	 * 设置内容
	 */
	public void setInfo(PanelItem info) {
		// Null is ignored; emptying the slot is done through setIsNone(true).
		if(info != null){
			this.info = info;
			setIsNone(false);
		}
	}

	public PanelItem getInfo() {
		return info;
	}

	/**
	 * type为0时空位不可点击，否则显示加号
	 */
	public void setType(int type) {
		// Takes effect only at the next setIsNone(true).
		this.type = type;
	}

	private void applyName(String nameText) {
		// Any previous rendering is dropped first, so a changed name never shows stale text.
		if (textBitmap != null) {
			textBitmap.recycle();
			textBitmap = null;
		}
		
		// A null or empty name is stored as "" without invalidating, and updateTextBitmap later
		// leaves no bitmap for it.
		if (nameText != null && !nameText.equals("")) {
			name = nameText;
			// Sets textDirty so that the next dispatchDraw re-renders the name.
			updateTextLayout();
			invalidate();
		} else {
			name = "";
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		
		// Drawn before the children, so the overlay sits underneath them.
		if (pressed && fixedSize) {
			canvas.drawRect(0, 0, width, height, pressPaint);
		}
		
		if (textBitmap == null) {
			// updateTextBitmap does nothing unless updateTextLayout has marked the text dirty.
			updateTextBitmap();
		}
		
		// 类型为7的面板项只绘制子视图
		if(info != null && info.getFeatureId() == 7){
			super.dispatchDraw(canvas);
		}else{
			if (isNone) {
				boolean applyAlpha = false;
				// The plus image takes the alpha only for this draw and is then reset to 255.
				if (alpha < 255) {
					addImageView.setAlpha(alpha);
					applyAlpha = true;
				}
				super.dispatchDraw(canvas);
				if (applyAlpha) {
					addImageView.setAlpha(255);
				}
			} else if (textBitmap != null
					&& iconView.getVisibility() == View.VISIBLE) {
				
				super.dispatchDraw(canvas);
				
				// Centres the name bitmap horizontally at the text rectangle's top. For example,
				// width 90 and bitmap width 86 give a left of 2.
				float left = (width - textBitmap.getWidth()) / 2.0f;
				float top = textRect.top;
				canvas.translate(left, top);

				canvas.drawBitmap(textBitmap, 0, 0, iconPaint);

				canvas.translate(-left, -top);
			} else if (iconView.getVisibility() == View.VISIBLE) {

				// Without a name bitmap the children are not dispatched; the icon alone is drawn
				// at the centre of the whole view. For example, height 120 and an icon of 70 give
				// a top of 25.
				float left = (width - iconView.getWidth()) / 2.0f;

				float top = (height - iconView.getHeight()) / 2.0f;

				canvas.translate(left, top);

				if (iconView.getBackground() != null && alpha < 255) {
					iconView.getBackground().setAlpha(alpha);
					iconView.draw(canvas);
					iconView.getBackground().setAlpha(255);
				} else {
					iconView.draw(canvas);
				}

				canvas.translate(-left, -top);
			}
			// Badges appear only on items that are not feature 7 and have a positive count.
			if(newCount > 0 ){
				drawBadge(canvas);
			}
		}

	}

	private void drawBadge(Canvas canvas){
		canvas.translate(badgeX, badgeY);
		
		// The badge bitmap is scaled into a badgeSize square at (badgeX, badgeY).
		clipRect.set(0, 0, badgeSize, badgeSize);
		
		if (countBitmap != null) {
			canvas.drawBitmap(countBitmap, null, clipRect, countPaint);
		}

		if (countText != null) {
			// For example, badgeSize 31 places the count at (10, 18).
			canvas.drawText(countText, badgeSize / 3, badgeSize * 3 / 5,
					countPaint);
		}
		
	}

	private void updateTextLayout() {
		int width = getWidth();
		// Before the first layout the width is 0, and layoutChildren calls this again later.
		if (width == 0) {
			return;
		}

		if (!TextUtils.isEmpty(name)) {
			textWidth = (int) textPaint.measureText(name);
		} else {
			textWidth = 0;
		}
		
		// textStartX changes only when the text is narrower than the view; otherwise it keeps its
		// previous value before the minX clamp.
		if (textWidth < width) {
			textStartX = (width - textWidth) / 2.0f;
		}

		textStartX = Math.max(minX, textStartX);
		textY = getPaddingTop();

		// textY adds the top padding, the icon background's bounds height and horizontalPadding.
		if (iconView != null && iconView.getBackground() != null) {
			Rect d = iconView.getBackground().getBounds();
			textY += d.height();
		}

		textY += horizontalPadding;
		// Only filled slots are marked, so an empty slot never renders text.
		textDirty = !isNone;
	}

	/**
	 * Set by updateTextLayout and cleared after each render attempt.
	 */
	boolean textDirty;

	private void updateTextBitmap() {
		if(textDirty){
			int w = (int) textRect.width();
			int h = (int)textRect.height();
			
			if (TextUtils.isEmpty(name)) {
				// An empty name leaves no bitmap, which makes dispatchDraw take the icon-only
				// branch.
				if (textBitmap != null) {
					textBitmap.recycle();
					textBitmap = null;
				}
			} else if (w > 0 && h > 0){
				if (textBitmap != null) {
					// A bitmap of the same size is reused; any other size is recycled and
					// replaced.
					if (textBitmap.getWidth() != w
							|| textBitmap.getHeight() != h) {
						textBitmap.recycle();
						textBitmap = null;
					}
				}
				
				if (textBitmap == null) {
					try {
						textBitmap = Bitmap.createBitmap(w, h,
								Bitmap.Config.ARGB_8888);
						textCanvas.setBitmap(textBitmap);
					} catch (OutOfMemoryError e) {}
				} else {
					// A reused bitmap is cleared to transparent before it is redrawn.
					textCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				}
				
				int width = getWidth();
				textCanvas.save();
				// Centres the text inside the bitmap. For example, w 98 and textWidth 60 give x
				// 19; wider text starts at 0.
				float x = Math.max(0, (w - textWidth) / 2.0f);
				float y = ScreenUtils.dipToPx(1.5f);
				textCanvas.translate(x, y);
				// textHeight minus descent is about -ascent, so the glyph tops start at the 1.5dp
				// offset.
				textCanvas.drawText(name, 0, this.textHeight - fontMetrics.descent,
						textPaint);
				textCanvas.translate(-x, -y);
				
				// textRect is viewWidth wide, so once the view is laid out this test passes and
				// the last 8dp of the row fade out.
				if (textRect.width() >= width) {
					int len = ScreenUtils.dipToPx(8);
					x = textRect.width() - len;
					textCanvas.translate(x, y);
					textCanvas.drawRect(0, 0, len, this.textHeight, fadePaint);
					textCanvas.translate(-x, -y);
				}
				
				textCanvas.restore();
			}
			textDirty = false;
		}
	}
	
	private synchronized void initFadePaint() {
		if (fadePaint == null) {
			fadePaint = new Paint();
			
			int color0 = Color.argb(0, 0, 0, 0);
			int color1 = Color.argb(255, 0, 0, 0);
			int len = ScreenUtils.dipToPx(8);
			
			// The gradient runs from transparent to opaque black over 8dp. With DST_OUT it erases
			// the destination by the source alpha, so the text goes from fully visible to gone
			// across the strip.
			LinearGradient fade = new LinearGradient(0, 0, len, 0, color0, color1, Shader.TileMode.CLAMP);
			
			fadePaint.setShader(fade);
			fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Press is set on down and cleared only on up or cancel. The superclass still handles
		// clicks.
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置事件按下的颜色。
	 */
	public static void setPressColor(int pressColor) {
		// Static, so the next draw of every instance uses the new colour.
		ItemView.pressColor = pressColor;
		if (pressPaint != null) {
			pressPaint.setColor(ItemView.pressColor);
		}
	}
	
	public void setScale(float scale){
		this.scale = scale;
		// Lays out again at once using the stored viewWidth and viewHeight, which are 0 before the
		// first layout.
		layoutChildren();
	}
	
}
