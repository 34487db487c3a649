/*
 * Static entry points, mostly called by the native game, that reach Android and the Big Fish SDK,
 * together with wrappers that call back into native code. UI and SDK work is posted to the
 * activity that bfgManager holds as its parent, so none of these posts work until
 * BigFishController.onCreate has initialized the SDK. Callbacks into the engine are queued on the
 * Cocos2d-x GL thread through Cocos2dxHelper.runOnGLThread. Game-reporting calls map an integer
 * event id to a BigFishEvent and then to the matching bfgGameReporting call. Purchase and ad
 * actions go through BigFishController.GetInstance(), which relies on the controller having been
 * constructed first.
 */
package com.ralverex.bigfish;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgReachability;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.ralverex.FriendsApplication;
import com.ralverex.FriendsKeyboardHandler;
import com.ralverex.graphics.ImageHelper;
import com.ralverex.log.FriendsLog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.R;

public class BigFishNativeBridge {
	public final static String TAG = BigFishNativeBridge.class.getSimpleName();
	
	//
	//	Interface
	//		    
	public static void SaveWallpaperJpg (final byte [] jpgImage)
	{
		FriendsLog.d(TAG, "SaveWallpaperJpg");
		
		// Saving the file and showing the dialog both run on the UI thread. The dialog text
		// depends only on the boolean returned by ImageHelper.
		runOnUiThread(new Runnable() {
			public void run() {
				final Cocos2dxActivity mainActivity = Cocos2dxActivity.getActivity();
				final boolean isSuccess = ImageHelper.SaveWallpaperJpg(jpgImage, mainActivity);
				
				if (isSuccess){
					mainActivity.showDialog(
							mainActivity.getResources().getString(R.string.BFG_SUCCESS), 
							mainActivity.getResources().getString(R.string.CE_SET_WALLPAPER_SAVE_SUCCESS));				
				}
				else {
					mainActivity.showDialog(
							mainActivity.getResources().getString(R.string.BFG_ERROR), 
							mainActivity.getResources().getString(R.string.CE_SET_WALLPAPER_SAVE_SUCCESS_NOT));	
				}
        	}
		});
	}
	
	public static String GetGameVersion (){
		// Returned when the package lookup throws, for example if there is no activity yet.
		String res = "1.0.0";

		try{
			final Cocos2dxActivity mainActivity = Cocos2dxActivity.getActivity();
			final PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			// Holds whatever version name the manifest declares, which is not necessarily the
			// "1.0.0" default.
			res = pInfo.versionName;
		}
		catch(Exception ex) {}

		return res;
	}
	
	public static int GetMemoryUsageInKb (){
		int totalPss = 0;
		
		try{
			final int pid = android.os.Process.myPid();
			final ActivityManager activityManager = (ActivityManager)Cocos2dxActivity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);		
			// The request asks about a single pid, so the result array has one entry.
			final Debug.MemoryInfo memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid})[0];
		
			// Total PSS is reported in kilobytes, which matches this method's name.
			totalPss = memoryInfo.getTotalPss();
		}
		catch(Exception ex) {
			// Any failure, such as no activity yet, is reported as 0 KB rather than thrown to the
			// native caller.
			return 0;
		}
		

		return totalPss;		
	}
	
	public static boolean IsFullGame(){
		return FriendsApplication.GetGamePreferences().IsFullGame();
	}
	
	public static boolean IsDebugDefined(){
		return FriendsApplication.GetGamePreferences().IsDebugDefined();
	}	
	
	public static void ShowLongOperationUI(){
		// The no-argument forms always fade; pass false to the boolean overloads to show or hide
		// without a fade.
		ShowLongOperationUI(true);
	}
	
	public static void HideLongOperationUI(){
		HideLongOperationUI(true);
	}		
	
	public static void ShowLongOperationUI(final boolean isToFade) {
    	runOnUiThread(new Runnable() {
			public void run() {				
				final Cocos2dxActivity mainActivity = Cocos2dxActivity.getActivity();
				// The overlay is attached to the activity's top layout, so the activity and its
				// layout must exist when this task runs.
				mainActivity.getLongOperationUI().Show(mainActivity, mainActivity.getTopLayout(), isToFade);				
    		}
    	});
    }
    
    public static void HideLongOperationUI(final boolean isToFade) {    	
    	runOnUiThread(new Runnable() {
			public void run() {
				final Cocos2dxActivity mainActivity = Cocos2dxActivity.getActivity();										
				mainActivity.getLongOperationUI().Hide(isToFade);				
    		}
    	});
    }
    
    public static void SetKeyboardProperties (final int maxLength, final boolean isUseOnlyLettersAndDigits)
    {    	
    	runOnUiThread(new Runnable() {
			public void run() {
				final Cocos2dxEditText editText = Cocos2dxActivity.getActivity().getGLSurfaceView().getCocos2dxEditText();
				// The edit text may not exist yet, and in that case no filters are applied. The
				// filters limit input to maxLength characters and, when asked, to letters and
				// digits only.
				if(editText != null)
					editText.setFilters(FriendsKeyboardHandler.GetTextFieldInputFilters(maxLength, isUseOnlyLettersAndDigits));
    		}
    	});
    }
        
	//
	//	Ads
	//			
	public static void OnMainMenuAppeared(){
		FriendsLog.d(TAG, "OnMainMenuAppeared");
		runOnUiThread(new Runnable() {
			public void run() {
				// The ad calls go through the controller instance on the UI thread instead of
				// calling bfgManager directly from the native caller's thread.
				BigFishController.GetInstance().StartAds();
			}
		});		
	}
	
	public static void OnMainMenuDisappeared(){
		FriendsLog.d(TAG, "OnMainMenuDisappeared");
		runOnUiThread(new Runnable() {
			public void run() {
				BigFishController.GetInstance().StopAds();
			}
		});		
	}
	
	//
	//	Big Fish UI
	//
	public static void OnMoreGamesPressed(){
		FriendsLog.d(TAG, "OnMoreGamesPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgManager.sharedInstance().showMoreGames();
			}
		});		
	}
	
	public static void OnNewsletterPressed()
	{
		FriendsLog.d(TAG, "OnNewsletterPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgSplash.displayNewsletter(bfgManager.getParentViewController());
			}
		});		
	}

	public static void OnSupportPressed(){
		FriendsLog.d(TAG, "OnSupportPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgManager.sharedInstance().showSupport();
			}
		});		
	}

	public static void OnPrivacyPolicyPressed(){
		FriendsLog.d(TAG, "OnPrivacyPolicyPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgManager.sharedInstance().showPrivacy();
			}
		});		
	}
	
	public static void OnTermsOfUsePressed(){
		FriendsLog.d(TAG, "OnTermsOfUsePressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgManager.sharedInstance().showTerms();
			}
		});		
	}
		
	public static void OnUnlockNowPressed () {
		FriendsLog.d(TAG, "OnUnlockNowPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				BigFishController bigFishController = BigFishController.GetInstance();
				// GetPurchaseController() is null in the full game, so this path needs a trial
				// build; the null argument is passed through to StartPurchase unchanged.
				bigFishController.GetPurchaseController().StartPurchase(true, null);
			}
		});
	}
	
	public static void OnAlreadyPurchasedPressed () {
		FriendsLog.d(TAG, "OnAlreadyPurchasedPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				BigFishController bigFishController = BigFishController.GetInstance();
				// Like OnUnlockNowPressed, this needs the trial-only purchase controller.
				bigFishController.GetPurchaseController().RestorePurchase(true);
			}
		});
	}
	
	public static void OnGuidePressed(){
	}
	
	//
	//	Rating
	//
	public static void OnRateNowPressed(){
		FriendsLog.d(TAG, "OnRateNowPressed");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgRating.sharedInstance().mainMenuRateApp();
			}
		});
	}		
	public static void OnRateTriggered(){
		FriendsLog.d(TAG, "OnRateTriggered");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgRating.sharedInstance().userDidSignificantEvent(bfgManager.getParentViewController());
			}
		});
	}		
	public static void OnMainMenuGiveFeedback(){
		FriendsLog.d(TAG, "OnMainMenuGiveFeedback");
		
		runOnUiThread(new Runnable() {
			public void run() {
				bfgRating.sharedInstance().mainMenuGiveFeedback(bfgManager.getParentViewController());
			}
		});
	}
	
	//
	// MainMenu
	//
	public static boolean IsCanShowNewsletterButton(){
		// The button is offered only while the SDK reports that no newsletter has been sent.
		return !bfgSplash.getNewsletterSent();
	}
	
	public static boolean IsCanShowMainMenuRateButton(){
		return bfgRating.sharedInstance().canShowMainMenuRateButton();
	}
	
	//
	//	bfgReachability
	//
	public static boolean IsInternetConnectionPresent(){
		final int status = bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus();
		
		// Any nonzero reachability status counts as connected; only status 0 counts as offline.
		return status != 0;
	}
	
	//
    //  GDN Reporting
    //
	public static void ReportEvent (final int event){ 
		runOnUiThread(new Runnable() {
			public void run() {
				// Get maps the native integer id to the enum and returns null for ids it does not
				// know, which are logged and dropped.
				final BigFishEvent eventObject = BigFishEvent.Get(event);
				
				if (eventObject == null){
					FriendsLog.w(TAG, "ReportEvent doesn't exists with id = " + event);
			        return;
				}
				
				FriendsLog.i(TAG, "ReportEvent: " + eventObject.toString());
				
				switch (eventObject){    
		    		case MAIN_MENU_SHOWN:
		    			bfgGameReporting.sharedInstance().logMainMenuShown();
		    		break;    		
		    		case RATE_MAIN_MENU_CANCELED:
		    			bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
		    		break;    		
		    		case OPTIONS_SHOWN:
		    			bfgGameReporting.sharedInstance().logOptionsShown();
		    		break;    		
		    	    case PURCHASE_MAIN_MENU_SHOWN:
		    	    	bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
		    	    break;
		    	    case PURCHASE_MAIN_MENU_CLOSED:
		    	    	bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed();
		    	    break;
		    	    case GAME_COMPLETED:
		    	    	bfgGameReporting.sharedInstance().logGameCompleted();
		    	    break;
		            case GAME_HINT_REQUEST:
		            	bfgGameReporting.sharedInstance().logGameHintRequested(); 
		            break;
		    	    // Events that need an id are handled in ReportEventWithID, so reaching this
		    	    // default case sends nothing.
		    	    default:{}
		    	}				
    		}
    	});
	}
	
	public static void ReportEventWithID (final int event, final String id){
		runOnUiThread(new Runnable() {
			public void run() {
				final BigFishEvent eventObject = BigFishEvent.Get(event);
				
				if (eventObject == null){
					FriendsLog.w(TAG, "ReportEvent doesn't exists with id = " + event);
			        return;
				}
				
				FriendsLog.i(TAG, "ReportEventWithID: " + eventObject.toString() + " " + id);
				
				// The id is passed through to the SDK for pay-wall, level, mini-game and
				// achievement events. For the pay-wall-closed event the id is only logged.
				switch (eventObject){
					case PURCHASE_PAYWALL_SHOWN:
						bfgGameReporting.sharedInstance().logPurchasePayWallShown(id);
					break;
		    	    case PURCHASE_PAYWALL_CLOSED:
		    	    	bfgGameReporting.sharedInstance().logIAPButtonTapped(3);
		    	    	bfgGameReporting.sharedInstance().logPurchasePayWallClosed();
		    	    break;
					case LEVEL_START:
						bfgGameReporting.sharedInstance().logLevelStart(id);
					break;
					case LEVEL_FINISHED:
						bfgGameReporting.sharedInstance().logLevelFinished(id);
					break;
					case MINIGAME_START:
						bfgGameReporting.sharedInstance().logMiniGameStart(id);
					break;
					case MINIGAME_SKIPPED:
						bfgGameReporting.sharedInstance().logMiniGameSkipped(id);
					break;
					case MINIGAME_FINISHED:
						bfgGameReporting.sharedInstance().logMiniGameFinished(id);
					break;
					case ACHIEVEMENT_EARNED:
						bfgGameReporting.sharedInstance().logAchievementEarned(id);
					break;
					// Events without an id belong to ReportEvent; any event not listed here is
					// logged above but not reported.
					default:{}
				}
    		}
    	});
	}
	
	
	private static void runOnUiThread (Runnable runnable){
		// The parent view controller is the activity the SDK was initialized with, so this throws
		// if called before BigFishController.onCreate.
		bfgManager.getParentViewController().runOnUiThread(runnable);
	}
	
	//
	//	Native calls
	//
	private static native void nativeGameAppStart();
	private static native void nativeOnPurchaseCompleted();
	/**
	 * Package-private, unlike the other native methods, so other classes in this package can query
	 * the native purchase state directly.
	 */
	static native boolean nativeIsPurchased();
	private static native void nativeOnPurchaseFailed();
	private static native void nativeFocusGain();
	private static native void nativeOnMainMenuPressed();
	private static native void nativeFocusLost();
	private static native void nativeOnISPlashSubscriptionCompleted();	
	
	public static void NativeGameAppStart(){
		// Each wrapper queues its native call on the GL thread, so the engine receives it on its
		// own thread and after the Java caller has returned.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				nativeGameAppStart();
			}
        });
	}
	
	public static void NativeOnISPlashSubscriptionCompleted(){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				nativeOnISPlashSubscriptionCompleted();
			}
        });
	}
	
	public static void NativeOnPurchaseFailed(){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				nativeOnPurchaseFailed();
			}
        });
	}
	
	public static void NativeOnPurchaseCompleted(){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				nativeOnPurchaseCompleted();
			}
        });
	}
	
	public static void NativeOnGDNMainMenuPressed(){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				// Focus is restored before the main-menu handler runs, so the engine is active
				// when it handles the press.
				nativeFocusGain();
				nativeOnMainMenuPressed();
			}
        });
	}
	
	/**
	 * The native focus-lost handler is reached only through this method.
	 */
	public static void NativeFocusLostForReal()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				nativeFocusLost();
			}
        });
	}	
	
	public static void NativeFocusLost()
	{
		// The queued task has an empty body, so this call posts work to the GL thread without
		// calling into native code.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
			}
        });
	}
	
	public static void NativeFocusGain(final boolean isColdStart)
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				// The engine receives the same focus-gain call whatever isColdStart is.
				nativeFocusGain();
			}
        });
	}	
}
