/*
 * Bridges Cocos JavaScript game code to the GDT ad SDK (com.qq.e). Script calls static methods
 * that load and show rewarded video, splash, half-screen interstitial, banner and native express
 * (info-flow) ads, and SDK callbacks are reported back through nativeCallJs. initTTAdSDK must run
 * first, because it fills frameLayout and the inflated bannerView, splashView and infoFlowbgView
 * that the show and close methods attach or remove. Each load method keeps its ad object in a
 * static field; the matching show or close method uses that object and then clears or detaches it.
 * Most work is posted to the UI thread, while calls into script are posted to the GL thread.
 */
package org.cocos2dx.javascript.processor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.interstitial3.ExpressInterstitialAD;
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.R;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * All state is static, so at most one ad object of each kind is held at a time, and a new load
 * replaces the previous one for that kind.
 */
public class NativeJSGDTProcessor extends INativeJSProcessor {

    static String TAG = "NativeJSGDTProcessor";
    static UnifiedBannerView mUnifiedBannerView;
    static ExpressRewardVideoAD mRewardVideoAD;
    /**
     * Set by onReward when the reward callback carries a non-empty transId and reported with
     * onAdClose. It is reset on show, after close and in releaseActivity, so one video's reward
     * never carries over to the next.
     */
    static boolean IsrewardVerify = false;
    static SplashAD mSplashAD;
    static ExpressInterstitialAD mExpressInterstitialAD;
    /**
     * Filled with the display metrics in initTTAdSDK; no method of this class reads it afterwards.
     */
    static DisplayMetrics metrics = new DisplayMetrics();
    /**
     * First child of the activity's content view, captured in initTTAdSDK; every ad wrapper is
     * added to or removed from it.
     */
    static FrameLayout frameLayout;
    /**
     * Inflated once and reused for each info-flow ad; it holds native_ad_container.
     */
    static View infoFlowbgView;
    /**
     * Inflated once and reused for each splash ad; it holds splash_ad_container.
     */
    static View splashView;

    /**
     * Loader for info-flow ads; show and close require it and infoFlowADView to be non-null, and
     * both are cleared together on close.
     */
    static NativeExpressAD nativeExpressAD;
    static NativeExpressADView infoFlowADView;
    /**
     * Banner wrapper holding banner_ad_container; it stays attached to frameLayout and is only
     * shown or hidden.
     */
    static View bannerView;
    /**
     * Copy of the app id passed to initTTAdSDK; this class only writes it.
     */
    static String Appid = "";


    /**
     * Drops the activity reference and the rewarded, interstitial and banner objects without
     * destroying them. The splash and info-flow fields and the inflated views keep their values.
     * Methods that use activity need it to be set again before they are called.
     */
    static public void releaseActivity() {

        Log.d(TAG, "releaseActivity");
        activity = null;
        IsrewardVerify = false;
        mRewardVideoAD = null;
        mExpressInterstitialAD = null;
        mUnifiedBannerView = null;
    }

    /**
     * On the UI thread, requests missing permissions, captures the root layout, inflates the three
     * reusable wrappers, pins the banner wrapper to the bottom, initializes the SDK and then sends
     * InitSDK to script. The param argument is only logged.
     */
    static public void initTTAdSDK(String appId, String param) {

        Log.d(TAG, "jsCall: " + appId + "," + param);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // checkSelfPermission and requestPermissions exist only from API 23, so older
                // versions skip the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkAndRequestPermission();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                // Requires the content view's first child to be a FrameLayout; the cast throws
                // otherwise.
                frameLayout = (FrameLayout) contentView.getChildAt(0);
                // Inflated with a null parent, so nothing is on screen until addView. The banner
                // wrapper is attached right below; the splash and info-flow wrappers are attached
                // only when shown.
                infoFlowbgView = LayoutInflater.from(activity).inflate(R.layout.native_ad_show, null);
                splashView = LayoutInflater.from(activity).inflate(R.layout.gdt_splash_ad_show, null);
                bannerView = LayoutInflater.from(activity).inflate(R.layout.banner_ad_show, null);

                FrameLayout.LayoutParams adbannerParm = new
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // BOTTOM gravity with WRAP_CONTENT keeps the banner strip on the bottom edge.
                adbannerParm.gravity = Gravity.BOTTOM;
                frameLayout.addView(bannerView, adbannerParm);
                Appid = appId;
                // The SDK is initialized with application rather than activity, and InitSDK is
                // sent only after initWith returns.
                GDTADManager.getInstance().initWith(application, appId);
                GlobalSetting.setEnableMediationTool(true);
                MultiProcessFlag.setMultiProcess(true);
                nativeCallJs("InitSDK");

            }
        });
    }

    /**
     * Collects whichever of the phone-state and fine-location permissions are not granted and asks
     * for them in one dialog, returning early when none are missing. The request is asynchronous,
     * so initTTAdSDK goes on without waiting for the user's answer.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 权限都已经有了
        if (lackedPermission.size() == 0) {
            return;
        }

        // 请求所缺少的权限
        String[] requestPermissions = new String[lackedPermission.size()];
        lackedPermission.toArray(requestPermissions);
        // The user's answer is delivered to the activity's onRequestPermissionsResult with this
        // request code.
        activity.requestPermissions(requestPermissions, 0x400);
    }

    /**
     * Requests a rewarded video for adId with server-side verification bound to userId. Script is
     * told it is ready by onAdLoaded, which is sent from onVideoCached and not from the SDK's own
     * onAdLoaded, so showAd is expected only after the video is cached.
     */
    static public void loadAd(String adId, String userId) {

        Log.d(TAG, "jsCall: " + adId + "," + userId);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only one rewarded ad is kept, so an unshown previous one is destroyed before it
                // is replaced.
                if (mRewardVideoAD != null) mRewardVideoAD.destroy();
                Log.d(TAG, "loadAd");
                mRewardVideoAD = new ExpressRewardVideoAD(activity, adId, new ExpressRewardVideoAdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onVideoCached() {
                        Log.d(TAG, "onRewardVideoCached");
                        nativeCallJs("onAdLoaded");
                    }

                    @Override
                    public void onShow() {
                        Log.d(TAG, "onShow");
                        // Cleared at show so that a reward from an earlier video cannot be
                        // reported with this one.
                        IsrewardVerify = false;
                        nativeCallJs("onAdShow");
                    }

                    @Override
                    public void onExpose() {

                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        // A reward counts only when transId is present and its string form is
                        // non-empty. For example, a map without transId gives false, and transId
                        // "abc" gives true.
                        if (map.get("transId") != null && !TextUtils.isEmpty(map.get("transId") + "")) {
                            IsrewardVerify = true;
                            // 服务端验证奖励有效
                            Log.d(TAG, "onRewardVerify:" + IsrewardVerify);
                        } else {
                            IsrewardVerify = false;
                            Log.d(TAG, "onRewardVerify:" + IsrewardVerify);
                        }
                    }

                    @Override
                    public void onClick() {
                        nativeCallJs("onAdClick");
                    }

                    @Override
                    public void onClose() {
                        // The reward flag travels with the close event. For example, a video whose
                        // onReward had a transId closes as onAdClose with rewardVerify true. The
                        // flag is reset afterwards for the next video.
                        nativeCallJs("onAdClose", IsrewardVerify);
                        IsrewardVerify = false;
                    }

                    @Override
                    public void onError(AdError adError) {
                        // No error code reaches script; only the status string is sent.
                        nativeCallJs("onError");
                    }

                    @Override
                    public void onVideoComplete() {

                    }
                });
                mRewardVideoAD.setVolumeOn(true);
                // The custom data is the literal string media_extra, and userId is passed as
                // given.
                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                        .setCustomData("media_extra").setUserId(userId).build();
                mRewardVideoAD.setServerSideVerificationOptions(options);
                mRewardVideoAD.loadAD();
            }
        });

    }

    /**
     * Shows the cached rewarded video once. The field is cleared right after showAD, so a second
     * call does nothing until loadAd runs again. Events for the shown video still arrive through
     * the listener created in loadAd.
     */
    static public void showAd() {
        Log.d(TAG, "播放激励视频");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mRewardVideoAD != null) {
                    mRewardVideoAD.showAD(activity);
                    mRewardVideoAD = null;
                }
            }
        });
    }

    /**
     * Creates a splash ad and shows it at once: the splash wrapper is added over the root layout,
     * and the SDK renders into its splash_ad_container. The wrapper is removed on dismissal or on
     * failure, and each case sends its own event to script.
     */
    static public void loadSplashAd(String adId) {
        Log.d(TAG, "jsCall: " + adId);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSplashAD = new SplashAD(activity, adId, new SplashADListener() {
                    @Override
                    public void onADDismissed() { //消失时关闭广告
                        Log.d(TAG, "onADDismissed-开屏关闭");
                        frameLayout.removeView(splashView);
                        mSplashAD = null;
                        nativeCallJs("onSplashAdClose");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.e(TAG, "onNoAD-开屏加载失败：" + adError.getErrorCode() + "，" + adError.getErrorMsg());
                        frameLayout.removeView(splashView);
                        // The status string is spelled OnSplahAdError, and the script side has to
                        // match that exact spelling.
                        nativeCallJs("OnSplahAdError");
                    }

                    @Override
                    public void onADPresent() {
                        Log.d(TAG, "onADPresent-开屏显示");
                        nativeCallJs("onSplashAdShow");
                    }

                    @Override
                    public void onADClicked() {
                        Log.d(TAG, "onADClicked-开屏点击");
                        nativeCallJs("OnSplashAdClick");
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        Log.d(TAG, "onADTick-倒计时：" + millisUntilFinished);
                        // A tick of zero marks the end of the countdown. Only the reference is
                        // dropped here; removing the wrapper is left to onADDismissed.
                        if (millisUntilFinished == 0) {
                            Log.d(TAG, "onADDismissed-倒计时结束");
                            mSplashAD = null;
                        }
                    }

                    @Override
                    public void onADExposure() {
                        Log.d(TAG, "onADPresent-开屏曝光");
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) {
                        Log.d(TAG, "onADLoaded：" + expireTimestamp);
                    }

                }, 0);
                FrameLayout.LayoutParams adParams = new
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                adParams.gravity = Gravity.CENTER;
                // The wrapper is attached to the root layout before fetchAndShowIn, so the ad
                // appears as soon as the SDK renders it into this container.
                FrameLayout splashContainer = splashView.findViewById(R.id.splash_ad_container);
                frameLayout.addView(splashView);
                mSplashAD.fetchAndShowIn(splashContainer);
            }
        });

    }

    /**
     * Loads a half-screen interstitial, destroying any previous one first. Both onAdLoaded and
     * onVideoCached send onInteractionAdLoaded, so script can receive that event twice for one
     * video ad.
     */
    static public void loadInteractionAd(String adId) {
        Log.d(TAG, "jsCall: " + adId);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mExpressInterstitialAD != null) {

                    mExpressInterstitialAD.destroy();

                }
                mExpressInterstitialAD = new ExpressInterstitialAD(activity, adId, new ExpressInterstitialAdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "插屏请求成功");
                        nativeCallJs("onInteractionAdLoaded");
                    }

                    @Override
                    public void onVideoCached() {
                        Log.d(TAG, "插屏渲染成功");
                        nativeCallJs("onInteractionAdLoaded");
                    }

                    @Override
                    public void onShow() {
                        Log.d(TAG, "插屏显示");
                        nativeCallJs("onInteractionAdShow");
                    }

                    @Override
                    public void onExpose() {
                    }

                    @Override
                    public void onClick() {
                        Log.d(TAG, "插屏点击");
                        nativeCallJs("OnInteractionAdClick");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "插屏播放结束");

                    }

                    @Override
                    public void onClose() {
                        Log.d(TAG, "插屏关闭");
                        mExpressInterstitialAD = null;
                        nativeCallJs("onInteractionAdClose");
                    }

                    @Override
                    public void onError(AdError adError) {
                        Log.d(TAG, "插屏显示错误:" + adError.getErrorCode() + ", " + adError.getErrorMsg());
                        nativeCallJs("onInteractionAdError");
                    }

                });
                // Video plays with sound and auto-plays under the ALWAYS policy, and both duration
                // limits are set to 0.
                mExpressInterstitialAD.setVideoOption(
                        new VideoOption2.Builder().setAutoPlayMuted(false)
                                .setDetailPageMuted(false).setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                                .setMaxVideoDuration(0).setMinVideoDuration(0).build()
                );
                mExpressInterstitialAD.loadHalfScreenAD();
            }
        });

    }

    /**
     * Shows the loaded interstitial once and drops the reference; later show, click and close
     * events come through the listener. A call before loadInteractionAd, or after an earlier show,
     * does nothing.
     */
    static public void onShowInteractionAd() {
        Log.d(TAG, "播放插屏");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mExpressInterstitialAD != null) {
                    mExpressInterstitialAD.showHalfScreenAD(activity);
                    mExpressInterstitialAD = null;
                }

            }
        });

    }

    /**
     * Creates the banner view but does not request an ad; loadAD is issued in onShowBannerAd. This
     * method runs on the caller's thread, not on the UI thread. It sends onBannerAdLoaded as soon
     * as the view is constructed, before any ad has been fetched.
     */
    static public void loadBannerAd(String adId) {
        Log.d(TAG, "jsCall: " + adId);

        // A banner loaded earlier is destroyed here; onShowBannerAd detaches it.
        if (mUnifiedBannerView != null) mUnifiedBannerView.destroy();
        mUnifiedBannerView = new UnifiedBannerView(activity, adId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "banner显示");
                nativeCallJs("onBannerAdShow");
            }

            @Override
            public void onADClosed() {
                Log.d(TAG, "banner关闭");
                // The close path destroys the view, detaches it from banner_ad_container and hides
                // the wrapper. Because the field then becomes null, onShowBannerAd is skipped
                // until loadBannerAd creates a new view.
                mUnifiedBannerView.destroy();
                FrameLayout adbannerContainer = bannerView.findViewById(R.id.banner_ad_container);
                adbannerContainer.removeView(mUnifiedBannerView);
                bannerView.setVisibility(View.GONE);
                mUnifiedBannerView = null;
                nativeCallJs("onBannerAdClose");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "banner点击");
                nativeCallJs("OnBannerAdClick");
            }

            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "离开");
            }

            @Override
            public void onADOpenOverlay() {
                Log.d(TAG, "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.d(TAG, "onADCloseOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "banner加载失败-error : " + adError.getErrorCode() + ", " + adError.getErrorMsg());
                // On failure the wrapper is hidden and the container is emptied, so a later
                // onShowBannerAd first needs a fresh loadBannerAd.
                bannerView.setVisibility(View.GONE);
                mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
                FrameLayout adbannerContainer = bannerView.findViewById(R.id.banner_ad_container);
                adbannerContainer.removeAllViews();
                nativeCallJs("onBannerAdError");
            }
        });
        nativeCallJs("onBannerAdLoaded");
    }

    /**
     * Starts the banner request and attaches the view in one step, so a view created by
     * loadBannerAd shows nothing until this runs.
     */
    static public void onShowBannerAd() {
        Log.d(TAG, "播放banner");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A banner already attached is showing, so it is neither requested nor added again.
                if (mUnifiedBannerView != null && mUnifiedBannerView.getParent() == null) {
                    mUnifiedBannerView.loadAD();
                    FrameLayout adbannerContainer = bannerView.findViewById(R.id.banner_ad_container);
                    // Leaves exactly one banner in the container, namely the current view.
                    adbannerContainer.removeAllViews();
                    adbannerContainer.addView(mUnifiedBannerView);
                    bannerView.setVisibility(View.VISIBLE);

                }

            }
        });

    }

    /**
     * Requests one native express ad and renders it as soon as it arrives. Script gets
     * oninfoFlowAdLoaded only after rendering succeeds. onShowinfoFlowExpressAd checks only that
     * the fields are set, not that rendering succeeded.
     */
    static public void loadinfoFlowExpressAd(String adId) {
        Log.d(TAG, "jsCall: " + adId);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // ADSize takes width, then height.
                ADSize adSize = new ADSize(375, 210);
                nativeExpressAD = new NativeExpressAD(activity, adSize, adId, new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d(TAG, "信息流显示错误:" + adError.getErrorCode() + "," + adError.getErrorMsg());
                        nativeCallJs("oninfoFlowAdError");
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // loadAD(1) below asks for a single ad, so only the first entry is used.
                        // It is rendered before being attached, and onRenderSuccess or
                        // onRenderFail reports the outcome.
                        infoFlowADView = list.get(0);
                        infoFlowADView.render();
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流显示错误:");
                        nativeCallJs("oninfoFlowAdError");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流渲染成功");
                        nativeCallJs("oninfoFlowAdLoaded");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流显示");
                        nativeCallJs("oninfoFlowAdShow");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流点击");
                        nativeCallJs("OninfoFlowAdClick");
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流关闭");
                        // The ad's own close button follows the same path as closeInfoFlowAd: the
                        // wrapper leaves the root layout, the view is destroyed, and both fields
                        // are cleared, so later show and close calls do nothing.
                        frameLayout.removeView(infoFlowbgView);
                        nativeExpressADView.destroy();
                        infoFlowADView = null;
                        nativeExpressAD = null;
                        nativeCallJs("oninfoFlowAdClose");

                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流广告因为广告点击等原因离开当前 app 时调用");
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流广告展开遮盖时");
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "信息流广告关闭遮盖");
                    }
                });
                nativeExpressAD.loadAD(1);
            }
        });
    }

    /**
     * Attaches the info-flow ad inside its wrapper at the bottom center of the root layout. It
     * needs both the loader and the ad view, so it does nothing before onADLoaded or after a
     * close.
     */
    static public void onShowinfoFlowExpressAd() {
        Log.d(TAG, "播放信息流");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (infoFlowADView != null && nativeExpressAD != null) {
                    FrameLayout.LayoutParams infoFlowParams = new
                            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    infoFlowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    FrameLayout flContainer = infoFlowbgView.findViewById(R.id.native_ad_container);
                    // The container still holds the previously closed ad, if any; only the new
                    // one is shown.
                    flContainer.removeAllViews();
                    flContainer.addView(infoFlowADView);
                    // infoFlowbgView is inflated once in initTTAdSDK, and a view can have only one
                    // parent, so it is removed before it is added, in case it is still shown.
                    frameLayout.removeView(infoFlowbgView);
                    frameLayout.addView(infoFlowbgView, infoFlowParams);
                }
            }
        });
    }

    /**
     * Destroys and detaches the banner if one exists and sends onBannerAdClose. The wrapper is
     * hidden in every case, and when no banner exists no event is sent.
     */
    static public void closeBannerAd() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mUnifiedBannerView != null) {
                    mUnifiedBannerView.destroy();
                    FrameLayout adbannerContainer = bannerView.findViewById(R.id.banner_ad_container);
                    adbannerContainer.removeView(mUnifiedBannerView);
                    mUnifiedBannerView = null;
                    nativeCallJs("onBannerAdClose");
                }
                bannerView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Acts only when both info-flow fields are set, so calling it twice sends oninfoFlowAdClose
     * once.
     */
    static public void closeInfoFlowAd() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (infoFlowADView != null && nativeExpressAD != null) {
                    frameLayout.removeView(infoFlowbgView);
                    infoFlowADView.destroy();
                    infoFlowADView = null;
                    nativeExpressAD = null;
                    nativeCallJs("oninfoFlowAdClose");
                }
            }
        });

    }

    /**
     * Sends an event with rewardVerify false; every status except the rewarded video's close goes
     * through here.
     */
    static public void nativeCallJs(String status) {
        nativeCallJs(status, false);
    }

    /**
     * Packs the status, the reward flag and the constant param "1" into a TTAdSdkParam, then
     * evaluates a call to the script function GDTAdProxyListen on the GL thread. The event
     * therefore reaches script only after the code that triggered it has returned.
     */
    static public void nativeCallJs(String status, boolean rewardVerify) {
        final TTAdSdkParam sdkParam = new TTAdSdkParam();
        sdkParam.setStatus(status);
        sdkParam.setRewardVerify(rewardVerify);
        sdkParam.setParam("1");
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "evalString");
                String funcFormat = "GDTAdProxyListen('%s')";
                String command = String.format(funcFormat, new Gson().toJson(sdkParam));
                Log.d(TAG, command);
                Cocos2dxJavascriptJavaBridge.evalString(command);
            }
        });

    }


}
