/*
 * Builds SplashActivity with Robolectric, checks which activity it starts next and that it
 * finishes itself, then builds that next activity from the same intent. Without an override the
 * shipped settings apply, and this build expects them to use an OBB main file.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralverex.expansion.ExpansionDownloaderActivity;

import org.cocos2dx.lib.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the launcher and the activity it opens. The README's start command runs it, with the
 * app's log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void ShowLog() {
		ShadowLog.stream = System.out;
	}

	private static Intent Launch(Class<?> expectedActivity) {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent next = shadowOf(splash).getNextStartedActivity();

		// Compares by class name, because the intent only names the component.
		assertEquals(expectedActivity.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void LauncherOpensTheExpansionFileScreenInThisObbBuild() {
		final Intent next = Launch(ExpansionDownloaderActivity.class);

		// No OBB is here yet, and the licence server refuses the download.
		final ExpansionDownloaderActivity downloader = Robolectric.buildActivity(ExpansionDownloaderActivity.class, next).setup().get();
		final TextView status = downloader.findViewById(R.id.labStatus);
		assertTrue(status.getText().toString().endsWith("(STATE_FAILED_UNLICENSED)"));
	}

	@Test
	public void LauncherOpensTheGameWithoutAnObbMainFile() {
		// Must come before Launch, since SplashActivity reads the settings in its onCreate.
		AppTests.UseGamePreferences(false, false);
		final Intent next = Launch(FriendsActivity.class);

		Robolectric.buildActivity(FriendsActivity.class, next).setup();
		// The native start is seen as a log line under the NativeGame tag.
		assertTrue(AppTests.IsLogged("NativeGame", "nativeGameAppStart"));
	}
}
