/*
 * Holds list data for issue orders: AssetIssueOrderBean wraps a list of QueryBean records, and
 * each record carries its own list of ReviewQueryBean entries with a message and a created time.
 * Every member is a plain getter and setter pair that stores and returns its value unchanged, so
 * the tree holds exactly what a caller sets. Fields that mix underscore and camel-case spellings
 * keep them in their accessors, such as getAsset_name and getIssue_orderType.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class MyAssetIssueOrderListViewModel {
    public static class AssetIssueOrderBean {
        /**
         * Null until set; the getter returns this same list, so edits made through it affect the
         * bean.
         */
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public static class QueryBean {
            private String id;
            private String asset_name;
            private int issue_orderType;
            private String issue_notes;
            /**
             * startTime, endTime and created are stored as raw longs; no unit, order or range
             * check is made.
             */
            private long startTime;
            private long endTime;
            /**
             * voteCount, like status, defaults to 0 when never set and accepts any int.
             */
            private int voteCount;
            private String reason;
            private long created;
            private String realName;
            private int status;
            private List<ReviewQueryBean> reviewQuery;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAsset_name() {
                return asset_name;
            }

            public void setAsset_name(String asset_name) {
                this.asset_name = asset_name;
            }

            public int getIssue_orderType() {
                return issue_orderType;
            }

            public void setIssue_orderType(int issue_orderType) {
                this.issue_orderType = issue_orderType;
            }

            public String getIssue_notes() {
                return issue_notes;
            }

            public void setIssue_notes(String issue_notes) {
                this.issue_notes = issue_notes;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public int getVoteCount() {
                return voteCount;
            }

            public void setVoteCount(int voteCount) {
                this.voteCount = voteCount;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public long getCreated() {
                return created;
            }

            public void setCreated(long created) {
                this.created = created;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public List<ReviewQueryBean> getReviewQuery() {
                return reviewQuery;
            }

            public void setReviewQuery(List<ReviewQueryBean> reviewQuery) {
                this.reviewQuery = reviewQuery;
            }

            /**
             * A type separate from the same-named nested classes in other files of this package,
             * even though the fields match, so instances are not interchangeable.
             */
            public static class ReviewQueryBean {
                private String message;
                /**
                 * Shares the name created with the outer record but is a separate field holding
                 * this entry's own time value.
                 */
                private long created;

                public String getMessage() {
                    return message;
                }

                public void setMessage(String message) {
                    this.message = message;
                }

                public long getCreated() {
                    return created;
                }

                public void setCreated(long created) {
                    this.created = created;
                }
            }
        }
    }
}
