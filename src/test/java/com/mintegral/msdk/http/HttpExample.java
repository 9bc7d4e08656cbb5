/*
 * Shows one complete CommonHttpRequest run by hand. A local JDK HttpServer on a free port answers
 * every path with a gzip-compressed text, and the listener prints each callback to standard output
 * instead of asserting anything. The request runs synchronously on the test thread with retryCount
 * 1 and 500 as the next argument, and finally stops the server even if run throws.
 */
package com.mintegral.msdk.http;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 示例：mvn test -Dtest=HttpExample
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExample {
    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Closing the GZIP stream writes its trailer before buf.size() is read, so the length
            // sent covers the whole compressed body.
            try (GZIPOutputStream out = new GZIPOutputStream(buf)) {
                out.write("Hello from a gzip-compressed answer".getBytes(StandardCharsets.UTF_8));
            }
            // The header must be set before sendResponseHeaders, because that call sends the
            // headers.
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, buf.size());
            ex.getResponseBody().write(buf.toByteArray());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
        RequestListener listener = new RequestListener() {
            public void onStart() { System.out.println("onStart"); }
            public void onSuccess(Header[] headers, Object body) { System.out.println("onSuccess: " + body); }
            public void onError(int reason, Exception e) { System.out.println("onError " + reason + ": " + e); }
            public void onProgress(int received, int total) { }
            public void onFinish(int statusCode) { System.out.println("onFinish " + statusCode); }
            public void onComplete() { System.out.println("onComplete"); }
            public void onCancel() { System.out.println("onCancel"); }
            // Turns the decoded entity into a String, which onSuccess then prints as the body.
            public Object parseEntity(HttpEntity entity) throws Exception { return EntityUtils.toString(entity); }
        };
        try {
            new CommonHttpRequest(RuntimeEnvironment.getApplication(), new HttpGet(url), listener, 5000, 1, 500, false).run();
        } finally {
            server.stop(0);
        }
    }
}
