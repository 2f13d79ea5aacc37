/*
 * Describes one image by a feature string, a file name and a photo time kept as a long, with only
 * getters and setters.
 */
package com.cyrofen.cams.model;

public class ImageProfileModel {

    private String feature; // MD5 of the image metadata
    private String name;
    /**
     * Its unit is not fixed by this class.
     */
    private long photoTime;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPhotoTime() {
        return photoTime;
    }

    public void setPhotoTime(long photoTime) {
        this.photoTime = photoTime;
    }
}
