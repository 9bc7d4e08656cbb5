/*
 * Runs one HTTP request as a background task, repeating attempts until a response body is parsed,
 * the retry policy stops, or the task is no longer running. Each attempt builds a fresh client
 * with the shared network manager's proxy settings. It adds an interceptor that asks for gzip and
 * one that unwraps gzip replies, then passes the entity to the listener's parseEntity. Listener
 * callbacks are skipped once the weakly held context is gone, and onFinish(5) is reported instead.
 * Pausing blocks inside isActive on a lock that cancelTask wakes, and the outcome is returned as a
 * status code plus body.
 */
package com.mintegral.msdk.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import com.mintegral.msdk.base.common.task.BaseTask;
import com.mintegral.msdk.base.utils.Logger;

/**
 * HTTP请求类
 */
public final class CommonHttpRequest extends BaseTask {
    /**
     * Held weakly so a pending request does not keep the Context alive; a cleared reference is
     * what turns off the normal callbacks.
     */
    private WeakReference<Context>  contextRef;
    private HttpRequestBase         request;
    private RequestListener         listener;
    /**
     * Monitor shared by isActive, which waits on it while paused, and cancelTask, which wakes it.
     */
    private Object                  lock         = new Object();
    /**
     * Set when executeRequest starts so that cancelTask, running on another thread, can interrupt
     * the worker.
     */
    private Thread                  workerThread;
    private int                     timeout;
    private RetryPolicy             retryPolicy;
    private boolean                 canSwitchScheme;
    private NetworkManager          networkManager;

    public CommonHttpRequest(Context context, HttpRequestBase request, RequestListener listener, int timeout, int retryCount, int retryDelay,
                      boolean switchHttps2Http) {
        this.contextRef = new WeakReference<Context>(context);
        networkManager = NetworkManager.getInstance(context.getApplicationContext());
        networkManager.init();
        this.request = request;
        this.listener = listener;
        this.timeout = timeout;
        // Built once per request; executeRequest resets it before the first attempt so counts
        // start from zero.
        this.retryPolicy = new RetryPolicy(retryCount, retryDelay);
        this.canSwitchScheme = switchHttps2Http;
    }

    /**
     * 发送HTTP请求
     * 
     * @return 请求结果
     */
    private Result executeRequest() {

        RequestStats stats = new RequestStats();
        long startTime = System.nanoTime();
        // Status -2 means the task was not running at this point, and no listener callback is made
        // for it.
        workerThread = Thread.currentThread();
        Result result = new Result();
        if (!isActive()) {
            result.statusCode = -2;
            return result;
        }
        if (contextRef.get() != null) {
            listener.onStart();
        }
        Logger.debug("CommonHttpRequest", "request is started");
        // init retry policy
        retryPolicy.reset();
        // Moves forward after the first response so that firstDataCost and readCost measure
        // separate phases.
        long costTimeStart = startTime;
        boolean retry = true;
        Object body = null;
        int finishStatus  = 1;

        
        // The loop exits when retry is false or through the break in finally once a body is in
        // hand.
        while (retry) {
            HttpClient httpClient = null;
            GzipResponseInterceptor gzipResponseInterceptor = null;
            finishStatus = 1;

            try {
                // A new client per attempt, so a rewritten URI or changed proxy takes effect;
                // finally releases it.
                httpClient = 
                        new HttpClient(request.getURI().toString(), timeout, networkManager.getProxyConfig());
                stats.url = request.getURI().toString();
                /* 添加HTTP请求拦截器 */
                httpClient.addRequestInterceptor(new AcceptEncodingInterceptor());
                /* 添加HTTP响应拦截器 */
                gzipResponseInterceptor = new GzipResponseInterceptor();
                httpClient.addResponseInterceptor(gzipResponseInterceptor);
                HttpResponse response = null;
                try {
                    // When the network is down the failure is swallowed, response stays null, and
                    // the attempt ends with status 7 and no retry.
                    response = httpClient.execute(request);
                } catch (Throwable t) {
                    // 网络可用时交由重试策略处理；否则response为null，由下面的网络状态判断处理
                    if (networkManager.isNetworkAvailable()) throw t;
                }
                /* 判断网络状态*/
                if (networkManager.isNetworkAvailable() && response != null) {
                    // Checked again after the blocking call, because the task may have been paused
                    // or cancelled while waiting for the server.
                    if (!isActive()) {
                        result.statusCode = -2;
                        return result;
                    }
                    /* 得到服务器响应码*/
                    int responseStatus = response.getStatusLine().getStatusCode();
                    // Nanoseconds to milliseconds by integer division, e.g. 2,750,000 ns gives 2
                    // ms.
                    stats.firstDataCost = ((System.nanoTime() - costTimeStart) / 1000000);
                    costTimeStart = System.nanoTime();
                    Logger.debug("CommonHttpRequest", "request status code " + responseStatus);
                    /* 根据请求状态码做不同的处理*/
                    if (responseStatus == 200 || responseStatus == 206) {
                        Header[] headers = response.getAllHeaders();
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            result.headers = headers;
                            try {
                                // A parser failure is treated the same as an empty entity: body
                                // null, status 8, no retry.
                                body = listener.parseEntity(entity);
                            } catch (Exception e) {
                                body = null;
                            }
                            stats.totalData = entity.getContentLength();
                            // A gzip-wrapped entity reports -1, so the size falls back to the
                            // Content-Length header, the compressed size. Example: "5120" gives
                            // 5120, while "5k" fails the digit check and the value stays -1. A
                            // digit string too long for a long throws and also leaves -1.
                            if (stats.totalData < 0) {
                                Header[] header = response.getHeaders("Content-Length");
                                if (header != null && header.length > 0) {
                                    String cv = header[0].getValue();
                                    if (!TextUtils.isEmpty(cv) && cv.matches("[0-9]+")) {
                                        try {
                                            stats.totalData = Long.parseLong(cv);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        } else {
                            body = null;
                        }
                        stats.readCost = ((System.nanoTime() - costTimeStart) / 1000000);
                        stats.totalCost = ((System.nanoTime() - startTime) / 1000000);

                        if (body == null) {
                            finishStatus = 8;
                            retry = false;
                        } else {
                            if (contextRef.get() != null) {
                                listener.onSuccess(headers, body);
                            } else {
                                // The body was parsed but no one can receive it; finishStatus
                                // still becomes 1 and the body is returned.
                                listener.onFinish(5);
                            }
                            finishStatus = 1;
                        }
                    } else {
                        // Routed into the catch below so that server errors and network errors
                        // share one retry decision.
                        throw new ConnectException();
                    }
                } else {
                    // Reached when the network is unavailable or no response arrived; ends without
                    // retry.
                    finishStatus = 7;
                    retry = false;
                }
            } catch (OutOfMemoryError ex) {
                // Stops at once with status 5 rather than allocating again on a retry.
                finishStatus = 5;
                retry = false;
            } catch (Exception e) {
                // The policy supplies both the status to report and whether another attempt is
                // allowed.
                RetryPolicy.Decision policy = retryPolicy.evaluate(e);
                finishStatus = policy.status;
                retry = policy.shouldRetry;
                if (!retry && canSwitchScheme) {
                    int scheme = HttpClient.schemeTypeOf(request.getURI().toString());
                    if (scheme == HttpClient.SchemeType.HTTPS && finishStatus == 6) {
                        request.setURI(URI.create("http" + request.getURI().toString().substring(5)));
                        retry = true;
                    }
                }
                // onError is only for failures that will be retried; a final failure goes through
                // onFinish in finally.
                if (retry && isActive() && contextRef.get() != null) {
                    listener.onError(policy.reason, e);
                }
            } finally {
                // Closes the decompressing stream of this attempt, since each attempt has its own
                // interceptor.
                if (gzipResponseInterceptor != null) {
                    if (gzipResponseInterceptor.getGzipEntity() != null) {
                        gzipResponseInterceptor.getGzipEntity().closeStream();
                    }
                }
                /* 关闭Clients */
                if (httpClient != null) {
                    httpClient.release();
                }
                // 已得到结果且仍处于重试状态时直接结束循环
                if (retry && body != null) {
                    break;
                }
                /* 若不需要重试，且未执行到finish则执行finish方法*/
                if (!retry && isActive() && contextRef.get() != null) {
                    listener.onFinish(finishStatus);
                } else if (contextRef.get() == null) {
                    listener.onFinish(5);
                }
            }
        }
        // A pause or cancel during the last attempt yields -2 even if a body was already parsed.
        if (!isActive()) {
            result.statusCode = -2;
            return result;
        }
        if (contextRef.get() != null) {
            listener.onComplete();
        }
        Logger.debug("CommonHttpRequest", "request is finished");
        Logger.debug("CommonHttpRequest", "request stats " + stats);
        result.statusCode = finishStatus ;
        result.body = body;
        return result;
    }

    /**
     * Adds gzip only when the caller has not set Accept-Encoding, so a caller's own value is kept.
     */
    private final class AcceptEncodingInterceptor implements HttpRequestInterceptor {
        public final void process(HttpRequest request, HttpContext context) {
            /* 若请求头不包含Accept-Encoding，则添加gzip */
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }
    }

    private final class GzipResponseInterceptor implements HttpResponseInterceptor {
        private GzipEntity gzipEntity = null;

        /**
         * Replaces the entity with a decompressing wrapper when any content-encoding element is
         * gzip, matched case-insensitively; other encodings are passed through unchanged.
         */
        public final void process(HttpResponse response, HttpContext context) {
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return;
            }
            Header ceheader = entity.getContentEncoding();
            if (ceheader != null) {
                HeaderElement[] codecs = ceheader.getElements();
                for (HeaderElement codec : codecs) {
                    if (codec.getName().equalsIgnoreCase("gzip")) {
                        if (gzipEntity == null) {
                            gzipEntity = new GzipEntity(entity);
                        }
                        response.setEntity(gzipEntity);
                        return;
                    }
                }
            }
        }

        public final GzipEntity getGzipEntity() {
            return gzipEntity;
        }

        private final class GzipEntity extends HttpEntityWrapper {
            private GZIPInputStream gzipStream = null;

            public GzipEntity(final HttpEntity entity) {
                super(entity);
            }

            /**
             * The decompressed size is unknown in advance, so -1 is reported instead of the
             * wrapped, compressed length.
             */
            public final long getContentLength() {
                return -1;
            }

            public final InputStream getContent() throws IOException {
                // Created lazily and kept, so repeated getContent calls share one stream, which
                // closeStream later closes.
                if (gzipStream == null)
                    gzipStream = new GZIPInputStream(wrappedEntity.getContent());
                return gzipStream;
            }

            public final void closeStream() {
                try {
                    gzipStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * statusCode is -2 for an inactive task, 1 on success, or the last failure status; body is
     * null unless parsing succeeded. headers is set whenever a 200/206 reply has an entity, even
     * if parsing fails.
     */
    static final class Result {
        int        statusCode;
        Object     body;
        Header[]   headers;
    }

    /**
     * Blocks while the inherited state is PAUSED; an interrupt only makes it check again. After
     * that it reports whether the state is RUNNING.
     */
    private boolean isActive() {
        synchronized (lock) {
            while (state == BaseTask.State.PAUSED) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        if (state == BaseTask.State.RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * 执行请求，并记录未处理的异常
     */
    @Override
    public final void runTask() {
        // The Result is discarded here; callers learn the outcome through the listener.
        try {
            executeRequest();
        } catch (Exception e) {
            Logger.error("CommonHttpRequest", "unknow exception", e);
        }
    }

    /**
     * 取消请求，中断执行线程并唤醒等待
     */
    @Override
    public final void cancelTask() {
        Logger.debug("CommonHttpRequest", "request is canceled");
        if (contextRef.get() != null) {
            listener.onCancel();
        }
        Thread thread = workerThread;
        if (thread != null) {
            // Interrupting the worker can end a blocking wait early, and the loops then see a
            // state that is no longer RUNNING.
            thread.interrupt();
        }
        synchronized (lock) {
            // Wakes any thread waiting in isActive so it checks the state again instead of staying
            // paused.
            lock.notifyAll();
        }
    }

    public static final class RequestStats {
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.getDefault());

        String                                url           = "";
        long                                  firstDataCost = 0;
        long                                  totalData     = 0;
        long                                  readCost      = 0;
        long                                  totalCost     = 0;

        /**
         * Produces one JSON line with the timings in milliseconds and a record time in local
         * format. When no url was recorded, for example because the task stopped before its first
         * attempt, or if JSON building fails, it falls back to Object.toString.
         */
        public final String toString() {
            try {
                if (!TextUtils.isEmpty(url)) {
                    JSONObject json = new JSONObject();
                    json.put("url", url);
                    json.put("first_data_cost", firstDataCost);
                    json.put("total_data", totalData);
                    json.put("read_cost", readCost);
                    json.put("total_cost", totalCost);
                    json.put("record_time", timeFormat.format(Calendar.getInstance().getTime()));
                    return json.toString();
                }
            } catch (Exception e) {

            }
            return super.toString();
        }
    }
}
