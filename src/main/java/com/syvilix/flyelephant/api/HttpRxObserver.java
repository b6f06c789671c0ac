/*
 * Base RxJava observer that sorts a request's outcome into four abstract callbacks. Each emitted
 * item goes straight to onHandleSuccess. An error is first converted by
 * ExceptionEngine.handleException and then dispatched by the type of the result.
 */
package com.syvilix.flyelephant.api;

import com.syvilix.framework.exception.ApiException;
import com.syvilix.framework.exception.ExceptionEngine;
import com.syvilix.framework.exception.MyException;

import io.reactivex.observers.DisposableObserver;

/**
 * 请求返回数据处理
 */

public abstract class HttpRxObserver<T>  extends DisposableObserver<T> {

    /**
     * 处理返回成功的数据
     *
     * @param baseRes
     */
    protected abstract void onHandleSuccess(T baseRes);

    /**
     * 网络开小差
     *
     * @param error
     */
    protected abstract void onHttpError(MyException error);

    /**
     * 业务code异常处理
     *
     * @param apiException
     */
    protected abstract void onServerError(ApiException apiException);

    /**
     * 身份过期处理
     */
    protected abstract void onTokenClose();

    public HttpRxObserver() {
    }


    @Override
    public void onNext(T baseRes) {
        onHandleSuccess(baseRes);
    }

    @Override
    public void onError(Throwable e) {
        Exception exception = ExceptionEngine.handleException(e);
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            int code = apiException.getCode();
            // These three codes go to onTokenClose, and any other ApiException code reaches
            // onServerError.
            if(code==2001||code==2002||code==2004){
                onTokenClose();
            }else{
                onServerError(apiException);
            }
        }else if(exception instanceof MyException) {
            MyException myException = (MyException) exception;
            onHttpError(myException);
        }
    }

    @Override
    public void onComplete() {
    }
}
