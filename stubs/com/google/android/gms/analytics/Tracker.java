// Stand-in for the Google Analytics tracker, which can't be had here: its switches do nothing.
package com.google.android.gms.analytics;

public class Tracker {
	public void c(boolean enabled) {
	}

	public void b(boolean enabled) {
	}
}
