/*
 * The instance methods pass their fixed tag to the static ones, which call android.util.Log
 * directly, so both forms write the same log lines.
 */
package com.ralverex.log;

import android.util.Log;

/**
 * Logging through android.util.Log: an instance logs under its class's simple name, the statics
 * under the given tag.
 */
public class FriendsLog {
	private final String _tag;

	private FriendsLog(String tag) {
		_tag = tag;
	}

	public static FriendsLog getLogger(Class<?> cls) {
		// The tag is the class's simple name without the package, for example SplashActivity; the
		// tests look up log lines by such tags.
		return new FriendsLog(cls.getSimpleName());
	}

	public void d(String message) { d(_tag, message); }
	public void i(String message) { i(_tag, message); }
	public void w(String message) { w(_tag, message); }
	public void e(String message) { e(_tag, message); }
	public void e(String message, Throwable throwable) { e(_tag, message, throwable); }

	public static void d(String tag, String message) { Log.d(tag, message); }
	public static void i(String tag, String message) { Log.i(tag, message); }
	public static void w(String tag, String message) { Log.w(tag, message); }
	public static void e(String tag, String message) { Log.e(tag, message); }
	public static void e(String tag, String message, Throwable throwable) { Log.e(tag, message, throwable); }
}
