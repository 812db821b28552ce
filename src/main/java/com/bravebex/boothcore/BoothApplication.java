/*
 * At startup, registers Crashlytics through Fabric and turns on automatic activity reports in
 * Google Analytics. It keeps a tracker built from R.xml.global_tracker in a static field and
 * prepares the first interstitialAd object through loadInterstitial.
 */
package com.bravebex.boothcore;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.i;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bravebex.uglybooth.R;

import io.fabric.sdk.android.Fabric;

public class BoothApplication extends Application {
    /**
     * Static, so any code can report through it; it stays null until onCreate has run.
     */
    public static Tracker tracker;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.enableAutoActivityReports(this);
        tracker = analytics.newTracker(R.xml.global_tracker);

        tracker.c(true);
        tracker.b(true);

        loadInterstitial();
    }

    private i interstitialAd;

    /**
     * Calls b only when a returns true, then always replaces interstitialAd with a newly prepared
     * object, whatever a returned.
     */
    public void showInterstitial() {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
        loadInterstitial();
    }

    private void loadInterstitial() {
        interstitialAd = new i(this);
        interstitialAd.a(this.getString(R.string.adMobInterstitialId));

        d adRequest = new f().a();
        interstitialAd.a(adRequest);
    }
}
