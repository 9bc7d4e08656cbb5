package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdStandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for the GDT ad SDK: a reward video whose placeholder covers the activity; the
 * reward carries a fresh transId when the verification options name a user. */
public class ExpressRewardVideoAD {

    private final AdError error;
    private ExpressRewardVideoAdListener listener;
    private ServerSideVerificationOptions options;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.error = AdStandIn.check(posId);
        this.listener = listener;
    }

    /**
     * The volume setting is ignored here, while the real SDK applies it to the video it plays.
     */
    public void setVolumeOn(boolean volumeOn) {
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        AdStandIn.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onAdLoaded();
                    listener.onVideoCached();
                }
            }
        }, 0);
    }

    public void showAD(Activity activity) {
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
        // Completion and reward are reported as soon as the ad is shown, with no video played,
        // unlike the real SDK, which reports them only after playback.
        listener.onVideoComplete();
        Map<String, Object> map = new HashMap<String, Object>();
        boolean verified = options != null && !TextUtils.isEmpty(options.getUserId());
        map.put("transId", verified ? UUID.randomUUID().toString() : "");
        listener.onReward(map);
    }

    public void destroy() {
        listener = null;
    }
}
