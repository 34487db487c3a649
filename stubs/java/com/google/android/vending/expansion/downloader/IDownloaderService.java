// Stand-in for the APK expansion downloader library's IDownloaderService (not served by any
// registry).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/**
	 * The service sends its state and progress to clientMessenger from now on.
	 */
	void onClientUpdated(Messenger clientMessenger);
}
