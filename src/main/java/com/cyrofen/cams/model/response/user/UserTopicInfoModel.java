/*
 * Holds a user's profile summary: face image URL, nick name, user name, role name and a list of
 * items, each a key, value and unit. Each item's value and unit are separate strings; nothing here
 * joins, converts or checks them.
 */
package com.cyrofen.cams.model.response.user;

import java.util.List;

public class UserTopicInfoModel {

    private String faceUrl;
    private String nickName;
    private String userName;
    private String roleName;
    /**
     * items is null until set, and the getter returns the stored list itself.
     */
    private List<ItemsBean> items;

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {

        /**
         * Keys are free strings; nothing here keeps them unique within items.
         */
        private String key;
        private String value;
        private String unit;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
