package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.ralverex.bigfish.BigFishController;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: another build's settings, the SDK's notifications, the device's
 * connection, the main looper's clock, dialogs and the log lines that the app wrote.
 */
public final class AppTests {
	/**
	 * Stands for another build's settings until the next test, whose application loads the
	 * shipped ones again.
	 */
	public static void UseGamePreferences(boolean isFullGame, boolean isUseObbMainFile) {
		// The debug flag and the OBB version and size stay as shipped. Only the two given flags
		// change.
		final GamePreferences shipped = FriendsApplication.GetGamePreferences();
		// This name must match FriendsApplication's private field.
		ReflectionHelpers.setStaticField(FriendsApplication.class, "_gamePreferences", new GamePreferences(
				isFullGame, shipped.IsDebugDefined(), isUseObbMainFile, shipped.GetObbMainVersionCode(), shipped.GetObbMainSize()));
	}

	/**
	 * The SDK's notification center lives as long as the process, which here outlasts a test: the
	 * game's controllers stop observing when the test ends, as they would when the process does.
	 */
	public static void EndGameProcess() {
		final BigFishController controller = BigFishController.GetInstance();
		// There is nothing to remove when the test started no game or the center was never
		// created.
		if (controller != null && NSNotificationCenter.defaultCenter() != null) {
			NSNotificationCenter.defaultCenter().removeObserver(controller);
			// The purchase controller observes separately, so it is removed as well.
			NSNotificationCenter.defaultCenter().removeObserver(controller.GetPurchaseController());
		}
	}

	/**
	 * Posts as the SDK does.
	 */
	public static void Post(String name, Object object) {
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(name, object));
	}

	public static void Disconnect(Activity activity) {
		// With no active network, the device looks offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Lets the main looper run what is due within the given time, as the clock moves on.
	 */
	public static void IdleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The latest dialog's title and message, a line each; null before any dialog.
	 */
	public static String LatestDialog() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Built in the same form as Dialog, so the two can be compared with assertEquals.
		return dialog == null ? null : shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
	}

	public static String Dialog(Activity activity, int titleId, int messageId) {
		return activity.getString(titleId) + "\n" + activity.getString(messageId);
	}

	public static int CountLogged(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the whole message counts, as an exact match.
			if (item.msg.equals(message))
				count++;
		}
		return count;
	}

	public static boolean IsLogged(String tag, String message) {
		return CountLogged(tag, message) > 0;
	}
}
