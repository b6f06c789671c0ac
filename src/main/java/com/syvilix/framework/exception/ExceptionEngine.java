/*
 * Turns any request failure into a MyException with a category code, and returns MyException and
 * its subclasses such as ApiException unchanged.
 */
package com.syvilix.framework.exception;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求中的异常统一转换为ApiException或MyException
 */
public class ExceptionEngine {

    //连接失败
    public static final int CONNECT_ERROR = 45001;
    //连接超时
    public static final int TIMEOUT_ERROR = 45002;
    //其它网络错误
    public static final int NETWORK_ERROR = 45003;
    //HTTP状态码错误
    public static final int HTTP_ERROR = 55001;
    //解析错误及未知错误
    public static final int UNKNOWN = 65000;

    public static Exception handleException(Throwable e) {
        if (e instanceof MyException) {
            return (MyException) e;
        }
        int code;
        // Order matters: ConnectException, UnknownHostException and SocketTimeoutException are all
        // IOException subclasses, so they must be tested before the general IOException branch,
        // while Retrofit's HttpException is not an IOException.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            code = CONNECT_ERROR;
        } else if (e instanceof SocketTimeoutException) {
            code = TIMEOUT_ERROR;
        } else if (e instanceof IOException) {
            code = NETWORK_ERROR;
        } else if (e instanceof HttpException) {
            code = HTTP_ERROR;
        } else {
            code = UNKNOWN;
        }
        // The original throwable is kept as the cause.
        return new MyException(code, e.getMessage(), e);
    }
}
