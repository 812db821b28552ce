/*
 * Persists a four-point face as eight float preferences, named after each point with _X and _Y
 * suffixes, in the same settings file that SessionState uses. Every getInstance call wraps a fresh
 * view of that file, so a face committed on one screen is read back on another without any shared
 * objects.
 */
package com.bravebex.boothcore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

import com.bravebex.display.AppPaths;

/**
 * The face of the start image, kept in the settings preferences so that it outlives the screen
 * that stored it. Points are in image pixels with y pointing down.
 */
public class FaceData {

	/**
	 * Four face points: the two eye points, the chin and the lower right jaw point.
	 */
	public static class Face {
		/**
		 * The constructor stores the given PointF objects themselves, and those objects stay
		 * mutable.
		 */
		private final PointF topLeft, topRight, bottomLeft, bottomRight;

		public Face(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
			this.topLeft = topLeft;
			this.topRight = topRight;
			this.bottomLeft = bottomLeft;
			this.bottomRight = bottomRight;
		}

		public PointF getTopLeft() {
			return topLeft;
		}

		public PointF getTopRight() {
			return topRight;
		}

		public PointF getBottomLeft() {
			return bottomLeft;
		}

		public PointF getBottomRight() {
			return bottomRight;
		}
	}

	private final SharedPreferences prefs;

	private FaceData(Context context) {
		prefs = context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE);
	}

	/**
	 * The preferences hold the face, so each instance is a view on the same values.
	 */
	public static FaceData getInstance(Context context) {
		return new FaceData(context);
	}

	public Face getFace() {
		return new Face(read("FACE_TOP_LEFT"), read("FACE_TOP_RIGHT"), read("FACE_BOTTOM_LEFT"), read("FACE_BOTTOM_RIGHT"));
	}

	public void setFace(Face face) {
		SharedPreferences.Editor editor = prefs.edit();
		write(editor, "FACE_TOP_LEFT", face.topLeft);
		write(editor, "FACE_TOP_RIGHT", face.topRight);
		write(editor, "FACE_BOTTOM_LEFT", face.bottomLeft);
		write(editor, "FACE_BOTTOM_RIGHT", face.bottomRight);
		// commit writes synchronously, so a screen started right after setFace reads the new face.
		editor.commit();
	}

	private PointF read(String key) {
		// A key that was never written reads as 0, so before any setFace all four points come back
		// as (0, 0).
		return new PointF(prefs.getFloat(key + "_X", 0), prefs.getFloat(key + "_Y", 0));
	}

	private static void write(SharedPreferences.Editor editor, String key, PointF point) {
		editor.putFloat(key + "_X", point.x);
		editor.putFloat(key + "_Y", point.y);
	}
}
