/*
 * Drives NativeJSGDTProcessor as the game's script would, inside an AppActivity built by
 * Robolectric, and checks both the views it places and the scripts it sends back. The sent scripts
 * are read from Robolectric's log under the Cocos2dxJavascriptJavaBridge tag after the main looper
 * idles, so each check sees only what was sent since the previous one. Ads are clicked through
 * their "Ad" and "Close" text views. Every test starts from a fresh activity with the feed fields
 * reset, and calls init first, which sends InitSDK and adds the banner host.
 */
package org.cocos2dx.javascript.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeJSGDTProcessorTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // These fields are static and outlive each activity, so clearing them keeps an earlier
        // test's feed out of this one.
        NativeJSGDTProcessor.nativeExpressAD = null;
        NativeJSGDTProcessor.infoFlowADView = null;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Drops log entries made during activity setup, so the first sent() sees only bridge
        // scripts.
        ShadowLog.clear();
    }

    @After
    public void finish() {
        // Skips destroy when the activity was already released, as in
        // destroyingTheActivityReleasesIt, which destroys it itself.
        if (NativeJSGDTProcessor.activity != null) controller.destroy();
    }

    private void init() {
        NativeJSGDTProcessor.initTTAdSDK("1110", "p");
        assertEquals(events("InitSDK"), sent());
    }

    /** The scripts that reached the bridge since the last call, once the main looper is idle. */
    private static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        ShadowLog.clear();
        return scripts;
    }

    /**
     * Builds the exact script text, with the event JSON in single quotes and param "1". For
     * example, js("onAdShow", false) gives
     * GDTAdProxyListen('{"status":"onAdShow","rewardVerify":false,"param":"1"}').
     */
    private static String js(String status, boolean rewardVerify) {
        return "GDTAdProxyListen('{\"status\":\"" + status + "\",\"rewardVerify\":" + rewardVerify
                + ",\"param\":\"1\"}')";
    }

    /**
     * Every event built here has rewardVerify false; events() with no arguments expects no script
     * at all.
     */
    private static List<String> events(String... statuses) {
        List<String> scripts = new ArrayList<String>();
        for (String status : statuses) scripts.add(js(status, false));
        return scripts;
    }

    /**
     * The first child of the window's content view, which is the game layout that ad views are
     * added to.
     */
    private FrameLayout game() {
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Clicks the last view on screen that shows the word. */
    private void click(String word) {
        last(activity.getWindow().getDecorView(), word).performClick();
    }

    /**
     * A depth-first search in which a later match replaces an earlier one, so the last matching
     * TextView in child order wins and the newest ad is picked when several are on screen. Returns
     * null when nothing matches.
     */
    private static TextView last(View view, String word) {
        TextView found = view instanceof TextView && word.contentEquals(((TextView) view).getText())
                ? (TextView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView child = last(((ViewGroup) view).getChildAt(i), word);
            if (child != null) found = child;
        }
        return found;
    }

    /**
     * init makes the banner host the game layout's first child, anchored at the bottom. It also
     * asks for the phone-state and fine-location permissions with request code 0x400.
     */
    @Test
    public void initAddsTheBannerHostAndAsksForPermissions() {
        init();
        assertSame(NativeJSGDTProcessor.bannerView, game().getChildAt(0));
        assertEquals(Gravity.BOTTOM,
                ((FrameLayout.LayoutParams) NativeJSGDTProcessor.bannerView.getLayoutParams()).gravity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x400, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
    }

    /**
     * Load and show each send one event. Clicking Ad and then Close sends onAdClick, then
     * onAdClose with rewardVerify true, since a user id was given, and the ad leaves the screen.
     */
    @Test
    public void rewardVideoIsLoadedShownAndClosedVerified() {
        init();
        NativeJSGDTProcessor.loadAd("reward", "player1");
        assertEquals(events("onAdLoaded"), sent());
        NativeJSGDTProcessor.showAd();
        assertEquals(events("onAdShow"), sent());
        click("Ad");
        click("Close");
        assertEquals(Arrays.asList(js("onAdClick", false), js("onAdClose", true)), sent());
        assertNull(last(activity.getWindow().getDecorView(), "Ad"));
    }

    /**
     * The splash ad is shown straight after load as a child of the game layout. After a 3 s idle
     * it sends onSplashAdClose and is removed.
     */
    @Test
    public void splashCoversTheGameThenIsRemoved() {
        init();
        NativeJSGDTProcessor.loadSplashAd("splash");
        assertEquals(events("onSplashAdShow"), sent());
        assertSame(game(), NativeJSGDTProcessor.splashView.getParent());
        click("Ad");
        assertEquals(events("OnSplashAdClick"), sent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(events("onSplashAdClose"), sent());
        assertNull(NativeJSGDTProcessor.splashView.getParent());
    }

    @Test
    public void interstitialIsLoadedShownAndClosed() {
        init();
        NativeJSGDTProcessor.loadInteractionAd("interstitial");
        // A single interstitial load sends onInteractionAdLoaded twice.
        assertEquals(events("onInteractionAdLoaded", "onInteractionAdLoaded"), sent());
        NativeJSGDTProcessor.onShowInteractionAd();
        assertEquals(events("onInteractionAdShow"), sent());
        click("Ad");
        click("Close");
        assertEquals(events("OnInteractionAdClick", "onInteractionAdClose"), sent());
        assertNull(last(activity.getWindow().getDecorView(), "Ad"));
    }

    /**
     * Showing the banner makes the host visible with one ad view in its container. Both
     * closeBannerAd from the game and the banner's own Close hide the host and empty the
     * container, and each sends onBannerAdClose.
     */
    @Test
    public void bannerIsShownInItsHostAndClosedByTheGameOrByItself() {
        init();
        View host = NativeJSGDTProcessor.bannerView;
        ViewGroup container = host.findViewById(R.id.banner_ad_container);
        NativeJSGDTProcessor.loadBannerAd("banner");
        assertEquals(events("onBannerAdLoaded"), sent());
        NativeJSGDTProcessor.onShowBannerAd();
        assertEquals(events("onBannerAdShow"), sent());
        assertEquals(View.VISIBLE, host.getVisibility());
        assertEquals(1, container.getChildCount());
        click("Ad");
        assertEquals(events("OnBannerAdClick"), sent());
        NativeJSGDTProcessor.closeBannerAd();
        assertEquals(events("onBannerAdClose"), sent());
        assertEquals(View.GONE, host.getVisibility());
        assertEquals(0, container.getChildCount());

        NativeJSGDTProcessor.loadBannerAd("banner");
        NativeJSGDTProcessor.onShowBannerAd();
        assertEquals(events("onBannerAdLoaded", "onBannerAdShow"), sent());
        click("Close");
        assertEquals(events("onBannerAdClose"), sent());
        assertEquals(View.GONE, host.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    /**
     * A second show without a new load sends nothing and adds no view. A new load replaces the old
     * banner, and clicking Close on the old, detached banner sends no event and leaves the new one
     * in place.
     */
    @Test
    public void bannerShownTwiceOrLoadedAgainKeepsOnlyTheNewBanner() {
        init();
        ViewGroup container = NativeJSGDTProcessor.bannerView.findViewById(R.id.banner_ad_container);
        NativeJSGDTProcessor.loadBannerAd("banner");
        NativeJSGDTProcessor.onShowBannerAd();
        NativeJSGDTProcessor.onShowBannerAd();
        assertEquals(events("onBannerAdLoaded", "onBannerAdShow"), sent());
        View first = container.getChildAt(0);
        NativeJSGDTProcessor.loadBannerAd("banner");
        NativeJSGDTProcessor.onShowBannerAd();
        assertEquals(events("onBannerAdLoaded", "onBannerAdShow"), sent());
        assertEquals(1, container.getChildCount());
        assertSame(NativeJSGDTProcessor.mUnifiedBannerView, container.getChildAt(0));
        last(first, "Close").performClick();
        assertEquals(events(), sent());
        assertSame(NativeJSGDTProcessor.mUnifiedBannerView, container.getChildAt(0));
    }

    /**
     * The feed host goes to the bottom centre of the game layout. Closing it removes the host and
     * empties the old ad view. After a reload, showing twice still sends one oninfoFlowAdShow and
     * leaves one view in the container.
     */
    @Test
    public void feedIsShownAtTheBottomClosedAndShownAgainAlone() {
        init();
        View host = NativeJSGDTProcessor.infoFlowbgView;
        ViewGroup container = host.findViewById(R.id.native_ad_container);
        NativeJSGDTProcessor.loadinfoFlowExpressAd("feed");
        assertEquals(events("oninfoFlowAdLoaded"), sent());
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        assertEquals(events("oninfoFlowAdShow"), sent());
        assertSame(game(), host.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) host.getLayoutParams()).gravity);
        click("Ad");
        assertEquals(events("OninfoFlowAdClick"), sent());
        ViewGroup first = NativeJSGDTProcessor.infoFlowADView;
        NativeJSGDTProcessor.closeInfoFlowAd();
        assertEquals(events("oninfoFlowAdClose"), sent());
        assertNull(host.getParent());
        assertEquals(0, first.getChildCount());

        NativeJSGDTProcessor.loadinfoFlowExpressAd("feed");
        assertEquals(events("oninfoFlowAdLoaded"), sent());
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        assertEquals(events("oninfoFlowAdShow"), sent());
        assertSame(game(), host.getParent());
        assertEquals(1, container.getChildCount());
    }

    /**
     * Destroying the activity runs releaseActivity, which clears the static activity and the
     * loaded reward video.
     */
    @Test
    public void destroyingTheActivityReleasesIt() {
        init();
        NativeJSGDTProcessor.loadAd("reward", "player1");
        sent();
        controller.destroy();
        assertNull(NativeJSGDTProcessor.activity);
        assertNull(NativeJSGDTProcessor.mRewardVideoAD);
    }

    /**
     * An empty id gives each ad type's error event. The banner differs: loadBannerAd still sends
     * onBannerAdLoaded, and the error arrives only on show, with the host left hidden.
     */
    @Test
    public void emptyPlacementIdsGiveEachErrorEvent() {
        init();
        NativeJSGDTProcessor.loadAd("", "player1");
        assertEquals(events("onError"), sent());
        NativeJSGDTProcessor.loadSplashAd("");
        assertEquals(events("OnSplahAdError"), sent());
        assertNull(NativeJSGDTProcessor.splashView.getParent());
        NativeJSGDTProcessor.loadInteractionAd("");
        assertEquals(events("onInteractionAdError"), sent());
        NativeJSGDTProcessor.loadBannerAd("");
        NativeJSGDTProcessor.onShowBannerAd();
        assertEquals(events("onBannerAdLoaded", "onBannerAdError"), sent());
        assertEquals(View.GONE, NativeJSGDTProcessor.bannerView.getVisibility());
        NativeJSGDTProcessor.loadinfoFlowExpressAd("");
        assertEquals(events("oninfoFlowAdError"), sent());
    }

    /**
     * Show and close calls made before any load send nothing, leave the banner host hidden and
     * leave the feed host detached.
     */
    @Test
    public void showsBeforeAnyLoadAndClosesWithNothingShownDoNothing() {
        init();
        NativeJSGDTProcessor.showAd();
        NativeJSGDTProcessor.onShowInteractionAd();
        NativeJSGDTProcessor.onShowBannerAd();
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        NativeJSGDTProcessor.closeBannerAd();
        NativeJSGDTProcessor.closeInfoFlowAd();
        assertEquals(events(), sent());
        assertEquals(View.GONE, NativeJSGDTProcessor.bannerView.getVisibility());
        assertNull(NativeJSGDTProcessor.infoFlowbgView.getParent());
    }

    /**
     * With an empty user id, the close event carries rewardVerify false.
     */
    @Test
    public void rewardClosedWithoutUserIdIsNotVerified() {
        init();
        NativeJSGDTProcessor.loadAd("reward", "");
        sent();
        NativeJSGDTProcessor.showAd();
        click("Close");
        assertEquals(Arrays.asList(js("onAdShow", false), js("onAdClose", false)), sent());
    }

    /**
     * The feed's own Close acts like closeInfoFlowAd, and a later reload and show puts the host
     * back with one ad view.
     */
    @Test
    public void feedClosedByItsOwnCloseIsLoadedAndShownAgain() {
        init();
        View host = NativeJSGDTProcessor.infoFlowbgView;
        NativeJSGDTProcessor.loadinfoFlowExpressAd("feed");
        sent();
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        sent();
        ViewGroup first = NativeJSGDTProcessor.infoFlowADView;
        click("Close");
        assertEquals(events("oninfoFlowAdClose"), sent());
        assertNull(host.getParent());
        assertEquals(0, first.getChildCount());

        NativeJSGDTProcessor.loadinfoFlowExpressAd("feed");
        sent();
        NativeJSGDTProcessor.onShowinfoFlowExpressAd();
        assertEquals(events("oninfoFlowAdShow"), sent());
        assertSame(game(), host.getParent());
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.native_ad_container)).getChildCount());
    }
}
