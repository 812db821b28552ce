/*
 * Displays the rendered picture of the latest session: it looks up the base name that SessionState
 * holds and decodes that file from the app's files directory into the result view.
 */
package com.bravebex.app.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.bravebex.boothcore.util.SessionState;
import com.bravebex.display.AppPaths;
import com.bravebex.uglybooth.R;

/**
 * Shows the last rendered picture.
 */
public class mResultActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_activity);

		String lastImage = SessionState.getInstance(this).getLastImage();
		ImageView image = findViewById(R.id.result_image);
		// The _r suffix selects the rendered copy of the picture.
		image.setImageBitmap(BitmapFactory.decodeFile(AppPaths.FILES_DIR + lastImage + "_r.jpg"));
	}
}
