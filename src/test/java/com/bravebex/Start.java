/*
 * A single JUnit method drives the whole run. It resolves the launcher activity by intent, loads
 * that class by name and brings it through Robolectric's full setup. It then walks the window's
 * view tree and prints the buttons.
 */
package com.bravebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as its host: the Application named in the
 * manifest, then the launcher activity found through the manifest's MAIN/LAUNCHER intent. Prints
 * what its screen offers. Not one of the tests: run it with -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// setPackage limits resolution to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		System.out.println("Launcher: " + launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before printing.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown is false when the button or any ancestor is not visible, so hidden buttons are
		// skipped.
		if (view instanceof Button && view.isShown())
			System.out.println("Offers: " + ((Button) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
