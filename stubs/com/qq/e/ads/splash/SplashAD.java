package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdStandIn;

/** Stand-in for the GDT ad SDK: a splash placeholder that replaces the container's
 * content, counts down each second and is dismissed at 0 or by its Close control. */
public class SplashAD {

    private static final long SHOW_MILLIS = 3000;
    private final AdError error;
    private final SplashADListener listener;
    private boolean dismissed;

    /**
     * The activity and fetchDelay are ignored here, while in the real SDK fetchDelay limits how
     * long fetching may take before onNoAD is reported.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.error = AdStandIn.check(posId);
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdStandIn.later(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                container.removeAllViews();
                container.addView(AdStandIn.placeholder(container.getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }));
                listener.onADLoaded(SystemClock.elapsedRealtime() + SHOW_MILLIS);
                listener.onADPresent();
                listener.onADExposure();
                tick(SHOW_MILLIS);
            }
        }, 0);
    }

    private void tick(final long left) {
        if (dismissed) return;
        listener.onADTick(left);
        if (left == 0) {
            dismiss();
            return;
        }
        AdStandIn.later(new Runnable() {
            @Override
            public void run() {
                tick(left - 1000);
            }
        }, 1000);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
