/*
 * Robolectric tests that call BigFishNativeBridge's static entry points the way the game's UI
 * would. They check the effects through lines ShadowLog recorded, mostly under the
 * BigFishController tag, and through the bridge's query results. Each test gets a FriendsActivity
 * built in setup, starts from an empty log and ends the game process afterwards through AppTests.
 * Answers from the SDK classes come as notifications posted on the main looper, so calls are
 * followed by IdleFor(0) before their lines are read.
 */
package com.ralverex.bigfish;

import static com.ralverex.AppTests.IdleFor;
import static com.ralverex.AppTests.IsLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.ralverex.AppTests;
import com.ralverex.FriendsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BigFishNativeBridgeTest {
	private static final String TAG = "BigFishController";

	private FriendsActivity _activity;

	@Before
	public void StartGame() {
		_activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// Drops what activity setup logged, so each test sees only its own calls.
		ShadowLog.clear();
	}

	@After
	public void TearDown() {
		AppTests.EndGameProcess();
	}

	@Test
	public void GameUiCallsReachTheSdk() {
		BigFishNativeBridge.OnMoreGamesPressed();
		BigFishNativeBridge.OnSupportPressed();
		BigFishNativeBridge.OnPrivacyPolicyPressed();
		BigFishNativeBridge.OnTermsOfUsePressed();
		BigFishNativeBridge.OnMainMenuGiveFeedback();
		BigFishNativeBridge.OnMainMenuDisappeared();
		// More-games, web-browser and rating answers are posted later on the main looper, so they
		// are logged only after this.
		IdleFor(0);
		assertTrue(IsLogged(TAG, "OnMoreGamesClosed"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: showSupport"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: showPrivacy"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: showTerms"));
		assertTrue(IsLogged(TAG, "OnWebBrowserClosed"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: mainMenuGiveFeedback"));
		assertTrue(IsLogged(TAG, "OnBigFishLog: stopAds"));
		// bfgRating.canShowMainMenuRateButton answers true here, so the bridge is expected to pass
		// that answer on.
		assertTrue(BigFishNativeBridge.IsCanShowMainMenuRateButton());

		for (Runnable rate : new Runnable[] { BigFishNativeBridge::OnRateNowPressed, BigFishNativeBridge::OnRateTriggered }) {
			// Cleared on each pass, so the second entry point cannot pass on the first one's alert
			// lines.
			ShadowLog.clear();
			rate.run();
			IdleFor(0);
			assertTrue(IsLogged(TAG, "OnRatingAlertOpened"));
			assertTrue(IsLogged(TAG, "OnRatingAlertClosed"));
		}

		assertTrue(BigFishNativeBridge.IsCanShowNewsletterButton());
		BigFishNativeBridge.OnNewsletterPressed();
		IdleFor(0);
		assertTrue(IsLogged("NativeGame", "nativeOnISPlashSubscriptionCompleted"));
		// Once the subscription has completed, the newsletter button is no longer offered.
		assertFalse(BigFishNativeBridge.IsCanShowNewsletterButton());
	}

	@Test
	public void AdsStartOnlyWithAConnection() {
		BigFishNativeBridge.OnMainMenuAppeared();
		// The default Robolectric network counts as connected, as the query test also asserts, so
		// starting ads logs no failure.
		assertFalse(IsLogged(TAG, "StartAds failed. IsInternetConnectionPresent is false"));

		AppTests.Disconnect(_activity);
		BigFishNativeBridge.OnMainMenuAppeared();
		assertTrue(IsLogged(TAG, "StartAds failed. IsInternetConnectionPresent is false"));
	}

	@Test
	public void QueriesAnswerFromTheAppAndTheDevice() {
		assertEquals("1.0.1", BigFishNativeBridge.GetGameVersion());
		assertTrue(BigFishNativeBridge.GetMemoryUsageInKb() >= 0);
		assertFalse(BigFishNativeBridge.IsFullGame());
		assertFalse(BigFishNativeBridge.IsDebugDefined());

		assertTrue(BigFishNativeBridge.IsInternetConnectionPresent());
		AppTests.Disconnect(_activity);
		assertFalse(BigFishNativeBridge.IsInternetConnectionPresent());
	}

	@Test
	public void EventsAreReportedAsTheirSwitchesSay() {
		final String[] plainEvents = { "logMainMenuShown", "logRateMainMenuCanceled", "logOptionsShown",
				"logPurchaseMainMenuShown", "logPurchaseMainMenuClosed", "logGameCompleted", "logGameHintRequested" };
		// Ids 0 to 6 are sent, so these names must follow the first seven BigFishEvent ordinals in
		// order.
		for (int event = 0; event < plainEvents.length; event++)
			BigFishNativeBridge.ReportEvent(event);

		final String[] idEvents = { "logPurchasePayWallShown 7", "logPurchasePayWallClosed", "logLevelStart 7",
				"logLevelFinished 7", "logMiniGameStart 7", "logMiniGameSkipped 7", "logMiniGameFinished 7",
				"logAchievementEarned 7" };
		for (int event = 0; event < idEvents.length; event++)
			BigFishNativeBridge.ReportEventWithID(BigFishEvent.PURCHASE_PAYWALL_SHOWN.ordinal() + event, "7");

		final List<String> reported = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG))
			reported.add(item.msg.replace("OnBigFishLog: ", ""));
		final List<String> expected = new ArrayList<String>(List.of(plainEvents));
		expected.addAll(List.of(idEvents));
		// Closing the paywall reports the IAP button 3 first.
		expected.add(expected.indexOf("logPurchasePayWallClosed"), "logIAPButtonTapped 3");
		// List equality checks order and count, so any extra, missing or reordered line fails.
		assertEquals(expected, reported);

		// An unknown id is dropped with a warning; an event of the other switch is not reported.
		ShadowLog.clear();
		BigFishNativeBridge.ReportEvent(99);
		BigFishNativeBridge.ReportEventWithID(-1, "7");
		BigFishNativeBridge.ReportEvent(BigFishEvent.LEVEL_START.ordinal());
		// Each unknown id is expected to warn once under the bridge's own tag, so the sum is 2.
		assertEquals(2, AppTests.CountLogged(BigFishNativeBridge.TAG, "ReportEvent doesn't exists with id = 99")
				+ AppTests.CountLogged(BigFishNativeBridge.TAG, "ReportEvent doesn't exists with id = -1"));
		assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
	}
}
