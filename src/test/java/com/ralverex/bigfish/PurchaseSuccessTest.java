/*
 * One test buys the full game and then checks that it stays bought. A success for an unknown
 * product id fails the purchase and leaves the game locked, and a success for the default product
 * completes it with the success dialog. After that, unlock or restore presses stop before reaching
 * the SDK. The product, tags and wait come from BigFishPurchaseControllerTest.
 */
package com.ralverex.bigfish;

import static com.ralverex.AppTests.Dialog;
import static com.ralverex.AppTests.IdleFor;
import static com.ralverex.AppTests.IsLogged;
import static com.ralverex.AppTests.LatestDialog;
import static com.ralverex.bigfish.BigFishPurchaseControllerTest.PRODUCT;
import static com.ralverex.bigfish.BigFishPurchaseControllerTest.PRODUCT_INFORMATION_MS;
import static com.ralverex.AppTests.Post;
import static com.ralverex.bigfish.BigFishPurchaseControllerTest.SDK;
import static com.ralverex.bigfish.BigFishPurchaseControllerTest.TAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverex.AppTests;
import com.ralverex.FriendsActivity;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A successful purchase unlocks the game for the rest of the process, so it has a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSuccessTest {
	@After
	public void TearDown() {
		AppTests.EndGameProcess();
	}

	@Test
	public void OnlyTheDefaultProductUnlocksTheGame() {
		final FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		IdleFor(PRODUCT_INFORMATION_MS);

		BigFishNativeBridge.OnUnlockNowPressed();
		Post("NOTIFICATION_PURCHASE_SUCCEEDED", "com.ralverex.other");
		assertTrue(IsLogged(TAG, "OnPurchaseSucceeded: Purchasing finished for unknown product id - com.ralverex.other"));
		assertTrue(IsLogged("NativeGame", "nativeOnPurchaseFailed"));
		// A success notification names its product, so one for another id counts as a failure.
		assertFalse(BigFishNativeBridge.nativeIsPurchased());

		BigFishNativeBridge.OnUnlockNowPressed();
		Post("NOTIFICATION_PURCHASE_SUCCEEDED", PRODUCT);
		assertTrue(IsLogged("NativeGame", "nativeOnPurchaseCompleted"));
		assertTrue(BigFishNativeBridge.nativeIsPurchased());
		assertEquals(Dialog(activity, R.string.BFG_SUCCESS, R.string.BFG_PURCHASE_COMPLETE), LatestDialog());

		IdleFor(0);
		// Idling settles pending answers, and clearing drops the earlier beginPurchase lines, so
		// the negative checks below see only the next two presses.
		ShadowLog.clear();
		BigFishNativeBridge.OnUnlockNowPressed();
		BigFishNativeBridge.OnAlreadyPurchasedPressed();
		// Both presses are expected to stop in the controller, logged under its tag, before the
		// SDK is called.
		assertTrue(IsLogged(TAG, "StartPurchase: game is already purchased"));
		assertTrue(IsLogged(TAG, "RestorePurchase: game is already purchased"));
		assertFalse(IsLogged(SDK, "OnBigFishLog: beginPurchase " + PRODUCT));
		assertFalse(IsLogged(SDK, "OnBigFishLog: restorePurchase"));
	}
}
