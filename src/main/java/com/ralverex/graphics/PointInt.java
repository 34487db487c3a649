package com.ralverex.graphics;

/**
 * A point or a size in pixels.
 */
public class PointInt {
	/**
	 * Public and mutable. The same type serves for both positions and sizes.
	 */
	public int X;
	public int Y;

	public PointInt(int x, int y) {
		X = x;
		Y = y;
	}
}
