package org.cocos2dx.javascript.processor;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the activity and application context that the app hands to its processors.
 */
public class INativeJSProcessor {

    static public Cocos2dxActivity activity;
    static public Context application;
}
