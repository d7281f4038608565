package com.dorvovex.moon.free;

public class Vector2d {

	private float x, y;

	public Vector2d(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2d(Point2d from, Point2d to) {
		this(to.getX() - from.getX(), to.getY() - from.getY());
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public static Vector2d sum(Vector2d a, Vector2d b) {
		return new Vector2d(a.x + b.x, a.y + b.y);
	}

	public static float getMagnitude(Vector2d v) {
		return (float) Math.hypot(v.x, v.y);
	}

	/**
	 * The angle between two vectors in degrees, 0 to 180; 0 when either has no length.
	 */
	public static float getAngle(Vector2d a, Vector2d b) {
		float magnitudes = getMagnitude(a) * getMagnitude(b);
		if (magnitudes == 0) {
			return 0;
		}
		double cos = (a.x * b.x + a.y * b.y) / magnitudes;
		return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}
}
