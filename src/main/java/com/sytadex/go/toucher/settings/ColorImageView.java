/*
 * Image view that draws its own content: a rounded rectangle filled with the colour given to
 * setBgColor and, when checked, a check-mark drawable centred on top. draw does not call super, so
 * the ImageView's image and background are never painted. Each setter stores its value and calls
 * invalidate to trigger a repaint.
 */
package com.sytadex.go.toucher.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;

public class ColorImageView extends ImageView {

	private RectF bounds;
	private Paint paint;
	private long bgColor;
	private Drawable checkMark;
	private boolean checked;
	public ColorImageView(Context context) {
		super(context);
		initView();
	}
	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	private void initView(){
		// Clears the will-not-draw flag so the overridden draw is called.
		setWillNotDraw(false);
		checkMark = getResources().getDrawable(R.drawable.tab_setting_checked);
		// The check mark keeps its intrinsic size at the origin, and draw translates the canvas to
		// centre it.
		checkMark.setBounds(0, 0, checkMark.getIntrinsicWidth(), checkMark.getIntrinsicHeight());
		paint = new Paint();
		paint.setAntiAlias(true);
		bounds = new RectF();
	}
	
	/**
	 * The long is cast to int, so only its low 32 bits are used as the ARGB paint colour.
	 */
	public void setBgColor(long bgColor){
		this.bgColor = bgColor;
		if( paint != null){
			paint.setColor((int)this.bgColor);
		}
		invalidate();
	}
	public void setChecked( boolean checked ){
		this.checked = checked;
		invalidate();
	}
	
	@Override
	public void draw( Canvas canvas ){
		bounds.set(0, 0, this.getWidth(), this.getHeight());
		canvas.drawRoundRect(bounds, 5, 5, paint);
		// Centres the mark: for a 60×60 view and a 20×20 mark, the offset is (20, 20).
		int checkMarkX = this.getWidth() / 2 - checkMark.getIntrinsicWidth() / 2;
		int checkMarkY = this.getHeight() / 2 - checkMark.getIntrinsicHeight() / 2 ;
		if( checked && checkMark != null){
			canvas.save();
			canvas.translate(checkMarkX, checkMarkY);
			checkMark.draw(canvas);
			canvas.restore();
		}
		
	}
}
