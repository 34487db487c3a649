// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: a plain view in place of the engine's GL
// surface, holding the game's text field.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class Cocos2dxGLSurfaceView extends FrameLayout {
	private final Cocos2dxEditText mCocos2dxEditText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(20, 40, 70));
		mCocos2dxEditText = new Cocos2dxEditText(context);
		addView(mCocos2dxEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return mCocos2dxEditText;
	}
}
