/*
 * Holds one page of topic rows with an int size and a long before cursor. Each row has a topicId,
 * view type, title, extract, category name, creation time and image list. The types only store and
 * return values, so any paging rule on before or size lives with the caller.
 */
package com.cyrofen.cams.model.response.hqs;

import java.util.List;

public class HqsTopicListModel {

    private List<QueryBean> query;
    private int size;
    /**
     * This class gives before no special values, and it reads 0 until setBefore is called.
     */
    private long before;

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

    public long getBefore() {
        return before;
    }

    public void setBefore(long before) {
        this.before = before;
    }

    public static class QueryBean {

        /**
         * Rows are keyed by topicId, not by the id field that GovHomeNewsModel rows use, although
         * the two otherwise carry a similar set of fields.
         */
        private String topicId;
        private int viewType;
        private String title;
        private String extract;
        private String catName;
        private long created;
        private List<String> images;

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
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
