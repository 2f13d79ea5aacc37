/*
 * Data holders for an issue's order list. AssetIssueOrderBean pairs a vote summary with a list of
 * orders, and each order carries its own list of review entries. Every class is fields with getter
 * and setter pairs and no logic. Unset objects and lists stay null, and numbers stay 0.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class AssetIssueOrderListViewModel {
    public static class AssetIssueOrderBean {
        /**
         * Null until set, so readers must check it before reading the vote counts or dates.
         */
        private VoteModelBean voteModel;
        private List<QueryBean> query;

        public VoteModelBean getVoteModel() {
            return voteModel;
        }

        public void setVoteModel(VoteModelBean voteModel) {
            this.voteModel = voteModel;
        }

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        /**
         * The vote summary: start and end times as longs, two notes strings, a theme id and two
         * int counters. Nothing here checks that the start time comes before the end time.
         */
        public static class VoteModelBean {
            private long startDate;
            private long endDate;
            private String themeNotes;
            private String optionNotes;
            private String themeId;
            /**
             * totalCount and themeHits are independent ints; no code here relates one to the
             * other.
             */
            private int totalCount;
            private int themeHits;

            public long getStartDate() {
                return startDate;
            }

            public void setStartDate(long startDate) {
                this.startDate = startDate;
            }

            public long getEndDate() {
                return endDate;
            }

            public void setEndDate(long endDate) {
                this.endDate = endDate;
            }

            public String getThemeNotes() {
                return themeNotes;
            }

            public void setThemeNotes(String themeNotes) {
                this.themeNotes = themeNotes;
            }

            public String getOptionNotes() {
                return optionNotes;
            }

            public void setOptionNotes(String optionNotes) {
                this.optionNotes = optionNotes;
            }

            public String getThemeId() {
                return themeId;
            }

            public void setThemeId(String themeId) {
                this.themeId = themeId;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }

            public int getThemeHits() {
                return themeHits;
            }

            public void setThemeHits(int themeHits) {
                this.themeHits = themeHits;
            }
        }

        /**
         * One order: its ids and place name, a type code, a time range, a reason, a creation time,
         * a status, its reviews and a vote count.
         */
        public static class QueryBean {
            private String id;
            private String placeId;
            private String placeName;
            /**
             * The underscore name carries into getIssue_orderType and setIssue_orderType, so
             * renaming the field means changing both accessors with it.
             */
            private int issue_orderType;
            private long startTime;
            private long endTime;
            private String reason;
            private long created;
            /**
             * An int whose values are not given any meaning in this file.
             */
            private int status;
            /**
             * Null until set, which is different from an order that has an empty review list.
             */
            private List<ReviewQueryBean> reviewQuery;
            private int voteCount;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPlaceId() {
                return placeId;
            }

            public void setPlaceId(String placeId) {
                this.placeId = placeId;
            }

            public String getPlaceName() {
                return placeName;
            }

            public void setPlaceName(String placeName) {
                this.placeName = placeName;
            }

            public int getIssue_orderType() {
                return issue_orderType;
            }

            public void setIssue_orderType(int issue_orderType) {
                this.issue_orderType = issue_orderType;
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

            public int getVoteCount() {
                return voteCount;
            }

            public void setVoteCount(int voteCount) {
                this.voteCount = voteCount;
            }

            /**
             * One review entry: a message string and its creation time as a long.
             */
            public static class ReviewQueryBean {
                private String message;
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
