/*
 * Shared string keys for the download9 package. The FN_ names are field keys for site, user, file,
 * lecture and course identifiers, pre-roll settings, subtitles, the download ID and error fields.
 * The VAL_ names are config values for total, current and percent.
 */
package kr.ixtevio.lib.zoneplayer.service.download9;

public interface DC9 {
    String FN_SITE_ID = "siteID";
    String FN_SITE_NAME = "siteName";
    String FN_FILE_NAME = "fileName";
    String FN_UUID = "uuid";
    String FN_USER_ID = "userID";
    String FN_OFF_RATE_PLAY = "offRatePlay";
    String FN_CAPTURE_ON = "captureOn";
    String FN_DOWNLOAD_QUEUE_METHOD = "DOWNLOAD_QUEUE_METHOD";
    String FN_FILE_ID = "fileID";
    String FN_LECTURE_ID = "lectureID";
    String FN_LECTURE_NAME = "lectureName";
    String FN_COURSE_ID = "courseID";
    String FN_COURSE_NAME = "courseName";
    String FN_PREROLL_URL = "prerollUrl";
    String FN_PREROLL_TIME = "prerollTime";
    String FN_IS_CERT = "isCert";
    String FN_APP_ID = "appId";
    String FN_SUBTITLES_LIST = "subtitles-list";

    String FN_DOWNLOAD_ID = "downloadID";
    String FN_ERROR_CODE = "errorCode";
    String FN_ERROR_MSG = "errorMsg";


    /////////////////////////////////////////// config value ///////////////////////////////////////

    String VAL_TOTAL = "TOTAL";
    String VAL_CURRENT = "CURRENT";
    String VAL_PERCENT = "PERCENT";
}
