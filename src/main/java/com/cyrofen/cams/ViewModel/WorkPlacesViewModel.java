/*
 * Holds a grouped list of places: WorkPlacesViewModel wraps one PlaceBean, which carries a list of
 * header groups and a flat list of place entries, each with its per-category scores. Groups and
 * entries both carry a townId, but no code here matches them up, counts them or sorts them. Every
 * getter simply returns what its setter stored. Object fields start null and numbers start at 0.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class WorkPlacesViewModel {
    private PlaceBean placeBean;

    /**
     * Returns null until setPlaceBean has run.
     */
    public PlaceBean getPlaceBean() {
        return placeBean;
    }

    public void setPlaceBean(PlaceBean placeBean) {
        this.placeBean = placeBean;
    }

    public static class PlaceBean {
        private List<HeadersBean> headers;
        /**
         * headers and query are set independently, so their lengths and order need not agree.
         */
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
            private int townId;
            /**
             * index is stored as given, and nothing checks it against the header's position in
             * headers.
             */
            private int index;
            /**
             * count is a stored int, not recomputed from the query entries that share this townId.
             */
            private int count;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getTownId() {
                return townId;
            }

            public void setTownId(int townId) {
                this.townId = townId;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        public static class QueryBean {
            private String id;
            private String name;
            private int townId;
            /**
             * order is an int with no check for uniqueness across entries.
             */
            private int order;
            /**
             * totalScore is a double held apart from cats. It is not derived from the rootCatScore
             * values, so changing a category score leaves it unchanged.
             */
            private double totalScore;
            private List<CatsBean> cats;
            /**
             * image is a single string and stays null until setImage is called.
             */
            private String image;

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

            public int getTownId() {
                return townId;
            }

            public void setTownId(int townId) {
                this.townId = townId;
            }

            public int getOrder() {
                return order;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            public double getTotalScore() {
                return totalScore;
            }

            public void setTotalScore(double totalScore) {
                this.totalScore = totalScore;
            }

            public List<CatsBean> getCats() {
                return cats;
            }

            /**
             * Stores the caller's list reference as is.
             */
            public void setCats(List<CatsBean> cats) {
                this.cats = cats;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public static class CatsBean {
                private String rootCatName;
                /**
                 * rootCatScore is a float, narrower than the double totalScore of its entry.
                 */
                private float rootCatScore;

                public String getRootCatName() {
                    return rootCatName;
                }

                public void setRootCatName(String rootCatName) {
                    this.rootCatName = rootCatName;
                }

                public float getRootCatScore() {
                    return rootCatScore;
                }

                public void setRootCatScore(float rootCatScore) {
                    this.rootCatScore = rootCatScore;
                }
            }
        }
    }
}
