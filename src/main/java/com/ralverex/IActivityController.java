package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

/**
 * The lifecycle of one activity, forwarded to a controller.
 */
public interface IActivityController {
	/**
	 * There is no onStop or onRestart: controllers hear only these six calls.
	 */
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onResume();
	void onPause();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
