/*
 * Keeps a list of entries, each with key, text and value strings and a disable flag, through plain
 * accessors.
 */
package com.cyrofen.cams.model.response.my;

import java.util.List;

public class MyBasicModel {

    private List<QueryBean> query;

    public List<QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<QueryBean> query) {
        this.query = query;
    }

    public static class QueryBean {

        private String key;
        private String text;
        private String value;
        /**
         * disable defaults to false, so an entry reads as not disabled unless setDisable(true) is
         * called. setValue does not consult the flag.
         */
        private boolean disable;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isDisable() {
            return disable;
        }

        public void setDisable(boolean disable) {
            this.disable = disable;
        }
    }
}
