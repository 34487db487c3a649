// Stand-in for the Big Fish SDK's bfgPurchase and the store's billing service behind it (neither is
// served by any registry). It answers unpaid: product information comes for the asked ids, a
// purchase fails and a restore finds nothing owned. Answers are notifications posted on the main
// looper after the call; product information takes a store's round trip.
package com.bigfishgames.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;

import java.util.Hashtable;

public class bfgPurchase {
	private static final long PRODUCT_INFORMATION_DELAY_MS = 500;

	private static final bfgPurchase sInstance = new bfgPurchase();

	private final Hashtable<String, Object> mProductInformation = new Hashtable<String, Object>();

	public static bfgPurchase sharedInstance() {
		return sInstance;
	}

	public String getAppstoreName() {
		return "google";
	}

	/**
	 * A new connection to the store: the product information is asked for again.
	 */
	public void setupService(Activity activity) {
		mProductInformation.clear();
		NSNotificationCenter.postLater("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
	}

	public boolean startUsingService() {
		return true;
	}

	public boolean acquireProductInformation(final String productId) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				mProductInformation.put(productId, productId);
				NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null));
			}
		}, PRODUCT_INFORMATION_DELAY_MS);
		return true;
	}

	public Hashtable<String, Object> productInformation() {
		return mProductInformation;
	}

	public boolean canStartPurchase(String productId) {
		return mProductInformation.containsKey(productId);
	}

	public boolean beginPurchase(String productId) {
		bfgUtils.log("beginPurchase " + productId);
		NSNotificationCenter.postLater("NOTIFICATION_PURCHASE_FAILED", productId);
		return true;
	}

	public void restorePurchase() {
		bfgUtils.log("restorePurchase");
		NSNotificationCenter.postLater("NOTIFICATION_RESTORE_COMPLETED", null);
	}

	public void completePurchase(String productId) { bfgUtils.log("completePurchase " + productId); }
	public void stopUsingService() { bfgUtils.log("stopUsingService"); }
	public void resumeUsingService() { bfgUtils.log("resumeUsingService"); }
	public void cleanupService() { bfgUtils.log("cleanupService"); }

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		bfgUtils.log("handleActivityResult " + requestCode);
		return false;
	}
}
