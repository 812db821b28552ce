/*
 * Stores two session strings in the settings preferences it shares with FaceData: a status and the
 * last image's base name. The renderer records the status rendered and a millisecond timestamp as
 * the name, as BoothRendererTest checks.
 */
package com.bravebex.boothcore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravebex.display.AppPaths;

/**
 * The state of the current session, kept in the settings preferences.
 */
public class SessionState {
	private final SharedPreferences prefs;

	private SessionState(Context context) {
		prefs = context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE);
	}

	/**
	 * The preferences hold the state, so each instance is a view on the same values.
	 */
	public static SessionState getInstance(Context context) {
		return new SessionState(context);
	}

	public void setStatus(String status) {
		// Each setter commits synchronously, so a screen started next sees the value.
		prefs.edit().putString("STATUS", status).commit();
	}

	public void setLastImage(String name) {
		prefs.edit().putString("LAST_IMAGE", name).commit();
	}

	/**
	 * Base name of the last rendered image, or null before the first render.
	 */
	public String getLastImage() {
		return prefs.getString("LAST_IMAGE", null);
	}
}
