/*
 * Holds a list of assessment entries as nested mutable beans: AssessBean wraps QueryBean items,
 * and each item nests its messages, a SameBean group of related entries and an optional video.
 * Values arrive only through setters and leave through getters with no checking, copying or
 * derivation, so the same list objects pass straight through. The outer class declares no members
 * and only encloses these types.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class WorkPlaceAssessListViewModel {
    public static class AssessBean {
        /**
         * query is null until setQuery runs, so code that iterates a freshly built AssessBean
         * needs a null check.
         */
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public static class QueryBean {
            /**
             * id and userId are plain strings, and the bean checks them neither for null nor for
             * uniqueness within query.
             */
            private String id;
            private String userId;
            private String placeName;
            private String catName;
            /**
             * status and statusName are stored separately. No code maps the int to the name, so
             * updating one leaves the other unchanged.
             */
            private String statusName;
            /**
             * catHistoryCount is a plain int with no link to the sizes of message or sameBean.
             */
            private int catHistoryCount;
            private int status;
            /**
             * isNews is read by getIsNews and written by setIsNews, so under JavaBean naming the
             * property is isNews. sameOpen below uses isSameOpen and maps to sameOpen.
             */
            private boolean isNews;
            /**
             * The entry's created value is independent of its messages' created values, and
             * nothing orders the messages by it.
             */
            private long created;
            private List<MessageBean> message;
            /**
             * sameBean is a wrapper whose own query list carries the related entries; it stays
             * null until set.
             */
            private SameBean sameBean;
            /**
             * sameOpen is a standalone flag that defaults to false, and nothing here changes it
             * when sameBean changes.
             */
            private boolean sameOpen;
            /**
             * score is an int here, unlike the double scores in PlaceTopViewModel and
             * WorkPlacesViewModel.
             */
            private int score;
            private String contents;
            private String realName;
            /**
             * imageUrls is a single String on this entry but a List<String> on SameQueryBean, so
             * code that moves images between the two must convert between the forms.
             */
            private String imageUrls;
            /**
             * video stays null until setVideo is called. Its type is the VideoBean nested here,
             * not the one in WeMediaListViewModel.
             */
            private VideoBean video;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getPlaceName() {
                return placeName;
            }

            public void setPlaceName(String placeName) {
                this.placeName = placeName;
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

            public int getCatHistoryCount() {
                return catHistoryCount;
            }

            public void setCatHistoryCount(int catHistoryCount) {
                this.catHistoryCount = catHistoryCount;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public boolean getIsNews() {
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

            /**
             * Returns the stored list itself, so adding to it changes this entry's message list.
             */
            public List<MessageBean> getMessage() {
                return message;
            }

            public void setMessage(List<MessageBean> message) {
                this.message = message;
            }

            public SameBean getSameBean() {
                return sameBean;
            }

            public void setSameBean(SameBean sameBean) {
                this.sameBean = sameBean;
            }

            public boolean isSameOpen() {
                return sameOpen;
            }

            public void setSameOpen(boolean sameOpen) {
                this.sameOpen = sameOpen;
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

            /**
             * One message with its own id, user id and created value. Its realName is independent
             * of the entry's realName.
             */
            public static class MessageBean {
                private String id;
                private String userId;
                private String message;
                private String realName;
                /**
                 * created is a raw long, and this class applies no unit to it.
                 */
                private long created;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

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
             * Only wraps a list, which stays null until setQuery runs.
             */
            public static class SameBean {
                private List<SameQueryBean> query;

                public List<SameQueryBean> getQuery() {
                    return query;
                }

                public void setQuery(List<SameQueryBean> query) {
                    this.query = query;
                }

                public static class SameQueryBean {
                    private String id;
                    private String contents;
                    private String statusName;
                    /**
                     * As on the entry, status and statusName here are two independent fields.
                     */
                    private int status;
                    private long created;
                    /**
                     * showImage defaults to false and is not derived from whether imageUrls is
                     * null or empty.
                     */
                    private boolean showImage;
                    /**
                     * The list reference given to setImageUrls is stored and returned as is.
                     */
                    private List<String> imageUrls;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public String getContents() {
                        return contents;
                    }

                    public void setContents(String contents) {
                        this.contents = contents;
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

                    public long getCreated() {
                        return created;
                    }

                    public void setCreated(long created) {
                        this.created = created;
                    }

                    public boolean isShowImage() {
                        return showImage;
                    }

                    public void setShowImage(boolean showImage) {
                        this.showImage = showImage;
                    }

                    public List<String> getImageUrls() {
                        return imageUrls;
                    }

                    public void setImageUrls(List<String> imageUrls) {
                        this.imageUrls = imageUrls;
                    }
                }
            }

            /**
             * Carries the same three strings as the other VideoBean classes but is a distinct
             * nested type.
             */
            public static class VideoBean {
                private String coverUrl;
                private String fileUrl;
                /**
                 * No VideoBean field is checked for null or format when set.
                 */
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
