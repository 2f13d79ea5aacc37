/*
 * Holds a titled list of place categories, each with a catType, title, icon, count and notes. It
 * only stores values: nothing here reads catType or count, so their meaning rests with the code
 * that fills and shows the model.
 */
package com.cyrofen.cams.model.response.ranking;

import java.util.List;

public class PlaceCategoryModel {

    private String title;
    /**
     * query is null until set; an unset catType or count reads 0, which is neither catType 1 nor
     * the -1 that hides the count.
     */
    private List<QueryBean> query;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public static class QueryBean {

        private int catType; // 1 = gov bodies
        private String title;
        private String icon;
        private int count; // -1 hides the count
        private String notes;

        public int getCatType() {
            return catType;
        }

        public void setCatType(int catType) {
            this.catType = catType;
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

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }
    }
}
