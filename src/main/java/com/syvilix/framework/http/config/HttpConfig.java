/*
 * Mutable holder for HttpClient settings: each setter returns this so calls can be chained, and
 * each getter returns the stored object itself.
 */
package com.syvilix.framework.http.config;

import android.content.Context;

import java.util.HashMap;

import okhttp3.Cache;

/**
 * HttpClient的配置, 超时单位毫秒
 */
public class HttpConfig {

    private Context context;
    private Cache httpCache;
    /**
     * This value in milliseconds is used for connect, read and write; the default of 0 means no
     * timeout in OkHttp.
     */
    private long timeout;
    private String baseUrl;
    /**
     * The map starts out empty, so switchUrl can look names up without first setting it;
     * setOtherUrls replaces the map object itself.
     */
    private HashMap<String, String> otherUrls = new HashMap<>();
    /**
     * Name of the request header whose value is used as a key into otherUrls; while it is null, no
     * request is redirected.
     */
    private String urlHeadreTag;

    public HttpConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public HttpConfig setHttpCache(Cache httpCache) {
        this.httpCache = httpCache;
        return this;
    }

    public HttpConfig setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    //请求头urlHeadreTag的值 -> 该请求要使用的域名
    public HttpConfig setOtherUrls(HashMap<String, String> otherUrls) {
        this.otherUrls = otherUrls;
        return this;
    }

    public HttpConfig setUrlHeadreTag(String urlHeadreTag) {
        this.urlHeadreTag = urlHeadreTag;
        return this;
    }

    public Cache getHttpCache() {
        return httpCache;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HashMap<String, String> getOtherUrls() {
        return otherUrls;
    }

    public String getUrlHeadreTag() {
        return urlHeadreTag;
    }
}
