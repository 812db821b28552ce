package com.bravebex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.Window;
import android.view.WindowManager;

import com.bravebex.uglybooth.R;

public class mComputeActivity extends Activity {
	private ComputeTask computeTask;

	// Starting point
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.compute_activity);

		computeTask = new ComputeTask(this);
		// Runs on the thread-pool executor, not the serial one, so other queued tasks do not delay
		// it.
		AsyncTaskCompat.executeParallel(computeTask);
	}

	@Override
	protected void onPause() {
		// A cancelled task gets onCancelled instead of onPostExecute, so the result screen is not
		// opened after leaving; onResume starts a new one.
		if (computeTask != null)
			computeTask.cancel(true);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (computeTask.isCancelled()) {
			computeTask = new ComputeTask(this);
			AsyncTaskCompat.executeParallel(computeTask);
		}
	}
}
