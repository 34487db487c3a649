package com.ralverex.bigfish;

/**
 * Game events reported by the native game; the id is the constant's position.
 */
public enum BigFishEvent {
	/**
	 * Ids are ordinals, so add new events at the end: reordering changes what the native ids mean.
	 */
	MAIN_MENU_SHOWN,
	RATE_MAIN_MENU_CANCELED,
	OPTIONS_SHOWN,
	PURCHASE_MAIN_MENU_SHOWN,
	PURCHASE_MAIN_MENU_CLOSED,
	GAME_COMPLETED,
	GAME_HINT_REQUEST,
	PURCHASE_PAYWALL_SHOWN,
	PURCHASE_PAYWALL_CLOSED,
	LEVEL_START,
	LEVEL_FINISHED,
	MINIGAME_START,
	MINIGAME_SKIPPED,
	MINIGAME_FINISHED,
	ACHIEVEMENT_EARNED;

	/**
	 * Null for an unknown id.
	 */
	public static BigFishEvent Get(int id) {
		final BigFishEvent[] events = values();
		// Ids below 0 or from 15 up would otherwise index past the array.
		return (id >= 0 && id < events.length) ? events[id] : null;
	}
}
