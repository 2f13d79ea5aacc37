/*
 * Mutable bean for app-wide configuration: server and socket addresses, environment and area
 * codes, version and device info, server time data and video SDK flags. It holds no logic, and
 * each field is read and written only through its own getter and setter. AccountManager gets its
 * instance from the application object when the manager is built.
 */
package com.cyrofen.cams.model;

public class GConfigModel {


    private String gid; //环境标识
    private String app_title;
    private String server;
    private String socket_server;
    /**
     * Until a setter runs, numeric fields read 0 and the boolean flags read false, so a 0 port
     * here can mean the value was never configured.
     */
    private int socket_port;
    private String location;
    private String area_code; //默认地区
    /**
     * Nothing in this class fills or updates this value; it is only whatever the last setTimestamp
     * call stored.
     */
    private long timestamp; //服务器时间戳
    /**
     * Stored as a plain long in milliseconds, per its note. No minimum is enforced, so 0 or a
     * negative value passes through unchanged.
     */
    private long minNetworkRequestTime; //最小刷新时间间隔/毫秒
    /**
     * Nothing here computes this difference; callers set it. Because it is a long and not
     * unsigned, it can hold either sign.
     */
    private long minTimeDiff; //本地和服务器间隔时间  本地-服务器时间

    private String versionName; //当前版本的版本名字
    private String bundleName; //包名
    private String sys_deviceId; //deviceID
    private int sys_level; //系统级别

    private boolean videoSdkValid; //是否有视频sdk
    /**
     * Held as an int, unlike the long timestamps above, so it cannot hold a millisecond time
     * value.
     */
    private int videoSdkEndDate; //视频授权到期日期
    private boolean videoEnable;   //是否可以使用视频

    public String getGid() {
        return this.gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getApp_title() {
        return this.app_title;
    }

    public void setApp_title(String app_title) {
        this.app_title = app_title;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getSocket_server() {
        return this.socket_server;
    }

    public void setSocket_server(String socket_server) {
        this.socket_server = socket_server;
    }

    public int getSocket_port() {
        return this.socket_port;
    }

    public void setSocket_port(int socket_port) {
        this.socket_port = socket_port;
    }

    public String getArea_code() {
        return this.area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getBundleName() {
        return this.bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public int getSys_level() {
        return this.sys_level;
    }

    public void setSys_level(int sys_level) {
        this.sys_level = sys_level;
    }

    public String getSys_deviceId() {
        return this.sys_deviceId;
    }

    public void setSys_deviceId(String sys_deviceId) {
        this.sys_deviceId = sys_deviceId;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getMinNetworkRequestTime() {
        return this.minNetworkRequestTime;
    }

    public void setMinNetworkRequestTime(long minNetworkRequestTime) {
        this.minNetworkRequestTime = minNetworkRequestTime;
    }

    public long getMinTimeDiff() {
        return this.minTimeDiff;
    }

    public void setMinTimeDiff(long minTimeDiff) {
        this.minTimeDiff = minTimeDiff;
    }


    public boolean isVideoSdkValid() {
        return videoSdkValid;
    }

    public void setVideoSdkValid(boolean videoSdkValid) {
        this.videoSdkValid = videoSdkValid;
    }

    public int getVideoSdkEndDate() {
        return videoSdkEndDate;
    }

    /**
     * This is the only writer of videoSdkEndDate. Its name does not follow the getter's name, so
     * search for setVideo_endDate when tracing where the field is set.
     */
    public void setVideo_endDate(int videoSdkEndDate) {
        this.videoSdkEndDate = videoSdkEndDate;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }
}
