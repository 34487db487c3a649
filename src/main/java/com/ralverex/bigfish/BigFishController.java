/*
 * Bridges the Big Fish SDK and the game's native engine for one Android activity. The constructor
 * records the controller as the static instance and creates a purchase controller only for trial
 * builds. onCreate then registers SDK notification observers, initializes the SDK and forwards
 * creation to the purchase controller. Later lifecycle calls are passed through to the purchase
 * controller, and onDestroy unregisters the observers. The observer methods log each notification
 * and turn focus, start and menu events into BigFishNativeBridge calls.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.ralverex.FriendsApplication;
import com.ralverex.IActivityController;
import com.ralverex.log.FriendsLog;

import java.util.Hashtable;

public class BigFishController implements IActivityController {
	private final FriendsLog _log = FriendsLog.getLogger(BigFishController.class);
	
	private final Activity _activity;
	private final BigFishPurchaseController _purchaseController;
	
	/**
	 * Overwritten by every constructor call, so GetInstance returns the most recently built
	 * controller, or null before any has been built.
	 */
	private static BigFishController _instance;	
	
	// Interface 				
	public BigFishController(final Activity activity)
	{
		_instance = this;
		_activity = activity;
		// Null for the full game; every lifecycle forwarder below checks for null before calling
		// into it.
		_purchaseController =  FriendsApplication.GetGamePreferences().IsFullGame() 
				? null 
				: new BigFishPurchaseController(); // Only trial version will use Big Fish Purchase
	}
	
	//
	//	Statics
	//	
	public static BigFishController GetInstance(){
		// Static entry points in BigFishNativeBridge reach the activity's controller through this;
		// they assume a controller has already been constructed.
		return _instance;
	}	
	
	public BigFishPurchaseController GetPurchaseController(){
		// Returns null in the full game, so callers that start or restore a purchase depend on a
		// trial build.
		return _purchaseController;
	}
		
	public static boolean IsGoogle(){
		// Any store other than Amazon, including an unknown store name, is treated as Google.
		return !IsAmazon();
	}
	
	public static boolean IsAmazon(){
		// The store name is matched ignoring case, so "Amazon" and "AMAZON" both count.
		return bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("amazon");
	}	
	
	//
	//	Ads
	//
	public void StartAds(){
		// Ads start only when the reachability check reports a connection; otherwise only a
		// warning is logged.
		if (BigFishNativeBridge.IsInternetConnectionPresent()){
			// If you support in-game ads then put your ad code here...			
		}
		else {
			_log.w("StartAds failed. IsInternetConnectionPresent is false");
		}
	}
	
	public void StopAds(){
		bfgManager.stopAds();
	}
	
	//
	// IActivityController Interface		
	//	
	public void onCreate (Bundle savedInstanceState)
	{
		// Observers are registered before the SDK is initialized below, so notifications posted
		// while it starts already have a receiver.
		AddObserver("OnColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE");
		AddObserver("OnWarmStart", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED");
		AddObserver("OnMoreGamesClosed", "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED");
		AddObserver("OnWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED");
		AddObserver("OnMainMenu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU");		
		AddObserver("OnBrandingCompleted", "BFGBRANDING_NOTIFICATION_COMPLETED");
		AddObserver("OnSplashNotificationCompleted", "BFGSPLASH_NOTIFICATION_COMPLETED");
		AddObserver("OnRatingAlertOpened", "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED");
		AddObserver("OnRatingAlertClosed", "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED");
		AddObserver("OnPlacementContentLoaded", "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED");
		AddObserver("OnPlacementContentClosed", "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED");
		AddObserver("OnPlacementContentError", "BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR");
		AddObserver("OnPlacementContentUnlockReward", "BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD");
		AddObserver("OnBigFishPause", "bfg_app_pause");
		AddObserver("OnBigFishResume", "bfg_app_resume");
				
		// SDK log lines are wrapped in a synthetic notification and passed straight to
		// OnBigFishLog, without going through the notification center.
		bfgUtils.setBfgNotificationLogHandler(new bfgUtils.LogHandler() {			
			public void post(String message) {
				BigFishController.this.OnBigFishLog(NSNotification.notificationWithName("BFG_NOTIFICATION_LOG", message));
			}
		});
		
		// The SDK must be initialized with the activity before BigFishNativeBridge can use
		// bfgManager.getParentViewController() to reach the UI thread.
		bfgManager.initializeWithActivity(_activity, savedInstanceState);		
		bfgManager.activityCreated(_activity);
		
		if (_purchaseController != null)
			_purchaseController.onCreate(savedInstanceState);
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (_purchaseController != null)
			_purchaseController.onActivityResult(requestCode, resultCode, data);
	}	
		
	public void onStart(){
		if (_purchaseController != null)
			_purchaseController.onStart();
	}
	
	public void onPause(){
		if (_purchaseController != null)
			_purchaseController.onPause();
	}
	
	public void onResume(){
		if (_purchaseController != null)
			_purchaseController.onResume();
	}
	
	public void onDestroy(){
		// A destroyed activity's controller stops observing, so a recreated one is the only one
		// that hears the SDK.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		
		if (_purchaseController != null)
			_purchaseController.onDestroy();
	}
	
	
	//	Observers
	//	
	public void OnColdStart(final NSNotification notification){
		_log.i("OnColdStart");
		// A cold start starts the native game; a warm start (OnWarmStart) only restores focus.
		BigFishNativeBridge.NativeGameAppStart();
	}
	
	public void OnWarmStart(final NSNotification notification){
		_log.i("OnWarmStart");
		BigFishNativeBridge.NativeFocusGain(true);
	}
	
	public void OnMoreGamesClosed(final NSNotification notification){
		_log.i("OnMoreGamesClosed");
		StartAds();
	}
	
	public void OnWebBrowserClosed(final NSNotification notification){
		_log.i("OnWebBrowserClosed");
	}
	
	public void OnMainMenu(final NSNotification notification){
		_log.i("OnMainMenu");
		BigFishNativeBridge.NativeOnGDNMainMenuPressed();
	}
	
	public void OnBrandingCompleted(final NSNotification notification){
		_log.i("OnBrandingCompleted");
	}
	
	public void OnSplashNotificationCompleted(final NSNotification notification){		
		_log.i("OnSplashNotificationCompleted");
		BigFishNativeBridge.NativeOnISPlashSubscriptionCompleted();
	}
	
	public void OnRatingAlertOpened(final NSNotification notification){
		_log.i("OnRatingAlertOpened");
		// The rating dialog pauses the game the same way placement content does: opening it takes
		// focus away and closing it gives focus back.
		BigFishNativeBridge.NativeFocusLost();
	}
	
	public void OnRatingAlertClosed(final NSNotification notification){
		_log.i("OnRatingAlertClosed");
		BigFishNativeBridge.NativeFocusGain(false);
	}
	
	private Hashtable<String, Object> getHashtableFromNotification (NSNotification notification)
	{
		// Returns null when the notification or its object is null, or when the object is not a
		// Hashtable.
		Hashtable<String, Object> objectContents = null;
		
		if (notification != null && notification.getObject() != null)
		{
			try {
				// Generic types are erased at run time, so this cast only checks for Hashtable;
				// the key and value types are not verified here.
				objectContents = (Hashtable<String, Object>)notification.getObject();
			} 
			catch (Exception e) {
			}			 
		}
		
		return objectContents;
	}		
	
	private String getValueFromNotification (NSNotification notification, String key)
	{
		// Returns an empty string rather than null whenever the table, the key or a String value
		// is missing; for example, an Integer stored under "contentName" yields "".
		String value = "";
		Hashtable<String, Object> objectContents = null;		
		
		if (null == (objectContents = getHashtableFromNotification(notification)))
			return value;
		
		Object object = objectContents.get(key);
		if (object == null)
			return value;
		
		if (object instanceof String)
			value = (String)object;
		
		return value;
	}
	
	public void OnPlacementContentLoaded(final NSNotification notification){
		String contentName = getValueFromNotification(notification, "contentName");
		_log.i("OnPlacementContentLoaded: " + contentName);
		
		BigFishNativeBridge.NativeFocusLost();
	}
	
	public void OnPlacementContentClosed(final NSNotification notification){
		String contentName = getValueFromNotification(notification, "contentName");
		_log.i("OnPlacementContentClosed: " + contentName);
		
		BigFishNativeBridge.NativeFocusGain(false);		
	}
	
	public void OnPlacementContentError(final NSNotification notification){
		String contentName = getValueFromNotification(notification, "contentName");
		_log.w("OnPlacementContentError: " + contentName);
	}
	
	public void OnPlacementContentUnlockReward(final NSNotification notification)
	{		
		String contentName = getValueFromNotification(notification, "contentName");
		_log.i("OnPlacementContentUnlockReward: " + contentName);
	}					 
	
	public void OnBigFishPause(final NSNotification notification){
		// String concatenation prints a null object as "null".
		_log.i("OnBigFishPause: " + notification.getObject());
	}
	
	public void OnBigFishResume(final NSNotification notification){
		_log.i("OnBigFishResume: " + notification.getObject());
	}
	
	public void OnBigFishLog(final NSNotification notification){
		// A null object is logged as an empty message.
		final String message = "OnBigFishLog: " + ((notification.getObject() != null) ? (String)notification.getObject() : "");
		_log.i(message);
	}
	
	private void AddObserver(final String notificationSelector, final String notificationName)
	{
		// Each selector string must exactly match the name of a public method of this class that
		// takes an NSNotification. Renaming a handler without changing its string silently stops
		// it from receiving notifications.
		NSNotificationCenter.initialize();
        NSNotificationCenter.defaultCenter().addObserver(this, notificationSelector, notificationName, null);
	}
}
