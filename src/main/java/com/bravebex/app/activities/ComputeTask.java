/*
 * In the background, renders through BoothRenderer at the default display's width and height and
 * holds until 3 seconds have passed since the start. On the UI thread, it waits another 500 ms,
 * opens mResultActivity and finishes the calling activity.
 */
package com.bravebex.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;

import com.bravebex.display.BoothRenderer;

class ComputeTask extends AsyncTask<Void, Void, String> {
	final mComputeActivity activity;

	ComputeTask(mComputeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... entries) {
		// The 3-second window includes rendering time, so the loop only pads the remainder; a
		// render longer than 3 s adds no wait.
		double start = System.currentTimeMillis();
		Display display = activity.getWindowManager().getDefaultDisplay();
		BoothRenderer.renderBooth(activity.getApplicationContext(), display.getWidth(), display.getHeight());
		// pause for a while
		while (System.currentTimeMillis() - start < 3000) {
			// keep burning cpu
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		openResult(result);
	}

	// Start the result activity
	protected void openResult(String ok) {
		double start = System.currentTimeMillis();
		// busy-wait for 500 ms
		while (System.currentTimeMillis() - start < 500) {
			// keep burning cpu
		}

		Intent res = new Intent(activity, mResultActivity.class);
		activity.startActivity(res);
		activity.finish();
	}

}
