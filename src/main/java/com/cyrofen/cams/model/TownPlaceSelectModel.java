/*
 * Holds a two-level choice tree: each entry has an id, a name and a list of ChildsBean, which have
 * only an id and a name, so the nesting stops at the second level.
 */
package com.cyrofen.cams.model;

import java.util.List;

public class TownPlaceSelectModel {

    private String id;
    private String name;
    /**
     * Null until set, so code walking the tree cannot count on an empty list.
     */
    private List<ChildsBean> childs;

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

    public List<ChildsBean> getChilds() {
        return childs;
    }

    public void setChilds(List<ChildsBean> childs) {
        this.childs = childs;
    }

    public static class ChildsBean {

        private String id;
        private String name;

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
    }
}
