/*
 * Image for one indicator page. In numeric style with draw mode 1, it draws its 1-based page
 * number over the image. The text position is computed by updateTextPosition, which the indicator
 * calls after laying the item out.
 */
package com.sytadex.go.touchhelperex.themescan.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;

public class ScreenIndicatorItem extends ImageView{
	public int position;
	private float textX;
	private float textY;
	private Paint textPaint;
	private int drawMode = 1;
	
	public ScreenIndicatorItem(Context context) {
		super(context);
		Resources res = getResources();
		this.textPaint = new Paint();
		textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.indicator_numeric_textsize));
		// Semi-transparent black text.
		textPaint.setColor(0xb3000000);
		textPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if (drawMode == 1 && Indicator.styleName.equals("Numeric Style")) {
		    int labelNumber = position + 1;
		    canvas.drawText(Integer.toString(labelNumber), textX, textY, textPaint);
		}
	}
	
	public void updateTextPosition(){
		if (Indicator.styleName.equals("Numeric Style")) {
		    int labelNumber = position + 1;
		    // The first item measures the text "2" rather than "1", so its offset comes from the
		    // bounds of "2".
		    labelNumber = position == 0 ? 2 : labelNumber;
		    String text = new String(Integer.toString(labelNumber));
		    Rect bounds = new Rect();
		    textPaint.getTextBounds(text, 0, text.length(), bounds);
		    // Integer division before the float assignment drops fractions; width 40 and text 11
		    // wide gives 14. Called before layout, the width is 0 and the offset goes negative.
		    textX = (this.getWidth() - (bounds.right - bounds.left)) / 2;
		    int height = this.getHeight();
		    // Used as the baseline: height 30 with text 12 tall gives 21.
		    textY = (bounds.bottom - bounds.top + height) / 2;
		}
	}
	
	public void setmDrawMode(int mode){
		drawMode = mode;
	}
}
