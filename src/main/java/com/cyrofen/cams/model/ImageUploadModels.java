/*
 * Groups two holders for an image upload answer: MultipleImageRes carries code, msg and a list of
 * ImageRes, and each ImageRes holds one url.
 */
package com.cyrofen.cams.model;

import java.util.List;

public class ImageUploadModels {

    public static class MultipleImageRes {

        /**
         * Kept as a plain int; this class gives its values no meaning.
         */
        private int code;
        private String msg;
        private List<ImageRes> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<ImageRes> getData() {
            return data;
        }

        public void setData(List<ImageRes> data) {
            this.data = data;
        }
    }

    public static class ImageRes {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
