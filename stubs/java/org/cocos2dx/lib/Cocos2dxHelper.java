// Stand-in for cocos2d-x's Cocos2dxHelper: there is no GL thread here, so its work runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
