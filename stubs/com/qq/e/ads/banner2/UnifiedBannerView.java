/*
 * Unlike the GDT SDK, loadAD fetches nothing: through AdStandIn.later it adds a local view, or
 * reports onNoAD with the error from AdStandIn.check.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdStandIn;

/** Stand-in for the GDT ad SDK: a banner view that fills itself with a placeholder. */
public class UnifiedBannerView extends FrameLayout {

    private final AdError error;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.error = AdStandIn.check(posId);
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                removeAllViews();
                addView(AdStandIn.placeholder(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onADClicked();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onADClosed();
                    }
                }));
                listener.onADReceive();
                listener.onADExposure();
            }
        }, 0);
    }

    public void destroy() {
        listener = null;
    }
}
