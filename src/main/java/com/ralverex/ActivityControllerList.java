/*
 * Fans each lifecycle call of an activity out to a list of controllers, in the order add was
 * called; being an IActivityController itself, the list can stand wherever one controller is
 * expected.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The controllers of one activity. Each lifecycle call is forwarded to all of them in the order
 * they were added.
 */
public class ActivityControllerList implements IActivityController {
	/**
	 * Duplicates are kept, so a controller added twice gets every call twice, and nothing is ever
	 * removed.
	 */
	private final ArrayList<IActivityController> _controllers = new ArrayList<IActivityController>();

	public void add(IActivityController controller) {
		_controllers.add(controller);
	}

	public void onCreate(Bundle savedInstanceState) {
		// A controller that calls add while a call is being forwarded makes the for-each iterator
		// throw ConcurrentModificationException.
		for (IActivityController controller : _controllers)
			controller.onCreate(savedInstanceState);
	}

	public void onStart() {
		for (IActivityController controller : _controllers)
			controller.onStart();
	}

	public void onResume() {
		for (IActivityController controller : _controllers)
			controller.onResume();
	}

	public void onPause() {
		for (IActivityController controller : _controllers)
			controller.onPause();
	}

	public void onDestroy() {
		for (IActivityController controller : _controllers)
			controller.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityController controller : _controllers)
			controller.onActivityResult(requestCode, resultCode, data);
	}
}
