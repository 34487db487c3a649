// Stand-in for the APK expansion downloader library's DownloaderService and for Google Play's
// download and licence server behind it (neither can be had here): it runs in-process and always
// refuses the licence, so a client that asks is answered STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloaderService {
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			final Message state = Message.obtain();
			state.arg1 = IDownloaderClient.STATE_FAILED_UNLICENSED;
			try {
				message.replyTo.send(state);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	public Messenger getMessenger() {
		return mMessenger;
	}
}
