/*
 * Holds a category list response as a plain bean: an int code, a long timespan and a list of
 * AssessCategoryModel entries. Each value is reached through a getter and setter pair that stores
 * or returns it without checks.
 */
package com.cyrofen.cams.ViewModel;

import com.cyrofen.cams.model.AssessCategoryModel;

import java.util.List;

public class AssessCategorySelectViewModel {

    public static class CategoryBean {
        private int code;
        private long timespan;
        private List<AssessCategoryModel> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public long getTimespan() {
            return timespan;
        }

        public void setTimespan(long timespan) {
            this.timespan = timespan;
        }

        public List<AssessCategoryModel> getData() {
            return data;
        }

        public void setData(List<AssessCategoryModel> data) {
            this.data = data;
        }
    }
}
