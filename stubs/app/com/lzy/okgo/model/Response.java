package com.lzy.okgo.model;

/** Stand-in (stubs/) for the HTTP client's response: the body, null for a failed request. */
public class Response<T> {
    private final T body;
    private final long date;

    public Response(T body, long date) {
        this.body = body;
        this.date = date;
    }

    public T body() {
        return body;
    }

    /** The server's Date header in milliseconds, 0 when it sent none. */
    public long date() {
        return date;
    }
}
