package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in (stubs/) for the HTTP client's GET: HttpURLConnection on a worker thread, callbacks on the main looper. */
public class GetRequest {
    private final String url;
    private CacheMode cacheMode = CacheMode.DEFAULT;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Response<T> response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                T body;
                try (InputStream in = connection.getInputStream()) {
                    body = callback.convert(in, connection.getContentLengthLong(),
                            progress -> main.post(() -> callback.downloadProgress(progress)));
                }
                // Every mode but NO_CACHE stores text bodies here and, in the catch below, serves
                // them when the request fails; in the real client DEFAULT only follows HTTP
                // caching rules.
                if (cacheMode != CacheMode.NO_CACHE && body instanceof String) {
                    CacheManager.getInstance().put(url, (String) body);
                }
                response = new Response<>(body, connection.getDate());
            } catch (Exception e) {
                String cached = cacheMode == CacheMode.NO_CACHE ? null : CacheManager.getInstance().get(url);
                if (cached != null) {
                    @SuppressWarnings("unchecked") T body = (T) cached;
                    response = new Response<>(body, 0);
                } else {
                    Response<T> failed = new Response<>(null, 0);
                    main.post(() -> callback.onError(failed));
                    return;
                }
            }
            Response<T> done = response;
            main.post(() -> callback.onSuccess(done));
        }).start();
    }
}
