package com.cyrofen.cams.model.video;

import java.io.Serializable;

public class TCVideoInfo implements Serializable {

    public String title;
    public String playurl; // file url or local path
    public String headpic; // cover url
    public String fileid;
    public int review_status;
}
