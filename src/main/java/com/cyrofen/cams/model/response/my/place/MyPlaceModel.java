/*
 * Pairs a place's name and logo URL with a values object of eight int counters covering
 * assessments, place orders and articles. The outer class and the counters are plain holders.
 * Every counter reads back exactly as it was set, and none is derived from another.
 */
package com.cyrofen.cams.model.response.my.place;

public class MyPlaceModel {

    private String name;
    private String logoUrl;
    /**
     * values stays null until setValues runs, so callers must check it before reading any counter.
     */
    private ValuesBean values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public ValuesBean getValues() {
        return values;
    }

    public void setValues(ValuesBean values) {
        this.values = values;
    }

    public static class ValuesBean {

        /**
         * All eight counters are ints that default to 0. Nothing here keeps assessPassCount within
         * assessCount or placeOrderNewPostCount within placeOrderCount.
         */
        private int yearAssessScoreCount;
        private int assessCount;
        private int assessPassCount;
        private int placeOrderCount;
        private int placeOrderNewPostCount;
        /**
         * articleLikeCount and articleCommentCount are totals stored beside articleCount, and no
         * per-article figure is computed. An average such as 30 likes over 10 articles giving 3 is
         * left to callers.
         */
        private int articleCount;
        private int articleLikeCount;
        private int articleCommentCount;

        public int getYearAssessScoreCount() {
            return yearAssessScoreCount;
        }

        public void setYearAssessScoreCount(int yearAssessScoreCount) {
            this.yearAssessScoreCount = yearAssessScoreCount;
        }

        public int getAssessCount() {
            return assessCount;
        }

        public void setAssessCount(int assessCount) {
            this.assessCount = assessCount;
        }

        public int getAssessPassCount() {
            return assessPassCount;
        }

        public void setAssessPassCount(int assessPassCount) {
            this.assessPassCount = assessPassCount;
        }

        public int getPlaceOrderCount() {
            return placeOrderCount;
        }

        public void setPlaceOrderCount(int placeOrderCount) {
            this.placeOrderCount = placeOrderCount;
        }

        public int getPlaceOrderNewPostCount() {
            return placeOrderNewPostCount;
        }

        public void setPlaceOrderNewPostCount(int placeOrderNewPostCount) {
            this.placeOrderNewPostCount = placeOrderNewPostCount;
        }

        public int getArticleCount() {
            return articleCount;
        }

        public void setArticleCount(int articleCount) {
            this.articleCount = articleCount;
        }

        public int getArticleLikeCount() {
            return articleLikeCount;
        }

        public void setArticleLikeCount(int articleLikeCount) {
            this.articleLikeCount = articleLikeCount;
        }

        public int getArticleCommentCount() {
            return articleCommentCount;
        }

        public void setArticleCommentCount(int articleCommentCount) {
            this.articleCommentCount = articleCommentCount;
        }
    }
}
