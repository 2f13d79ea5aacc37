/*
 * Data holders for an article listing. ArticleBean only wraps a QueryBean carrying an id and holds
 * no list itself. ArticleChannelBean holds a list of entries, each with a tab title, a column id
 * and a feature string. Every field is reached through plain getters and setters with no logic.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class ArticleListPagerViewModel {
    /**
     * ArticleBean has no fields of its own; only its nested QueryBean carries data.
     */
    public static class ArticleBean {
        public static class QueryBean {
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }

    public static class ArticleChannelBean {
        /**
         * Null until setQuery runs, which is different from an empty list.
         */
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        /**
         * Three independent string fields, each null until set; nothing here checks them or
         * relates one to another.
         */
        public static class QueryBean {
            private String tabTitle;
            private String colId;
            private String feature;

            public String getTabTitle() {
                return tabTitle;
            }

            public void setTabTitle(String tabTitle) {
                this.tabTitle = tabTitle;
            }

            public String getColId() {
                return colId;
            }

            public void setColId(String colId) {
                this.colId = colId;
            }

            public String getFeature() {
                return feature;
            }

            public void setFeature(String feature) {
                this.feature = feature;
            }
        }
    }
}
