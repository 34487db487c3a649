// Stand-in for the Big Fish SDK's bfgManager (the SDK is not served by any registry): keeps the
// game's activity and answers its screens at once as closed.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.os.Bundle;

import com.bigfishgames.bfglib.bfgutils.bfgUtils;

public class bfgManager {
	private static final bfgManager sInstance = new bfgManager();
	private static Activity sParentViewController;

	public static bfgManager sharedInstance() {
		return sInstance;
	}

	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
		sParentViewController = activity;
	}

	public static Activity getParentViewController() {
		return sParentViewController;
	}

	public static void activityCreated(Activity activity) {
		NSNotificationCenter.postLater("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
	}

	public static void stopAds() {
		bfgUtils.log("stopAds");
	}

	/**
	 * The SDK shows its more-games screen; this stub shows nothing and only posts the closed
	 * notification later.
	 */
	public void showMoreGames() {
		NSNotificationCenter.postLater("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
	}

	public void showSupport() {
		showWebBrowser("showSupport");
	}

	public void showPrivacy() {
		showWebBrowser("showPrivacy");
	}

	public void showTerms() {
		showWebBrowser("showTerms");
	}

	private void showWebBrowser(String page) {
		bfgUtils.log(page);
		NSNotificationCenter.postLater("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
	}

	public boolean checkForInternetConnection(boolean showAlert) {
		return bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0;
	}
}
