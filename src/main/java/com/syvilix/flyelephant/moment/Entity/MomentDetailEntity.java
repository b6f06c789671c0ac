/*
 * Model of one moment on its detail page: kind, media, sender, text and date, with its comments
 * nested under dynamicCommentsList. Unlike the list model, type here is a boxed Integer, so a
 * missing kind is null rather than 0.
 */
package com.syvilix.flyelephant.moment.Entity;

import java.util.List;

/**
 * 动态详情
 */
public class MomentDetailEntity {

    //-1 文字, 0 图片, 其它 视频
    private Integer type;
    //图片地址的JSON数组字符串
    private String pictures;
    private String thumbnail;
    private String videoUrl;
    private String sendName;
    private String content;
    private String createDate;
    private String parentPortrait;
    /**
     * Despite its name, this is a single object; its records list holds the comments.
     */
    private DynamicCommentsListBean dynamicCommentsList;

    /**
     * Check for null before comparing with -1 or 0, because unboxing a null Integer throws.
     */
    public Integer getType() {
        return type;
    }

    public String getPictures() {
        return pictures;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getSendName() {
        return sendName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getParentPortrait() {
        return parentPortrait;
    }

    public DynamicCommentsListBean getDynamicCommentsList() {
        return dynamicCommentsList;
    }

    public static class DynamicCommentsListBean {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        /**
         * One comment: sender name and text, both with setters.
         */
        public static class RecordsBean {
            private String sendName;
            private String content;

            public String getSendName() {
                return sendName;
            }

            public void setSendName(String sendName) {
                this.sendName = sendName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
