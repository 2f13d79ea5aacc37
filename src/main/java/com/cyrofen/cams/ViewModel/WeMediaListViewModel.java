/*
 * Holds one page of posts as nested mutable beans: MediaListBean carries the list of QueryBean
 * posts plus two paging numbers, and each post nests its likes, comments, images and an optional
 * video. Data goes in only through setters and comes out through getters. No method computes,
 * checks or copies anything, so a list handed to a setter is the same object later returned. The
 * outer class has no members of its own and only encloses these types.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class WeMediaListViewModel {
    public static class MediaListBean {
        private List<QueryBean> query;
        /**
         * before and pageSize are plain numbers that stay 0 until set, and the bean never compares
         * them with the length of query.
         */
        private long before;
        private int pageSize;

        public List<QueryBean> getQuery() {
            return query;
        }

        /**
         * Stores the caller's list reference, so later changes to that list show through getQuery.
         */
        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public long getBefore() {
            return before;
        }

        public void setBefore(long before) {
            this.before = before;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * One post: object fields start null and numbers and flags start at 0 or false, so a post
         * built without calling its setters has no images list and no video.
         */
        public static class QueryBean {
            private String id;
            private String userId;
            private String userFace;
            private String nickName;
            private String content;
            private String address;
            private long created;
            /**
             * likeCount and cmtCount are independent ints. Nothing keeps them equal to the sizes
             * of likeQuery and cmtQuery, so code that adds a like or a comment to a list must also
             * raise the matching count.
             */
            private int likeCount;
            /**
             * The accessor for myLike is isMyLike, so under JavaBean naming the property is
             * myLike.
             */
            private boolean myLike;
            private int cmtCount;
            private List<LikeQueryBean> likeQuery;
            private List<CmtQueryBean> cmtQuery;
            private List<String> images;
            /**
             * video stays null on a post that never had one set, so check it before reading its
             * fields.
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

            public String getUserFace() {
                return userFace;
            }

            public void setUserFace(String userFace) {
                this.userFace = userFace;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public long getCreated() {
                return created;
            }

            /**
             * created is a raw long, and this class applies no unit or time zone to it.
             */
            public void setCreated(long created) {
                this.created = created;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
            }

            public boolean isMyLike() {
                return myLike;
            }

            public void setMyLike(boolean myLike) {
                this.myLike = myLike;
            }

            public int getCmtCount() {
                return cmtCount;
            }

            public void setCmtCount(int cmtCount) {
                this.cmtCount = cmtCount;
            }

            public List<LikeQueryBean> getLikeQuery() {
                return likeQuery;
            }

            /**
             * Like setQuery, these list setters keep the reference passed in rather than a copy.
             */
            public void setLikeQuery(List<LikeQueryBean> likeQuery) {
                this.likeQuery = likeQuery;
            }

            public List<CmtQueryBean> getCmtQuery() {
                return cmtQuery;
            }

            public void setCmtQuery(List<CmtQueryBean> cmtQuery) {
                this.cmtQuery = cmtQuery;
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
             * Holds only userId and nickName. It shares those two fields with ParentsBean but is a
             * distinct type, so one cannot be assigned to the other.
             */
            public static class LikeQueryBean {
                private String userId;
                private String nickName;

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public String getNickName() {
                    return nickName;
                }

                public void setNickName(String nickName) {
                    this.nickName = nickName;
                }
            }

            public static class CmtQueryBean {
                private String id;
                private String userId;
                private String nickName;
                private String message;
                /**
                 * parents is a single ParentsBean, not a list, and stays null on a comment until
                 * setParents is called.
                 */
                private ParentsBean parents;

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

                public String getNickName() {
                    return nickName;
                }

                public void setNickName(String nickName) {
                    this.nickName = nickName;
                }

                public String getMessage() {
                    return message;
                }

                public void setMessage(String message) {
                    this.message = message;
                }

                public ParentsBean getParents() {
                    return parents;
                }

                public void setParents(ParentsBean parents) {
                    this.parents = parents;
                }

                public static class ParentsBean {
                    private String userId;
                    private String nickName;

                    public String getUserId() {
                        return userId;
                    }

                    public void setUserId(String userId) {
                        this.userId = userId;
                    }

                    public String getNickName() {
                        return nickName;
                    }

                    public void setNickName(String nickName) {
                        this.nickName = nickName;
                    }
                }
            }

            /**
             * Has the same three string fields as the VideoBean nested in
             * WorkPlaceAssessListViewModel, yet the two are separate classes, and a value of one
             * cannot be passed where the other is expected.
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

                /**
                 * fileId is stored apart from fileUrl, and no code here derives one from the
                 * other.
                 */
                public void setFileId(String fileId) {
                    this.fileId = fileId;
                }
            }
        }
    }
}
