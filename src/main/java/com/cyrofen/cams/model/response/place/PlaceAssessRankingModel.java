/*
 * Holds a place ranking response split into tabs: headers lists each tab's title and tabId, and
 * query holds the ranked rows, each tagged with the tabId of its tab along with a score and order.
 * Rows and headers are linked only by that shared tabId. Nothing here groups, sorts or checks
 * them, so a caller filters query by tabId to build one tab.
 */
package com.cyrofen.cams.model.response.place;

import java.util.List;

public class PlaceAssessRankingModel {

    /**
     * Both lists stay null until set, and each getter returns the stored list itself, so a
     * caller's edits change this model.
     */
    private List<HeadersBean> headers;
    private List<QueryBean> query;

    public List<HeadersBean> getHeaders() {
        return headers;
    }

    public void setHeaders(List<HeadersBean> headers) {
        this.headers = headers;
    }

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public static class HeadersBean {

        private String title;
        private int tabId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTabId() {
            return tabId;
        }

        public void setTabId(int tabId) {
            this.tabId = tabId;
        }
    }

    public static class QueryBean {

        private String name;
        private String id;
        private int tabId; // tab of this row, = HeadersBean.tabId
        /**
         * score and order are filled independently; nothing here derives the order from the score.
         */
        private double score;
        private int order; // rank within the tab; equal scores share it

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getTabId() {
            return tabId;
        }

        public void setTabId(int tabId) {
            this.tabId = tabId;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
