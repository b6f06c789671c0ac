/*
 * Builds a reusable Observable transformer that checks each emitted item and sets the threads the
 * stream runs on. A BaseRes whose code is not SUCCESS_CODE becomes an ApiException error. Every
 * other item passes through unchanged.
 */
package com.syvilix.flyelephant.api;

import com.syvilix.flyelephant.main.entity.BaseRes;
import com.syvilix.framework.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 子线程请求, 主线程回调; code不是成功码的BaseRes转为ApiException
 */
public class RxSchedulers {

    /**
     * This is the only code io_main lets through for a BaseRes. Codes such as 1 or -1 both become
     * errors.
     */
    public static final int SUCCESS_CODE = 0;

    public static <T> ObservableTransformer<T, T> io_main() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The map runs on the io thread chosen by subscribeOn. The check happens off the
                // main thread, and the result or error reaches the subscriber on the main thread.
                return upstream.map(new Function<T, T>() {
                    @Override
                    public T apply(T t) throws Exception {
                        if (t instanceof BaseRes && ((BaseRes) t).getCode() != SUCCESS_CODE) {
                            throw new ApiException(((BaseRes) t).getCode(), ((BaseRes) t).getMessage());
                        }
                        return t;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
