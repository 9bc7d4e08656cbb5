/*
 * Publishes this activity and its application to NativeJSGDTProcessor's static fields when it is
 * created, and has the processor release them once it is destroyed, so the ad bridge works on the
 * live activity.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.processor.NativeJSGDTProcessor;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeJSGDTProcessor.activity = this;
        NativeJSGDTProcessor.application = getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeJSGDTProcessor.releaseActivity();
    }
}
