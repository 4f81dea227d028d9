/*
 * Each get() gives a fresh instance holding one URL builder, and url() must come before addParams
 * or execute.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' OkHttpUtils (an HTTP helper library no registry serves), over okhttp3,
 * with the names its callers use: get() a GET, url(), addParams(key, value) a query parameter, build(),
 * execute(callback) runs it; the callback is called on the main thread.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private HttpUrl.Builder url;

    public static OkHttpUtils get() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = HttpUrl.get(url).newBuilder();
        return this;
    }

    public OkHttpUtils addParams(String key, String value) {
        url.addQueryParameter(key, value);
        return this;
    }

    public OkHttpUtils build() {
        return this;
    }

    public void execute(final StringCallback callback) {
        CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 counts as success here, unlike okhttputils, which accepts any
                        // 2xx code.
                        if (code == 200) {
                            callback.onResponse(body, 0);
                        } else {
                            callback.onError(call, new IOException("HTTP " + code + ": " + body), 0);
                        }
                    }
                });
            }
        });
    }
}
