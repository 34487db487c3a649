package com.ralverex;

import android.app.Application;

/**
 * The game's application: loads the build's settings once, when the process starts.
 */
public class FriendsApplication extends Application {
	/**
	 * Null until onCreate runs. AppTests replaces it by this field name, so renaming the field
	 * breaks the tests.
	 */
	private static GamePreferences _gamePreferences;

	@Override
	public void onCreate() {
		super.onCreate();

		_gamePreferences = GamePreferences.Load(getResources());
	}

	public static GamePreferences GetGamePreferences() {
		return _gamePreferences;
	}
}
