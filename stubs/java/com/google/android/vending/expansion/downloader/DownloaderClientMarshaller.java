// Stand-in for the APK expansion downloader library's DownloaderClientMarshaller (not served by
// any registry): connects the client to the download service stand-in, in-process.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * Asked only when the expansion file is missing: the licence has to be checked first.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
		// Always LVL_CHECK_REQUIRED here; the library's method decides from the download state and
		// may answer otherwise.
		return LVL_CHECK_REQUIRED;
	}

	/**
	 * The client gets the service's state changes while it is connected.
	 */
	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		return new IStub() {
			private boolean mConnected;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					if (mConnected)
						client.onDownloadStateChanged(message.arg1);
				}
			});

			public Messenger getMessenger() {
				return mMessenger;
			}

			public void connect(Context c) {
				mConnected = true;
				final Messenger serviceMessenger = new DownloaderService().getMessenger();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (mConnected)
							client.onServiceConnected(serviceMessenger);
					}
				});
			}

			public void disconnect(Context c) {
				mConnected = false;
			}
		};
	}
}
