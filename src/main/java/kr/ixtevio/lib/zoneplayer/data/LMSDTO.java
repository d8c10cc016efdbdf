/*
 * Carries one learning-record report as a Gson-mapped object. @SerializedName ties each annotated
 * field to a hyphenated JSON key, and Gson reads and fills the private fields by reflection, so
 * the getters and setters serve only Java callers. Fields without an annotation use their Java
 * name as the key under Gson's default naming. Keys missing from incoming JSON leave ints at 0 and
 * Strings at null.
 */
package kr.ixtevio.lib.zoneplayer.data;

import com.google.gson.annotations.SerializedName;

/**
 * It declares no constructor, so Gson and callers use the implicit no-argument one and set fields
 * afterwards.
 */
public class LMSDTO {


    public int getLmsID() {
        return lmsID;
    }

    public void setLmsID(int lmsID) {
        this.lmsID = lmsID;
    }

    /**
     * An int field: a missing key gives 0, and a non-integer JSON value fails parsing.
     */
    @SerializedName("lms-id")
    private int lmsID;
    @SerializedName("site-id")
    private String siteId;
    @SerializedName("user-id")
    private String userId;
    @SerializedName("course-id")
    private String courseId;
    /**
     * The value= form sets the same single key as the plain form used on lmsID.
     */
    @SerializedName(value = "lecture-id")
    private String lectureId;
    /**
     * It has no annotation, so it maps to the key "lmsUrl" under default naming, unlike the
     * hyphenated keys around it; lmsTime and rate follow the same rule.
     */
    private String lmsUrl;
    private String lmsTime;
    @SerializedName(value = "ext-info")
    private String extInfo;
    @SerializedName(value = "network")
    private String network;
    @SerializedName(value = "play-status")
    private String playStatus;
    @SerializedName(value = "play-mode")
    private String playMode;
    /**
     * Timestamps are kept as Strings, and this class does no parsing or format check on them.
     */
    @SerializedName(value = "start-time-stamp")
    private String startTimeStamp;
    @SerializedName(value = "end-time-stamp")
    private String endTimeStamp;
    /**
     * Durations and play times are ints, so the JSON must give whole numbers within int range; a
     * fractional or out-of-range value fails parsing.
     */
    @SerializedName(value = "duration-time")
    private int durationTime;
    /**
     * The Java name currentTime maps to "play-cur-time", which differs from the "playcurtime" key
     * string in BaseInterface, so the two do not match each other.
     */
    @SerializedName(value = "play-cur-time")
    private int currentTime;
    @SerializedName(value = "progress-time")
    private int progressTime;
    /**
     * Normal and rate times are Strings, unlike the int times above, so they accept any JSON
     * string without a numeric check.
     */
    @SerializedName(value = "normal-time")
    private String normalTime;
    @SerializedName(value = "rate-time")
    private String rateTime;
    /**
     * Bookmark and index lists are held as Strings, so the incoming JSON must carry them as
     * strings; a JSON array or object here makes Gson reject the input.
     */
    @SerializedName(value = "bookmark-list")
    private String bookmarkList;
    @SerializedName(value = "index-list")
    private String indexList;
    /**
     * Unset String fields stay null; Gson's default writer skips null fields, so such keys are
     * left out of the output JSON rather than written as null.
     */
    @SerializedName(value = "device-info")
    private String deviceInfo;
    @SerializedName(value = "device-os")
    private String deviceOs;
    @SerializedName(value = "device-os-version")
    private String deviceOsVersion;
    @SerializedName(value = "app-version")
    private String appVersion;
    /**
     * The key "rate" is separate from "rate-time" on rateTime, and each field is read only from
     * its own key.
     */
    private String rate;
    @SerializedName(value = "video-quality")
    private String videoQuality;
    @SerializedName(value = "subtitles-title")
    private String subtitlesTitle;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getLmsUrl() {
        return lmsUrl;
    }

    public void setLmsUrl(String lmsUrl) {
        this.lmsUrl = lmsUrl;
    }

    public String getLmsTime() {
        return lmsTime;
    }

    public void setLmsTime(String lmsTime) {
        this.lmsTime = lmsTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getProgressTime() {
        return progressTime;
    }

    public void setProgressTime(int progressTime) {
        this.progressTime = progressTime;
    }

    public String getNormalTime() {
        return normalTime;
    }

    public void setNormalTime(String normalTime) {
        this.normalTime = normalTime;
    }

    public String getRateTime() {
        return rateTime;
    }

    public void setRateTime(String rateTime) {
        this.rateTime = rateTime;
    }

    public String getBookmarkList() {
        return bookmarkList;
    }

    public void setBookmarkList(String bookmarkList) {
        this.bookmarkList = bookmarkList;
    }

    public String getIndexList() {
        return indexList;
    }

    public void setIndexList(String indexList) {
        this.indexList = indexList;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getSubtitlesTitle() {
        return subtitlesTitle;
    }

    public void setSubtitlesTitle(String subtitlesTitle) {
        this.subtitlesTitle = subtitlesTitle;
    }

    /**
     * Joins every field except indexList into one line. normalTime and rateTime print without
     * quotes although they are Strings, and null fields print as null.
     */
    @Override
    public String toString() {
        return "LMSDTO{" +
                "lmsID=" + lmsID +
                ", siteId='" + siteId + '\'' +
                ", userId='" + userId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", lectureId='" + lectureId + '\'' +
                ", lmsUrl='" + lmsUrl + '\'' +
                ", lmsTime='" + lmsTime + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", network='" + network + '\'' +
                ", playStatus='" + playStatus + '\'' +
                ", playMode='" + playMode + '\'' +
                ", startTimeStamp='" + startTimeStamp + '\'' +
                ", endTimeStamp='" + endTimeStamp + '\'' +
                ", durationTime=" + durationTime +
                ", currentTime=" + currentTime +
                ", progressTime=" + progressTime +
                ", normalTime=" + normalTime +
                ", rateTime=" + rateTime +
                ", bookmarkList='" + bookmarkList + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", deviceOs='" + deviceOs + '\'' +
                ", deviceOsVersion='" + deviceOsVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", rate='" + rate + '\'' +
                ", videoQuality='" + videoQuality + '\'' +
                ", subtitlesTitle='" + subtitlesTitle + '\'' +
                '}';
    }
}
