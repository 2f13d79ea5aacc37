/*
 * Request body for creating or editing a post: identifying ids, text, a comma-separated string of
 * image URLs, a video id and two flags. The note on id says leaving it unset creates new content.
 * The class only stores the values and validates none of them.
 */
package com.cyrofen.cams.model.response.my.gov;

public class MyGovAssessPostModel {

    private String govId;
    private String id;//文章ID 不传则代表新建内容
    private String catId;//板块ID
    private String contents; //内容
    /**
     * This is a single string, not a list, so callers join several URLs with commas before setting
     * it.
     */
    private String imageUrls;//多张图片用逗号隔开
    private String videoId; //视频号
    /**
     * Booleans default to false, so both options stay off unless set.
     */
    private boolean markNews;
    private boolean syncWeMedia;

    public String getGovId() {
        return govId;
    }

    public void setGovId(String govId) {
        this.govId = govId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isMarkNews() {
        return markNews;
    }

    public void setMarkNews(boolean markNews) {
        this.markNews = markNews;
    }

    public boolean isSyncWeMedia() {
        return syncWeMedia;
    }

    public void setSyncWeMedia(boolean syncWeMedia) {
        this.syncWeMedia = syncWeMedia;
    }
}
