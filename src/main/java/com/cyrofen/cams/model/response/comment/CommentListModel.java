/*
 * Carries one page of comments: a total count, a long cursor named after, a page size and the list
 * of comment rows. Each row holds its author as a nested user object, plus an id, a creation time,
 * the message text and a list of quoted entries. All types are plain holders, so every value,
 * including the cursor, passes unchanged from setter to getter, and unset numbers read as zero.
 */
package com.cyrofen.cams.model.response.comment;

import java.util.List;

public class CommentListModel {

    /**
     * No method ties totalCount or size to the number of rows in query. Each keeps whatever value
     * was set.
     */
    private int totalCount;
    private long after; // cursor, -1 = keep
    private List<QueryBean> query;
    private int size;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the raw cursor without interpreting it, so callers test for the -1 sentinel
     * themselves.
     */
    public long getAfter() {
        return after;
    }

    public void setAfter(long after) {
        this.after = after;
    }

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

    public static class QueryBean {

        private UserBean user;
        private String id;
        /**
         * created is a long with no unit or time zone applied here, and it reads 0 until set.
         */
        private long created;
        private String message;
        /**
         * quotes may be null or empty. Each entry holds only a nickname and a message, with no
         * user id.
         */
        private List<QuotesBean> quotes;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public List<QuotesBean> getQuotes() {
            return quotes;
        }

        public void setQuotes(List<QuotesBean> quotes) {
            this.quotes = quotes;
        }

        /**
         * UserBean is the nested author record. Its me flag starts false and changes only through
         * setMe, independently of id.
         */
        public static class UserBean {

            private String id;
            private boolean me; // set by the app
            private String nickname;
            private String faceUrl;
            private String userInfo;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public boolean isMe() {
                return me;
            }

            public void setMe(boolean me) {
                this.me = me;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getFaceUrl() {
                return faceUrl;
            }

            public void setFaceUrl(String faceUrl) {
                this.faceUrl = faceUrl;
            }

            public String getUserInfo() {
                return userInfo;
            }

            public void setUserInfo(String userInfo) {
                this.userInfo = userInfo;
            }
        }

        /**
         * QuotesBean has no id or timestamp of its own, so nothing in it links a quote to a
         * specific QueryBean.
         */
        public static class QuotesBean {

            private String nickname;
            private String message;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }
}
