/*
 * Connects an Android activity's lifecycle to the Big Fish purchase service and reports purchase
 * outcomes to the native game through BigFishNativeBridge. onCreate subscribes this object to
 * purchase notifications by handler method name and then sets up the service; onStart starts the
 * service and requests product information; the handlers record whether initialization worked,
 * restore purchases on Google builds and report completion or failure to native code.
 * StartPurchase and RestorePurchase are the entry points from game UI or placement content, and a
 * purchase may be retried once after 8 seconds while the initialization result is still unknown.
 * Across calls the class keeps three pieces of state: a flag marking a user-started purchase, a
 * three-state initialization result and a restore counter.
 */
package com.ralverex.bigfish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgSettings;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.ralverex.IActivityController;
import com.ralverex.log.FriendsLog;

import java.util.Hashtable;

import org.cocos2dx.lib.R;

public class BigFishPurchaseController implements IActivityController {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On Google builds, a billing-ready notice calls StartUsingService again, so product
		// information is requested again once billing is up.
		if (BigFishController.IsGoogle()) {
			AddObserver("OnBillingInitializeSucceeded", NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED);
		}
		
		// The first argument must match a public handler method name on this class exactly,
		// because the notification center reaches each handler by that name.
		AddObserver("OnBillingInitializeFailed", NOTIFICATION_BILLING_INITIALIZE_FAILED);
		AddObserver("OnPurchaseProductInformation", NOTIFICATION_PURCHASE_PRODUCTINFORMATION);
		AddObserver("OnPurchaseProductInformationFailed", NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED);
		AddObserver("OnPurchaseFailed", NOTIFICATION_PURCHASE_FAILED);
		AddObserver("OnPurchaseSucceeded", NOTIFICATION_PURCHASE_SUCCEEDED);
		AddObserver("OnPurchaseSucceededWithReceipt", NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT);
		AddObserver("OnRestoreCompleted", NOTIFICATION_RESTORE_COMPLETED);
		AddObserver("OnRestoreFailed", NOTIFICATION_RESTORE_FAILED);
		AddObserver("OnRestoreSucceeded", NOTIFICATION_RESTORE_SUCCEEDED);
		AddObserver("OnPurchaseCancelled", NOTIFICATION_PURCHASE_CANCELLED);
		AddObserver("OnPurchaseAskUser", NOTIFICATION_PURCHASE_ASKUSER);
		AddObserver("OnPlacementContentStartPurchase", BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE);
		
		// Amazon builds also receive revocation notices; all other builds receive consumption and
		// user-id notices instead.
		if (BigFishController.IsAmazon())
		{
			AddObserver("OnPurchaseRevoked", NOTIFICATION_PURCHASE_REVOKED);
		}
		else
		{
			AddObserver("OnPurchaseConsumptionSucceeded", NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED);
			AddObserver("OnPurchaseConsumptionFailed", NOTIFICATION_PURCHASE_CONSUMPTION_FAILED);
			AddObserver("OnPurchaseGetUserIdSucceeded", NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED);
		}
		
		// Observers are registered before setup, so any notification posted during setup already
		// has a receiver.
		bfgPurchase.sharedInstance().setupService(bfgManager.getParentViewController());
	}
	
	@Override
	public void onStart() {
		StartUsingService();
	}

	@Override
	public void onPause() {
		bfgPurchase.sharedInstance().stopUsingService();
	}

	@Override
	public void onResume() {
		bfgPurchase.sharedInstance().resumeUsingService();
	}

	@Override 
	public void onDestroy() {
		// Observers are removed before cleanup, so no handler runs against a service that is being
		// torn down.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		
		bfgPurchase.sharedInstance().cleanupService();
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// bfgPurchase reports whether the result belonged to its purchase flow; results it does
		// not claim are only logged.
		boolean isHandled = bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, data);
		if (!isHandled)
		{
			_log.w("handleActivityResult not handled");
		}
	}
	
	/**
	 * A null product id falls back to the default from settings. Checks run in order: an
	 * already-purchased game does nothing, a missing connection shows a dialog, and otherwise the
	 * service must accept the product before the purchase begins.
	 */
	public void StartPurchase(final boolean isCalledFromGameUI, final String parameterProductId) {
		_log.i("StartPurchase");
		
		final String productId;
		if (parameterProductId != null) {
			productId = parameterProductId;
		} else {
			productId = GetDefaultProductId();
		}
		
		if (isCalledFromGameUI) {
			// Tap index 0 marks a purchase tap; RestorePurchase logs index 1.
			bfgGameReporting.sharedInstance().logIAPButtonTapped(0);
		}
	    
	    if (BigFishNativeBridge.nativeIsPurchased()) {
	    	_log.i("StartPurchase: game is already purchased");
	    }
	    else if (!bfgManager.sharedInstance().checkForInternetConnection(false)) {
	    	_log.w("checkForInternetConnection false");
	    	ShowDialog(R.string.no_connection, R.string.no_connection_title);  
	    }
	    else {
	    	// Passing true allows one delayed retry when the initialization result is still
	    	// unknown.
	    	boolean isCanStartPurchase = StartPurchaseIsCanStartPurchase(productId, true);
	    	if (isCanStartPurchase) {
	    		StartPurchaseStep2(productId, true);
	    	}
	    }
	}
	
	/**
	 * Returns true only when the service can start the purchase right away. While
	 * _isPurchaseInitSuccessful is still null and waiting is allowed, it shows the busy UI,
	 * schedules one recheck in 8000 ms with waiting disabled and returns false. For example, a tap
	 * before product information arrives returns false; eight seconds later the recheck either
	 * calls StartPurchaseStep2 or shows the not-allowed dialog and hides the busy UI.
	 */
	private boolean StartPurchaseIsCanStartPurchase(final String productId, final boolean isTryWaiting) {
		boolean isCanStartPurchase = true;
		
		if (!bfgPurchase.sharedInstance().canStartPurchase(productId)) {
			_log.w("StartPurchaseCheck canStartPurchase false");
			
			if (isTryWaiting && _isPurchaseInitSuccessful == null) {
				_log.i("StartPurchaseCheck waiting");

				BigFishNativeBridge.ShowLongOperationUI(true);
				_handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	boolean isCanStartPurchaseInner = StartPurchaseIsCanStartPurchase(productId, false);
					    	if (!isCanStartPurchaseInner) {
					    		BigFishNativeBridge.HideLongOperationUI(false);
					    	} else {
					    		// Passes false because the busy UI is already showing from the
					    		// first attempt.
					    		StartPurchaseStep2(productId, false);
					    	}
				        }
				    }, 8000);

				isCanStartPurchase = false;
			} else {
				if (_isPurchaseInitSuccessful != null) {
					_log.i("StartPurchaseCheck _isPurchaseInitSuccessful != null");
				}
		    	ShowDialog(R.string.BFG_INAPP_NOT_ALLOWED, R.string.BFG_PURCHASE_ERROR);
		    	isCanStartPurchase = false;
			}
		}
		
		return isCanStartPurchase;
	}
	
	/**
	 * Asks the service to begin the purchase and marks it as user-started, which lets the result
	 * handlers show dialogs on Google builds. isToShowOperationUI is false when the delayed path
	 * has already shown the busy UI.
	 */
	private void StartPurchaseStep2(final String productId, boolean isToShowOperationUI) {
		boolean isSuccess = bfgPurchase.sharedInstance().beginPurchase(productId);
	    if (!isSuccess) {   
	    	_log.w("beginPurchase failed");
	    	BigFishNativeBridge.HideLongOperationUI(false);
	    	ShowDialog(R.string.BFG_INAPP_NOT_ALLOWED, R.string.BFG_PURCHASE_ERROR);
	    }
	    _isUserTriggeredPurchase = true;
	    if (isToShowOperationUI) {
	    	BigFishNativeBridge.ShowLongOperationUI(true);	
	    }
	}
	
	/**
	 * Logs tap index 1 when called from game UI. Without a connection it simply does nothing,
	 * unlike StartPurchase, which shows a dialog.
	 */
	public void RestorePurchase(boolean isCalledFromGameUI) {
		_log.i("RestorePurchase");
		
		if (isCalledFromGameUI) {
			bfgGameReporting.sharedInstance().logIAPButtonTapped(1);
		}
		
		if (BigFishNativeBridge.nativeIsPurchased()) {
			_log.i("RestorePurchase: game is already purchased");
		} else if (bfgManager.sharedInstance().checkForInternetConnection(false)) {
			// The counter is reset before each restore, so OnRestoreCompleted logs only the
			// products restored by this request.
			_restoredProductsCount = 0;
			bfgPurchase.sharedInstance().restorePurchase();
		}
	}
	
	private final FriendsLog _log = FriendsLog.getLogger(BigFishPurchaseController.class);
	/**
	 * Counts OnRestoreSucceeded calls since the last restore began; OnRestoreCompleted logs it and
	 * resets it to zero.
	 */
	private int _restoredProductsCount;
	/**
	 * Each constant's value equals its name and is passed to the notification center as the
	 * notification to observe.
	 */
	private static final String NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED = "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED";
	private static final String NOTIFICATION_BILLING_INITIALIZE_FAILED = "NOTIFICATION_BILLING_INITIALIZE_FAILED";
	private static final String NOTIFICATION_PURCHASE_PRODUCTINFORMATION = "NOTIFICATION_PURCHASE_PRODUCTINFORMATION";
	private static final String NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED = "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED";
	private static final String NOTIFICATION_PURCHASE_FAILED = "NOTIFICATION_PURCHASE_FAILED";
	private static final String NOTIFICATION_PURCHASE_SUCCEEDED = "NOTIFICATION_PURCHASE_SUCCEEDED";
	private static final String NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT = "NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT";
	private static final String NOTIFICATION_RESTORE_COMPLETED = "NOTIFICATION_RESTORE_COMPLETED";
	private static final String NOTIFICATION_RESTORE_FAILED = "NOTIFICATION_RESTORE_FAILED";
	private static final String NOTIFICATION_RESTORE_SUCCEEDED = "NOTIFICATION_RESTORE_SUCCEEDED";
	private static final String NOTIFICATION_PURCHASE_CANCELLED = "NOTIFICATION_PURCHASE_CANCELLED";
	private static final String NOTIFICATION_PURCHASE_ASKUSER = "NOTIFICATION_PURCHASE_ASKUSER";
	private static final String BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE = "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE";
	private static final String NOTIFICATION_PURCHASE_REVOKED = "NOTIFICATION_PURCHASE_REVOKED"; // Amazon specific
	private static final String NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED = "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED";
	private static final String NOTIFICATION_PURCHASE_CONSUMPTION_FAILED = "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED";
	private static final String NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED = "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED";
	/**
	 * Set by StartPurchaseStep2 and cleared by the success and failure handlers. Restores do not
	 * set it, so a background restore shows no success or failure dialog.
	 */
	private boolean _isUserTriggeredPurchase;
    /**
     * Null until initialization reports a result, true after product information arrives, and
     * false after a billing or product-information failure. Only null allows
     * StartPurchaseIsCanStartPurchase to wait and retry.
     */
    private Boolean _isPurchaseInitSuccessful;
	/**
	 * Created without a Looper argument, so delayed rechecks run on the thread that constructed
	 * this controller.
	 */
	private final Handler _handler = new Handler();

	private void AddObserver(String notificationSelector, String notificationName) {
		// Initializes the notification center before every registration, so the default center is
		// ready whichever registration runs first.
		NSNotificationCenter.initialize();
	    NSNotificationCenter.defaultCenter().addObserver(this, notificationSelector, notificationName, null);
	}
	
	/**
	 * Product information is requested only if the service started. This runs from onStart and, on
	 * Google builds, again after billing initializes.
	 */
	private void StartUsingService()
	{
		boolean isSuccess = bfgPurchase.sharedInstance().startUsingService();
	    if (!isSuccess) {
	    	_log.e("onStart failed");
	    } else {
	    	UpdateProductInfo();
	    }
	}
	
	private void UpdateProductInfo() {
		// The answer arrives later as OnPurchaseProductInformation or
		// OnPurchaseProductInformationFailed.
		boolean isSuccess = bfgPurchase.sharedInstance().acquireProductInformation(GetDefaultProductId()); 
	    if (!isSuccess) {
	    	_log.e("updateProductInfo failed"); 
	    }
	}
	
	/**
	 * Tells the native side that focus was lost before showing the dialog. Both the OK button and
	 * a cancel, such as the back key, give focus back, so the game resumes on either path.
	 */
	private void ShowDialog(int messageId, int titleId) {
		BigFishNativeBridge.NativeFocusLost();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(bfgManager.getParentViewController());
        builder.setMessage(messageId).setTitle(titleId);        
        builder.setPositiveButton(bfgUtils.getStringFromRes("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                BigFishNativeBridge.NativeFocusGain(false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				BigFishNativeBridge.NativeFocusGain(false);
			}
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	private String GetDefaultProductId() {
		return (String)bfgSettings.get("iap_default_product_id");
	}
	
	@SuppressWarnings("unused")
	public void OnBillingInitializeSucceeded(NSNotification notification)
	{
		_log.d("OnBillingInitializeSucceeded");
		
		// Only Google builds restart the service here, matching the conditional registration in
		// onCreate.
		if (BigFishController.IsGoogle()) {
			StartUsingService();
		}
	}
	
	@SuppressWarnings("unused")
	public void OnBillingInitializeFailed(NSNotification notification)
	{
		_log.w("OnBillingInitializeFailed");
		
		_isPurchaseInitSuccessful = false;
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseProductInformation(NSNotification notification)
	{
		_log.i("OnPurchaseProductInformation");
		
		// Marking success here ends the wait state used by StartPurchaseIsCanStartPurchase.
		_isPurchaseInitSuccessful = true;
		
		Hashtable<String, Object> skus = bfgPurchase.sharedInstance().productInformation();
		for(String key : skus.keySet()) {
            _log.i("OnPurchaseProductInformation: " + key);
        }
		
		// On Google builds a restore follows each arrival of product information, with no tap
		// logged because of the false argument.
		if (BigFishController.IsGoogle()) {
			// Restore purchases once product information is available
			RestorePurchase(false);
		}
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseProductInformationFailed(NSNotification notification)
	{
		_log.w("OnPurchaseProductInformationFailed");
		
		_isPurchaseInitSuccessful = false;
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseFailed(NSNotification notification)
	{
		_log.w("OnPurchaseFailed");
		
		BigFishNativeBridge.HideLongOperationUI(false);
		
		// The failure dialog appears only for user-started purchases on Google builds; native code
		// is told about the failure in every case.
		if (_isUserTriggeredPurchase && BigFishController.IsGoogle()) {
			ShowDialog(R.string.BFG_PURCHASE_FAILED, R.string.BFG_PURCHASE_ERROR);
		}
		
		BigFishNativeBridge.NativeOnPurchaseFailed();
		_isUserTriggeredPurchase = false;
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseSucceeded(NSNotification notification)
	{
		String defaultProductId = GetDefaultProductId();
		// The notification object is the product id string.
		String productId = (String)notification.getObject();
		_log.d("OnPurchaseSucceeded: " + productId);
		
		BigFishNativeBridge.HideLongOperationUI(false);
		
		// Only the default product id counts as unlocking the game. If the game is already
		// purchased nothing is reported again, so a restore of an owned product does not complete
		// twice. Any other id is reported to native code as a failure.
		if (defaultProductId.equals(productId))
		{
			if (!BigFishNativeBridge.nativeIsPurchased()) {
				BigFishNativeBridge.NativeOnPurchaseCompleted();
				
				if (_isUserTriggeredPurchase && BigFishController.IsGoogle()) {
					ShowDialog(R.string.BFG_PURCHASE_COMPLETE, R.string.BFG_SUCCESS);
				}
			}
		}
		else
		{
			_log.w("OnPurchaseSucceeded: Purchasing finished for unknown product id - " + productId);
			BigFishNativeBridge.NativeOnPurchaseFailed();
		}
		
		// Focus returns and the user-started flag is cleared on every path, including unknown
		// products.
		BigFishNativeBridge.NativeFocusGain(false);
		_isUserTriggeredPurchase = false;
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseSucceededWithReceipt(NSNotification notification)
	{
		_log.d("OnPurchaseSucceededWithReceipt");
		
		// A success with a receipt is handled exactly like a plain success.
		OnPurchaseSucceeded(notification);
	}
	
	@SuppressWarnings("unused")
	public void OnRestoreCompleted(NSNotification notification)
	{
		_log.d("OnRestoreCompleted: " + Integer.toString(_restoredProductsCount));
		
		_restoredProductsCount = 0;
	}
	
	@SuppressWarnings("unused")
	public void OnRestoreFailed(NSNotification notification)
	{
		_log.w("OnRestoreFailed");
		
		// A restore failure always shows a dialog, unlike a purchase failure, which shows one only
		// for user-started purchases on Google builds.
		ShowDialog(R.string.BFG_PURCHASE_FAILED, R.string.BFG_PURCHASE_ERROR);
		BigFishNativeBridge.NativeFocusGain(false);
	}
	
	@SuppressWarnings("unused")
	public void OnRestoreSucceeded(NSNotification notification)
	{
		_log.d("OnRestoreSucceeded");
		
		// A restored product goes through the same path as a purchase, so it unlocks the game only
		// if its id is the default product id.
		OnPurchaseSucceeded(notification);
		_restoredProductsCount++;
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseCancelled(NSNotification notification)
	{
		_log.d("OnPurchaseCancelled");
	}
	
	// Amazon specific
	@SuppressWarnings("unused")
	public void OnPurchaseRevoked(NSNotification notification)
	{
		_log.d("OnPurchaseRevoked");
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseConsumptionSucceeded(NSNotification notification)
	{
		_log.d("OnPurchaseConsumptionSucceeded");
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseConsumptionFailed(NSNotification notification)
	{
		_log.w("OnPurchaseConsumptionFailed");
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseAskUser(NSNotification notification) {
		_log.d("OnPurchaseAskUser");
		
		// The purchase is confirmed at once with the product id from the notification; no prompt
		// is shown to the user here.
		String productId = (String)notification.getObject();
		bfgPurchase.sharedInstance().completePurchase(productId);
	}
	
	@SuppressWarnings("unused")
	public void OnPlacementContentStartPurchase(NSNotification notification) {
		// The placement content passes a Hashtable whose purchaseProductID entry names the
		// product. The purchase then starts as a game UI tap, so it is logged with index 0.
		Hashtable<?, ?> table = (Hashtable<?, ?>)notification.getObject();
		String productId = table.get("purchaseProductID").toString();
		_log.d("OnPlacementContentStartPurchase: " + productId);
		
		StartPurchase(true, productId);
	}
	
	@SuppressWarnings("unused")
	public void OnPurchaseGetUserIdSucceeded(NSNotification notification)
	{
		_log.d("OnPurchaseGetUserIdSucceeded");
	}
}
