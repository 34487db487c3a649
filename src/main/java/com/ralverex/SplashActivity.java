package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.expansion.ExpansionDownloaderActivity;
import com.ralverex.log.FriendsLog;

/**
 * The launcher: builds with an OBB main file go through the expansion file screen first.
 */
public class SplashActivity extends Activity {
	private final FriendsLog _log = FriendsLog.getLogger(SplashActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set by FriendsApplication.onCreate, which runs before any activity is created.
		if (FriendsApplication.GetGamePreferences().IsUseObbMainFile()) {
			_log.i("Starting ExpansionDownloaderActivity");
			startActivity(new Intent(this, ExpansionDownloaderActivity.class));
			// Finished so that Back does not return to the launcher.
			finish();
		}
		else {
			ShowMainActivity(this, null, 0);
		}
	}

	/**
	 * Starts the main activity and finishes the calling one: at once when handler is null, else
	 * after delayMs on the handler.
	 */
	public static void ShowMainActivity(final Activity activity, Handler handler, int delayMs) {
		final Runnable showMainActivity = new Runnable() {
			public void run() {
				FriendsLog.i(SplashActivity.class.getSimpleName(), "Starting FriendsActivity");
				activity.startActivity(new Intent(activity, FriendsActivity.class));
				activity.finish();
			}
		};

		// delayMs counts only when a handler is given. The activity is held until the runnable
		// runs.
		if (handler == null)
			showMainActivity.run();
		else
			handler.postDelayed(showMainActivity, delayMs);
	}
}
