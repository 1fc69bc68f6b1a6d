// Stand-in for com.zhy:okhttputils' com.zhy.http.okhttp.request.RequestCall: sends a built request
// with OkHttp (enqueue) and delivers the callbacks on the Android main thread like the real library:
// onBefore on the calling thread, then onResponse or onError, then onAfter. A non-2xx status is an
// error. Upload progress of the body goes to inProgress.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        // Every request body is wrapped for progress here, including postString bodies, whereas
        // okhttputils counts progress only for form posts.
        Request sent = request.newBuilder()
                .method(request.method(), new CountingBody(request.body(), callback, delivery))
                .build();
        // A null callback throws here; okhttputils substitutes a default callback that does
        // nothing.
        callback.onBefore(sent);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(delivery, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(delivery, callback, call,
                                new IOException("request failed , response's code is : " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                            callback.onAfter();
                        }
                    });
                } catch (final Exception e) {
                    sendError(delivery, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(Handler delivery, final StringCallback callback, final Call call,
                                  final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }

    /** Wraps a request body and reports the share of bytes written. */
    private static class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final StringCallback callback;
        private final Handler delivery;

        CountingBody(RequestBody delegate, StringCallback callback, Handler delivery) {
            this.delegate = delegate;
            this.callback = callback;
            this.delivery = delivery;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        final float progress = written * 1.0f / total;
                        delivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress);
                            }
                        });
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
