/*
 * Groups three unrelated data holders. BannerBean holds a list of image, title and options
 * entries, and PlaceBasicBean pairs a BasicInfoBean with a SubCountBean of like and comment
 * counts. PlaceNewsBean holds a list of news entries plus after and before longs, and each news
 * entry can hold a nested VideoBean with cover, file and file id strings. These types only store
 * and return field values, with no validation or derived data. Nested names such as QueryBean
 * repeat, so outside code must qualify them, for example PlaceHomeViewModel.BannerBean.QueryBean
 * versus PlaceHomeViewModel.PlaceNewsBean.QueryBean.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class PlaceHomeViewModel {
    public static class BannerBean {
        /**
         * Null until set; getQuery returns the same list reference it stored.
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
            /**
             * options is held as one opaque string; this class neither parses it nor checks its
             * format.
             */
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

    /**
     * basicInfo and subCount are both null on a new instance, so calling getBasicInfo().getName()
     * before setBasicInfo runs throws NullPointerException.
     */
    public static class PlaceBasicBean {
        private BasicInfoBean basicInfo;
        private SubCountBean subCount;

        public BasicInfoBean getBasicInfo() {
            return basicInfo;
        }

        public void setBasicInfo(BasicInfoBean basicInfo) {
            this.basicInfo = basicInfo;
        }

        public SubCountBean getSubCount() {
            return subCount;
        }

        public void setSubCount(SubCountBean subCount) {
            this.subCount = subCount;
        }

        public static class BasicInfoBean {
            private String name;
            private String description;
            private String articleId;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getArticleId() {
                return articleId;
            }

            public void setArticleId(String articleId) {
                this.articleId = articleId;
            }
        }

        public static class SubCountBean {
            /**
             * Both counts start at 0 and accept any int, including negatives.
             */
            private int likeCount;
            private int cmtCount;

            public int getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
            }

            public int getCmtCount() {
                return cmtCount;
            }

            public void setCmtCount(int cmtCount) {
                this.cmtCount = cmtCount;
            }
        }
    }

    public static class PlaceNewsBean {
        private List<QueryBean> query;
        /**
         * after and before are raw longs that default to 0; nothing links them to the created
         * values of the entries in query.
         */
        private long after;
        private long before;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public long getAfter() {
            return after;
        }

        public void setAfter(long after) {
            this.after = after;
        }

        public long getBefore() {
            return before;
        }

        public void setBefore(long before) {
            this.before = before;
        }

        public static class QueryBean {
            /**
             * topicType and viewType are unchecked ints that default to 0; this class defines no
             * set of allowed values for them.
             */
            private int topicType;
            private String id;
            private int viewType;
            private String title;
            private String extract;
            private String catName;
            private long created;
            /**
             * images is a single String, not a list; this class neither splits nor checks it.
             */
            private String images;
            /**
             * video is null unless setVideo is called, so readers must null-check it before
             * calling getCoverUrl, getFileUrl or getFileId.
             */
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

            public String getImages() {
                return images;
            }

            public void setImages(String images) {
                this.images = images;
            }

            public VideoBean getVideo() {
                return video;
            }

            public void setVideo(VideoBean video) {
                this.video = video;
            }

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
}
