/*
 * Holds a page of place order records: PlaceOrderBean carries the record list plus two longs,
 * before and after, and each QueryBean record nests a list of ReviewQueryBean entries. Nothing
 * here computes before or after, or compares them with the records' created times; they are stored
 * and returned as given. Every accessor is a direct field read or write, so the objects hold
 * exactly what callers put in.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class MyPlaceOrderListViewModel {
    public static class PlaceOrderBean {
        /**
         * getQuery returns this same list object rather than a copy, and it is null until setQuery
         * runs.
         */
        private List<QueryBean> query;
        /**
         * before and after default to 0 when unset, so a reader cannot tell an unset value from an
         * explicit 0.
         */
        private long before;
        private long after;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public long getBefore() {
            return before;
        }

        public void setBefore(long before) {
            this.before = before;
        }

        public long getAfter() {
            return after;
        }

        public void setAfter(long after) {
            this.after = after;
        }

        public static class QueryBean {
            private String id;
            /**
             * startDate, endDate and created are raw longs with no unit or order enforced; an
             * endDate less than startDate is stored as given.
             */
            private long startDate;
            private long endDate;
            private String sponsor;
            private String contact;
            private String contactNumber;
            private long created;
            private String contents;
            private String nickName;
            /**
             * status is an unchecked int that defaults to 0.
             */
            private int status;
            private List<ReviewQueryBean> reviewQuery;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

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

            public String getSponsor() {
                return sponsor;
            }

            public void setSponsor(String sponsor) {
                this.sponsor = sponsor;
            }

            public String getContact() {
                return contact;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public String getContactNumber() {
                return contactNumber;
            }

            public void setContactNumber(String contactNumber) {
                this.contactNumber = contactNumber;
            }

            public long getCreated() {
                return created;
            }

            public void setCreated(long created) {
                this.created = created;
            }

            public String getContents() {
                return contents;
            }

            public void setContents(String contents) {
                this.contents = contents;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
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
             * A type separate from the same-named nested classes elsewhere in this package,
             * despite identical fields.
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
