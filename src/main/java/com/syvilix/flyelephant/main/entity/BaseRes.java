/*
 * Generic reply wrapper of code, message and payload; io_main turns any non-success code into an
 * error.
 */
package com.syvilix.flyelephant.main.entity;

/**
 * 接口返回的统一结构
 */
public class BaseRes<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
