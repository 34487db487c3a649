// Stand-in for the Big Fish SDK's NSNotification (the SDK is not served by any registry).
package com.bigfishgames.bfglib;

public class NSNotification {
	private final String mName;
	private final Object mObject;

	private NSNotification(String name, Object object) {
		mName = name;
		mObject = object;
	}

	public static NSNotification notificationWithName(String name, Object object) {
		return new NSNotification(name, object);
	}

	public String getName() {
		return mName;
	}

	public Object getObject() {
		return mObject;
	}
}
