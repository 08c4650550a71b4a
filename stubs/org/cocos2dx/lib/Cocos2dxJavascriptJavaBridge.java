// Stand-in for the Cocos2d-x engine's bridge to the game's JavaScript (org.cocos2dx.lib): there is no
// JS engine here, so the script that the game would run is written to the log under this class's name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
