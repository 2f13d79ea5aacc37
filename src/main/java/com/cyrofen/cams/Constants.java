/*
 * Keeps process-wide static state plus two input checks. The latest authorization result and the
 * WeChat share payload sit in static fields that any caller can overwrite through the setters.
 * Nothing here is persisted, and both fields stay null until a setter runs, so callers of the
 * getters must handle null.
 */
package com.cyrofen.cams;

import com.cyrofen.cams.model.AuthorizeModel;

import java.util.regex.Pattern;

public class Constants {

    // 最近一次授权结果（auth_code, secret, modulus）
    private static AuthorizeModel mAuthorize;

    /**
     * The pattern is anchored: a 1, then a digit from 3 to 9, then nine more digits, eleven digits
     * in all. "13800000000" matches, while "12800000000" and the ten-digit "1380000000" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static AuthorizeModel getAuthorize() {
        return mAuthorize;
    }

    public static void setAuthorize(AuthorizeModel authorize) {
        mAuthorize = authorize;
    }

    // 手机号：11 位，以 1 开头
    public static boolean isMobileValid(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    // 密码：至少 6 位
    public static boolean isPasswordValid(String password) {
        // The check length() > 5 means six or more characters. "12345" fails and "123456" passes,
        // and spaces count toward the length.
        return password != null && password.length() > 5;
    }

    public static class Config {
        private static final String WX_STATE = "cams_wx_login";
        private static WxShareModel mWxShare;

        public static String getWxState() {
            return WX_STATE;
        }

        public static WxShareModel getWxShare() {
            return mWxShare;
        }

        public static void setWxShare(WxShareModel wxShare) {
            mWxShare = wxShare;
        }
    }

    public static class WxShareModel {
        private String url;
        private String title;
        private String content;
        /**
         * The array is stored and returned by reference, so a caller that changes it also changes
         * this payload.
         */
        private byte[] thumb;

        public WxShareModel(String url, String title, String content, byte[] thumb) {
            this.url = url;
            this.title = title;
            this.content = content;
            this.thumb = thumb;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public byte[] getThumb() {
            return thumb;
        }
    }
}
