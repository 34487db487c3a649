package com.ralverex.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.ralverex.FriendsApplication;
import com.ralverex.GamePreferences;
import com.ralverex.log.FriendsLog;

/**
 * The OBB main file of the build: checks that it is delivered and, when it is not, starts the
 * download service and keeps the activity connected to it while the activity is visible.
 */
public class ExpansionFileController {
	private final FriendsLog _log = FriendsLog.getLogger(ExpansionFileController.class);

	private final Activity _activity;
	private final IDownloaderClient _downloaderClient;
	/**
	 * Set only when a download was started. While it is null, OnResume and OnStop do nothing.
	 */
	private IStub _downloaderClientStub;

	public ExpansionFileController(Activity activity, IDownloaderClient downloaderClient) {
		_activity = activity;
		_downloaderClient = downloaderClient;
	}

	/**
	 * Returns true when the download progress is to be shown.
	 */
	public boolean OnCreate() {
		// Checked first so that a file already delivered never starts the service.
		if (IsExpansionFileDelivered())
			return false;

		// The service's notification brings the user back to this activity.
		final Intent notifierIntent = new Intent(_activity, _activity.getClass());
		// CLEAR_TOP brings back the running instance instead of stacking another one on top of it.
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Newer Android releases require an explicit mutability flag. This intent is never
		// changed, so it is immutable.
		final PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0, notifierIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		final int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_activity, pendingIntent, DownloaderService.class);
		// The service sees nothing to fetch even though the file check failed. No progress is
		// shown.
		if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			_log.w("OnCreate: no download required");
			return false;
		}

		_downloaderClientStub = DownloaderClientMarshaller.CreateStub(_downloaderClient, DownloaderService.class);
		return true;
	}

	public boolean IsExpansionFileDelivered() {
		final GamePreferences gamePreferences = FriendsApplication.GetGamePreferences();
		final String fileName = Helpers.getExpansionAPKFileName(_activity, true, gamePreferences.GetObbMainVersionCode());

		// The size must match exactly. Passing false keeps a mismatching file instead of deleting
		// it.
		return Helpers.doesFileExist(_activity, fileName, gamePreferences.GetObbMainSize(), false);
	}

	public void OnResume() {
		// Connected from resume to stop, so the client stays connected while the activity is
		// paused but still visible.
		if (_downloaderClientStub != null)
			_downloaderClientStub.connect(_activity);
	}

	public void OnStop() {
		if (_downloaderClientStub != null)
			_downloaderClientStub.disconnect(_activity);
	}

	/**
	 * The service is reached: it is told where to send its state and progress.
	 */
	public void OnServiceConnected(Messenger messenger) {
		DownloaderServiceMarshaller.CreateProxy(messenger).onClientUpdated(_downloaderClientStub.getMessenger());
	}
}
