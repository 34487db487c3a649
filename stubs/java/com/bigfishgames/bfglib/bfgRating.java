// Stand-in for the Big Fish SDK's bfgRating (the SDK is not served by any registry): the rating
// alert opens and closes at once.
package com.bigfishgames.bfglib;

import android.app.Activity;

import com.bigfishgames.bfglib.bfgutils.bfgUtils;

public class bfgRating {
	private static final bfgRating sInstance = new bfgRating();

	public static bfgRating sharedInstance() {
		return sInstance;
	}

	public void mainMenuRateApp() {
		showRatingAlert();
	}

	public void userDidSignificantEvent(Activity activity) {
		showRatingAlert();
	}

	public void mainMenuGiveFeedback(Activity activity) {
		bfgUtils.log("mainMenuGiveFeedback");
	}

	public boolean canShowMainMenuRateButton() {
		return true;
	}

	private void showRatingAlert() {
		NSNotificationCenter.postLater("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
		NSNotificationCenter.postLater("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
	}
}
