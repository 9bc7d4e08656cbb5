/*
 * Configures an Apache DefaultHttpClient for a single request. It applies an optional proxy from
 * ProxyConfig, one timeout for both connecting and reading, an 8 KB socket buffer, HTTP/1.1 with
 * UTF-8, no built-in retries and no circular redirects. The public constructor picks the scheme
 * from the URL prefix, and for HTTPS registers an https scheme on port 443 using the library's
 * default SSL socket factory. Callers must call release; a client collected without it is logged
 * from finalize with the trace captured at construction.
 */
package com.mintegral.msdk.http;

import android.text.TextUtils;

import java.security.KeyStore;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.mintegral.msdk.base.utils.Logger;

public final class HttpClient extends DefaultHttpClient {

	/**
	 * Captured at construction so that a leaked client is reported with the stack of the code that
	 * created it; release clears it.
	 */
	private RuntimeException leakTrace = new IllegalStateException(
			"QihooHttpClient created and never closed");
	private ProxyConfig config;

	private HttpClient(int scheme, int timeout, ProxyConfig proxyConfig) {
		super();

		HttpParams params = getParams();
		this.config = proxyConfig;

		// An empty proxy host means a direct connection. Otherwise the port string must parse as
		// an int, or NumberFormatException escapes the constructor.
		if (!TextUtils.isEmpty(this.config.proxyHost)) {
			HttpHost proxy = new HttpHost(this.config.proxyHost,
					Integer.parseInt(this.config.proxyPort));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		/* 数据连接超时设置 */
		params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout);
		/* 数据请求超时设置 */
		params.setParameter(HttpConnectionParams.SO_TIMEOUT, timeout);

		// 8 * 1024 = 8192 bytes per socket buffer.
		params.setParameter(HttpConnectionParams.SOCKET_BUFFER_SIZE, 8 * 1024);
		params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, false);

		// Retry count 0 leaves every retry decision to the caller's own retry policy. If any of
		// these settings throws, only a warning is logged and construction continues.
		try {
			/* 设置HTTP version 此处设置为HTTP1.1 */
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			/* 设置编码字符为UTF_8 */
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			/* 此项为设置在请求数据时出错重试数 */
			setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0,
					false));
		} catch (Throwable t) {
			Logger.warn("PPHttpClient", "setversion deprecated");
		}
		/* 设置user Agent */
		String userAgent = null;
		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}

		if (scheme == SchemeType.HTTP) {

		} else if (scheme == SchemeType.HTTPS) {
			try {
				KeyStore trustStore = KeyStore
						.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				SchemeRegistry registry = getConnectionManager()
						.getSchemeRegistry();
				Logger.debug("PPHttpClient",
						"system api level lower than API 8 FROYO");
				// Registers https on port 443 using the library's default SSL socket factory; a
				// failure is logged and the client keeps its existing registry.
				registry.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));
			} catch (Exception e) {
				Logger.error("PPHttpClient", "Exception", e);
			}
		} else {

		}

	}

	public HttpClient(String url, int timeout, ProxyConfig proxyConfig) {
		this(schemeTypeOf(url), timeout, proxyConfig);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (leakTrace != null) {
			Logger.error("PPHttpClient", "Leak found", leakTrace);
		}
	}

	/**
	 * Idempotent: the first call shuts down the connection manager and clears leakTrace, and later
	 * calls do nothing.
	 */
	public void release() {
		if (leakTrace != null) {
			try {
				getConnectionManager().shutdown();
			} catch (final Throwable ignore) {
				ignore.getStackTrace();
			}
			leakTrace = null;
		}
	}

	/**
	 * Called by the base client when it builds its parameters; it turns off Expect: 100-continue.
	 * If that fails, null is returned after a warning.
	 */
	protected HttpParams createHttpParams() {
		HttpParams params = null;
		try {
			params = super.createHttpParams();
			HttpProtocolParams.setUseExpectContinue(params, false);
		} catch (final Throwable ignore) {
			Logger.warn("PPHttpClient", "createHttpParams  failed");
		}
		return params;
	}

	public static int schemeTypeOf(String url) {
		if (url.toLowerCase(Locale.US).startsWith("https")) {
			return SchemeType.HTTPS;
		}
		return SchemeType.HTTP;
	}

	/**
	 * HTTP协议的类型
	 * 
	 */
	public static final class SchemeType {

		  /**
		   * HTTP协议
		   */
		public static final int HTTP = 1;
		  
      /**
       * HTTPS协议
       */
		public static final int HTTPS = 2;

		private static final int[] ALL = { HTTP, HTTPS };

	}
}
