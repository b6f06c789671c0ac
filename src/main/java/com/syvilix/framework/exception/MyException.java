/*
 * Checked exception holding an integer code and a message; getMsg returns the same text as
 * getMessage.
 */
package com.syvilix.framework.exception;

/**
 * 网络请求异常, code见ExceptionEngine
 */
public class MyException extends Exception {

    private final int code;
    private final String msg;

    public MyException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
