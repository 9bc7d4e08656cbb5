package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's script bridge: it prints the script that the engine would
 * evaluate, on stdout and in the log.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        System.out.println("evalString: " + value);
        Log.d("Cocos2dxJavascriptJavaBridge", value);
    }
}
