/*
 * Groups a gov unit's profile (id, logo URL, name and description) with a values object holding an
 * assessment count and an assessment score. Both parts are separate nested objects that stay null
 * until their setters run.
 */
package com.cyrofen.cams.model.response.my.gov;

public class MyGovHomeModel {

    private GovBean gov;
    /**
     * values is independent of gov, so reading getValues().getAssessCount() needs a null check on
     * values first.
     */
    private ValuesBean values;

    public GovBean getGov() {
        return gov;
    }

    public void setGov(GovBean gov) {
        this.gov = gov;
    }

    public ValuesBean getValues() {
        return values;
    }

    public void setValues(ValuesBean values) {
        this.values = values;
    }

    public static class GovBean {

        private String govId;
        private String logoUrl;
        private String govName;
        private String description;

        public String getGovId() {
            return govId;
        }

        public void setGovId(String govId) {
            this.govId = govId;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getGovName() {
            return govName;
        }

        public void setGovName(String govName) {
            this.govName = govName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public static class ValuesBean {

        private int assessCount;
        /**
         * assessCount and assessScore are separate ints. No average or ratio is computed here, and
         * unset values read 0.
         */
        private int assessScore;

        public int getAssessCount() {
            return assessCount;
        }

        public void setAssessCount(int assessCount) {
            this.assessCount = assessCount;
        }

        public int getAssessScore() {
            return assessScore;
        }

        public void setAssessScore(int assessScore) {
            this.assessScore = assessScore;
        }
    }
}
