/*
 * One page of article rows: query holds the rows, and size is a separate int that is stored as
 * set, so nothing here makes it equal query.size(). HomeArticleListModel reuses the same shape by
 * extending this class.
 */
package com.cyrofen.cams.model.response.article;

import java.util.List;

public class ArticleListModel {

    private List<QueryBean> query;
    private int size;

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * One list row: id, an int viewType, title, extract, category name, a long creation time and a
     * list of image strings.
     */
    public static class QueryBean {

        private String id;
        /**
         * Stored as an int; this class does not map it to a layout.
         */
        private int viewType;
        private String title;
        private String extract;
        private String catName;
        private long created;
        /**
         * Plain strings, not image objects.
         */
        private List<String> images;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExtract() {
            return extract;
        }

        public void setExtract(String extract) {
            this.extract = extract;
        }

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }
}
