// Stand-in for the Big Fish SDK's bfgUtils (the SDK is not served by any registry).
package com.bigfishgames.bfglib.bfgutils;

import android.app.Activity;
import android.util.Log;

import com.bigfishgames.bfglib.bfgManager;

public class bfgUtils {
	public interface LogHandler {
		void post(String message);
	}

	private static LogHandler sLogHandler;

	public static void setBfgNotificationLogHandler(LogHandler handler) {
		sLogHandler = handler;
	}

	/**
	 * The SDK's log lines go to the game's handler once it has set one.
	 */
	public static void log(String message) {
		if (sLogHandler != null)
			sLogHandler.post(message);
		else
			Log.i("bfgUtils", message);
	}

	public static String getStringFromRes(String name) {
		final Activity activity = bfgManager.getParentViewController();
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}
}
