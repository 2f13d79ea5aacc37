/*
 * Mutable user profile and session holder: identity fields, an avatar bitmap, a token and a
 * comma-separated role string. Most accessors are plain, but getRoles and getToken normalize state
 * as they read it. The role checks parse the role string on every call, turning entries of the
 * form level_N into numbers and ranking admin highest.
 */
package com.cyrofen.cams.model;

import android.graphics.Bitmap;

public class GUserModel {

    private String userId; //数据库主键Id，整数型
    private String userName; //用户名，可以是用户手机号。
    private String nickName; //用户的应用端昵称，可设定和修改
    private String realName; //用户名字
    private String phoneNumber; //默认的认证手机号
    private String roles; //用户角色级别。

    /**
     * The decoded image is held in memory by this model for as long as the model refers to it.
     */
    private Bitmap face; //小头像


    private String token; //令牌

    private String secret;
    private boolean selected;

    private long timestamp; //时间戳


    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return this.realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRoles() {
        // Null is replaced by an empty string and stored, so getRoles never returns null. Only the
        // length test in the role checks below can ever be true.
        if (this.roles == null) {
            this.roles = "";
        }

        return this.roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getToken() {
        // An empty token is written back as null, so empty and missing tokens look the same to
        // callers such as AccountManager.checkLogon.
        if (this.token != null && this.token.length() == 0) {
            this.token = null;
        }

        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // 比较用户的最高角色级别是否达到指定级别
    public boolean isRoleLevel(int level) {
        // The levels are sorted ascending and the last, largest one is compared. Example:
        // "level_2,admin" becomes [2, 9999], so isRoleLevel(5) is true, while "level_1,level_3"
        // gives [1, 3], so it is false. Any entry that is not level_N or admin makes
        // Integer.valueOf throw NumberFormatException.
        return this.getRoles() != null && this.getRoles().length() != 0 ? StringtoInt(this.getRoles())[StringtoInt(this.getRoles()).length - 1] >= level : false;
    }

    public boolean isRole(String role) {
        if (this.getRoles() == null || this.getRoles().length() == 0) {
            return false;
        } else {
            // Each comma-separated entry must match exactly and case-sensitively. Spaces around
            // commas are kept, so " admin" does not equal "admin".
            String[] roles = this.getRoles().split(",");
            boolean to = false;

            for (int i = 0; i < roles.length; ++i) {
                if (roles[i].equals(role)) {
                    to = true;
                    break;
                }
            }

            return to;
        }
    }

    public Bitmap getFace() {
        return this.face;

    }

    public void setFace(Bitmap face) {
        this.face = face;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // 将 "level_x" 形式的角色列表转换为升序排列的级别数组，admin 视为 9999
    private int[] StringtoInt(String s) {
        // admin is rewritten as level_9999 so it outranks any ordinary level below 9999.
        if (s.indexOf("admin") > -1) {
            s = s.replace("admin", "level_9999");
        }

        String[] tmp = s.split(",");
        int[] r = new int[tmp.length];

        int index;
        for (index = 0; index < tmp.length; ++index) {
            r[index] = Integer.valueOf(tmp[index].replace("level_", ""));
        }

        // This exchange sort puts the levels in ascending order, so the last element is the
        // maximum that isRoleLevel reads.
        for (index = 0; index < r.length - 1; ++index) {
            for (int j = index + 1; j < r.length; ++j) {
                if (r[index] > r[j]) {
                    int t = r[index];
                    r[index] = r[j];
                    r[j] = t;
                }
            }
        }

        return r;
    }
}
