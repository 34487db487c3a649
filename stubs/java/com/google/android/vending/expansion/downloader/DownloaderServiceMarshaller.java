// Stand-in for the APK expansion downloader library's DownloaderServiceMarshaller (not served by
// any registry): the client's proxy of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger) {
				final Message message = Message.obtain();
				message.replyTo = clientMessenger;
				try {
					serviceMessenger.send(message);
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
