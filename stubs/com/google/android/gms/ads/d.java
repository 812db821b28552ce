// Stand-in for an ad request of the Google Mobile Ads SDK, which can't be had here.
package com.google.android.gms.ads;

public class d {
}
