/*
 * One page of moments. records holds the items on this page, and total is a separate count carried
 * with them. Each record has its own comments block, which again pairs a records list with a
 * total. The comment count and the comments actually present are therefore held apart.
 */
package com.syvilix.flyelephant.moment.Entity;

import java.util.List;

/**
 * 动态列表(分页)
 */
public class MomentListEntity {

    private List<RecordsBean> records;
    private int total;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public static class RecordsBean {
        private int id;
        //-1 文字, 0 图片, 其它 视频
        private int type;
        //图片地址的JSON数组字符串
        private String pictures;
        private String thumbnail;
        private String videoUrl;
        private String parentPortrait;
        private String parentName;
        private String content;
        private String createDate;
        private DynamicCommentsListBean dynamicCommentsList;

        public int getId() {
            return id;
        }

        /**
         * type is a primitive int here, so a record without a kind reads as 0. That is the picture
         * value in the comment above.
         */
        public int getType() {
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

        public String getParentPortrait() {
            return parentPortrait;
        }

        public String getParentName() {
            return parentName;
        }

        public String getContent() {
            return content;
        }

        public String getCreateDate() {
            return createDate;
        }

        public DynamicCommentsListBean getDynamicCommentsList() {
            return dynamicCommentsList;
        }

        /**
         * Only total has a setter in this block; records can be read but not replaced.
         */
        public static class DynamicCommentsListBean {
            private int total;
            private List<RecordsBean1> records;

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public List<RecordsBean1> getRecords() {
                return records;
            }

            /**
             * Its name differs from the enclosing RecordsBean, so each can be named without
             * qualification. It holds one comment's sender name and text, both with setters.
             */
            public static class RecordsBean1 {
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
}
