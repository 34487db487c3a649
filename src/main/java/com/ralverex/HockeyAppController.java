package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash reporting through HockeySDK. The app identifier is the manifest's
 * net.hockeyapp.android.appIdentifier meta-data.
 */
public class HockeyAppController implements IActivityController {
	private final Activity _activity;
	private final CrashManagerListener _listener;

	/**
	 * A null listener keeps HockeySDK's default crash handling.
	 */
	public HockeyAppController(Activity activity, CrashManagerListener listener) {
		_activity = activity;
		_listener = listener;
	}

	/**
	 * Runs on every resume, not only the first, so register is called again each time the activity
	 * comes back.
	 */
	public void onResume() {
		// Sends the crashes of earlier runs and installs the crash handler for this one.
		CrashManager.register(_activity, _listener);
	}

	/**
	 * The other callbacks have nothing to do.
	 */
	public void onCreate(Bundle savedInstanceState) {}
	public void onStart() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
