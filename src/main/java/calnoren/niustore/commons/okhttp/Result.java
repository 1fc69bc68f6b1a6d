/*
 * Callbacks for one request; HttpUtils forwards its network events here and chooses which
 * onResponse overload receives a reply.
 */
package calnoren.niustore.commons.okhttp;

import okhttp3.Call;
import okhttp3.Request;

import calnoren.niustore.commons.ResultRsp;

/**
 * 网络请求接口
 */
public interface Result {
	void onBefore(Request request);

	void onAfter();

	void inProgress(float progress);

	void onFailure(Call call, Exception e);
	
	void onResponse(String response);

	void onResponse(ResultRsp result);
}
