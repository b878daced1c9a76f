package com.lzy.okgo.model;

/** Stand-in (stubs/) for the HTTP client's download progress. */
public class Progress {
    /** Share of the body received, 0 to 1. */
    public float fraction;
}
