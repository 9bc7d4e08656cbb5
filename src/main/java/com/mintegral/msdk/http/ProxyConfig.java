package com.mintegral.msdk.http;

/**
 * 网络代理配置
 * 
 */
public final class ProxyConfig {
	//是否使用代理
	public boolean useProxy;
	//User-Agent参数
	public String userAgent;
	public String url;
	//代理地址
	public String proxyHost;
	//代理端口
	public String proxyPort;
}
