/*
 * Holds one shared instance per Context that reports connectivity and keeps a snapshot of the
 * JVM's HTTP proxy properties. getInstance builds a fresh instance whenever the Context passed
 * differs by identity, which drops any earlier init result. getProxyConfig returns null until init
 * has run.
 */
package com.mintegral.msdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态与系统代理
 */
public final class NetworkManager {
    private static NetworkManager  instance;
    private final Context          context;
    private volatile ProxyConfig   proxyConfig;

    private NetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * 读取系统代理设置
     */
    public void init() {
        ProxyConfig config = new ProxyConfig();
        config.proxyHost = System.getProperty("http.proxyHost");
        config.proxyPort = System.getProperty("http.proxyPort", "80");
        // TextUtils.isEmpty counts both null and "" as no host, so the default port "80" matters
        // only when a host is set.
        config.useProxy = !TextUtils.isEmpty(config.proxyHost);
        proxyConfig = config;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null here, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
