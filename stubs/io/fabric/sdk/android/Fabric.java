// Stand-in for the Fabric crash-reporting SDK, which can't be had here: it only takes the kits
// that the app starts it with and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
