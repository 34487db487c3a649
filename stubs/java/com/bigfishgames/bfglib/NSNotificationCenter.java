// Stand-in for the Big Fish SDK's NSNotificationCenter (the SDK is not served by any registry).
// A notification calls, on each observer of its name, the public method named by the selector.
package com.bigfishgames.bfglib;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class NSNotificationCenter {
	private static NSNotificationCenter sDefaultCenter;

	private static class Observer {
		final Object mObserver;
		final String mSelector;
		final String mName;

		Observer(Object observer, String selector, String name) {
			mObserver = observer;
			mSelector = selector;
			mName = name;
		}
	}

	private final ArrayList<Observer> mObservers = new ArrayList<Observer>();

	public static void initialize() {
		if (sDefaultCenter == null)
			sDefaultCenter = new NSNotificationCenter();
	}

	public static NSNotificationCenter defaultCenter() {
		return sDefaultCenter;
	}

	public void addObserver(Object observer, String selector, String name, Object object) {
		mObservers.add(new Observer(observer, selector, name));
	}

	public void removeObserver(Object observer) {
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			if (mObservers.get(i).mObserver == observer)
				mObservers.remove(i);
		}
	}

	public void postNotification(NSNotification notification) {
		// A copy: an observer may remove itself while it is called.
		for (Observer observer : new ArrayList<Observer>(mObservers)) {
			if (!observer.mName.equals(notification.getName()))
				continue;
			try {
				observer.mObserver.getClass().getMethod(observer.mSelector, NSNotification.class).invoke(observer.mObserver, notification);
			}
			catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException("No public method " + observer.mSelector + "(NSNotification)", e);
			}
		}
	}

	/**
	 * The SDK answers later: the notification is posted on the main looper after the call.
	 */
	public static void postLater(final String name, final Object object) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				initialize();
				sDefaultCenter.postNotification(NSNotification.notificationWithName(name, object));
			}
		});
	}
}
