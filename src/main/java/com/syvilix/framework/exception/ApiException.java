/*
 * Business error carrying a server code and message, with no cause.
 */
package com.syvilix.framework.exception;

/**
 * 业务异常: 服务端返回的code不是成功码, msg为服务端的message
 */
public class ApiException extends MyException {

    public ApiException(int code, String msg) {
        super(code, msg, null);
    }
}
