package com.lzy.okgo.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in (stubs/) for the HTTP client's response cache: text answers by URL. */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * Memory only, unlike OkGo's SQLite cache.
     */
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void put(String url, String body) {
        entries.put(url, body);
    }

    public String get(String url) {
        return entries.get(url);
    }

    public void clear() {
        entries.clear();
    }
}
