/*
 * Float 2D vector math for the warp and face layout code: static helpers compute sums,
 * differences, scales, lengths, perpendiculars, midpoints and angles. The Into variants reuse a
 * caller's vector to avoid allocating.
 */
package com.bravebex.boothcore.geometry;

/**
 * A 2D point or vector. The static operations return new vectors; the ...Into forms write their
 * result into their first argument instead.
 */
public class Vec2 {
	public float x, y;

	public Vec2() {
	}

	public static Vec2 of(float x, float y) {
		Vec2 v = new Vec2();
		v.x = x;
		v.y = y;
		return v;
	}

	public static Vec2 add(Vec2 a, Vec2 b) {
		return addInto(new Vec2(), a, b);
	}

	public static Vec2 subtract(Vec2 a, Vec2 b) {
		return subInto(new Vec2(), a, b);
	}

	public static Vec2 scale(Vec2 v, float s) {
		return scaleInto(new Vec2(), v, s);
	}

	/**
	 * out may be a or b, because each component reads only its own inputs before it is written.
	 */
	public static Vec2 addInto(Vec2 out, Vec2 a, Vec2 b) {
		out.x = a.x + b.x;
		out.y = a.y + b.y;
		return out;
	}

	public static Vec2 subInto(Vec2 out, Vec2 a, Vec2 b) {
		out.x = a.x - b.x;
		out.y = a.y - b.y;
		return out;
	}

	public static Vec2 scaleInto(Vec2 out, Vec2 v, float s) {
		out.x = v.x * s;
		out.y = v.y * s;
		return out;
	}

	/**
	 * Writes a - b into out and returns its length.
	 */
	public static float distanceInto(Vec2 out, Vec2 a, Vec2 b) {
		return length(subInto(out, a, b));
	}

	public static float length(Vec2 v) {
		return (float) Math.sqrt(v.x * v.x + v.y * v.y);
	}

	public static float distance(Vec2 a, Vec2 b) {
		// Allocates a scratch vector for the difference, which is then dropped.
		return distanceInto(new Vec2(), a, b);
	}

	/**
	 * A zero vector gives NaN components.
	 */
	public static Vec2 normalize(Vec2 v) {
		return scale(v, 1f / length(v));
	}

	/**
	 * The vector turned a quarter turn counter-clockwise (y up).
	 */
	public static Vec2 perpendicular(Vec2 v) {
		// For example, (1, 0) becomes (0, 1); in y-down screen coordinates this turn looks
		// clockwise.
		return of(-v.y, v.x);
	}

	public static Vec2 midpoint(Vec2 a, Vec2 b) {
		return of((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	/**
	 * Angle of the vector from the x axis, in degrees.
	 */
	public static float angle(Vec2 v) {
		// atan2 gives -180 to 180; for example, (0, 1) gives 90 and (-1, 0) gives 180.
		return (float) Math.toDegrees(Math.atan2(v.y, v.x));
	}
}
