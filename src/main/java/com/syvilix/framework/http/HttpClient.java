/*
 * Builds one Retrofit instance over OkHttp from an HttpConfig, using the config's cache, Gson
 * conversion and RxJava2 call adapters, with a single millisecond timeout for connect, read and
 * write. getInstance keeps one shared client and rebuilds it only when it is passed a different
 * config object. Every request passes through an interceptor that may redirect it to another host,
 * chosen by the value of a header, before it is sent.
 */
package com.syvilix.framework.http;

import com.syvilix.framework.http.config.HttpConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit(Gson + RxJava2) 与 OkHttp(缓存, 超时, 按请求头切换域名)
 */
public class HttpClient {

    private static HttpClient instance;
    private final HttpConfig config;
    private final Retrofit retrofit;

    private HttpClient(final HttpConfig config) {
        this.config = config;
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(config.getHttpCache())
                .connectTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(switchUrl(chain.request()));
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized HttpClient getInstance(HttpConfig config) {
        // The configs are compared by reference, so changing fields on the same config object
        // after the first call does not rebuild the client.
        if (instance == null || instance.config != config) {
            instance = new HttpClient(config);
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    //带有urlHeadreTag请求头的请求: 去掉该请求头, 换成otherUrls中对应的scheme/host/port
    private Request switchUrl(Request request) {
        String tag = config.getUrlHeadreTag();
        String name = tag == null ? null : request.header(tag);
        // If no tag is configured or the request lacks the header, the request is sent unchanged.
        if (name == null) {
            return request;
        }
        Request.Builder builder = request.newBuilder().removeHeader(tag);
        String base = config.getOtherUrls().get(name);
        HttpUrl other = base == null ? null : HttpUrl.parse(base);
        if (other == null) {
            // The marker header is removed even when its value names no usable URL, and the
            // request then goes to its original host.
            return builder.build();
        }
        // Only the scheme, host and port are replaced, so a request for /a?b=1 on the base host
        // keeps /a?b=1 on the other host, and any path in the other URL is ignored.
        HttpUrl url = request.url().newBuilder()
                .scheme(other.scheme())
                .host(other.host())
                .port(other.port())
                .build();
        return builder.url(url).build();
    }
}
