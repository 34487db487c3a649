/*
 * Robolectric tests of ExpansionDownloaderActivity. With the main OBB already in place it goes on
 * to FriendsActivity; otherwise it connects to the downloader service, shows state and progress,
 * and validates the finished file before starting the game. Each test writes a file at the OBB
 * path worked out in setup, either zeros of the expected size or a zip built in memory. It then
 * reads the activity's labels, progress bar and next started activity.
 */
package com.ralverex.expansion;

import static com.ralverex.AppTests.IdleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.ralverex.AppTests;
import com.ralverex.FriendsActivity;
import com.ralverex.FriendsApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderActivityTest {
	/**
	 * Stored without compression, so these bytes sit in the file as they are and a test can find
	 * and corrupt them.
	 */
	private static final String STORED_CONTENT = "stored entry, checked byte by byte";

	private File _obbFile;

	@Before
	public void SetUp() {
		// The validation task runs at once; its results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The name is built from the main version code in the game preferences, giving
		// main.<code>.com.ralverex.obb under Android/obb/com.ralverex.
		_obbFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.ralverex/main."
				+ FriendsApplication.GetGamePreferences().GetObbMainVersionCode() + ".com.ralverex.obb");
		_obbFile.getParentFile().mkdirs();
	}

	/**
	 * A valid OBB of the given size: a compressed and a stored entry, padded by the zip comment.
	 */
	private static byte[] ObbZip(long size) throws IOException {
		// The bare zip's length is measured first, and the comment is padded with spaces by the
		// difference. Each space is one UTF-8 byte, so a bare zip of 1,000 bytes and a size of
		// 1,500 take 500 spaces and give exactly 1,500 bytes. The size must be at least the bare
		// length and the pad at most 65,535 bytes, or an IllegalArgumentException is thrown.
		final int unpaddedLength = ObbZip("").length;
		return ObbZip(" ".repeat((int) (size - unpaddedLength)));
	}

	private static byte[] ObbZip(String comment) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("scenes/level1.txt"));
			// 33,000 bytes of repeated text, deflated by default, so this entry's compressed and
			// uncompressed lengths differ.
			zip.write("level data ".repeat(3000).getBytes(StandardCharsets.UTF_8));

			final byte[] stored = STORED_CONTENT.getBytes(StandardCharsets.UTF_8);
			final CRC32 crc = new CRC32();
			crc.update(stored);
			final ZipEntry storedEntry = new ZipEntry("stored.bin");
			// A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream throws
			// a ZipException.
			storedEntry.setMethod(ZipEntry.STORED);
			storedEntry.setSize(stored.length);
			storedEntry.setCrc(crc.getValue());
			zip.putNextEntry(storedEntry);
			zip.write(stored);
			zip.setComment(comment);
		}
		// Read after the try block has closed the stream, since the central directory and comment
		// are written only then.
		return bytes.toByteArray();
	}

	private void PlaceObb(byte[] content) throws IOException {
		Files.write(_obbFile.toPath(), content);
	}

	private static String Text(ExpansionDownloaderActivity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static ExpansionDownloaderActivity StartDownloadScreen() {
		return Robolectric.buildActivity(ExpansionDownloaderActivity.class).setup().get();
	}

	private static String StartedActivity(ExpansionDownloaderActivity activity) {
		// Each call takes the next recorded start off the queue; null means no activity was
		// started.
		final Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void DeliveredObbGoesToTheGameAfterOneSecond() throws IOException {
		// Zero bytes of the expected main size, not a zip at all, are enough for the path taken
		// when the file is already there.
		PlaceObb(new byte[(int) FriendsApplication.GetGamePreferences().GetObbMainSize()]);
		final ExpansionDownloaderActivity activity = StartDownloadScreen();

		// No status label exists, so the download layout was never shown, and the game starts only
		// after a second.
		assertNull(activity.findViewById(R.id.labStatus));
		assertNull(StartedActivity(activity));
		IdleFor(1000);
		assertEquals(FriendsActivity.class.getName(), StartedActivity(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void MissingObbConnectsToTheServiceWhileResumedAndShowsItsRefusal() {
		final ActivityController<ExpansionDownloaderActivity> controller = Robolectric.buildActivity(ExpansionDownloaderActivity.class).create().start();
		final ExpansionDownloaderActivity activity = controller.get();
		assertEquals("", Text(activity, R.id.labStatus));

		controller.resume();
		IdleFor(0);
		// On resume the service refuses as unlicensed here. The status shows the translated text
		// followed by the state name in parentheses, and the download layout is hidden.
		assertEquals(activity.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed)
				+ "\n(STATE_FAILED_UNLICENSED)", Text(activity, R.id.labStatus));
		assertEquals(View.GONE, activity.findViewById(R.id.layoutDownloader).getVisibility());

		// Stopped, the activity no longer hears the service.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		controller.pause().stop();
		// A new service connection after stop must not replace the downloading state set just
		// before it, which the checks below expect to be unchanged.
		activity.onServiceConnected(new DownloaderService().getMessenger());
		IdleFor(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDownloader).getVisibility());
		assertTrue(Text(activity, R.id.labStatus).endsWith("Downloading resources"));
	}

	@Test
	public void ProgressSetsTheBarAndBothLabels() {
		final ExpansionDownloaderActivity activity = StartDownloadScreen();

		activity.onDownloadProgress(new DownloadProgressInfo(300_000_000L, 150_000_000L, 0, 0));

		final ProgressBar progressBar = activity.findViewById(R.id.progressBar);
		// The bar gets the sizes shifted right by 8: 300,000,000 gives a max of 1,171,875, and
		// 150,000,000 a progress of 585,937. The labels use binary megabytes: 150,000,000 /
		// 1,048,576 is 143.05 and 300,000,000 / 1,048,576 is 286.10.
		assertEquals(300_000_000 >> 8, progressBar.getMax());
		assertEquals(150_000_000 >> 8, progressBar.getProgress());
		assertEquals("50%", Text(activity, R.id.labProgressRight));
		assertEquals("143.05MB / 286.10MB", Text(activity, R.id.labProgressLeft));
	}

	@Test
	public void CompletedDownloadWithAValidObbIsVerifiedAndGoesToTheGame() throws IOException {
		final ExpansionDownloaderActivity activity = StartDownloadScreen();
		// A valid zip padded to exactly the expected size, so both the size check and the CRC
		// check pass.
		PlaceObb(ObbZip(FriendsApplication.GetGamePreferences().GetObbMainSize()));

		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		IdleFor(0);

		assertEquals(activity.getString(R.string.text_validation_complete), Text(activity, R.id.labStatus));
		assertEquals(FriendsActivity.class.getName(), StartedActivity(activity));
	}

	@Test
	public void CompletedDownloadWithABadCrcOrAWrongSizeFailsValidation() throws IOException {
		final ExpansionDownloaderActivity activity = StartDownloadScreen();
		final byte[] obb = ObbZip(FriendsApplication.GetGamePreferences().GetObbMainSize());
		// ISO-8859-1 maps each byte to one char, so the string index is the byte offset. Flipping
		// one bit keeps the zip readable but breaks the stored entry's CRC.
		final int stored = new String(obb, StandardCharsets.ISO_8859_1).indexOf(STORED_CONTENT);
		obb[stored] ^= 1;
		PlaceObb(obb);

		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		IdleFor(0);
		assertEquals(activity.getString(R.string.text_validation_failed), Text(activity, R.id.labStatus));
		assertTrue(AppTests.IsLogged("LVLDL", "CRC does not match for entry: stored.bin"));

		// A valid but bare zip is smaller than the expected size, which validation logs as the
		// file not existing.
		PlaceObb(ObbZip(""));
		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		IdleFor(0);
		assertEquals(activity.getString(R.string.text_validation_failed), Text(activity, R.id.labStatus));
		assertTrue(AppTests.IsLogged("ExpansionDownloaderActivity", "doInBackground - " + _obbFile.getName() + " does not exists"));
		assertNull(StartedActivity(activity));
	}

	@Test
	public void ValidationStoppedByDestroyNeitherCompletesNorStartsTheGame() throws IOException {
		final ActivityController<ExpansionDownloaderActivity> controller = Robolectric.buildActivity(ExpansionDownloaderActivity.class).setup();
		final ExpansionDownloaderActivity activity = controller.get();
		final List<Runnable> pending = new ArrayList<Runnable>();
		// Here the task is queued instead of run, so it can be run after destroy.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		PlaceObb(ObbZip(FriendsApplication.GetGamePreferences().GetObbMainSize()));

		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		controller.pause().stop().destroy();
		pending.get(0).run();
		IdleFor(0);

		// Validation that outlives the activity reports failure and starts nothing.
		assertEquals(activity.getString(R.string.text_validation_failed), Text(activity, R.id.labStatus));
		assertNull(StartedActivity(activity));
	}

	@Test
	public void BuildWithoutAnObbMainFileMustNotOpenIt() {
		AppTests.UseGamePreferences(false, false);

		// With these preferences, creating the screen is expected to throw a RuntimeException.
		assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(ExpansionDownloaderActivity.class).create());
	}
}
