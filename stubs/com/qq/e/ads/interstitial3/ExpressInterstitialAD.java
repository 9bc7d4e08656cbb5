package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdStandIn;

/** Stand-in for the GDT ad SDK: an interstitial whose placeholder covers the activity. */
public class ExpressInterstitialAD {

    private final AdError error;
    private ExpressInterstitialAdListener listener;

    public ExpressInterstitialAD(Context context, String posId, ExpressInterstitialAdListener listener) {
        this.error = AdStandIn.check(posId);
        this.listener = listener;
    }

    /**
     * The option is ignored here, while the real SDK applies these video settings to the ad it
     * loads.
     */
    public void setVideoOption(VideoOption2 option) {
    }

    public void loadHalfScreenAD() {
        AdStandIn.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onAdLoaded();
                    // This is reported at once with no video downloaded, unlike the real SDK,
                    // which caches the video first.
                    listener.onVideoCached();
                }
            }
        }, 0);
    }

    public void showHalfScreenAD(Activity activity) {
        if (listener == null || error != null) return;
        AdStandIn.showOver(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClose();
            }
        });
        listener.onShow();
        listener.onExpose();
    }

    public void destroy() {
        listener = null;
    }
}
