/*
 * Has setters and no getters, so it is filled field by field and sent whole. If not set, type and
 * auditId stay 0, and thumbnail, videoUrl, content and the pictures list stay null.
 */
package com.syvilix.flyelephant.moment.Entity;

import java.util.ArrayList;

/**
 * 发布动态的请求体
 */
public class PublishMomentEntity {

    private int type;
    private int auditId;
    private String thumbnail;
    private String videoUrl;
    private String content;
    private ArrayList<String> pictures;

    public void setType(int type) {
        this.type = type;
    }

    public void setAuditId(int auditId) {
        this.auditId = auditId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }
}
