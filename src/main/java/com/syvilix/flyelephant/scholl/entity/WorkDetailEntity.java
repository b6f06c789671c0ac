/*
 * Read-only detail of one homework item. It pairs the teacher's post with the current student's
 * own submission, which is made up of a note and a picture string.
 */
package com.syvilix.flyelephant.scholl.entity;

/**
 * 作业详情: 作业内容及本人的提交(图片字段为JSON数组字符串)
 */
public class WorkDetailEntity {

    private String teacherName;
    private String teacherIcon;
    private String workContent;
    private String pictures;
    private String createDate;
    //-1 未提交
    private Integer studentStatus;
    private String note;
    /**
     * A JSON array string like pictures, but holding the images the student submitted.
     */
    private String submitPictures;

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherIcon() {
        return teacherIcon;
    }

    public String getWorkContent() {
        return workContent;
    }

    public String getPictures() {
        return pictures;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Boxed, so null is possible besides -1; check for null before unboxing.
     */
    public Integer getStudentStatus() {
        return studentStatus;
    }

    public String getNote() {
        return note;
    }

    public String getSubmitPictures() {
        return submitPictures;
    }
}
