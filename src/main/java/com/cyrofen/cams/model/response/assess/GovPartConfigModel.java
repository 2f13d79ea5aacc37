/*
 * Stores a list of category entries, each with a level, a selection flag, an id, a name and a
 * score, through plain getters and setters. No method checks or derives a value, so the list stays
 * null until setCategorys is called.
 */
package com.cyrofen.cams.model.response.assess;

import java.util.List;

public class GovPartConfigModel {

    private List<CategorysBean> categorys;

    public List<CategorysBean> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<CategorysBean> categorys) {
        this.categorys = categorys;
    }

    public static class CategorysBean {

        private int lvl;
        /**
         * selected is mutable state on each entry. It starts false and changes only through
         * setSelected.
         */
        private boolean selected;
        private String id;
        private String name;
        private int score;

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

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
