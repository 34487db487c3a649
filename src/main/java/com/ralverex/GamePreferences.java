/*
 * Holds the build's settings as immutable fields, read once from resources by Load; the getters
 * only return them.
 */
package com.ralverex;

import android.content.res.Resources;

import org.cocos2dx.lib.R;

/**
 * The build's settings, shipped in res/values/game_preferences.xml.
 */
public class GamePreferences {
	private final boolean _isFullGame;
	private final boolean _isDebugDefined;
	private final boolean _isUseObbMainFile;
	private final int _obbMainVersionCode;
	private final long _obbMainSize;

	/**
	 * Package-private, so that Load, and other code in the same package such as the tests, can
	 * build settings other than the shipped ones.
	 */
	GamePreferences(boolean isFullGame, boolean isDebugDefined, boolean isUseObbMainFile, int obbMainVersionCode, long obbMainSize) {
		_isFullGame = isFullGame;
		_isDebugDefined = isDebugDefined;
		_isUseObbMainFile = isUseObbMainFile;
		_obbMainVersionCode = obbMainVersionCode;
		_obbMainSize = obbMainSize;
	}

	static GamePreferences Load(Resources resources) {
		// The OBB size is read as an int and widened to long, so the resource can describe at most
		// 2147483647 bytes.
		return new GamePreferences(
				resources.getBoolean(R.bool.is_full_game),
				resources.getBoolean(R.bool.is_debug_defined),
				resources.getBoolean(R.bool.is_use_obb_main_file),
				resources.getInteger(R.integer.obb_main_version_code),
				resources.getInteger(R.integer.obb_main_size));
	}

	public boolean IsFullGame() {
		return _isFullGame;
	}

	public boolean IsDebugDefined() {
		return _isDebugDefined;
	}

	public boolean IsUseObbMainFile() {
		return _isUseObbMainFile;
	}

	public int GetObbMainVersionCode() {
		return _obbMainVersionCode;
	}

	/**
	 * The OBB main file's size in bytes.
	 */
	public long GetObbMainSize() {
		return _obbMainSize;
	}
}
