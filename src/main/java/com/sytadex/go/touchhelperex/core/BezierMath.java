/*
 * Evaluates a quadratic Bézier curve at parameter t from three control points and returns the
 * result as an integer point.
 */
package com.sytadex.go.touchhelperex.core;

import android.graphics.Point;

import java.util.Random;

/**
 * 类描述: 贝塞尔曲线算法工具类
 */
public class BezierMath {

	private static final Random random = new Random();

	/**
	 * Computes (1-t)²·P0 + 2(1-t)t·P1 + t²·P2. For t=0.5 and points (0,0),(10,20),(20,0) the
	 * weights are 0.25, 0.5 and 0.25, giving (10,10). A null array or fewer than three points
	 * returns (0,0), points past the third are ignored, and the int cast drops fractions.
	 */
	public static Point quadraticBezier(Point[] waypoints, float t) {
		Point vector = new Point();

		if (waypoints == null || waypoints.length < 3) {
			return vector;
		}

		final float a1 = 1 - t;
		final float a2 = t * t;
		final float a3 = a1 * t;
		final float a4 = a1 * a1;

		vector.x = (int)(a4 * waypoints[0].x + 2 * a3 * waypoints[1].x + a2 * waypoints[2].x);
		vector.y = (int)(a4 * waypoints[0].y + 2 * a3 * waypoints[1].y + a2 * waypoints[2].y);

		return vector;
	}

}
