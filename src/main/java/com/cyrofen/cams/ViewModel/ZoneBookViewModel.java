/*
 * Holds one page of articles: ArticleBean carries a list of QueryBean items plus the numbers
 * after, before and updateCount. ZoneOrgViewModel and ZoneVolunteerViewModel extend this class
 * without adding members. Because nested types are inherited by name, ZoneOrgViewModel.ArticleBean
 * and ZoneVolunteerViewModel.ArticleBean both refer to this same class, so changing a field here
 * changes all three.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class ZoneBookViewModel {
    public static class ArticleBean {
        private List<QueryBean> query;
        private long after;
        private int updateCount;
        /**
         * after, before and updateCount are plain numbers that default to 0, and the bean relates
         * them neither to query nor to each other.
         */
        private long before;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public long getAfter() {
            return after;
        }

        public void setAfter(long after) {
            this.after = after;
        }

        public int getUpdateCount() {
            return updateCount;
        }

        public void setUpdateCount(int updateCount) {
            this.updateCount = updateCount;
        }

        public long getBefore() {
            return before;
        }

        public void setBefore(long before) {
            this.before = before;
        }

        public static class QueryBean {
            private String id;
            /**
             * viewType is a raw int, and nothing here limits it to a set of values.
             */
            private int viewType;
            private String title;
            private String extract;
            private String image;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getViewType() {
                return viewType;
            }

            public void setViewType(int viewType) {
                this.viewType = viewType;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getExtract() {
                return extract;
            }

            public void setExtract(String extract) {
                this.extract = extract;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }
    }
}
