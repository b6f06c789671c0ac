/*
 * Read-only page of notices. Each record is either a leave request or a reminder, told apart by
 * type, and carries leave start and end times, a status, a refusal text, a note, a creation date
 * and the teacher's name.
 */
package com.syvilix.flyelephant.scholl.entity;

import java.util.List;

/**
 * 请假/提醒列表(分页)
 */
public class NoticeEntity {

    private List<RecordsBean> records;
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public static class RecordsBean {
        //1 请假, 其它 提醒
        private int type;
        private int status;
        //1 事假, 其它 病假
        private Integer askOffType;
        private String refuse;
        /**
         * The start and end times come as plain strings, and nothing here parses them or checks
         * their order.
         */
        private String askOffStartTime;
        private String askOffEndTime;
        private String note;
        private String createDate;
        private String teacherName;

        /**
         * A primitive int, so an unfilled type reads as 0 and therefore counts as a reminder, not
         * a leave request.
         */
        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Boxed, unlike type, so it may be null; unboxing it without a null check throws
         * NullPointerException.
         */
        public Integer getAskOffType() {
            return askOffType;
        }

        public String getRefuse() {
            return refuse;
        }

        public String getAskOffStartTime() {
            return askOffStartTime;
        }

        public String getAskOffEndTime() {
            return askOffEndTime;
        }

        public String getNote() {
            return note;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getTeacherName() {
            return teacherName;
        }
    }
}
