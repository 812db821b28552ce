/*
 * Drives the real activities under Robolectric. The tests cover the input choice screen's layout
 * and picker intents, a camera picture carried through compute to the result view, a cancelled
 * pick, and the compute screen held back while paused. Each test starts without a start image, and
 * the shared preferences begin empty, which the cancel test relies on.
 */
package com.bravebex.app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;

import com.bravebex.boothcore.util.FaceData;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.display.AppPaths;
import com.bravebex.uglybooth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The screens as the app joins them, on Robolectric's 320 x 470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The file that InputChoiceActivity writes after a pick and that the renderer reads.
	 */
	private final File startImage = new File(AppPaths.TEMP_DIR + AppPaths.getStartImageName());

	/**
	 * Stand-in for the device's media store, which the framework asks to scan the camera's file
	 * Uri (the app targets SDK 23): it hands the file back as it is.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The argument is taken as a file path and handed back as a file Uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// media is the media store's authority, so the framework's calls reach this provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// Removes a start image left by an earlier test, which the cancel test's existence check
		// depends on.
		startImage.delete();
	}

	/**
	 * The compute work takes real time, so this sleeps and drains the main looper until the
	 * activity finishes or time runs out. It returns silently either way, so callers assert
	 * afterwards.
	 */
	private static void idleUntilFinishing(Activity activity, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void launcherLaysOutItsChoicesAndSendsTheirIntents() {
		mInputChoiceActivity activity = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
		// Runs the posted first scroll, which waits for layout.
		shadowOf(getMainLooper()).idle();
		Button camera = activity.findViewById(R.id.input_camera);
		Button gallery = activity.findViewById(R.id.input_gallery);
		// 96 px choices: padding 336, step 576, each placed half a width left of its centre
		assertEquals("Camera", camera.getText().toString());
		assertEquals(288, camera.getLeft());
		assertEquals(864, gallery.getLeft());
		// The camera's centre of 336 minus half of the 320 px screen.
		assertEquals(176, activity.findViewById(R.id.input_scroller).getScrollX());

		gallery.performClick();
		// The gallery's centre of 912 minus 160.
		assertEquals(752, activity.findViewById(R.id.input_scroller).getScrollX());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
		assertEquals("image/*", intent.getType());

		camera.performClick();
		assertEquals(176, activity.findViewById(R.id.input_scroller).getScrollX());
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		// The camera is told to write to the temp camera file rather than return the picture.
		assertEquals(Uri.fromFile(new File(AppPaths.TEMP_DIR + AppPaths.getCameraImageName())), intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void cameraPictureRunsThroughComputeToTheResult() throws Exception {
		mInputChoiceActivity input = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
		input.findViewById(R.id.input_camera).performClick();
		Intent request = shadowOf(input).getNextStartedActivity();
		// A 200 x 300 grey picture, written where the camera would put it.
		Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GRAY);
		ImageStorage.save(picture, AppPaths.TEMP_DIR, AppPaths.getCameraImageName(), Bitmap.CompressFormat.PNG, 100);

		// The camera returns no data, so the result carries none.
		shadowOf(input).receiveResult(request, Activity.RESULT_OK, null);

		// The start image keeps the picture's own size.
		assertEquals(200, BitmapFactory.decodeFile(startImage.getPath()).getWidth());
		FaceData.Face face = FaceData.getInstance(context).getFace();
		// The face comes from the 320 x 470 screen, not the picture: 0.35 * 320 = 112, 0.40 * 470
		// = 188, 0.72 * 470 = 338.4, 0.65 * 320 = 208.
		assertEquals(112, face.getTopLeft().x, 0.01);
		assertEquals(188, face.getTopRight().y, 0.01);
		assertEquals(338.4, face.getBottomLeft().y, 0.01);
		assertEquals(208, face.getBottomRight().x, 0.01);
		Intent compute = shadowOf(input).getNextStartedActivity();
		assertEquals(mComputeActivity.class.getName(), compute.getComponent().getClassName());

		mComputeActivity computing = Robolectric.buildActivity(mComputeActivity.class, compute).setup().get();
		// Allows up to 20 s for the compute screen to finish after starting the result.
		idleUntilFinishing(computing, 20000);
		assertTrue(computing.isFinishing());
		Intent result = shadowOf(computing).getNextStartedActivity();
		assertEquals(mResultActivity.class.getName(), result.getComponent().getClassName());

		mResultActivity shown = Robolectric.buildActivity(mResultActivity.class, result).setup().get();
		Bitmap rendered = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.result_image)).getDrawable()).getBitmap();
		// The render comes out at the screen's size, not the picture's 200 x 300.
		assertEquals(320, rendered.getWidth());
		assertEquals(470, rendered.getHeight());
	}

	@Test
	public void cancelledPickStoresNothingAndStays() {
		mInputChoiceActivity input = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
		input.findViewById(R.id.input_gallery).performClick();
		Intent request = shadowOf(input).getNextStartedActivity();

		shadowOf(input).receiveResult(request, Activity.RESULT_CANCELED, null);

		assertFalse(startImage.exists());
		// No face or session value was written to the settings preferences.
		assertTrue(context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(shadowOf(input).getNextStartedActivity());
		// The input screen stays open for another pick.
		assertFalse(input.isFinishing());
	}

	@Test
	public void leavingTheComputeScreenOpensNoResultUntilItIsBack() throws Exception {
		// Paused straight after setup, as if the user left the compute screen.
		ActivityController<mComputeActivity> controller = Robolectric.buildActivity(mComputeActivity.class).setup().pause();
		mComputeActivity computing = controller.get();
		// the task waits 3.5 s in all
		idleUntilFinishing(computing, 5000);
		// Five seconds outlast the task, yet the paused screen has opened nothing and has not
		// finished.
		assertNull(shadowOf(computing).getNextStartedActivity());
		assertFalse(computing.isFinishing());

		controller.resume();
		// After resume, the held result is opened rather than dropped.
		idleUntilFinishing(computing, 20000);
		assertEquals(mResultActivity.class.getName(), shadowOf(computing).getNextStartedActivity().getComponent().getClassName());
	}
}
