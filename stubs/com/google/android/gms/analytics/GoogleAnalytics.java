// Stand-in for Google Analytics, which can't be had here: it hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		// A new object on every call, unlike the real getInstance, which returns one shared
		// instance.
		return new GoogleAnalytics();
	}

	public void enableAutoActivityReports(Application application) {
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
