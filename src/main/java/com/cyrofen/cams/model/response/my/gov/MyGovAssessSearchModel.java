/*
 * Holds the filter choices for an assessment search: a list of named status values and a list of
 * named date ranges with long start and end bounds, all through plain accessors.
 */
package com.cyrofen.cams.model.response.my.gov;

import java.util.List;

public class MyGovAssessSearchModel {

    private List<StatusListBean> statusList;
    private List<DateListBean> dateList;

    public List<StatusListBean> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<StatusListBean> statusList) {
        this.statusList = statusList;
    }

    public List<DateListBean> getDateList() {
        return dateList;
    }

    public void setDateList(List<DateListBean> dateList) {
        this.dateList = dateList;
    }

    public static class StatusListBean {

        private String name;
        /**
         * value is an int, like the status field of the assess list rows, but this class does not
         * link the two.
         */
        private int value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static class DateListBean {

        private String name;
        /**
         * startDate and endDate are stored as given. No code checks that startDate is not after
         * endDate or says whether the end bound is inclusive.
         */
        private long startDate;
        private long endDate;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }
    }
}
