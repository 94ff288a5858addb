/*
 * Plays a percent-driven animation. Subclasses register AnimDrawable items in loadResources(). The
 * view advances a shared percent from 0 to 1 over duration milliseconds, passes it to each item's
 * update(), and draws the items in the order they were added. start() loads the resources once and
 * posts a message whose handling sets ready; until then, drawing and updating the items are
 * skipped. While playing, each draw() renders a frame, schedules the next one and recomputes
 * percent from the wall clock.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sytadex.go.toucher.prime.advancedpay.a.AnimDrawable;
import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;
import com.sytadex.go.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdvancedPayBaseView extends View {
	protected Context context;
	protected boolean playing = false;//是否正在处于播放状态
	/**
	 * Chooses what draw() does once percent reaches 1: 0 pauses, 1 keeps redrawing the last frame,
	 * and 2 rewinds and plays again.
	 */
	private int mode = 0;
	protected float percent = 0.0f;
	protected int duration = 500;
	protected List items = new ArrayList();
	protected AnimationListener listener;
	protected long startTime;
	protected float scale = 1.0f;
	protected int pivotX = 0;
	protected int pivotY = 0;
	protected boolean ready = false;
	protected float bottomOffset;

	private Handler handler;

	public AdvancedPayBaseView(Context context, int mode,
			AnimationListener listener) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.listener = listener;
		initHandler();
		bottomOffset = ScreenUtils.dipToPx(34);
		if (ScreenUtils.density == 1) {
			bottomOffset = -24;
		}
	}

	private void initHandler() {
		// The handler uses the looper of the thread that built the view, so message 0 sets ready
		// on a later loop pass, after loadResources() has filled the item fields.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0: {
						AdvancedPayBaseView.this.ready = true;
						AdvancedPayBaseView.this.requestLayout();
						AdvancedPayBaseView.this.invalidate();
						break;
					}
				}
			}
		};
	}

	public void start() {
		if (!ready) {
			onPrepare();
			loadResources();
			handler.sendEmptyMessage(0);
		}
	}

	protected void onPrepare() {
	}

	//根据分辨率调整缩放以及偏移
	private void updateScale() {
		// Fits a 360x400 dp reference area into the view using the smaller of the width and height
		// ratios. Example: at density 2, a 1080x1000 view gives 1080/720 = 1.5 and 1000/800 =
		// 1.25, so the scale is 1.25 about the top centre (540, 0).
		int width = (int) (360 * ScreenUtils.density);
		int height = (int) (400 * ScreenUtils.density);

		int w = getWidth();
		int h = getHeight();

		float wp = (w * 1.0f / width);
		float hp = (h * 1.0f / height);

		if (wp < hp) {
			scale = wp;
			pivotX = getWidth() / 2;
			pivotY = 0;
		} else {
			scale = hp;
			pivotY = 0;
			pivotX = getWidth() / 2;
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateScale();
		//根据一定的百分比设置items中的属性。
		//初始均为0
		updateItems(percent);
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(pivotX, pivotY);
		canvas.scale(scale, scale);
		canvas.translate(-pivotX, -pivotY);
		super.draw(canvas);
		if (playing) {
			// percent is still the previous frame's value here, because updateAnimatePercent()
			// runs after this check; in mode 0 the pause lands one frame after percent reaches 1.
			if (percent >= 1) {
				if (mode == 0) {
					pause();
				} else if (mode == 2) {
					reset();
					play();
				} else if (mode == 1) {
					invalidate();
				}
			} else {
				invalidate();
			}
			updateAnimatePercent();
		}
		drawItems(canvas);
		canvas.restore();
	}

	private void updateAnimatePercent() {
		float animatePercent = (System.currentTimeMillis() - startTime) * 1.0f
				/ duration;
		if (animatePercent > 1) {
			animatePercent = 1;
		} else if (animatePercent < 0) {
			animatePercent = 0;
		}
		setCurAnimatePercent(animatePercent);
	}

	protected void loadResources() {
	}

	protected void addItem(AnimDrawable item) {
		items.add(item);
	}

	protected void drawItems(Canvas canvas) {
		if (!ready) {
			return;
		}
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			AnimDrawable item = (AnimDrawable) iterator.next();
			item.draw(canvas);
		}
	}

	protected void updateItems(float percent) {
		if (!ready) {
			return;
		}
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			AnimDrawable item = (AnimDrawable) iterator.next();
			item.update(percent);
		}
	}

	public void play() {
		playing = true;
		// Backdates startTime by the progress already made, so play() resumes rather than
		// restarts; with duration 2000 and percent 0.25, the start is 500 ms in the past.
		startTime = System.currentTimeMillis() - (long) (duration * percent);
		invalidate();
	}

	public void pause() {
		playing = false;
	}

	protected void setCurAnimatePercent(float animatePercent) {
		// onFinish fires only when percent changes to exactly 1, which the clamp produces at the
		// end, so it fires once per run; mode 1 still refreshes the items when percent is
		// unchanged.
		if (this.percent != animatePercent) {
			if (animatePercent == 1) {
				if (listener != null) {
					listener.onFinish();
				}
			}
			this.percent = animatePercent;
			updateItems(this.percent);
		} else if (mode == 1) {
			updateItems(this.percent);
		}
	}

	public void reset() {
		setCurAnimatePercent(0);
		invalidate();
	}

	public String getMessageTip() {
		return "";
	}
	
	public String getMessageSummary() {
		return "";
	}

	public String getSingleMessage() {
		return "";
	}
}
