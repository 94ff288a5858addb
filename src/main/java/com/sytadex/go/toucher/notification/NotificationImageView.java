package com.sytadex.go.toucher.notification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of the title bar that can draw a red "new" point in its top-right corner.
 */
public class NotificationImageView extends ImageView {
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showPoint;

	public NotificationImageView(Context context) {
		this(context, null);
	}

	public NotificationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointPaint.setColor(0xffff3b30);
	}

	public void setShowPoint(boolean show) {
		if (showPoint != show) {
			showPoint = show;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showPoint) {
			float radius = Math.min(getWidth(), getHeight()) / 8f;
			canvas.drawCircle(getWidth() - radius, radius, radius, pointPaint);
		}
	}
}
