/*
 * Stores a list of assessment records with the same fields as the gov assess list rows: id,
 * category ids and name, status code and label, news and sync flags, creation time, score,
 * contents, real name, image URLs, a nested video and a list of message entries. The nested types
 * are declared again here, so these records cannot be assigned to or from the gov versions even
 * though their fields match. No method computes, parses or validates anything.
 */
package com.cyrofen.cams.model.response.my.place;

import java.util.List;

public class MyPlaceAssessListModel {

    private List<QueryBean> query;

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public static class QueryBean {

        private String id;
        /**
         * The caller must split the category ids out of catId, and nothing here ties those parts
         * to catName.
         */
        private String catId; // comma separated
        private String catName;
        private String statusName;
        /**
         * status is an int code and statusName its label. They are set separately, so changing one
         * leaves the other as it was.
         */
        private int status;
        private boolean isNews;
        private long created;
        /**
         * message is a list of MessageBean entries and is null until set. Each entry carries its
         * own realName and created, apart from the record's.
         */
        private List<MessageBean> message;
        /**
         * score is an int that defaults to 0, so an unset score cannot be told apart from a score
         * of zero.
         */
        private int score;
        private String contents;
        private String realName;
        private boolean isSync;
        private String imageUrls; // comma separated
        private VideoBean video;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCatId() {
            return catId;
        }

        public void setCatId(String catId) {
            this.catId = catId;
        }

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * isIsNews and setIsNews give a JavaBeans property with the same name as the field,
         * isNews. The gov list's isNews and setNews pair gives a property named news.
         */
        public boolean isIsNews() {
            return isNews;
        }

        public void setIsNews(boolean isNews) {
            this.isNews = isNews;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public List<MessageBean> getMessage() {
            return message;
        }

        public void setMessage(List<MessageBean> message) {
            this.message = message;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        /**
         * isIsSync and setIsSync follow the same pattern, so the bean property is named isSync.
         */
        public boolean isIsSync() {
            return isSync;
        }

        public void setIsSync(boolean isSync) {
            this.isSync = isSync;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }

        public VideoBean getVideo() {
            return video;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        public static class MessageBean {

            private String message;
            private String realName;
            private long created;

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public long getCreated() {
                return created;
            }

            public void setCreated(long created) {
                this.created = created;
            }
        }

        /**
         * VideoBean stores its cover URL, file URL and file id as plain strings. The record's
         * video is null when none was set.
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
