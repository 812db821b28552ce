/*
 * Runs the first step of a booth session: a scrolled row of camera and gallery choices, placed by
 * four metrics that a subclass supplies. A tap centres that choice and starts the matching picker.
 * A returned picture is saved as the PNG start image, then a face frame taken from the screen size
 * is committed, and only then does the compute screen start.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.util.FaceData;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.display.AppPaths;
import com.bravebex.uglybooth.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers the input choices (camera, gallery) in a horizontal row laid out by the four metrics.
 * A picked picture becomes the start image, a face is stored for it and the compute screen opens.
 */
public abstract class InputChoiceActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	/** Padding at each end of the row, for choices of the given width. */
	protected abstract int paddingFor(int width);

	/** Distance between the centres of two neighbouring choices. */
	protected abstract int itemStep(int width);

	/** Left position in the row of a choice centred at position. */
	protected abstract int centerOffsetInSpan(float position, int span, int width);

	/** Scroll position that centres position in a scroller span wide. */
	protected abstract int centerOffset(float position, int span);

	private HorizontalScrollView scroller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_choice_activity);

		scroller = findViewById(R.id.input_scroller);
		View[] choices = { findViewById(R.id.input_camera), findViewById(R.id.input_gallery) };
		// The scroller fills the screen's width.
		final int span = getWindowManager().getDefaultDisplay().getWidth();
		// Every choice is placed with the first choice's layout width, so both need the same fixed
		// pixel width.
		int width = choices[0].getLayoutParams().width;
		int padding = paddingFor(width);

		// The scroller measures its row unbounded, so the row's length is set as its minimum.
		findViewById(R.id.input_row).setMinimumWidth(2 * padding + (choices.length - 1) * itemStep(width));
		// Choice i is centred at padding + i * step; with 96 px choices, padding 336 and step 576
		// give centres 336 and 912 and a row 1248 px long.
		for (int i = 0; i < choices.length; i++) {
			// Index 0 is the camera, and every later index is the gallery.
			final int request = i == 0 ? REQUEST_CAMERA : REQUEST_GALLERY;
			final float center = padding + i * itemStep(width);
			((FrameLayout.LayoutParams) choices[i].getLayoutParams()).leftMargin = centerOffsetInSpan(center, span, width);
			// Scrolling runs before the picker opens; on a 320 px screen, the gallery's centre of
			// 912 scrolls to 752.
			choices[i].setOnClickListener(v -> {
				scroller.scrollTo(centerOffset(center, span), 0);
				openChoice(request);
			});
		}
		// Scrolling waits for the first layout, before which the scroller has no width.
		scroller.post(() -> scroller.scrollTo(centerOffset(padding, span), 0));
	}

	private void openChoice(int request) {
		Intent intent;
		// The camera writes to the given file and returns no data, so the folder must exist first.
		if (request == REQUEST_CAMERA) {
			new File(AppPaths.TEMP_DIR).mkdirs();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppPaths.TEMP_DIR + AppPaths.getCameraImageName())));
		}
		else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		startActivityForResult(intent, request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK stores nothing and opens nothing.
		if (resultCode != RESULT_OK)
			return;
		try {
			Bitmap picture;
			if (requestCode == REQUEST_CAMERA)
				picture = ImageStorage.load(AppPaths.TEMP_DIR + AppPaths.getCameraImageName());
			else {
				// A pick that doesn't decode as an image ends the flow silently.
				try (InputStream in = getContentResolver().openInputStream(data.getData())) {
					picture = BitmapFactory.decodeStream(in);
				}
				if (picture == null)
					return;
			}
			ImageStorage.save(picture, AppPaths.TEMP_DIR, AppPaths.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
		}
		catch (ExternalStorageReaderException | ExternalStorageWriterException | IOException e) {
			// A read or write failure ends the flow with no face stored and no compute screen
			// opened.
			return;
		}

		// No face is detected: the face is the frame that the user lines the face up with, at
		// fixed fractions of the screen, which the render stretches the picture over.
		Display display = getWindowManager().getDefaultDisplay();
		// On a 320 x 470 screen the frame is (112, 188), (208, 188), (160, 338.4) and (208,
		// 310.2), whatever the picture's size.
		float w = display.getWidth(), h = display.getHeight();
		FaceData.getInstance(this).setFace(new FaceData.Face(new PointF(0.35f * w, 0.40f * h), new PointF(0.65f * w, 0.40f * h),
				new PointF(0.50f * w, 0.72f * h), new PointF(0.65f * w, 0.66f * h)));

		// The face was committed synchronously above, so the compute screen reads the new values.
		startActivity(new Intent(this, mComputeActivity.class));
	}
}
