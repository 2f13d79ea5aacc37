/*
 * Carries one page of news rows plus a long before cursor. Each row has a topic type, id, view
 * type, title, extract, category name, creation time, image list and an optional nested video
 * record. Setters only store and getters only return, and nothing is computed or validated. Unset
 * ints and longs therefore read as 0, and unset objects and lists as null.
 */
package com.cyrofen.cams.model.response.gov;

import java.util.List;

public class GovHomeNewsModel {

    private List<QueryBean> query;
    private long before; // cursor, -1 = no more

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    /**
     * Returns the cursor as stored, so callers detect the end sentinel by comparing it with -1
     * themselves.
     */
    public long getBefore() {
        return before;
    }

    public void setBefore(long before) {
        this.before = before;
    }

    public static class QueryBean {

        /**
         * topicType and viewType are independent ints. No code here maps them to anything or
         * checks their range.
         */
        private int topicType;
        private String id;
        private int viewType;
        private String title;
        private String extract;
        private String catName;
        private long created;
        /**
         * images and video are separate fields, so a row can hold both, either or neither; both
         * are null until set.
         */
        private List<String> images;
        private VideoBean video;

        public int getTopicType() {
            return topicType;
        }

        public void setTopicType(int topicType) {
            this.topicType = topicType;
        }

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

        public VideoBean getVideo() {
            return video;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        /**
         * VideoBean has the same three string fields as the video types in the assess list models.
         * It is a separate nested class, though, and is not assignable to them.
         */
        public static class VideoBean {

            private String coverUrl;
            private String fileUrl;
            private String fileId;

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public String getFileId() {
                return fileId;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId;
            }
        }
    }
}
