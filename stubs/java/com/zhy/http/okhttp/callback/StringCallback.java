// Stand-in for com.zhy:okhttputils' com.zhy.http.okhttp.callback.StringCallback: the callback that
// receives the response body as a String. All methods are called on the Android main thread,
// except onBefore, which runs on the calling thread before the request is sent.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {

    /** Called on the calling thread just before the request is enqueued. */
    public void onBefore(Request request) {
    }

    /** Called after onResponse or onError. */
    public void onAfter() {
    }

    /** Upload progress of a post() body, from 0 to 1. */
    public void inProgress(float progress) {
    }

    /** Network failure, or an answer whose HTTP status is not 2xx. */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
