// Stand-in for the Crashlytics kit, which can't be had here: a kit to hand to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
