/*
 * Builds and shows a popup menu of icon-and-label rows placed against a screen rectangle, and
 * reports the user's choice through ActionListener. The constructor inflates the menu layout,
 * attaches key and touch handling to the content view, and reads the screen size and arrow
 * paddings. addItem2 appends rows to the tracks layout. show() measures the content, picks a
 * position and an arrow, then opens the PopupWindow over anchorView. A row click passes that row's
 * tagged action code with listenerData; the back key, or a touch released outside the content,
 * dismisses the menu and reports action code 100.
 */
package com.sytadex.utils.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.themescan.ThemeUtils;

public class QuickActionMenu implements View.OnClickListener,
		View.OnKeyListener, View.OnTouchListener {
	/**
	 * Receives the chosen action code together with the listenerData object passed to the
	 * constructor.
	 */
	public interface ActionListener {
		void onAction(int action, Object data);
	}
	private LayoutInflater inflater = null;
	private LinearLayout tracksLayout = null;
	private final Context context;
	private ActionListener listener;
	/**
	 * Screen rectangle that show() places the popup against; its horizontal center also decides
	 * where the arrow points.
	 */
	private Rect anchorRect;
	private View anchorView;
	private Object listenerData;
	private int screenWidth, screenHeight;
	private final Rect hitRect = new Rect();
	private ImageView arrowUpView, arrowDownView;
	/**
	 * topSpace stays 0 because this class never assigns it, so show() puts the popup above the
	 * anchor whenever the measured height fits above anchorRect.top.
	 */
	private int arrowPaddingLeft = 0, arrowPaddingRight = 0, topSpace = 0;
	protected View contentView;
	private PopupWindow popupWindow;
	
	public QuickActionMenu( Context context,  Object listenerData,  Rect anchorRect, View anchorView, ActionListener listener) {
		this.listener = listener;
		this.anchorRect = anchorRect;
		this.context = context;
		this.listenerData = listenerData;
		this.anchorView = anchorView;
		WindowManager winMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read once here, and show() uses it to keep the popup inside the
		// screen.
		screenWidth = winMgr.getDefaultDisplay().getWidth();
		screenHeight = winMgr.getDefaultDisplay().getHeight();

		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.quickactionmenu, null);
		contentView.setOnKeyListener(this);
		contentView.setOnTouchListener(this);
		popupWindow = new PopupWindow(contentView);
		
		tracksLayout = (LinearLayout) contentView.findViewById(R.id.tracks);
		arrowUpView = (ImageView) contentView.findViewById(R.id.arrow_up);
		arrowDownView = (ImageView) contentView.findViewById(R.id.arrow_down);
		final Resources res = context.getResources();
        arrowPaddingLeft = res.getDimensionPixelOffset(R.dimen.qa_arrow_padding_left);
        arrowPaddingRight = res.getDimensionPixelOffset(R.dimen.qa_arrow_padding_right);

	}

	/**
	 * Hook that setupPopup calls before it sizes the window; it is empty here so subclasses can
	 * fill in the content first.
	 */
	protected void prepareContent() {
	
	}


	/**
	 * Called by every show(). The window is sized to wrap its content and made focusable, so the
	 * content view can receive the back key that onKey handles.
	 */
	protected void setupPopup() {
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		prepareContent();
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItem2(int action, int iconId, int stringId, boolean showNewTip) {
		try {
			// A separator image goes in front of every row except the first, so separators only
			// ever sit between two rows.
			if(tracksLayout.getChildCount() != 0)
			{
				ImageView line = new ImageView(context);
				line.setImageDrawable(context.getResources().getDrawable(R.drawable.quickaction_line));
				tracksLayout.addView(line);
			}
			
			View track = (View) inflater.inflate(R.layout.quickactionitem, tracksLayout,false);
			TextView titleTxt = (TextView) track.findViewById(R.id.quickmenu_txt);
			if(showNewTip)
			{
				ImageView newTip = (ImageView) track
						.findViewById(R.id.quickmenu_newtip);
				newTip.setVisibility(View.VISIBLE);
			}
			// onClick reads this Integer tag back to find out which action the row stands for.
			track.setTag(new Integer(action));
			track.setFocusable(true);
	
			ImageView img = (ImageView) track.findViewById(R.id.quickmenu_pic);
			img.setImageResource(iconId);
			titleTxt.setText(stringId);
			track.setOnClickListener(this);
			track.setBackgroundResource(R.drawable.qa_background_change);
			tracksLayout.addView(track);
		}catch(Exception e)
		{
			// Errors such as a bad resource id are logged and not rethrown, so a failed row does
			// not stop the menu from being built.
			Log.i("QuickActionMenu", "addItem() " + action + " has exception " +e.getMessage()); 
		}catch(OutOfMemoryError oom)
		{
			// An OutOfMemoryError is also caught here and not rethrown; ThemeUtils.init() is
			// called instead.
			ThemeUtils.init();
		}
	}

	public void show() {

		// If the popup is already visible, its dismissal is scheduled before it is positioned and
		// shown again.
		if (isShowing()) {
			dismissLater();
		}
		setupPopup();
		contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentView.measure(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		contentView.setFocusableInTouchMode(true);
		contentView.setFocusable(true);
		contentView.requestFocus();
		
		final int windowHeight = contentView.getMeasuredHeight();
		final int windowWidth = contentView.getMeasuredWidth();

		boolean onTop = false;
		// The popup starts centered on the anchor and is then pushed back inside the screen. For
		// example, anchor centerX 100, window width 300, screen width 480: xPos is 100-150 = -50;
		// 100+150 = 250 does not exceed 480; -50 is then raised to 0.
		int xPos = anchorRect.centerX() - windowWidth / 2;
		if (windowWidth > screenWidth) 
			xPos = 0;
		if ((anchorRect.centerX() + windowWidth / 2) > screenWidth ) 
			xPos = screenWidth - windowWidth;
		int yPos = 0;
		if (xPos < 0)
			xPos = 0;
		
		// There are four vertical cases. An anchor taller than 80% of the screen gets the popup
		// centered on it with an up arrow. If the popup fits above the anchor, it goes above with
		// a down arrow. If it would run past the bottom, it is pinned to the bottom edge.
		// Otherwise it sits just below the anchor.
		if (anchorRect.height() / (float) screenHeight >0.8f)
		{
			onTop = false;
				yPos = anchorRect.centerY() - windowHeight/2;
		}
		else if (anchorRect.top > windowHeight + topSpace) {
			yPos = anchorRect.top - windowHeight;
			onTop = true;
		} else if (anchorRect.bottom + windowHeight > screenHeight) {
			yPos = screenHeight - windowHeight;
		} else {
			yPos = anchorRect.bottom;
		}
		// The arrow position is measured from the popup's left edge; in the example above it is
		// 100 - 0 = 100.
		int arrowPos = anchorRect.centerX() - xPos;

		showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos, windowWidth);

		applyAnimationStyle(onTop);
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void applyAnimationStyle(boolean onTop) {
	
			if (onTop) {
				popupWindow.setAnimationStyle(R.style.QuickActionAboveAnimation);
			} else {
				popupWindow.setAnimationStyle(R.style.QuickActionBelowAnimation);
			}
	
	}

	public void dismissAndNotify() {
		dismissLater();
		if (listener != null) {
			// The listener receives the fixed code 100 here instead of a row's action code.
			listener.onAction(100, listenerData);
		}
	}
	

	public void dismissLater() {
		if (isShowing()) {
			// The dismiss runs 50 ms later on the content view's handler, so isShowing() still
			// returns true until then.
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
				}
			}, 50);
		}
	}
	

	
	public boolean isShowing() {
		return (popupWindow.isShowing());
	}

	private void showArrow(int whichArrow, int requestedX, int popupWidth) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? arrowUpView: arrowDownView;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDownView : arrowUpView;

		// The up arrow's measured width is used for whichever arrow is shown.
		final int arrowWidth = arrowUpView.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

		
			// The arrow is centered on requestedX and then clamped between the two paddings. For
			// example, with width 20, both paddings 10, popup width 300 and requestedX 295: left =
			// max(10, 285) = 285; 285+20 = 305 > 290, so the margin becomes 300-10-20 = 270.
			final int left = Math.max(arrowPaddingLeft, requestedX - arrowWidth / 2);
	
			param.leftMargin = left;
			if (left + arrowWidth > popupWidth - arrowPaddingRight) {
				param.leftMargin = popupWidth - arrowPaddingRight - arrowWidth;
			}
		hideArrow.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		dismissLater();
		Object obj = v.getTag();

		if (obj != null && obj instanceof Integer) 
		{
			int action = ((Integer) obj).intValue();
			if (listener != null)
				listener.onAction(action,listenerData);
		}	
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is handled when the key is released, not when it is pressed. It is consumed even if
		// the popup is already closing.
		if (event.getAction() != KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowing()) {
				dismissAndNotify();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a touch released outside the content view's hit rectangle closes the menu. Touches
		// inside pass on to the rows.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			contentView.getHitRect(hitRect);
			if (isShowing() && !hitRect.contains(x, y)) {
				dismissAndNotify();
				return true;
			}
		}
		return false;
	}

}
