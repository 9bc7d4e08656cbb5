package com.qq.e.comm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;

/** Stand-in for the GDT ad SDK: what its ads share. Answers arrive later on the main
 * thread, as a network answer would; an ad is a plain placeholder: a blue block with the word
 * "Ad", and an orange "Close" control where the user can close it.
 */
public final class AdStandIn {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The error that every load of an ad made now gets, or null when it may fill. */
    public static AdError check(String posId) {
        if (TextUtils.isEmpty(GDTADManager.getInstance().getAppId())) {
            return new AdError(2001, "SDK not initialised");
        }
        return TextUtils.isEmpty(posId) ? new AdError(2002, "empty placement id") : null;
    }

    public static void later(Runnable answer, long delayMillis) {
        MAIN.postDelayed(answer, delayMillis);
    }

    public static FrameLayout placeholder(Context context, View.OnClickListener onClick,
                                          View.OnClickListener onClose) {
        FrameLayout ad = new FrameLayout(context);
        ad.addView(block(context, "Ad", Color.rgb(21, 101, 192), Color.WHITE, onClick),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            ad.addView(block(context, "Close", Color.rgb(255, 143, 0), Color.BLACK, onClose),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return ad;
    }

    /** Shows a placeholder over the whole activity; Close removes it before onClose runs. */
    public static void showOver(Activity activity, View.OnClickListener onClick,
                                final View.OnClickListener onClose) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(placeholder(activity, onClick, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView((View) v.getParent());
                onClose.onClick(v);
            }
        }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView block(Context context, String word, int color, int textColor,
                                  View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(textColor);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(onClick);
        return view;
    }
}
