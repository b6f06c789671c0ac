/*
 * Read-only page of live streams, in which each record pairs a display name with its URL, plus an
 * overall count.
 */
package com.syvilix.flyelephant.scholl.entity;

import java.util.List;

/**
 * 直播列表(分页)
 */
public class LiveVideoEntity {

    private List<RecordsBean> records;
    /**
     * Stays 0 when it is never filled.
     */
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public static class RecordsBean {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
