/*
 * Holds a list of places grouped by town: headers gives each group a title, townId, index and
 * count, and query holds the place rows, each carrying its group's townId plus name, id, notes and
 * an image string. The two lists are joined only through townId. No code here groups rows, fills
 * count or checks it against the rows of that town, so both stay as set by whoever builds or
 * parses the model.
 */
package com.cyrofen.cams.model.response.place;

import java.util.List;

public class PlaceListModel {

    /**
     * Both lists are null until set, and the getters hand back the stored lists themselves.
     */
    private List<QueryBean> query;
    private List<HeadersBean> headers;

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public List<HeadersBean> getHeaders() {
        return headers;
    }

    public void setHeaders(List<HeadersBean> headers) {
        this.headers = headers;
    }

    public static class HeadersBean {

        private String title;
        private int townId;
        /**
         * index and count read 0 until set; nothing here keeps them consistent with the rows in
         * query.
         */
        private int index;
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

        private String name;
        private String id;
        private int townId;
        private String notes;
        private String image;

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

        public int getTownId() {
            return townId;
        }

        public void setTownId(int townId) {
            this.townId = townId;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
