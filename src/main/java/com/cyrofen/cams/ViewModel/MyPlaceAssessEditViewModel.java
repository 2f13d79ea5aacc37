/*
 * Holds a list of category entries under CategoryBean, each with an id, a name, an int level, a
 * selection flag and an int score; every member just stores and returns its value.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class MyPlaceAssessEditViewModel {
    public static class CategoryBean {
        /**
         * Null until setQuery is called; getQuery returns the stored list itself.
         */
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            this.query = query;
        }

        public static class QueryBean {
            private String id;
            private String name;
            /**
             * lvl and score are unchecked ints that start at 0, and selected starts false, so a
             * fresh entry reads as unselected with a zero score.
             */
            private int lvl;
            private boolean selected;
            private int score;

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

            public int getLvl() {
                return lvl;
            }

            public void setLvl(int lvl) {
                this.lvl = lvl;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }
        }
    }
}
