/*
 * Shows progress while the game's main OBB expansion file is fetched, then checks the CRC32 of its
 * archive entries before opening the main activity. onCreate hands setup to
 * ExpansionFileController, which reports whether a download must be shown; the downloader service
 * then calls back through the IDownloaderClient methods. onDownloadStateChanged updates the status
 * text, the layout visibility and the progress-bar mode, and on STATE_COMPLETED starts
 * ValidateXAPKZipFiles. That method's AsyncTask reads the archive off the UI thread and feeds
 * onDownloadProgress with its own progress. onDestroy sets a volatile flag that the background
 * loop checks after each chunk.
 */
package com.ralverex.expansion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ralverex.ActivityControllerList;
import com.ralverex.ActivityWithControllers;
import com.ralverex.FriendsApplication;
import com.ralverex.HockeyAppController;
import com.ralverex.SplashActivity;
import com.ralverex.helpers.ReflectionHelper;
import com.ralverex.log.FriendsLog;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;

public class ExpansionDownloaderActivity extends ActivityWithControllers implements IDownloaderClient {

    private final FriendsLog _log;

    /**
     * Last state passed to onDownloadStateChanged; it starts at the int default 0, and a repeated
     * state is ignored.
     */
    private int _downloadState;

    private ExpansionFileController _expansionController;
    private Handler _handler;

    private View _layoutDownloader;
    private ProgressBar _progressBar;
    private TextView _labStatus;
    private TextView _labProgressLeft;
    private TextView _labProgressRight;

    /**
     * Written on the UI thread by onDestroy and read by the validation task's worker thread, hence
     * volatile; once set, the CRC loop returns false after its current chunk.
     */
    private volatile boolean _isToCancelValidation;

    /**
     * Weight of each new speed sample in the moving average of verification speed in bytes per
     * millisecond: with an average of 100 and a sample of 200, the new average is 0.005 × 200 +
     * 0.995 × 100 = 100.5.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;

    public ExpansionDownloaderActivity() {
        super();

        _log = FriendsLog.getLogger(ExpansionDownloaderActivity.class);
    }

    /**
     * Loads the native libraries, then registers the single controller this activity uses.
     */
    @Override
    protected void createControllers(ActivityControllerList activityControllers) {
        // Load the native libraries
        Cocos2dxActivity.onLoadNativeLibraries(this);

        activityControllers.add(new HockeyAppController(this, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _log.i("------------------------------------------------");
        _log.i("------------------------------------------------");
        _log.i("------------------------------------------------");
        _log.i("onCreate");

        super.onCreate(savedInstanceState);

        // A build that does not use the OBB main file must not reach this screen, so startup stops
        // with an exception instead of continuing.
        if (!FriendsApplication.GetGamePreferences().IsUseObbMainFile()) {
            _log.i("Error: This version of game must not execute ExpansionDownloaderActivity");
            throw new RuntimeException("Error: This version of game must not execute ExpansionDownloaderActivity");
        }

        // Create Expansion controller
        _expansionController = new ExpansionFileController(this, this);

        // Get the expansion file if we need to
        boolean isToShowDownloadProgress = _expansionController.OnCreate();
        // Three outcomes: the controller needs a download and the progress UI is shown; no
        // download is shown but the file is still not delivered, so the UI only shows an error; or
        // the file is present and the main activity follows.
        if (isToShowDownloadProgress) {
            ShowDownloadUI();
        }
        else if (!_expansionController.IsExpansionFileDelivered()) {
            ShowDownloadUI();
            _log.i("Error. Please update game to the succeeding version");
            _labStatus.setText("Error. Please update game to the succeeding version");
        } else {
            // Expansion file is already present: go on to the main activity after a short delay.
            _handler = new Handler();
            SplashActivity.ShowMainActivity(this, _handler, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update controllers
        if (_expansionController != null) {
            // The null checks cover the case where onCreate did not get as far as creating the
            // controller.
            _expansionController.OnResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Update controllers
        if (_expansionController != null) {
            _expansionController.OnStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a running validation task stops reading after its current
        // chunk instead of verifying for a destroyed activity.
        _isToCancelValidation = true;

        super.onDestroy();
    }

    /**
     * Inflates the download layout and caches its views. onDownloadStateChanged,
     * onDownloadProgress and setStatusString all use these fields, so this must run before those
     * callbacks update the screen.
     */
    private void ShowDownloadUI() {
        setContentView(R.layout.activity_downloader);

        _layoutDownloader = findViewById(R.id.layoutDownloader);
        _progressBar = (ProgressBar) findViewById(R.id.progressBar);
        _labStatus = (TextView) findViewById(R.id.labStatus);
        _labProgressLeft = (TextView) findViewById(R.id.labProgressLeft);
        _labProgressRight = (TextView) findViewById(R.id.labProgressRight);
    }

    ///////////////////////////////////////////////
    ///////////////IDownloaderClient///////////////
    ///////////////////////////////////////////////

    @Override
    public void onServiceConnected(Messenger m) {
        _expansionController.OnServiceConnected(m);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Repeated notifications of the same state are dropped, so the status text, visibility
        // change and validation start happen once per change.
        if (_downloadState != newState) {
            _downloadState = newState;

            int stringResId = Helpers.getDownloaderStringResourceIDFromState(newState);
            setStatusString(stringResId, newState);

            // IDownloaderClient state values
            Integer[] hideLayoutStates = new Integer[] {
                    STATE_FAILED_CANCELED,
                    STATE_FAILED,
                    STATE_FAILED_FETCHING_URL,
                    STATE_FAILED_UNLICENSED,
                    STATE_PAUSED_NEED_CELLULAR_PERMISSION,
                    STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
                    STATE_COMPLETED };

            // States that show a determinate bar; any other state gets an indeterminate bar.
            Integer[] notIndeterminateStates = new Integer[] {
                    STATE_DOWNLOADING,
                    STATE_FAILED_CANCELED,
                    STATE_FAILED,
                    STATE_FAILED_FETCHING_URL,
                    STATE_FAILED_UNLICENSED,
                    STATE_PAUSED_NEED_CELLULAR_PERMISSION,
                    STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
                    STATE_PAUSED_BY_REQUEST,
                    STATE_PAUSED_ROAMING,
                    STATE_PAUSED_SDCARD_UNAVAILABLE,
                    STATE_COMPLETED };

            // For STATE_DOWNLOADING the layout stays visible with a determinate bar; for
            // STATE_COMPLETED the layout is hidden, the bar is determinate and validation starts.
            boolean isToHideLayout = Arrays.asList(hideLayoutStates).contains(newState);
            boolean isNotIndeterminate = Arrays.asList(notIndeterminateStates).contains(newState);

            int newVisibility = isToHideLayout ? View.GONE : View.VISIBLE;

            if (_layoutDownloader.getVisibility() != newVisibility) {
                _layoutDownloader.setVisibility(newVisibility);
            }

            _progressBar.setIndeterminate(!isNotIndeterminate);

            // Download completed
            if (newState == STATE_COMPLETED) {
                // Validation runs on each transition into STATE_COMPLETED, and the main activity
                // opens only if it succeeds.
                ValidateXAPKZipFiles();
            }
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are shifted right by 8, which divides them by 256, so long totals fit the
        // int range that ProgressBar takes: a 1,048,576-byte file gives a max of 4096. The
        // percentage uses the unshifted values, so 262,144 of 1,048,576 bytes shows 25%.
        int max = (int) (progress.mOverallTotal >> 8);
        int progressVal = (int) (progress.mOverallProgress >> 8);
        long percent = progress.mOverallProgress * 100 / progress.mOverallTotal;

        String rightLabel = Long.toString(percent) + "%";
        String leftLabel = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);

        _progressBar.setMax(max);
        _progressBar.setProgress(progressVal);
        _labProgressRight.setText(rightLabel);
        _labProgressLeft.setText(leftLabel);
    }

    /**
     * Shows a string resource as the status and logs it; a downloadState of -1 skips the
     * state-name lookup, as the validation messages do.
     */
    private void setStatusString(@StringRes int stringId, int downloadState) {

        String statusStringOutput = getString(stringId);
        String statusStringLog = statusStringOutput;

        if (downloadState != -1) {
            // The reflection lookup turns the numeric state into the name of the matching
            // IDownloaderClient constant. A non-empty name is appended to the log line, and a name
            // containing FAILED is also shown to the user on a second line.
            String fieldString = ReflectionHelper.GetClassIntStaticFinalFieldNameByValue(IDownloaderClient.class, downloadState);
            if (!fieldString.equals("")) {
                statusStringLog += " (" + fieldString + ")";
                if (fieldString.contains("FAILED")) {
                    statusStringOutput += "\n(" + fieldString + ")";
                }
            }
        }

        _log.i(statusStringLog);

        // The label exists only after ShowDownloadUI, so a status set before that is logged but
        // not shown.
        if (_labStatus != null) {
            _labStatus.setText(statusStringOutput);
        }
    }

    ///////////////////////////////
    /////////XAPK validation///////
    ///////////////////////////////

    void ValidateXAPKZipFiles() {

        // The task result is true when the main expansion file exists with the expected size and
        // each entry with a stored CRC matches. Progress is published as DownloadProgressInfo so
        // the download progress display can be reused.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected void onPreExecute() {
                setStatusString(R.string.text_verifying_download, -1);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Builds the name of the main expansion file, not the patch file, from the
                // configured version code.
                String fileName = Helpers.getExpansionAPKFileName(
                        ExpansionDownloaderActivity.this,
                        true,
                        FriendsApplication.GetGamePreferences().GetObbMainVersionCode());

                boolean mainOrPatchFound;

                // Checks existence and the expected size from the game preferences; the last
                // argument false keeps the file on disk when the size differs.
                if (!Helpers.doesFileExist(ExpansionDownloaderActivity.this, fileName, FriendsApplication.GetGamePreferences().GetObbMainSize(), false)) {
                    _log.i("doInBackground - " + fileName + " does not exists");
                    mainOrPatchFound = false;
                }
                else {

                    // Turns the bare file name into its full storage path before it is opened as a
                    // zip.
                    fileName = Helpers.generateSaveFileName(ExpansionDownloaderActivity.this, fileName);
                    ZipResourceFile zrf;
                    // 256 KiB read buffer: an entry of 600,000 bytes is read as 262,144 + 262,144
                    // + 75,712 bytes.
                    byte[] buf = new byte[1024 * 256];
                    try {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                    /**
                     * First calculate the total uncompressed length
                     */
                        long totalUncompressedLength = 0;
                        // Progress is measured against the sum of uncompressed lengths, the
                        // bytes that the loop below reads and subtracts.
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalUncompressedLength += entry.mUncompressedLength;
                        }
                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalUncompressedLength;
                        long timeRemaining;
                    /**
                     * Then calculate a CRC for every file in the
                     * Zip file, comparing it to what is stored in
                     * the Zip directory. Note that for compressed
                     * Zip files we must extract the contents to do
                     * this comparison.
                     */
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are skipped without being read.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    dis = new DataInputStream(
                                            zrf.getInputStream(entry.mFileName));

                                    long startTime = SystemClock.uptimeMillis();
                                    while (length > 0) {
                                        int seek = (int) (length > buf.length ? buf.length : length);
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - startTime;
                                        if (timePassed > 0) {
                                            // Speed is in bytes per millisecond; a chunk that
                                            // takes 0 ms is not sampled and publishes no progress.
                                            float currentSpeedSample = (float) seek / (float) timePassed;
                                            // The first sample seeds the average, and later
                                            // samples are blended in with SMOOTHING_FACTOR.
                                            if (0 != averageVerifySpeed) {
                                                averageVerifySpeed =
                                                        SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR)
                                                                * averageVerifySpeed;
                                            } else {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= seek;
                                            // Estimated time left in milliseconds: 1,000,000 bytes
                                            // left at 500 bytes per ms gives 2000.
                                            timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                            this.publishProgress(
                                                    new DownloadProgressInfo(
                                                            totalUncompressedLength,
                                                            totalUncompressedLength - totalBytesRemaining,
                                                            timeRemaining,
                                                            averageVerifySpeed
                                                    )
                                            );
                                        }
                                        // The next chunk's time is measured from the end of this
                                        // one.
                                        startTime = currentTime;
                                        if (_isToCancelValidation) {
                                            // Cancellation leaves the archive unverified, so it
                                            // fails and the main activity is not started.
                                            return false;
                                        }
                                    }
                                    // One mismatched entry fails the whole validation.
                                    if (crc.getValue() != entry.mCRC32) {
                                        FriendsLog.e("LVLDL", "CRC does not match for entry: "
                                                + entry.mFileName);
                                        FriendsLog.e("LVLDL", "In file: " + entry.getZipFileName());
                                        return false;
                                    }
                                } finally {
                                    // Closes each entry's stream whether reading ends normally,
                                    // returns early or throws.
                                    if (null != dis) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Any open or read error counts as a failed validation.
                        _log.e("", e);
                        return false;
                    }
                    mainOrPatchFound = true;
                }

                return mainOrPatchFound;
            }
            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Runs on the UI thread and reuses the download progress display for validation
                // progress.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }
            @Override
            protected void onPostExecute(Boolean result) {
                // On success the main activity starts at once with no delay; on failure the
                // activity stays on the failure message.
                if (result) {
                    setStatusString(R.string.text_validation_complete, -1);
                    SplashActivity.ShowMainActivity(ExpansionDownloaderActivity.this, null, 0);
                } else {
                    setStatusString(R.string.text_validation_failed, -1);
                }
                super.onPostExecute(result);
            }
        };
        validationTask.execute(new Object());
    }
}
