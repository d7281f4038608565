package com.dorvovex.moon.free;

public class Point2d {

	private float x, y;

	public Point2d(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public static float getDistance(Point2d a, Point2d b) {
		return (float) Math.hypot(b.x - a.x, b.y - a.y);
	}
}
