/*
 * Builds FriendsActivity with Robolectric and checks BigFishController from the outside. Calls
 * into the native game appear as log lines under NativeGame, the controller's own handling appears
 * under BigFishController, and notifications are posted to the SDK's center as the SDK would post
 * them. ShadowLog.clear before a post keeps only the calls that post causes. TearDown removes the
 * controllers as observers, since the center outlives a test and would otherwise still hold them.
 */
package com.ralverex.bigfish;

import static com.ralverex.AppTests.IsLogged;
import static com.ralverex.AppTests.Post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bigfishgames.bfglib.bfgManager;
import com.ralverex.AppTests;
import com.ralverex.FriendsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BigFishControllerTest {
	private static final String TAG = "BigFishController";
	private static final String NATIVE = "NativeGame";

	@After
	public void TearDown() {
		AppTests.EndGameProcess();
	}

	/**
	 * Keeps the log order, so a test can assert the exact sequence of native calls.
	 */
	private static List<String> NativeCalls() {
		final List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NATIVE))
			calls.add(item.msg);
		return calls;
	}

	/**
	 * Pause, resume, an activity result and destroy, as the activity gets them.
	 */
	private static void RunLifecycle(ActivityController<FriendsActivity> controller) {
		final Activity activity = controller.get();
		// In the trial build, pausing and then resuming yields the stopUsingService and
		// resumeUsingService log lines.
		controller.pause().resume();
		final Intent request = new Intent(Intent.ACTION_VIEW);
		activity.startActivityForResult(request, 7);
		// Delivers a result for request code 7, which the test expects back as
		// "handleActivityResult 7".
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// Stopping and destroying ends in the cleanupService log line.
		controller.pause().stop().destroy();
	}

	@Test
	public void StartingTheGameInitialisesTheSdkAndStartsTheNativeGame() {
		final ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class).setup();

		// The same instance shows that the SDK was initialised with this activity.
		assertSame(controller.get(), bfgManager.getParentViewController());
		// The cold start comes after initialisation and reaches the observer registered before it.
		assertTrue(IsLogged(TAG, "OnColdStart"));
		assertTrue(NativeCalls().contains("nativeGameAppStart"));

		// The trial build's purchase controller gets the lifecycle; the SDK's log reaches OnBigFishLog.
		assertNotNull(BigFishController.GetInstance().GetPurchaseController());
		RunLifecycle(controller);
		assertTrue(IsLogged(TAG, "OnBigFishLog: stopUsingService"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: resumeUsingService"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: handleActivityResult 7"));
		// The purchase controller leaves the result unhandled and says so under its own tag.
		assertTrue(IsLogged("BigFishPurchaseController", "handleActivityResult not handled"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: cleanupService"));

		// A destroyed game no longer hears the SDK: a recreated one answers each notification once.
		Robolectric.buildActivity(FriendsActivity.class).setup();
		// Clearing after the second build means only the post's own calls are counted; a destroyed
		// game that still listened would make the count 2.
		ShadowLog.clear();
		Post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
		assertEquals(1, Collections.frequency(NativeCalls(), "nativeOnMainMenuPressed"));
	}

	@Test
	public void FullGameBuildHasNoPurchaseControllerAndEveryForwardStillWorks() {
		// Sets a full game with an OBB main file before the activity is built, so it starts with
		// these settings.
		AppTests.UseGamePreferences(true, true);
		final ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class).setup();

		assertNull(BigFishController.GetInstance().GetPurchaseController());
		assertTrue(NativeCalls().contains("nativeGameAppStart"));
		RunLifecycle(controller);
		// Without a purchase controller the stopUsingService line does not appear, so in the trial
		// build that line comes through the purchase controller.
		assertFalse(IsLogged(TAG, "OnBigFishLog: stopUsingService"));
	}

	@Test
	public void EveryRegisteredNotificationReachesItsMethod() {
		Robolectric.buildActivity(FriendsActivity.class).setup();
		// The placement handlers log the table's contentName value.
		final Hashtable<String, Object> content = new Hashtable<String, Object>();
		content.put("contentName", "interstitial");

		ShadowLog.clear();
		Post("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
		Post("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
		Post("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
		Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", content);
		assertTrue(IsLogged(TAG, "OnWarmStart"));
		assertTrue(IsLogged(TAG, "OnRatingAlertOpened"));
		assertTrue(IsLogged(TAG, "OnRatingAlertClosed"));
		assertTrue(IsLogged(TAG, "OnPlacementContentClosed: interstitial"));
		// Warm start, rating closed and placement closed each gain focus; focus loss reaches no native call.
		assertEquals(List.of("nativeFocusGain", "nativeFocusGain", "nativeFocusGain"), NativeCalls());

		ShadowLog.clear();
		Post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
		// The main menu notification also gains focus before the main menu call.
		assertEquals(List.of("nativeFocusGain", "nativeOnMainMenuPressed"), NativeCalls());

		ShadowLog.clear();
		Post("BFGSPLASH_NOTIFICATION_COMPLETED", null);
		assertEquals(List.of("nativeOnISPlashSubscriptionCompleted"), NativeCalls());

		// There is no clear here, because the IsLogged checks below only need each line to be
		// present.
		Post("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
		Post("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
		Post("BFGBRANDING_NOTIFICATION_COMPLETED", null);
		Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", content);
		// A non-table object and null both log an empty name, as asserted below.
		Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR", "not a table");
		Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD", null);
		// The pause and resume handlers log the posted object as text, and a null object appears
		// as "null".
		Post("bfg_app_pause", "paused");
		Post("bfg_app_resume", null);
		assertTrue(IsLogged(TAG, "OnMoreGamesClosed"));
		assertTrue(IsLogged(TAG, "OnWebBrowserClosed"));
		assertTrue(IsLogged(TAG, "OnBrandingCompleted"));
		assertTrue(IsLogged(TAG, "OnPlacementContentLoaded: interstitial"));
		assertTrue(IsLogged(TAG, "OnPlacementContentError: "));
		assertTrue(IsLogged(TAG, "OnPlacementContentUnlockReward: "));
		assertTrue(IsLogged(TAG, "OnBigFishPause: paused"));
		assertTrue(IsLogged(TAG, "OnBigFishResume: null"));
	}
}
