package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

/** Stand-in (stubs/) for the HTTP client's callback: converts the body on the worker, reports on the main looper. */
public abstract class AbsCallback<T> {
    /** Reads the body; progress is reported with the share read so far. */
    public abstract T convert(InputStream in, long length, Consumer<Progress> progress) throws IOException;

    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<T> response);

    /**
     * Empty here; the library's version logs the error.
     */
    public void onError(Response<T> response) {
    }
}
