/*
 * Holds a nested tree of mutable data holders: AssetBean keeps a list of QueryBean entries, and
 * each QueryBean keeps its own list of IssueQueryBean entries. Each type only stores values
 * through setters and returns them through getters. Nothing is checked, copied or derived, so a
 * caller fills the tree top-down and reads it back in the same shape. Unset fields keep Java
 * defaults: null for strings and lists, 0 for numbers and false for the flag.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class AssetViewModel {
    public static class AssetBean {
        /**
         * Null until setQuery runs; getQuery hands back this same list object, so callers that add
         * or remove items change this bean's contents.
         */
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        /**
         * One entry of the outer list; its text fields and issueQuery are independent, and nothing
         * here links an IssueQueryBean back to the QueryBean that holds it.
         */
        public static class QueryBean {
            private String name;
            private String sponsor;
            private String contact;
            private String contactNumber;
            private String contents;
            /**
             * Stored and returned as given, like query above; it is null when never set, and an
             * empty list stays distinct from null, so readers must check for both.
             */
            private List<IssueQueryBean> issueQuery;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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

            public String getContents() {
                return contents;
            }

            public void setContents(String contents) {
                this.contents = contents;
            }

            public List<IssueQueryBean> getIssueQuery() {
                return issueQuery;
            }

            public void setIssueQuery(List<IssueQueryBean> issueQuery) {
                this.issueQuery = issueQuery;
            }

            /**
             * Leaf of the tree, with no child lists.
             */
            public static class IssueQueryBean {
                private String id;
                /**
                 * orderType and status are raw ints with no set of allowed values enforced here;
                 * both default to 0, which a reader cannot tell apart from an explicit 0.
                 */
                private int orderType;
                private int status;
                private String notes;
                /**
                 * The four long time fields are plain values with no unit or ordering enforced, so
                 * startDate may exceed endDate and orderStartDate may exceed orderEndDate; callers
                 * that compare them must check themselves.
                 */
                private long startDate;
                private long endDate;
                private long orderStartDate;
                private long orderEndDate;
                /**
                 * orderCount and userOrderCount are independent ints with no bound between them,
                 * and both start at 0.
                 */
                private int orderCount;
                private int userOrderCount;
                private boolean isOrderUserAllow;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public int getOrderType() {
                    return orderType;
                }

                public void setOrderType(int orderType) {
                    this.orderType = orderType;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public String getNotes() {
                    return notes;
                }

                public void setNotes(String notes) {
                    this.notes = notes;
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

                public long getOrderStartDate() {
                    return orderStartDate;
                }

                public void setOrderStartDate(long orderStartDate) {
                    this.orderStartDate = orderStartDate;
                }

                public long getOrderEndDate() {
                    return orderEndDate;
                }

                public void setOrderEndDate(long orderEndDate) {
                    this.orderEndDate = orderEndDate;
                }

                public int getOrderCount() {
                    return orderCount;
                }

                public void setOrderCount(int orderCount) {
                    this.orderCount = orderCount;
                }

                public int getUserOrderCount() {
                    return userOrderCount;
                }

                public void setUserOrderCount(int userOrderCount) {
                    this.userOrderCount = userOrderCount;
                }

                /**
                 * The getter keeps the field's own is prefix after the bean is prefix, so
                 * JavaBeans introspection reads this pair as a boolean property named
                 * isOrderUserAllow, matching the field; renaming either method changes that
                 * property name.
                 */
                public boolean isIsOrderUserAllow() {
                    return isOrderUserAllow;
                }

                public void setIsOrderUserAllow(boolean isOrderUserAllow) {
                    this.isOrderUserAllow = isOrderUserAllow;
                }
            }
        }
    }
}
