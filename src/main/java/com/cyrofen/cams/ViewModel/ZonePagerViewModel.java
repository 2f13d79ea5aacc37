/*
 * Holds one tab header as a title string and an int index, both set and read through plain
 * accessors with no checks.
 */
package com.cyrofen.cams.ViewModel;

public class ZonePagerViewModel {
    public static class HeadersBean {
        private String title;
        private int index;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
