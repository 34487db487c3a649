// Stand-in for cocos2d-x's Cocos2dxActivity (the engine's Java side): loads the native game and
// shows a plain view where the engine would render.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ralverex.ActivityWithControllers;
import com.ralverex.LongOperationUI;

public abstract class Cocos2dxActivity extends ActivityWithControllers {
	private static Cocos2dxActivity sContext;

	private final LongOperationUI mLongOperationUI = new LongOperationUI();
	private FrameLayout mFrameLayout;
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Cocos2dxActivity getActivity() {
		return sContext;
	}

	/**
	 * The native game: libcocos2dcpp.
	 */
	public static void onLoadNativeLibraries(Activity activity) {
		// The library name is fixed in this stub, whereas cocos2d-x reads it from the
		// android.app.lib_name meta-data in the app's manifest.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sContext = this;
		onLoadNativeLibraries(this);

		super.onCreate(savedInstanceState);

		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFrameLayout.addView(mGLSurfaceView);
		setContentView(mFrameLayout);
	}

	public FrameLayout getTopLayout() {
		return mFrameLayout;
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public LongOperationUI getLongOperationUI() {
		return mLongOperationUI;
	}

	public void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
