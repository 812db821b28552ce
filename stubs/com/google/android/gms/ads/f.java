// Stand-in for the ad request builder of the Google Mobile Ads SDK, which can't be had here.
package com.google.android.gms.ads;

public class f {
	public d a() {
		return new d();
	}
}
