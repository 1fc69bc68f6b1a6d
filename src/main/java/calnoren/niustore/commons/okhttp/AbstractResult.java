/*
 * Base callback for the HTTP helpers that warns the user with a toast when there is no network or
 * a request fails. Every other callback is left empty, so subclasses override only what they need.
 */
package calnoren.niustore.commons.okhttp;

import android.content.Context;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Request;

import calnoren.niustore.R;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;

/**
 * 网络请求抽象类
 */
public abstract class AbstractResult implements Result {
	private Context context;

	public AbstractResult(Context context) {
		this.context = context;
	}

	/**
	 * Only warns; it does not cancel the request.
	 */
	@Override
	public void onBefore(Request request) {
		// 是否联网
		if (!Utils.checkNetWork(context)) {
			Toast.makeText(context, context.getString(R.string.msg_net_iserr),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAfter() {

	}

	@Override
	public void inProgress(float progress) {

	}

	@Override
	public void onFailure(Call call, Exception e) {
		if (context == null)
			return;
		Toast.makeText(context, context.getString(R.string.msg_request_iserr),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(ResultRsp result) {

	}

	@Override
	public void onResponse(String result) {
	}
}
