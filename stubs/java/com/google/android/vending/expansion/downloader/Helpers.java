// Stand-in for the APK expansion downloader library's Helpers (not served by any registry):
// expansion file names and places, and the texts of the download states.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
	// Indexed by IDownloaderClient's STATE_ values.
	private static final int[] STATE_STRINGS = {
			R.string.state_unknown,
			R.string.state_idle,
			R.string.state_fetching_url,
			R.string.state_connecting,
			R.string.state_downloading,
			R.string.state_completed,
			R.string.state_paused_network_unavailable,
			R.string.state_paused_by_request,
			R.string.state_paused_wifi_disabled,
			R.string.state_paused_wifi_unavailable,
			R.string.state_paused_wifi_disabled,
			R.string.state_paused_wifi_unavailable,
			R.string.state_paused_roaming,
			R.string.state_paused_network_setup_failure,
			R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed,
			R.string.state_failed_fetching_url,
			R.string.state_failed_sdcard_full,
			R.string.state_failed_cancelled,
			R.string.state_failed };

	public static int getDownloaderStringResourceIDFromState(int state) {
		return (state > 0 && state < STATE_STRINGS.length) ? STATE_STRINGS[state] : R.string.state_unknown;
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		if (overallTotal == 0)
			return "";
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / (1024.0f * 1024.0f), overallTotal / (1024.0f * 1024.0f));
	}

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + c.getPackageName() + File.separator + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		final File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}
}
