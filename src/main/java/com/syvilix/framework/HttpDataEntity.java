/*
 * Gson response wrapper with a code, a response time, a message and a typed payload from the data
 * key.
 */
package com.syvilix.framework;

import com.google.gson.annotations.SerializedName;

public class HttpDataEntity<T> {
    private int code;
    private String responseTime;
    private String message;
    @SerializedName("data")
    private T data;
}
