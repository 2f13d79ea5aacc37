// Stand-in for the UGC demo module's TCVideoFileInfo (com.tencent.liteav.demo.ugccommon), which no registry serves.
package com.tencent.liteav.demo.ugccommon;

import java.io.Serializable;

public class TCVideoFileInfo implements Serializable {
    private String fileId;
    private String filePath;
    private String fileName;
    private String thumbPath;
    private int fileType;
    private long duration;

    public TCVideoFileInfo() {
    }

    public TCVideoFileInfo(String fileId, String filePath, String fileName, String thumbPath, long duration) {
        this.fileId = fileId;
        this.filePath = filePath;
        this.fileName = fileName;
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
