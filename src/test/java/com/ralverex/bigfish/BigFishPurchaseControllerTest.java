/*
 * Robolectric tests of the purchase flow, driven by BigFishNativeBridge button presses and by
 * notifications sent with AppTests.Post. Results are checked through log lines under the purchase
 * controller's tag and the SDK's tag, through whether an overlay covers the game, and through the
 * latest dialog. Each test builds FriendsActivity and ends the game process afterwards. Most wait
 * PRODUCT_INFORMATION_MS first so billing has its product; two act before that to cover the
 * waiting paths. PurchaseSuccessTest and RestorePurchaseTest reuse these constants.
 */
package com.ralverex.bigfish;

import static com.ralverex.AppTests.Dialog;
import static com.ralverex.AppTests.IdleFor;
import static com.ralverex.AppTests.IsLogged;
import static com.ralverex.AppTests.LatestDialog;
import static com.ralverex.AppTests.Post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralverex.AppTests;
import com.ralverex.FriendsActivity;

import java.util.Hashtable;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The trial build's billing, with a store that answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BigFishPurchaseControllerTest {
	static final String PRODUCT = "com.ralverex.fullgame";
	static final String TAG = "BigFishPurchaseController";
	static final String SDK = "BigFishController";
	// The store's product information takes a moment to come.
	static final long PRODUCT_INFORMATION_MS = 1000;

	/**
	 * Kept so a test can pause, stop and destroy the activity.
	 */
	private ActivityController<FriendsActivity> _controller;
	private FriendsActivity _activity;

	@Before
	public void StartGame() {
		_controller = Robolectric.buildActivity(FriendsActivity.class).setup();
		_activity = _controller.get();
	}

	@After
	public void TearDown() {
		AppTests.EndGameProcess();
	}

	private boolean IsOverlayShown() {
		// Counts as shown when the top layout holds more than one child.
		return _activity.getTopLayout().getChildCount() > 1;
	}

	@Test
	public void BillingStartsAndRestoresOnceTheProductInformationComes() {
		assertTrue(IsLogged(TAG, "OnBillingInitializeSucceeded"));
		// Billing initialisation is already logged by setup, but the product information appears
		// only after the wait.
		assertFalse(IsLogged(TAG, "OnPurchaseProductInformation"));

		IdleFor(PRODUCT_INFORMATION_MS);
		assertTrue(IsLogged(TAG, "OnPurchaseProductInformation: " + PRODUCT));
		// Once product information is in, a restore is started at once and completes with 0.
		assertTrue(IsLogged(SDK, "OnBigFishLog: restorePurchase"));
		assertTrue(IsLogged(TAG, "OnRestoreCompleted: 0"));

		// The Google set of observers.
		Post("NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", null);
		Post("NOTIFICATION_PURCHASE_REVOKED", null);
		// Only consumption is observed, so the revoked post reaches no handler and logs nothing.
		assertTrue(IsLogged(TAG, "OnPurchaseConsumptionSucceeded"));
		assertFalse(IsLogged(TAG, "OnPurchaseRevoked"));
	}

	@Test
	public void UnlockNowBeginsThePurchaseAndTheUnpaidAnswerFailsIt() {
		IdleFor(PRODUCT_INFORMATION_MS);

		BigFishNativeBridge.OnUnlockNowPressed();
		assertTrue(IsLogged(SDK, "OnBigFishLog: logIAPButtonTapped 0"));
		assertTrue(IsLogged(SDK, "OnBigFishLog: beginPurchase " + PRODUCT));
		// The unlock press logs the IAP button as 0, begins the purchase and covers the game until
		// the store answers.
		assertTrue(IsOverlayShown());

		IdleFor(0);
		// The unpaid answer arrives on idling: the overlay goes, the failure dialog shows and the
		// native game is told.
		assertFalse(IsOverlayShown());
		assertEquals(Dialog(_activity, R.string.BFG_PURCHASE_ERROR, R.string.BFG_PURCHASE_FAILED), LatestDialog());
		assertTrue(IsLogged("NativeGame", "nativeOnPurchaseFailed"));
	}

	@Test
	public void WithoutAConnectionUnlockNowSaysSoAndAlreadyPurchasedDoesNothing() {
		IdleFor(PRODUCT_INFORMATION_MS);
		AppTests.Disconnect(_activity);
		// Cleared after disconnecting, so the restore check below cannot match the restore logged
		// at start.
		ShadowLog.clear();

		// Offline, already-purchased is expected to show no dialog and start no restore.
		BigFishNativeBridge.OnAlreadyPurchasedPressed();
		assertNull(LatestDialog());
		assertFalse(IsLogged(SDK, "OnBigFishLog: restorePurchase"));

		BigFishNativeBridge.OnUnlockNowPressed();
		assertEquals(Dialog(_activity, R.string.no_connection_title, R.string.no_connection), LatestDialog());
		assertFalse(IsLogged(SDK, "OnBigFishLog: beginPurchase " + PRODUCT));
	}

	@Test
	public void BeforeBillingIsReadyUnlockNowWaitsAndRetriesOnce() {
		// Pressed before product information arrives, the purchase waits behind the overlay;
		// within 8000 ms billing is ready and the purchase begins.
		BigFishNativeBridge.OnUnlockNowPressed();
		assertTrue(IsOverlayShown());
		assertFalse(IsLogged(SDK, "OnBigFishLog: beginPurchase " + PRODUCT));

		IdleFor(8000);
		assertTrue(IsLogged(SDK, "OnBigFishLog: beginPurchase " + PRODUCT));
		assertFalse(IsOverlayShown());
	}

	@Test
	public void BeforeBillingIsReadyAProductThatNeverGetsReadyIsNotAllowed() {
		final Hashtable<String, Object> placement = new Hashtable<String, Object>();
		placement.put("purchaseProductID", "com.ralverex.unknown");
		Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", placement);
		// The placement is accepted and waits behind the overlay, with no dialog yet.
		assertTrue(IsLogged(TAG, "OnPlacementContentStartPurchase: com.ralverex.unknown"));
		assertTrue(IsOverlayShown());
		assertNull(LatestDialog());

		// After the wait, the unknown product is refused with the not-allowed dialog and is never
		// begun.
		IdleFor(8000);
		assertFalse(IsOverlayShown());
		assertEquals(Dialog(_activity, R.string.BFG_PURCHASE_ERROR, R.string.BFG_INAPP_NOT_ALLOWED), LatestDialog());
		assertFalse(IsLogged(SDK, "OnBigFishLog: beginPurchase com.ralverex.unknown"));
	}

	@Test
	public void PlacementPurchaseAndAskUserReachTheStore() {
		IdleFor(PRODUCT_INFORMATION_MS);
		final Hashtable<String, Object> placement = new Hashtable<String, Object>();
		placement.put("purchaseProductID", PRODUCT);

		Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", placement);
		Post("NOTIFICATION_PURCHASE_ASKUSER", PRODUCT);
		assertTrue(IsLogged(SDK, "OnBigFishLog: logIAPButtonTapped 0"));
		assertTrue(IsLogged(SDK, "OnBigFishLog: beginPurchase " + PRODUCT));
		// ASKUSER for the product is expected to complete its purchase.
		assertTrue(IsLogged(SDK, "OnBigFishLog: completePurchase " + PRODUCT));
	}

	@Test
	public void AfterDestroyNoNotificationReachesTheController() {
		_controller.pause().stop().destroy();
		ShadowLog.clear();

		Post("NOTIFICATION_PURCHASE_FAILED", PRODUCT);
		Post("NOTIFICATION_RESTORE_COMPLETED", null);
		// After destroy, the controller is expected to hear neither post, so nothing is logged
		// under its tag.
		assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
	}
}
