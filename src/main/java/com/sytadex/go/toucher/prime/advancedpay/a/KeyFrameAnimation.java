/*
 * Drives an AnimDrawable from four separate keyframe lists for position, scale, alpha and
 * rotation. Each update maps the global progress into this object's window with getProgress, then
 * checks only the frame at each list's cursor. Before that frame it holds the from value, inside
 * it interpolates linearly, and after it applies the to value and moves the cursor, so the next
 * frame is read on the following update. Frames are read in insertion order, never searched, so
 * each list must be added in time order. The first add of each kind also sets the starting value
 * at once.
 */
package com.sytadex.go.toucher.prime.advancedpay.a;

import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.prime.advancedpay.AlphaFrame;
import com.sytadex.go.toucher.prime.advancedpay.MoveFrame;
import com.sytadex.go.toucher.prime.advancedpay.RotateFrame;
import com.sytadex.go.toucher.prime.advancedpay.ScaleFrame;

import java.util.ArrayList;
import java.util.List;

public class KeyFrameAnimation extends AnimDrawable {

	/**
	 * Raw lists of MoveFrame, ScaleFrame, RotateFrame and AlphaFrame objects; each stays null, and
	 * its channel idle, until its first add call.
	 */
	private List moveFrames;
	private List scaleFrames;
	private List rotateFrames;
	private List alphaFrames;

	/**
	 * Per-list cursors that only move forward, and return to 0 whenever progress is 0.
	 */
	private int moveIndex = 0;
	private int scaleIndex = 0;
	private int rotateIndex = 0;
	private int alphaIndex = 0;

	public KeyFrameAnimation(Drawable drawable, float startTime, float endTime) {
		super(drawable, startTime, endTime);
	}

	@Override
	public void update(float processTime) {
		super.update(processTime);
		float doTime = getProgress(processTime);

		// 动画重新开始，则重置关键帧索引
		if (doTime == 0) {
			resetIndexes();
		}

		if (moveFrames != null && moveIndex < moveFrames.size()) {
			MoveFrame mf = (MoveFrame) moveFrames.get(moveIndex);
			// Equal start and end times would divide by zero in the ratio, so such a frame just
			// holds its from value and its cursor never moves past it.
			if (mf.startTime != mf.endTime) {
				if (doTime < mf.startTime) {
					setTranslate(mf.fromX, mf.fromY);
				} else if (doTime >= mf.startTime && doTime <= mf.endTime) {
					// Example: a frame from 0.2 to 0.6 with fromX 0 and toX 100 at doTime 0.5
					// gives a ratio of 0.75 and x of 75.
					float ratio = (doTime - mf.startTime)
							/ (mf.endTime - mf.startTime);
					float x = mf.fromX + (mf.toX - mf.fromX) * ratio;
					float y = mf.fromY + (mf.toY - mf.fromY) * ratio;
					setTranslate(x, y);
				} else {
					setTranslate(mf.toX, mf.toY);
					// The to value is applied once here; on the next update the following frame's
					// before-start branch shows its own from value.
					moveIndex++;
				}
			} else {
				setTranslate(mf.fromX, mf.fromY);
			}
		}

		if (scaleFrames != null && scaleIndex < scaleFrames.size()) {
			ScaleFrame sf = (ScaleFrame) scaleFrames.get(scaleIndex);
			if (sf.startTime != sf.endTime) {
				if (doTime < sf.startTime) {
					setScale(sf.fromScale, sf.fromScale, sf.pivot);
				} else if (doTime >= sf.startTime && doTime <= sf.endTime) {
					float ratio = (doTime - sf.startTime)
							/ (sf.endTime - sf.startTime);
					float s = sf.fromScale + (sf.toScale - sf.fromScale) * ratio;
					setScale(s, s, sf.pivot);
				} else {
					setScale(sf.toScale, sf.toScale, sf.pivot);
					scaleIndex++;
				}
			} else {
				setScale(sf.fromScale, sf.fromScale, sf.pivot);
			}
		}

		if (alphaFrames != null && alphaIndex < alphaFrames.size()) {
			AlphaFrame af = (AlphaFrame) alphaFrames.get(alphaIndex);
			if (af.startTime != af.endTime) {
				if (doTime < af.startTime) {
					setAlpha(af.fromAlpha);
				} else if (doTime >= af.startTime && doTime <= af.endTime) {
					float ratio = (doTime - af.startTime)
							/ (af.endTime - af.startTime);
					// The cast truncates, so fading from 255 to 0 at ratio 0.5 gives 127.
					int alpha = (int) (af.fromAlpha + (af.toAlpha - af.fromAlpha)
							* ratio);
					setAlpha(alpha);
				} else {
					setAlpha(af.toAlpha);
					alphaIndex++;
				}
			} else {
				setAlpha(af.fromAlpha);
			}
		}

		if (rotateFrames != null && rotateIndex < rotateFrames.size()) {
			RotateFrame rf = (RotateFrame) rotateFrames.get(rotateIndex);
			if (rf.startTime != rf.endTime) {
				if (doTime < rf.startTime) {
					setRotation(rf.fromAngle, rf.pivot);
				} else if (doTime >= rf.startTime && doTime <= rf.endTime) {
					float ratio = (doTime - rf.startTime)
							/ (rf.endTime - rf.startTime);
					float angle = rf.fromAngle + (rf.toAngle - rf.fromAngle)
							* ratio;
					setRotation(angle, rf.pivot);
				} else {
					setRotation(rf.toAngle, rf.pivot);
					rotateIndex++;
				}
			} else {
				setRotation(rf.fromAngle, rf.pivot);
			}
		}
	}

	private void resetIndexes() {
		moveIndex = 0;
		scaleIndex = 0;
		rotateIndex = 0;
		alphaIndex = 0;
	}

	/**
	 * 添加位移关键帧
	 * 
	 * @param startTime
	 *            [0:1]
	 * @param endTime
	 *            [0:1]
	 */

	public void addMoveFrame(float fromX, float fromY, float toX, float toY,
			float startTime, float endTime) {
		if (moveFrames == null) {
			moveFrames = new ArrayList();
			setTranslate(fromX, fromY);
		}

		MoveFrame mf = new MoveFrame();
		mf.fromX = fromX;
		mf.fromY = fromY;
		mf.toX = toX;
		mf.toY = toY;
		mf.startTime = startTime;
		mf.endTime = endTime;

		moveFrames.add(mf);
	}

	/**
	 * pivot is passed to setScale as the scale mode, so 1 scales about the centre and 2 to 4 use
	 * the edge points that draw handles.
	 */
	public void addScaleFrame(float fromScale, float toScale, int pivot,
			float startTime, float endTime) {
		if (scaleFrames == null) {
			scaleFrames = new ArrayList();
			setScale(fromScale, fromScale, pivot);
		}

		ScaleFrame sf = new ScaleFrame();
		sf.fromScale = fromScale;
		sf.toScale = toScale;
		sf.pivot = pivot;
		sf.startTime = startTime;
		sf.endTime = endTime;

		scaleFrames.add(sf);
	}

	public void addAlphaFrame(int fromAlpha, int toAlpha, float startTime,
			float endTime) {
		if (alphaFrames == null) {
			alphaFrames = new ArrayList();
			setAlpha(fromAlpha);
		}

		AlphaFrame af = new AlphaFrame();
		af.fromAlpha = fromAlpha;
		af.toAlpha = toAlpha;
		af.startTime = startTime;
		af.endTime = endTime;

		alphaFrames.add(af);
	}

	/**
	 * pivot becomes pivotMode for drawing, and 0 means the angle is stored but not applied.
	 */
	public void addRotateFrame(float fromAngle, float toAngle, int pivot,
			float startTime, float endTime) {
		if (rotateFrames == null) {
			rotateFrames = new ArrayList();
			setRotation(fromAngle, pivot);
		}

		RotateFrame rf = new RotateFrame();
		rf.fromAngle = fromAngle;
		rf.toAngle = toAngle;
		rf.pivot = pivot;
		rf.startTime = startTime;
		rf.endTime = endTime;

		rotateFrames.add(rf);
	}
}
