/*
 * Sends one asynchronous POST through the shared VKHttp client and reports to a Callback: onStart
 * runs on the calling thread, then onSuccess or onError is posted to the main thread. A failed
 * attempt, which includes a non-2xx status or an unreadable body, is sent again with a counter
 * until VKHttp's retry count is used up.
 */
package com.aldemex.http;

import android.os.Handler;
import android.os.Looper;

import com.aldemex.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST 请求，异步执行，失败时按 VKHttp 的重试次数重试
 */
public class PostRequest {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    /**
     * An empty body with no media type, used when upRequestBody is never called.
     */
    private RequestBody requestBody = RequestBody.create(null, new byte[0]);

    PostRequest(String url) {
        this.url = url;
    }

    public PostRequest upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public void execute(final Callback callback) {
        callback.onStart();
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; that is
            // reported through onError without any network call.
            request = new Request.Builder().url(url).post(requestBody).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.onError(e));
            return;
        }
        enqueue(request, callback, 0);
    }

    private void enqueue(final Request request, final Callback callback, final int retried) {
        VKHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // retried counts the resends already made. With the default retry count 3,
                // attempts run with retried 0, 1, 2 and 3, so there are four tries before onError.
                // The count is read again on each failure.
                if (retried < VKHttp.getInstance().getRetryCount()) {
                    enqueue(request, callback, retried + 1);
                } else {
                    mainHandler.post(() -> callback.onError(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Turning a non-2xx status into an IOException sends it through onFailure, so
                    // it is retried like a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on OkHttp's thread; only the finished string is handed
                    // to the main thread.
                    final String body = response.body().string();
                    mainHandler.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the response on every path, including the retry
                    // path.
                    response.close();
                }
            }
        });
    }
}
