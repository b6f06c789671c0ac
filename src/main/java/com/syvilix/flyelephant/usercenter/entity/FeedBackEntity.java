/*
 * Write-only feedback request body holding the text and a numeric type, both set through setters.
 */
package com.syvilix.flyelephant.usercenter.entity;

/**
 * 意见反馈的请求体
 */
public class FeedBackEntity {

    private String concant;
    private int type;

    public void setConcant(String concant) {
        this.concant = concant;
    }

    public void setType(int type) {
        this.type = type;
    }
}
