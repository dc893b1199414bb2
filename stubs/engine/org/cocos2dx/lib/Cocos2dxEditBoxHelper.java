// Stand-in for the cocos2d-x engine's Cocos2dxEditBoxHelper: only keeps the soft keyboard height.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxEditBoxHelper {
    private static float sKeyboardHeight = 0;

    public static void setKeyboardHeight(float height) {
        sKeyboardHeight = height;
        Log.d("Cocos2dxEditBoxHelper", "setKeyboardHeight " + height);
    }
}
