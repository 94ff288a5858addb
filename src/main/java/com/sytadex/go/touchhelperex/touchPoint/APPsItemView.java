/*
 * An ImageView that draws one slot of the floating panel. The slot shows an app icon bitmap,
 * optionally framed by shared base and cover bitmaps, or a normal/pressed drawable pair, or the
 * default add or back image. On top come a delete badge and a "new" tip. layoutIcon turns the view
 * and icon sizes into the scale, offsets and destination rectangle that onDraw uses, so it must
 * run again after the icon or size changes. On touch-up the view either reports a delete through
 * ItemListener or hides the panel and, after a delay on the main thread, launches the AppItem or
 * asks the AddListener to add one.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sytadex.go.toucher.app.ItemListener;
import com.sytadex.go.toucher.folder2.FolderLoadListener;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.framework.message.StatisticsAgent;

/**
 * 可以放到悬浮窗内的item控件(包括加号控件)
 */
public class APPsItemView extends ImageView implements View.OnTouchListener, FolderLoadListener {
	private AddListener addListener;

	private Drawable newTipDrawable;
	private boolean newTipVisible = false;
	private Drawable normalIcon;
	private Drawable pressedIcon;
	private boolean isSpecialMode = false;
	private long tipDelay;
	protected Paint paint;

	protected Bitmap bitmap;
	/**
	 * Both bitmaps are static and shared by every item view. When a base bitmap is set, scaling
	 * and centering follow its size rather than the icon's.
	 */
	private static Bitmap baseBitmap;
	private static Bitmap coverBitmap;
	protected Drawable defaultDrawable;
	protected Rect srcRect;
	protected RectF dstRect;
	/**
	 * Rebuilt by updateIconSize as the view center, then shifted back by half the drawn content
	 * size in layoutIcon.
	 */
	protected int offsetX;
	protected int offsetY;
	protected float scaleX;
	protected float scaleY;
	protected boolean scaleIcon = true;
	/**
	 * Fraction of the base bitmap that the icon occupies. It is used only when a base bitmap
	 * exists and takes effect at the next layoutIcon.
	 */
	private float iconScale = 1.0f;
	protected int viewWidth;
	protected int viewHeight;
	protected int iconWidth;
	protected int iconHeight;
	/**
	 * Delay before the posted launch, recomputed on every accepted touch-up.
	 */
	protected long clickDelay;

	private AppItem appItem;

	private boolean interactive = true;

	protected boolean deleteState;

	/**
	 * 0 shows the add selector and launches items on tap. Any other value shows the back selector,
	 * and the delayed launch then does nothing.
	 */
	private int buttonType = 0;

	private int index;

	private ItemListener actionListener;
	private Drawable deleteIcon;

	private boolean pressed = false;

	/**
	 * Set on ACTION_DOWN. A delete fires only when both the down and the up land in the delete
	 * area.
	 */
	boolean touchDownInside;

	/**
	 * buttonType and interactive are assigned before init because init reads them. The other
	 * constructors keep type 0 and interactive true.
	 */
	public APPsItemView(Context context, int type, boolean interact) {
		super(context);
		buttonType = type;
		interactive = interact;
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		init();
	}

	public APPsItemView(Context context) {
		super(context);
		init();
	}

	public APPsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public APPsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setDeleteState(boolean delete) {
		deleteState = delete;
		invalidate();
	}

	public boolean getIsDelete() {
		return deleteState;
	}

	private void init() {
		setClickable(true);
		if (interactive && SuspendedContainer.getPannelWidth() > 0) {
			// Icons take 21/150 of the panel width, so a 600 px panel gives 84 px. Without a known
			// panel width, or for non-interactive views, the size is 48 dp.
			iconHeight = SuspendedContainer.getPannelWidth() * 21 / 150;
			iconWidth = SuspendedContainer.getPannelWidth() * 21 / 150;

		} else {
			iconHeight = ScreenUtils.dipToPx(48);
			iconWidth = ScreenUtils.dipToPx(48);
		}

		if (buttonType == 0) {
			setImageResource(R.drawable.th_add_app_selector);
		} else {
			setImageResource(R.drawable.th_back_selector);
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Captured after setImageResource, so the default is the add or back selector chosen
		// above.
		defaultDrawable = getDrawable();

		// The view is its own touch listener. onTouch ends by calling super.onTouchEvent, so the
		// normal click handling still runs.
		setOnTouchListener(this);
	}

	public void setupActions(ItemListener listener, Drawable deleteDrawable) {
		deleteIcon = deleteDrawable;
		actionListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int w = right - left;
		int h = bottom - top;
		// The size is recorded before layoutIcon, which centers content on viewWidth and
		// viewHeight.
		if (w != viewWidth || h != viewHeight) {
			viewWidth = w;
			viewHeight = h;
		}
		layoutIcon();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the ImageView's own image drawing is replaced by this
		// code.
		if (bitmap != null || normalIcon != null || pressedIcon != null || defaultDrawable != null) {
			canvas.save();
			// Scales about the view center and then shifts the content so its center lands there.
			canvas.scale(scaleX, scaleY, getWidth() / 2, getHeight() / 2);
			canvas.translate(offsetX, offsetY);

			// Precedence is the bitmap first, then the normal/pressed pair (only when both are
			// set), then the default drawable.
			if (bitmap != null) {
				if (baseBitmap != null) {
					canvas.drawBitmap(baseBitmap, 0, 0, paint);
				}

				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
				if (coverBitmap != null) {
					canvas.drawBitmap(coverBitmap, 0, 0, paint);
				}
			} else if (normalIcon != null && pressedIcon != null) {
				if (pressed) {
					pressedIcon.draw(canvas);
				} else {
					normalIcon.draw(canvas);
				}
			} else if (defaultDrawable != null) {
				defaultDrawable.draw(canvas);
			}

			canvas.restore();
			// This save is balanced by the restore inside drawOverlays; an override of
			// drawOverlays must keep that restore.
			canvas.save();
			drawOverlays(canvas);
		}
	}

	/**
	 * Draw all overlay content
	 */
	protected void drawOverlays(Canvas canvas) {
		// The badge is drawn untransformed at the bounds set by layoutOverlays. setupActions must
		// have supplied a delete drawable before delete state is turned on.
		if (deleteState) {
			deleteIcon.draw(canvas);
		}
		canvas.restore();

		if (newTipVisible && newTipDrawable != null) {
			canvas.save();
			// The tip is placed at 60% of the width and 20% of the height, so a 120 px view puts
			// it at (72, 24).
			canvas.translate(viewWidth * 0.6f, viewHeight * 0.2f);
			newTipDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Non-interactive views skip all handling and get only the default touch behavior.
		if (!interactive) {
			return super.onTouchEvent(event);
		}

		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			touchDownInside = isPointInDeleteArea(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// When ThrottleGate rejects the event, the up goes to default handling with no action
			// taken.
			if (!ThrottleGate.getInstance().checkThrottle()) {
				return super.onTouchEvent(event);
			}
			pressed = false;
			final AppItem item = ((APPsItemView) v).getAppItem();
			final boolean isDelete = ((APPsItemView) v).getIsDelete();
			boolean isDeleteAction = false;
			if (isDelete) {
				// In delete state a tap never launches anything; it only reports the item as
				// selected when down and up both hit the delete area.
				isDeleteAction = touchDownInside && isPointInDeleteArea(x, y);
				if (isDeleteAction) {
					if (actionListener != null) {
						actionListener.onItemSelected(item);
					}
				}
				break;
			}

			// An item with a title and a type other than 3 counts as an app tap. Type 5 launches
			// with no delay, and other types wait for the panel's delay time. An item with a null
			// title counts as the add slot. The numeric arguments are passed through to
			// StatisticsAgent unchanged.
			if (item != null && item.type != 3 && item.title != null) { // 应用点
				StatisticsAgent.sendMessage(2, APPsItemView.this, 21, -1, new Object[0]);
				if (item.type == 5) {
					StatisticsAgent.sendMessage(1, APPsItemView.this, 9, -1, new Object[0]);
					clickDelay = 0;
				} else {
					clickDelay = SuspendedContainer.getDelayTime();
				}

			} else if (item != null && item.title == null) { // 加号
				if (isSpecialMode) {
					StatisticsAgent.sendMessage(14, APPsItemView.this, 83, 1, new Object[0]);
				} else {
					StatisticsAgent.sendMessage(2, APPsItemView.this, 44, 1, new Object[0]);
				}
			}
			// The panel is hidden first; the launch follows after clickDelay.
			if (actionListener != null) {
				actionListener.onVisibilityChanged(false);
			}
			// The launch is delayed after hiding, so the panel can close first; it is posted on the
			// main thread, not on this view, which a closing folder detaches at once.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					// buttonType is read when the runnable runs, not when it is posted.
					if (buttonType == 0) {
						launchAppItem(item); // 启动activity
					}
				}
			}, clickDelay);
			
			break;
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;
		}


		return super.onTouchEvent(event);
	}

	protected void launchAppItem(AppItem item) {
		// A null item, a type 1 item without a package, or a type 4 item is treated as the add
		// slot and goes to the AddListener if one is set. Everything else launches itself.
		if (item == null || (item.type == 1 && item.packageName == null) || item.type == 4) { // for
																							  // +
			if (addListener != null) {
				addListener.onAddRequested(this);
			}
			return;
		}
		item.launch(getContext());
	}

	/**
	 * Bounds are in view coordinates, matching the event's x and y. Without a delete drawable the
	 * whole view counts as the delete area.
	 */
	private boolean isPointInDeleteArea(float x, float y) {
		if (deleteIcon != null) {
			Rect rect = deleteIcon.getBounds();
			if (rect.contains((int) x, (int) y)) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Example without a base bitmap: in a 120 px view with 84 px icons, a 192 px square bitmap
	 * gets a scale of 84.1/192 ≈ 0.44 and an offset of 60 − 96 = −36, which centers it. With a 200
	 * px base and an iconScale of 0.8, dstRect is (20, 20, 180, 180) and the offset is 60 − 100 =
	 * −40.
	 */
	protected void layoutIcon() {
		int bWidth = 0;
		int bHeight = 0;

		// This must come before the subtractions below; it resets the offsets to the view center
		// so repeated layouts do not accumulate shifts.
		updateIconSize();

		int iWidth = 0;
		int iHeight = 0;
		if (bitmap != null) { // 第三方应用和内置应用
			iWidth = bitmap.getWidth();
			iHeight = bitmap.getHeight();
		} else if (defaultDrawable != null) { // 闲置的点
			iWidth = defaultDrawable.getIntrinsicWidth();
			iHeight = defaultDrawable.getIntrinsicHeight();
			defaultDrawable.setBounds(0, 0, iWidth, iHeight);

		}

		if (scaleIcon) {
			scaleX = (iconWidth + 0.1f) / iWidth;
			scaleY = (iconHeight + 0.1f) / iHeight;
			if (baseBitmap != null) {
				bWidth = baseBitmap.getWidth();
				bHeight = baseBitmap.getHeight();
				scaleX = (iconWidth + 0.1f) / bWidth;
				scaleY = (iconHeight + 0.1f) / bHeight;
			}
		} else {
			scaleX = scaleY = 1;
		}

		if (baseBitmap != null) {
			/// 错位
			offsetX -= bWidth / 2;
			offsetY -= bHeight / 2;
			dstRect = new RectF(bWidth * (1 - iconScale) / 2, bHeight * (1 - iconScale) / 2,
					bWidth * (1 + iconScale) / 2, bHeight * (1 + iconScale) / 2);

		} else {
			offsetX -= iWidth / 2;
			offsetY -= iHeight / 2;
			dstRect = new RectF(0, 0, iWidth, iHeight);

			// Both axes then use the factor of the longer side, which keeps the aspect ratio. A
			// 192×96 icon gets scaleY = scaleX = 84.1/192.
			if (iWidth > iHeight) {
				scaleY = scaleX;
			} else {
				scaleX = scaleY;
			}
		}
		layoutOverlays();
	}

	protected void updateIconSize() {
		if (interactive && SuspendedContainer.getPannelWidth() > 0) {
			iconHeight = SuspendedContainer.getPannelWidth() * 21 / 150;
			iconWidth = SuspendedContainer.getPannelWidth() * 21 / 150;

		} else {
			iconHeight = ScreenUtils.dipToPx(48);
			iconWidth = ScreenUtils.dipToPx(48);
		}
		offsetX = viewWidth >> 1;
		offsetY = viewHeight >> 1;
	}

	protected void layoutOverlays() {
		if (deleteIcon != null) {
			// A square badge one third of the width in the top-right corner: a 120 px view gives
			// (80, 0, 120, 40).
			deleteIcon.setBounds(viewWidth * 2 / 3, 0, viewWidth, viewWidth / 3);
		}

		if (newTipVisible && newTipDrawable != null) {
			// The tip is sized only here, so a tip shown later gets its bounds at the next layout.
			int tmp = (int) (viewHeight * 0.2f);
			newTipDrawable.setBounds(0, 0, tmp, tmp);
		}
	}

	public static int getIconBaseWidth() {
		// Same 21/150 ratio as the instance sizing, with no 48 dp fallback.
		return SuspendedContainer.getPannelWidth() * 21 / 150;
	}

	public void setAPPItem(AppItem item) {
		appItem = item;
		if (item != null) {

			// Type 3 takes the bitmap path even without an icon. If the conversion yields no
			// bitmap, onDraw falls back to the drawables.
			if (item.icon != null || item.type == 3) {

				destroyDrawingCache();
				bitmap = ScreenUtils.drawableToBitmap(item.icon);
				if (bitmap != null) {
					srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				}
				scaleIcon = true;
				layoutIcon();

			} else {
				// Without an icon, the tip is shown if any of the flags is true, and missing keys
				// count as true. Special mode ignores the folder flag. This path only ever turns
				// the tip on.
				boolean isTip = false;
				SharedPreferences sp = getContext().getSharedPreferences("config_file",
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

				if (!isSpecialMode) {
					isTip |= sp.getBoolean("new_tip_for_shortcut", true);
					isTip |= sp.getBoolean("new_tip_for_folder", true);
					isTip |= sp.getBoolean("new_tip_for_widget", true);
				} else {
					isTip |= sp.getBoolean("new_tip_for_shortcut", true);
					isTip |= sp.getBoolean("new_tip_for_widget", true);
				}

				if (isTip) {
					setNewTip(true);
				}
			}
		}
		// postInvalidate allows this to be called off the UI thread.
		postInvalidate();
	}

	/**
	 * Recycles the bitmap, so no other code may still draw it. It restores the add image and lays
	 * the icon out again.
	 */
	public void reset() {
		if (appItem != null) {
			appItem.icon = null;
			appItem = null;
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		setImageResource(R.drawable.th_add_app_selector);
		destroyDrawingCache();
		scaleIcon = true;
		layoutIcon();

	}

	public AppItem getAppItem() {
		return appItem;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Frees the same item and bitmap as reset, but leaves the image and layout untouched.
	 */
	public void releaseResources() {
		if (appItem != null) {
			appItem.icon = null;
			appItem = null;
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Alpha reaches the bitmap paint and the default drawable, but not the normal/pressed pair or
	 * the overlays.
	 */
	public void setAlphaValue(int alpha) {
		paint.setAlpha(alpha);
		if (defaultDrawable != null) {
			defaultDrawable.setAlpha(alpha);
		}
	}

	public void setIconScale(float scale) {
		iconScale = scale;
	}

	public static void setBaseBitmap(Bitmap baseBitmap) {
		APPsItemView.baseBitmap = baseBitmap;
	}

	public static void setCoverBitmap(Bitmap coverBitmap) {
		APPsItemView.coverBitmap = coverBitmap;
	}

	/**
	 * A null argument keeps the earlier drawable. Each drawable is bounded to its intrinsic size
	 * at the origin.
	 */
	public void setIconDrawables(Drawable normal, Drawable pressed) {
		if (normal != null) {
			normalIcon = normal;
			int width = normalIcon.getIntrinsicWidth();
			int height = normalIcon.getIntrinsicHeight();
			normalIcon.setBounds(0, 0, width, height);
		}

		if (pressed != null) {
			pressedIcon = pressed;
			int width = pressedIcon.getIntrinsicWidth();
			int height = pressedIcon.getIntrinsicHeight();
			pressedIcon.setBounds(0, 0, width, height);
		}
	}

	/**
	 * The tip drawable is loaded lazily and dropped when hidden.
	 */
	public void setNewTip(boolean show) {
		newTipVisible = show;
		if (newTipVisible) {
			if (newTipDrawable == null) {
				newTipDrawable = getResources().getDrawable(R.drawable.new_tips);
			}
		} else {
			newTipDrawable = null;
		}
		invalidate();
	}

	public void setTipOptions(boolean isSpecial, long delay) {
		this.isSpecialMode = isSpecial;
		this.tipDelay = delay;
	}

	@Override
	public void onFolderLoaded() {
		setAPPItem(getAppItem());
	}

	public int getItemType() {
		// Returns -1 when no item is bound.
		return appItem != null ? appItem.type : -1;
	}

	public void setAddListener(AddListener listener) {
		addListener = listener;
	}

	public interface AddListener {
		void onAddRequested(APPsItemView itemView);
	}
}
