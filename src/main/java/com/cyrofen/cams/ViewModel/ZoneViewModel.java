/*
 * Holds a versioned list of topics: TopicsBean pairs a long version with a list of QueryBean
 * topics, and each topic carries display text, an icon string and counts. Nothing compares
 * versions, sorts topics or checks values. Getters return what setters stored, and unset fields
 * read as null or 0.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class ZoneViewModel {
    public static class TopicsBean {
        /**
         * version is a plain long, and the bean never changes it when query changes.
         */
        private long version;
        private List<QueryBean> query;

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public static class QueryBean {
            private int topicType;
            /**
             * updateCount and count are separate ints with no link between them.
             */
            private int updateCount;
            private String icon;
            private String title;
            private String notes;
            private int count;
            /**
             * The accessors getCount_unit and setCount_unit keep the underscore, so under JavaBean
             * naming the property is count_unit, not countUnit.
             */
            private String count_unit;

            public int getTopicType() {
                return topicType;
            }

            public void setTopicType(int topicType) {
                this.topicType = topicType;
            }

            public int getUpdateCount() {
                return updateCount;
            }

            public void setUpdateCount(int updateCount) {
                this.updateCount = updateCount;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getNotes() {
                return notes;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getCount_unit() {
                return count_unit;
            }

            public void setCount_unit(String count_unit) {
                this.count_unit = count_unit;
            }
        }
    }
}
