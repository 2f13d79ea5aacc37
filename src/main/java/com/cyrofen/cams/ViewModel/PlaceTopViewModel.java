/*
 * Holds a ranked list of places as plain mutable objects: PlaceTopViewModel wraps one
 * PlaceTopBean, which carries a list of QueryBean entries and a total count. No method validates
 * or derives anything. Every getter returns exactly what its setter last stored, and fields read
 * as null, 0 or 0.0 until set.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class PlaceTopViewModel {
    private PlaceTopBean placeTopBean;

    public PlaceTopBean getPlaceTopBean() {
        return placeTopBean;
    }

    public void setPlaceTopBean(PlaceTopBean placeTopBean) {
        this.placeTopBean = placeTopBean;
    }

    public static class PlaceTopBean {
        private List<QueryBean> query;
        /**
         * Nothing ties totalCount to the size of query, so code that changes the list must update
         * the count itself.
         */
        private int totalCount;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public static class QueryBean {
            private String id;
            private String name;
            /**
             * score is a double while order is a separate int, and nothing here derives one from
             * the other.
             */
            private double score;
            private int order;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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
}
