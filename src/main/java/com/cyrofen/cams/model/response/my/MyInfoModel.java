/*
 * One user's profile as eight string fields: the user's id and names, a place id and name, a gov
 * unit id and name, and a roles string, all reached through plain accessors.
 */
package com.cyrofen.cams.model.response.my;

public class MyInfoModel {

    private String userId;
    private String nickName;
    private String realName;
    /**
     * roles is a single String, not a list, so any splitting into several roles happens outside
     * this class.
     */
    private String roles; //用户角色级别
    /**
     * Each id here is paired with a name field, but the two are set separately. setPlaceId does
     * not change placeName, and setGovId does not change govName.
     */
    private String placeId; //我的阵地
    private String placeName;
    private String govId; //我的单位
    private String govName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getGovId() {
        return govId;
    }

    public void setGovId(String govId) {
        this.govId = govId;
    }

    public String getGovName() {
        return govName;
    }

    public void setGovName(String govName) {
        this.govName = govName;
    }
}
