// Stand-in for the Big Fish SDK's bfgReachability (the SDK is not served by any registry): the
// device's connectivity.
package com.bigfishgames.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability {
	private static final int NOT_REACHABLE = 0;
	private static final int REACHABLE = 1;

	public static bfgReachability reachabilityForInternetConnection() {
		return new bfgReachability();
	}

	public int currentReachabilityStatus() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) bfgManager.getParentViewController().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected()) ? REACHABLE : NOT_REACHABLE;
	}
}
