/*
 * Carries the picture address of one home-page banner; pic has a getter and no setter.
 */
package com.syvilix.flyelephant.main.entity;

/**
 * 首页轮播图
 */
public class BannerEntity {

    private String pic;

    public String getPic() {
        return pic;
    }
}
