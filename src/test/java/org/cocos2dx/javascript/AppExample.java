package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.cocos2dx.javascript.processor.NativeJSGDTProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, then calls the ad bridge as the game's script would; each
 * script that reaches the bridge is printed. Run with: mvn test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void run() {
        Robolectric.buildActivity(AppActivity.class).setup();
        NativeJSGDTProcessor.initTTAdSDK("1110", "game");
        idle();
        NativeJSGDTProcessor.loadAd("reward", "player1");
        idle();
        NativeJSGDTProcessor.showAd();
        NativeJSGDTProcessor.loadSplashAd("splash");
        idle();
        NativeJSGDTProcessor.loadInteractionAd("interstitial");
        idle();
        NativeJSGDTProcessor.onShowInteractionAd();
        NativeJSGDTProcessor.loadBannerAd("banner");
        NativeJSGDTProcessor.onShowBannerAd();
        idle();
        NativeJSGDTProcessor.closeBannerAd();
        NativeJSGDTProcessor.loadinfoFlowExpressAd("feed");
        idle();
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        idle();
        NativeJSGDTProcessor.closeInfoFlowAd();
        idle();
    }
}
