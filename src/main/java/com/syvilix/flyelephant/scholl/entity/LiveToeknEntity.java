/*
 * Read-only holder for the single token string used by the live player.
 */
package com.syvilix.flyelephant.scholl.entity;

/**
 * 直播播放器的访问token
 */
public class LiveToeknEntity {

    private String token;

    public String getToken() {
        return token;
    }
}
