/*
 * Holds a list of banner entries, each an image URL, a title and an options string kept as raw
 * text; nothing here parses options or checks the URL.
 */
package com.cyrofen.cams.model.response.setting;

import java.util.List;

public class BannerModel {

    /**
     * query is null until set, so a caller checks it before iterating.
     */
    private List<QueryBean> query;

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public static class QueryBean {

        private String imgUrl;
        private String title;
        private String options;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }
    }
}
