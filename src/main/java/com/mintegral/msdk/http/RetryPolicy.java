/*
 * Decides after each failure whether the request runs again, granting at most retryCount retries
 * until reset is called. Each granted retry first blocks the calling thread for retryDelay ms.
 * With retryCount 2, the first two failures return shouldRetry true and the third returns false.
 */
package com.mintegral.msdk.http;

import java.net.ConnectException;

/**
 * 请求失败时的重试策略
 */
final class RetryPolicy {
    private final int retryCount;
    private final int retryDelay;
    private int       retries;

    RetryPolicy(int retryCount, int retryDelay) {
        this.retryCount = retryCount;
        this.retryDelay = retryDelay;
    }

    void reset() {
        retries = 0;
    }

    /**
     * 判断失败后是否重试，需要重试时先等待retryDelay毫秒
     */
    Decision evaluate(Exception e) {
        Decision d = new Decision();
        /* 6: 服务器返回错误状态码或连接失败；2: 其他异常 */
        d.status = e instanceof ConnectException ? 6 : 2;
        d.reason = d.status;
        if (retries < retryCount) {
            try {
                Thread.sleep(retryDelay);
                retries++;
                d.shouldRetry = true;
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        return d;
    }

    static final class Decision {
        int     status;
        boolean shouldRetry;
        int     reason;
    }
}
