/*
 * One test presses already-purchased and lets the restore fail with the purchase-failed dialog. It
 * then lets the restore succeed for the default product, which unlocks the game. The product, tags
 * and wait come from BigFishPurchaseControllerTest.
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
import static org.junit.Assert.assertTrue;

import com.ralverex.AppTests;
import com.ralverex.FriendsActivity;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A restored purchase unlocks the game for the rest of the process, so it has a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseTest {
	@After
	public void TearDown() {
		AppTests.EndGameProcess();
	}

	@Test
	public void AlreadyPurchasedRestoresAndARestoredProductUnlocksWithoutADialog() {
		final FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		IdleFor(PRODUCT_INFORMATION_MS);

		BigFishNativeBridge.OnAlreadyPurchasedPressed();
		// The already-purchased button logs as 1, where unlock logs 0.
		assertTrue(IsLogged(SDK, "OnBigFishLog: logIAPButtonTapped 1"));
		assertTrue(IsLogged(SDK, "OnBigFishLog: restorePurchase"));

		Post("NOTIFICATION_RESTORE_FAILED", null);
		final String failedDialog = Dialog(activity, R.string.BFG_PURCHASE_ERROR, R.string.BFG_PURCHASE_FAILED);
		// A failed restore shows the same dialog as a failed purchase.
		assertEquals(failedDialog, LatestDialog());

		Post("NOTIFICATION_RESTORE_SUCCEEDED", PRODUCT);
		assertTrue(IsLogged(TAG, "OnRestoreSucceeded"));
		assertTrue(IsLogged("NativeGame", "nativeOnPurchaseCompleted"));
		assertTrue(BigFishNativeBridge.nativeIsPurchased());
		// The latest dialog is still the failure one, so the restore's success added none, unlike
		// a bought product, which shows the success dialog.
		assertEquals(failedDialog, LatestDialog());
	}
}
