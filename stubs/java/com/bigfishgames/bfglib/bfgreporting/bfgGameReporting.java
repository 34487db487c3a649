// Stand-in for the Big Fish SDK's bfgGameReporting (the SDK is not served by any registry): each
// event is logged with its argument instead of being reported.
package com.bigfishgames.bfglib.bfgreporting;

import com.bigfishgames.bfglib.bfgutils.bfgUtils;

public class bfgGameReporting {
	private static final bfgGameReporting sInstance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance() {
		return sInstance;
	}

	public void logMainMenuShown() { bfgUtils.log("logMainMenuShown"); }
	public void logRateMainMenuCanceled() { bfgUtils.log("logRateMainMenuCanceled"); }
	public void logOptionsShown() { bfgUtils.log("logOptionsShown"); }
	public void logPurchaseMainMenuShown() { bfgUtils.log("logPurchaseMainMenuShown"); }
	public void logPurchaseMainMenuClosed() { bfgUtils.log("logPurchaseMainMenuClosed"); }
	public void logGameCompleted() { bfgUtils.log("logGameCompleted"); }
	public void logGameHintRequested() { bfgUtils.log("logGameHintRequested"); }
	public void logPurchasePayWallShown(String id) { bfgUtils.log("logPurchasePayWallShown " + id); }
	public void logPurchasePayWallClosed() { bfgUtils.log("logPurchasePayWallClosed"); }
	public void logIAPButtonTapped(int button) { bfgUtils.log("logIAPButtonTapped " + button); }
	public void logLevelStart(String id) { bfgUtils.log("logLevelStart " + id); }
	public void logLevelFinished(String id) { bfgUtils.log("logLevelFinished " + id); }
	public void logMiniGameStart(String id) { bfgUtils.log("logMiniGameStart " + id); }
	public void logMiniGameSkipped(String id) { bfgUtils.log("logMiniGameSkipped " + id); }
	public void logMiniGameFinished(String id) { bfgUtils.log("logMiniGameFinished " + id); }
	public void logAchievementEarned(String id) { bfgUtils.log("logAchievementEarned " + id); }
}
