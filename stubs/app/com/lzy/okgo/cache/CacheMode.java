package com.lzy.okgo.cache;

/** Stand-in (stubs/) for the HTTP client's cache modes. DEFAULT keeps text answers and serves them when a request fails. */
public enum CacheMode {
    /**
     * Only two of the library's cache modes.
     */
    DEFAULT, NO_CACHE
}
