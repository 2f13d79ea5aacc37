/*
 * Plain data holders for a list of comments. Each comment has its author, a creation time and the
 * text. There are only getter and setter pairs with no checks, so any field left unset stays null,
 * or 0 for created.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class ArticleDetailViewModelS {
    public static class ArticleCommentBean {
        /**
         * Null until setQuery runs, which is different from an empty list.
         */
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public static class QueryBean {
            private UserBean user;
            /**
             * A long that is 0 when never set.
             */
            private long created;
            private String message;

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            public long getCreated() {
                return created;
            }

            public void setCreated(long created) {
                this.created = created;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            /**
             * The comment author: nickname, an info string and a face URL, each null until set.
             */
            public static class UserBean {
                private String nickname;
                private String userInfo;
                private String faceUrl;

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getUserInfo() {
                    return userInfo;
                }

                public void setUserInfo(String userInfo) {
                    this.userInfo = userInfo;
                }

                public String getFaceUrl() {
                    return faceUrl;
                }

                public void setFaceUrl(String faceUrl) {
                    this.faceUrl = faceUrl;
                }
            }
        }
    }
}
