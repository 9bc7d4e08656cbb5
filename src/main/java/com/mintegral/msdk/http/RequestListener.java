package com.mintegral.msdk.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface RequestListener {
	/**
	 * 进行网络请求前回调
	 */
	void onStart();

	/**
	 * 请求成功时会调用此方法
	 * 
	 * @param headers
	 *            响应头
	 * @param body
	 *            返回的结果
	 */
	void onSuccess(Header[] headers, Object body);

	/**
	 * 请求出错且将要重试时调用此方法
	 * 
	 * @param reason
	 *            失败的原因
	 * @param e
	 *            异常
	 */
	void onError(int reason, Exception e);

	void onProgress(int received, int total);

	/**
	 * 请求结束会调用此方法，失败也会调用此方法
	 * 
	 * @param statusCode
	 *            结束状态
	 */
	void onFinish(int statusCode);

	/**
	 * 请求流程结束后调用
	 */
	void onComplete();

	/**
	 * 请求取消时会调用
	 */
	void onCancel();

	/**
	 * 解析Entity对象，并返回自己想要的对象
	 * 
	 * @param entity
	 *            请求返回的entity
	 * @return body对象
	 */
	Object parseEntity(HttpEntity entity) throws Exception;
}
