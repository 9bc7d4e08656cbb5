/*
 * Runs CommonHttpRequest under Robolectric against a local JDK HttpServer or raw sockets, and
 * checks the exact order of listener callbacks it makes. The cases cover gzip decoding, retries on
 * an error status and on a refused connection, the no-network result, unreadable bodies,
 * cancelling from another thread, the https-to-http switch through the system proxy, and the JSON
 * stats line it logs. Each test gets its own server on a free port; tearDown stops it and clears
 * the proxy properties so that no later test goes through a proxy.
 */
package com.mintegral.msdk.http;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonHttpRequestTest {
    private HttpServer server;

    /**
     * Records each callback as a string, with its body or code appended, in a thread-safe list,
     * because in cancelDuringSlowAnswer the callbacks come from a worker thread. onProgress adds
     * nothing, so expected sequences hold no progress entries. parseEntity turns the body into a
     * String, which onSuccess then shows.
     */
    static class Recorder implements RequestListener {
        final List<String> calls = new CopyOnWriteArrayList<String>();

        public void onStart() { calls.add("onStart"); }
        public void onSuccess(Header[] headers, Object body) { calls.add("onSuccess " + body); }
        public void onError(int reason, Exception e) { calls.add("onError " + reason); }
        public void onProgress(int received, int total) { }
        public void onFinish(int statusCode) { calls.add("onFinish " + statusCode); }
        public void onComplete() { calls.add("onComplete"); }
        public void onCancel() { calls.add("onCancel"); }
        public Object parseEntity(HttpEntity entity) throws Exception { return EntityUtils.toString(entity); }
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Port 0 lets the OS choose a free port. The root context "/" also serves the returned path
     * /x.
     */
    private String serve(HttpHandler handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    /**
     * Buffers the whole body first because sendResponseHeaders needs its exact byte length. The
     * try-with-resources closes the GZIP stream, which writes its trailer, before buf.size() is
     * read. Content-Encoding is set before the headers are sent.
     */
    static void reply(HttpExchange ex, int status, String body, boolean gzip) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (gzip) {
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            try (GZIPOutputStream out = new GZIPOutputStream(buf)) {
                out.write(body.getBytes(UTF_8));
            }
        } else {
            buf.write(body.getBytes(UTF_8));
        }
        ex.sendResponseHeaders(status, buf.size());
        ex.getResponseBody().write(buf.toByteArray());
        ex.close();
    }

    /**
     * The 100 passed after retryCount matches the gap of at least 100 ms that
     * errorStatusIsRetriedThenFinishes6 checks between attempts.
     */
    private static CommonHttpRequest request(String url, int retryCount, boolean switchHttps2Http, Recorder r) {
        return new CommonHttpRequest(RuntimeEnvironment.getApplication(), new HttpGet(url), r, 5000, retryCount, 100,
                switchHttps2Http);
    }

    /**
     * run() executes on the test thread, so every callback has already happened when this returns.
     */
    private static Recorder run(String url, int retryCount, boolean switchHttps2Http, Recorder r) {
        request(url, retryCount, switchHttps2Http, r).run();
        return r;
    }

    /**
     * The server gzips the body, so "hello gzip" reaching onSuccess shows the client decoded it.
     * Exactly one request, carrying Accept-Encoding gzip, must arrive.
     */
    @Test
    public void readsGzipBodyAndSendsAcceptEncoding() throws Exception {
        final List<String> encodings = new CopyOnWriteArrayList<String>();
        String url = serve(ex -> {
            encodings.add(ex.getRequestHeaders().getFirst("Accept-Encoding"));
            reply(ex, 200, "hello gzip", true);
        });
        Recorder r = run(url, 0, false, new Recorder());
        assertEquals(Arrays.asList("gzip"), encodings);
        assertEquals(Arrays.asList("onStart", "onSuccess hello gzip", "onComplete"), r.calls);
    }

    /**
     * With retryCount 2 the server sees 3 requests. The first two failures each give onError 6 and
     * a retry, and the third ends with onFinish 6 and no onError. The last two hits must be at
     * least 100 ms apart.
     */
    @Test
    public void errorStatusIsRetriedThenFinishes6() throws Exception {
        final List<Long> hits = new CopyOnWriteArrayList<Long>();
        String url = serve(ex -> {
            hits.add(System.nanoTime());
            reply(ex, 500, "error", false);
        });
        Recorder r = run(url, 2, false, new Recorder());
        assertEquals(3, hits.size());
        assertTrue(hits.get(2) - hits.get(1) >= TimeUnit.MILLISECONDS.toNanos(100));
        assertEquals(Arrays.asList("onStart", "onError 6", "onError 6", "onFinish 6", "onComplete"), r.calls);
    }

    @Test
    public void refusedConnectionIsRetriedThenFinishes6OrFinishes7WithoutNetwork() throws Exception {
        // Binding and then closing a socket frees a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/x";
        // With retryCount 1, the refused connection gives one onError 6 and then onFinish 6. Once
        // Robolectric's ConnectivityManager reports no active network, the run ends with onFinish
        // 7 and no onError.
        Recorder r = run(url, 1, false, new Recorder());
        assertEquals(Arrays.asList("onStart", "onError 6", "onFinish 6", "onComplete"), r.calls);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        r = run(url, 1, false, new Recorder());
        assertEquals(Arrays.asList("onStart", "onFinish 7", "onComplete"), r.calls);
    }

    @Test
    public void unreadableBodyFinishes8() throws Exception {
        String url = serve(ex -> reply(ex, 200, "body", false));
        // A parseEntity that throws and one that returns null both end in onFinish 8 with no
        // onSuccess. The anonymous subclass reads the loop's fail flag, which is why that flag is
        // final.
        for (final boolean fail : new boolean[] { true, false }) {
            Recorder r = run(url, 1, false, new Recorder() {
                @Override
                public Object parseEntity(HttpEntity entity) throws Exception {
                    if (fail) {
                        throw new IOException("unreadable");
                    }
                    return null;
                }
            });
            assertEquals(Arrays.asList("onStart", "onFinish 8", "onComplete"), r.calls);
        }
    }

    /**
     * The handler signals its arrival and then holds the reply for 500 ms, so cancel lands while
     * the worker is waiting for the answer. The worker must stop within 10 s and report only
     * onStart and onCancel.
     */
    @Test
    public void cancelDuringSlowAnswer() throws Exception {
        final CountDownLatch arrived = new CountDownLatch(1);
        String url = serve(ex -> {
            arrived.countDown();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            reply(ex, 200, "late", false);
        });
        Recorder r = new Recorder();
        CommonHttpRequest request = request(url, 0, false, r);
        Thread worker = new Thread(request);
        worker.start();
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        request.cancel();
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertEquals(Arrays.asList("onStart", "onCancel"), r.calls);
    }

    /**
     * A raw socket acts as the system proxy for two connections. The https request first asks for
     * a CONNECT tunnel, which the proxy refuses with 502, giving onError 6. Although retryCount is
     * 0, switchHttps2Http sends the request again as plain http through the same proxy, which
     * answers with the 9-byte body "via proxy".
     */
    @Test
    public void httpsSwitchesToHttpThroughTheSystemProxy() throws Exception {
        final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Socket timeouts make accept and reads fail after 5 s instead of hanging, which ends the
        // thread through the IOException catch.
        proxy.setSoTimeout(5000);
        final List<String> seen = new CopyOnWriteArrayList<String>();
        Thread proxyThread = new Thread(() -> {
            try {
                while (seen.size() < 2) {
                    try (Socket c = proxy.accept()) {
                        c.setSoTimeout(5000);
                        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), ISO_8859_1));
                        String line = in.readLine();
                        // Reads and discards header lines up to the blank line that ends them;
                        // only the request line is kept.
                        for (String h = line; h != null && !h.isEmpty(); h = in.readLine()) {
                        }
                        seen.add(line);
                        String answer = line.startsWith("CONNECT") ? "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n"
                                : "HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\nvia proxy";
                        c.getOutputStream().write(answer.getBytes(ISO_8859_1));
                    }
                }
            } catch (IOException e) {
            }
        });
        proxyThread.start();
        // NetworkManager.init reads these same properties; tearDown clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        Recorder r = run("https://example.invalid/x", 0, true, new Recorder());
        proxyThread.join(10000);
        proxy.close();
        assertEquals(Arrays.asList("CONNECT example.invalid:443 HTTP/1.1", "GET http://example.invalid/x HTTP/1.1"), seen);
        assertEquals(Arrays.asList("onStart", "onError 6", "onSuccess via proxy", "onComplete"), r.calls);
    }

    /**
     * Takes the last log line under the tag CommonHttpRequest that starts with "request stats "
     * and parses the rest as JSON. The result must hold all six keys and the requested url.
     */
    @Test
    public void logsRequestStatsAsJson() throws Exception {
        String url = serve(ex -> reply(ex, 200, "stats", false));
        run(url, 0, false, new Recorder());
        String stats = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttpRequest")) {
            if (item.msg.startsWith("request stats ")) {
                stats = item.msg.substring("request stats ".length());
            }
        }
        JSONObject json = new JSONObject(stats);
        for (String key : new String[] { "url", "first_data_cost", "total_data", "read_cost", "total_cost", "record_time" }) {
            assertTrue(key, json.has(key));
        }
        assertEquals(url, json.getString("url"));
    }
}
