/*
 * Holds the fields for a new leave request or notice as a plain bean with getters and setters and
 * no validation.
 */
package com.syvilix.flyelephant.scholl.entity;

/**
 * * 创建请假通知
 */
public class PublishNoticeEntity {

    private String askOffEndTime;
    private String askOffStartTime;
    /**
     * Boxed so it can be left null; NoticeAdapter reads an askOffType of 1 as personal leave and
     * any other value, including null, as sick leave.
     */
    private Integer askOffType;
    private String note;
    private Integer sendId;
    /**
     * NoticeAdapter treats a type of 1 as a leave record and any other type as a notice.
     */
    private Integer type;

    public String getAskOffEndTime() {
        return askOffEndTime;
    }

    public void setAskOffEndTime(String askOffEndTime) {
        this.askOffEndTime = askOffEndTime;
    }

    public String getAskOffStartTime() {
        return askOffStartTime;
    }

    public void setAskOffStartTime(String askOffStartTime) {
        this.askOffStartTime = askOffStartTime;
    }

    public Integer getAskOffType() {
        return askOffType;
    }

    public void setAskOffType(Integer askOffType) {
        this.askOffType = askOffType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getSendId() {
        return sendId;
    }

    public void setSendId(Integer sendId) {
        this.sendId = sendId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
