/*
 * Two-level album: each year entry holds dated groups, and each group holds image addresses. Only
 * open has a setter. It starts false, so every year begins collapsed until setOpen(true) is
 * called.
 */
package com.syvilix.flyelephant.moment;

import java.util.List;

/**
 * 成长相册: 按年分组, 年内按日期分组; open只在客户端使用(是否展开)
 */
public class GrowthAlbumEntity {

    private String yearName;
    private List<DateListBean> dateList;
    private boolean open;

    public String getYearName() {
        return yearName;
    }

    public List<DateListBean> getDateList() {
        return dateList;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public static class DateListBean {
        private String dateName;
        private List<ImagesListBean> imagesList;

        public String getDateName() {
            return dateName;
        }

        public List<ImagesListBean> getImagesList() {
            return imagesList;
        }

        /**
         * One image of a date group, holding only its address.
         */
        public static class ImagesListBean {
            private String imgUrl;

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
