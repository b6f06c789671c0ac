/*
 * Models the news response as a result holding a list of items, each with a title, time, picture
 * and HTML content; the classes have getters only, so nothing in them writes a field.
 */
package com.syvilix.flyelephant.news.entity;

import java.util.List;

/**
 * 育儿新闻(新闻接口自己的结构, 不是BaseRes)
 */
public class NewsEntity {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * There is no initializer here, so a response without a list leaves getList() returning
         * null, not an empty list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String title;
            private String time;
            private String pic;
            //HTML
            private String content;

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getPic() {
                return pic;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
