/*
 * Read-only page of class album entries. Each entry carries a type flag, a JSON string of image
 * addresses, a thumbnail and a video URL.
 */
package com.syvilix.flyelephant.scholl.entity;

import java.util.List;

/**
 * 班级相册(分页)
 */
public class PhtotEntity {

    private List<RecordsBean> records;
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public static class RecordsBean {
        private String createDate;
        //0 图片, 1 视频
        private int type;
        //图片地址的JSON数组字符串
        private String imgs;
        private String thumbnail;
        private String videoUrl;

        public String getCreateDate() {
            return createDate;
        }

        /**
         * An unfilled type stays 0 and so reads as a picture entry.
         */
        public int getType() {
            return type;
        }

        /**
         * Returns the raw JSON array text, not a list, so callers parse it themselves.
         */
        public String getImgs() {
            return imgs;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
