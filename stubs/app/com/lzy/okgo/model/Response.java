package com.lzy.okgo.model;

/** Stand-in (stubs/) for the HTTP client's response: the body, or the exception of a failed request. */
public class Response<T> {
    private final T body;
    private final long date;
    private final Throwable exception;

    public Response(T body, long date, Throwable exception) {
        this.body = body;
        this.date = date;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** The server's Date header in milliseconds, 0 when it sent none. */
    public long date() {
        return date;
    }

    public Throwable getException() {
        return exception;
    }
}
