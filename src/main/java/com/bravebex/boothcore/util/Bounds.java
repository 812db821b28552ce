/*
 * A float rectangle that converts to an integer pixel rectangle clipped to an image.
 */
package com.bravebex.boothcore.util;

import com.bravebex.boothcore.geometry.Vec2;

/**
 * A rectangle: origin is its top-left corner, size its width and height.
 */
public class Bounds {
	public Vec2 origin;
	public Vec2 size;

	public Bounds(float x, float y, float width, float height) {
		origin = Vec2.of(x, y);
		size = Vec2.of(width, height);
	}

	/**
	 * The rectangle scaled by scale, widened to whole pixels and cut to 0..maxWidth x
	 * 0..maxHeight. Where nothing is left the size is 0.
	 */
	public Bounds scaled(float scale, int maxWidth, int maxHeight) {
		// Floor on the near edges and ceil on the far edges keep every touched pixel: origin 10.2,
		// size 4 and scale 0.5 give left 5, right 8 and width 3.
		int left = Math.max(0, (int) Math.floor(origin.x * scale));
		int top = Math.max(0, (int) Math.floor(origin.y * scale));
		int right = Math.min(maxWidth, (int) Math.ceil((origin.x + size.x) * scale));
		int bottom = Math.min(maxHeight, (int) Math.ceil((origin.y + size.y) * scale));
		// An empty result keeps its unclamped origin, which can lie past maxWidth or maxHeight.
		return new Bounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
	}
}
