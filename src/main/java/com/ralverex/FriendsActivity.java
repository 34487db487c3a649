/*
 * Registers the game's two controllers, crash reporting first and BigFishController second, so
 * each forwarded lifecycle call reaches them in that order.
 */
package com.ralverex;

import com.ralverex.bigfish.BigFishController;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity.
 */
public class FriendsActivity extends Cocos2dxActivity {
	@Override
	protected void createControllers(ActivityControllerList activityControllers) {
		activityControllers.add(new HockeyAppController(this, null));
		activityControllers.add(new BigFishController(this));
	}
}
