/*
 * Read-only model of one page of parent-child homework. It holds a list of records and an overall
 * total, and each record carries the teacher, the content, the creation date, a picture string and
 * the student's submission state. Only getters exist, so the rest of the code can read these
 * values but never change them.
 */
package com.syvilix.flyelephant.scholl.adapter;

import java.util.List;

/**
 * 亲子作业列表(分页)
 */
public class HomeWorkEntity {

    private List<RecordsBean> records;
    /**
     * An int cannot be null, so this stays 0 when it is never filled.
     */
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public static class RecordsBean {
        private int id;
        //-1 未提交
        private Integer studentStatus;
        private Integer online;
        private String teacherIcon;
        private String teacherName;
        private String workContent;
        private String createDate;
        //图片地址的JSON数组字符串
        private String pictures;

        public int getId() {
            return id;
        }

        /**
         * This is boxed, so it can be null as well as -1; compare it with equals, or check for
         * null before unboxing.
         */
        public Integer getStudentStatus() {
            return studentStatus;
        }

        public Integer getOnline() {
            return online;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getWorkContent() {
            return workContent;
        }

        public String getCreateDate() {
            return createDate;
        }

        /**
         * Returns the raw JSON array text rather than a list, so callers parse it themselves, and
         * it may be null.
         */
        public String getPictures() {
            return pictures;
        }
    }
}
