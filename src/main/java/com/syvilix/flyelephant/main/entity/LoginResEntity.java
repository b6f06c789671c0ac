/*
 * Holds the login token string and its token type, both readable only through getters.
 */
package com.syvilix.flyelephant.main.entity;

/**
 * 登录结果
 */
public class LoginResEntity {

    private String token;
    private String tokenType;

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }
}
