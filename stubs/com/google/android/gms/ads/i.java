// Stand-in for the interstitial ad of the Google Mobile Ads SDK, which can't be had here: a
// request loads at once, and showing only records that the ad was shown.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
	private boolean loaded;
	public boolean shown;

	public i(Context context) {
	}

	public void a(String unitId) {
	}

	public void a(d request) {
		loaded = true;
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
		shown = true;
		loaded = false;
	}
}
