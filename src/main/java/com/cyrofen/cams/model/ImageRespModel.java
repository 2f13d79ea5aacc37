/*
 * Holds the single url of an image response.
 */
package com.cyrofen.cams.model;

public class ImageRespModel {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
