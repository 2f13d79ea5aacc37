/*
 * Stores a list of entries, each with a title, an icon, notes, a total count, an update count and
 * a nested navigation target made of a page string and a query string. Every member is a plain
 * accessor with no logic, so the navigation pair passes through as raw strings.
 */
package com.cyrofen.cams.model.response.hqs;

import java.util.List;

public class HqsSpecialModel {

    private List<QueryBean> query;

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public static class QueryBean {

        private NavigateBean navigate;
        private String title;
        private String icon;
        /**
         * totalCount and updateCount are independent ints, and nothing here keeps updateCount
         * within totalCount.
         */
        private int totalCount;
        private String notes;
        private int updateCount;

        public NavigateBean getNavigate() {
            return navigate;
        }

        public void setNavigate(NavigateBean navigate) {
            this.navigate = navigate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public int getUpdateCount() {
            return updateCount;
        }

        public void setUpdateCount(int updateCount) {
            this.updateCount = updateCount;
        }

        /**
         * NavigateBean keeps page and query as unparsed strings. Its query is a single String,
         * unlike the outer query field, which is a list of entries.
         */
        public static class NavigateBean {

            private String page;
            private String query;

            public String getPage() {
                return page;
            }

            public void setPage(String page) {
                this.page = page;
            }

            public String getQuery() {
                return query;
            }

            public void setQuery(String query) {
                this.query = query;
            }
        }
    }
}
