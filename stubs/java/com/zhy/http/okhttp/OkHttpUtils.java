// Stand-in for com.zhy:okhttputils (hongyangAndroid okhttputils, not on Maven Central): the
// OkHttpUtils entry point with only the members the app calls. The real work is done by OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;

    private volatile OkHttpClient mOkHttpClient;

    private final Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** Handler on the Android main thread; every callback is delivered through it. */
    public Handler getDelivery() {
        return mDelivery;
    }

    public void setConnectTimeout(long timeout, TimeUnit units) {
        mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
    }

    public void setReadTimeout(long timeout, TimeUnit units) {
        mOkHttpClient = mOkHttpClient.newBuilder().readTimeout(timeout, units).build();
    }

    public void setWriteTimeout(long timeout, TimeUnit units) {
        mOkHttpClient = mOkHttpClient.newBuilder().writeTimeout(timeout, units).build();
    }
}
