// Stand-in for the Big Fish SDK's bfgSplash (the SDK is not served by any registry): the
// newsletter sign-up completes at once.
package com.bigfishgames.bfglib;

import android.app.Activity;

public class bfgSplash {
	private static boolean sNewsletterSent;

	public static void displayNewsletter(Activity activity) {
		sNewsletterSent = true;
		NSNotificationCenter.postLater("BFGSPLASH_NOTIFICATION_COMPLETED", null);
	}

	public static boolean getNewsletterSent() {
		return sNewsletterSent;
	}
}
