/*
 * Owns one controller list per activity instance and lets the subclass fill it in
 * createControllers during onCreate. It then forwards the lifecycle after super on the way up and
 * for results, and before super for pause and destroy, so the controllers always run while the
 * activity is still set up.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity whose controllers are created in onCreate and then get every lifecycle call.
 */
public abstract class ActivityWithControllers extends Activity {
	private final ActivityControllerList _controllers = new ActivityControllerList();

	protected abstract void createControllers(ActivityControllerList activityControllers);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the forwarded onCreate, or the controllers it adds would miss that
		// call.
		createControllers(_controllers);
		_controllers.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		_controllers.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_controllers.onResume();
	}

	@Override
	protected void onPause() {
		_controllers.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		_controllers.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_controllers.onActivityResult(requestCode, resultCode, data);
	}
}
