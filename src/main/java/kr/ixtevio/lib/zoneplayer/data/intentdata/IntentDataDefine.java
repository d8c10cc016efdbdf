/*
 * Holds the string keys, fixed values and error codes that the player's intent and URI parsers use
 * to read query parameters, fill request fields and report failures. Every field is implicitly
 * public static final. All of them except IMAGE_URL are compile-time constants, which callers
 * inline, and the parsers below read fields such as COOKIE, INFO_URL, DATA and SITE_ID from the
 * launch URI and send device and app details under DEVICE_ID, DEVICE_MODEL, DEVICE_OS, OS_VERSION
 * and APP_VERSION.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata;

import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

/**
 * The keys mix naming styles (kebab-case, snake_case, camelCase, upper case, and joined forms such
 * as "playid" and "deviceinfo"), so each one must be matched exactly as written and cannot be
 * derived from its constant name.
 */
public interface IntentDataDefine {

	public String REQ_VERSION = "req-version";
	public String AUTH_TIME = "auth-time";
	public String LMS_TIME = "lms-time";
	public String DRM_TIME = "drm-time";
	public String PID = "pid";
	public String AUTH_ID = "auth-id";
	public String LMS_ID = "lms-id";
	public String LMS_KEY = "lms-key";
	public String DRM_ID = "drm-id";
	public String LMS_URL = "lms-url";
	public String DRM_URL = "drm-url";
	public String AUTH_URL = "auth-url";
	public String EXT_INFO = "ext-info";

	public String APP_VERSION = "app-version";
	public String BASE_TIME = "base-time";
	public String INFO_URL = "info-url";
	public String DATA = "data";
	/**
	 * A charset name, not a key; the KG parser passes it to URLEncoder.encode when it encodes the
	 * data parameter.
	 */
	public String INTERFACE_CHARSET = "UTF-8";
	public String PLAY_ID = "playid";
	public String FLAG = "flag";
	public String SITE_ID = "site-id";
	public String COOKIE = "cookie";
	public String ETC_INFO = "etc-info";
	public String JSON_COLUMN = "json_column";
	public String WATERMARK = "watermark";

	public String CODE = "code";
	/**
	 * Values grouped with CODE: "1" is the one named true, while "0" and "-1" are both named
	 * false, so a check against CODE_FALSE alone does not cover "-1".
	 */
	public String CODE_TRUE = "1";
	public String CODE_FALSE_2 = "-1";
	public String CODE_FALSE = "0";
	public String MESSAGE = "message";

	public String TITLE = "title";
	public String SUBJECT = "subject";
	public String COURSE_NAME = "course-name";
	public String MODE = "mode";
	/**
	 * Possible values for the entry under MODE, as opposed to key names.
	 */
	public String MODE_STREAMING = "STREAMING";
	public String MODE_DRM = "DRM";
	public String TIME = "time";
	public String DEVICE_ID = "device-id";
	public String DEVICE_MODEL = "device-model";
	public String DEVICE_INFO = "deviceinfo";
	public String DEVICE_OS = "device-os";
	public String OS_VERSION = "os-version";
	public String USER_ID = "user-id";
	public String RATE_TIME = "rate-time";
	public String RATE_OFF = "rate-off";
	public String USER_KEY = "user-key";

	public String IS_CERT = "is-cert";
	public String CERT_START_TIME = "cert-start-time";
	public String CERT_END_TIME = "cert-end-time";

	/**
	 * Unlike the literal keys, this value is read from PlayerSettings once, when the interface is
	 * initialized on first access to this field, so later changes to that setting are not seen
	 * through this constant.
	 */
	public String IMAGE_URL = PlayerSettings.instance().getImageMp3PramKey();
	public String COURSE_IMAGE = "course-image";

	public String STATUS = "status";
	public String START_TIME = "start-time";
	public String END_TIME = "end-time";
	public String LECTURE_SEQ = "lecture-seq";

	public String LECTURE_NAME = "lecture-name";
	public String COURSE_ID = "course-id";
	public String COURSE_SEQ = "course-seq";
	public String SUBJECT_COLOR = "subject-color";
	public String TEACHER_NAME = "teacher-name";
	public String RATE = "rate";

	public String REQUEST_NEXT_URL = "request-next-url";
	public String REQUEST_PREV_URL = "request-prev-url";
	
	
	public String LECTURE_ID = "lecture-id";
	
	// 자동넘김
	public String SITE_NAME = "site-name";
	public String NEXT_DATA = "next-data";
	public String PREV_DATA = "prev-data";
	public String TIME_STAMP = "time-stamp";
	public String TCD = "tcd";
	public String VOD_URL = "vod-url";
	public String VOD_TITLE = "vod-title";
	//file-name  
	public String FILE_NAME = "file-name";

	//file-id
	public String FILE_ID = "file-id";

	public String CB_REQUEST_NEXT_URL_DATA = "cb-request-next-url-data";

	public String CONTINUE_ALERT = "continueAlert";

	public String VIDEO_QUALITY = "video-quality";
	public String VIDEO_QUALITY_NAME = "video-quality-name";
	public String IS_SHOW_PLAY_CUR_TIME = "isShowPlayCurTimeMsg";
	//CB_REQUEST_CHANGE_QUALITY_URL_DATA
	public String CB_REQUEST_CHANGE_QUALITY_URL_DATA = "CB_REQUEST_CHANGE_QUALITY_URL_DATA";

	public String PREROLL_URL = "preroll-url";
	public String PREROLL_TIME = "preroll-time";
	public String ALERT_PLAY = "alert-play";
	public String ALERT_PLAY_MSG = "alert-play-msg";

	public String BOOKMARK_LIST = "bookmark-list";
	public String SUBTITLES_URL = "subtitles-url";
	public String CONTENTS = "contents";

	public String START = "start";
	public String END = "end";

	public String DOWN_URL = "down-url";
	public String DURATION_TIME = "duration-time";
	public String PLAY_CUR_TIME = "play-cur-time";
	public String CURRENT_POSITION = "current-position";

	//play-title
	public String PLAY_TITLE = "play-title";
    public String CLOSE = "close";
    public String PLAY = "play";
    public String REMAIN_TIME = "REMAIN_TIME";

	public String URL = "url";
	public String MRLS = "mrls";
	public String MRL = "mrl";
	public String CAPTURE_ON = "capture-on";

	public String IS_PLAYING = "is-playing";
	public String NEXT_VISIBLE_TIME = "next-visible-time";

    public String PROGRESS_TIME = "progress-time";
    public String PROGRESS_TIME_EXIT = "progress-time-exit";
	public String SUBTITLES_LIST = "subtitles-list";
	public String SUBTITLES_TITLE = "subtitles-title";
	public String SUBTITLES_CHARSET = "subtitles-charset";
	public String SUBTITLES_PATH = "subtitles-path";

	public String COURSE_INFO_URL = "course-info-url";

	public String DEFAULT_MRL = "default-mrl";
	public String NORMAL_TIME = "normal-time";
	public String NO_INFO_URL = "no-info-url";

	public String PUBLISHED_DATE = "published-date";
	public String STUDY_DAY = "study_day";

	public String LIVE_MODE = "live-mode";
	/**
	 * Possible values for the entry under LIVE_MODE.
	 */
	public String LIVE_MODE_LIVE = "live";
	public String LIVE_MODE_DVR = "dvr";

//    기기
//    기기ID : device-id
//    기기모델명 : device-model
//    기기 정보 : deviceinfo
//    기기 OS : device-os
//    기기 OS version : os-version

	public String INDEX_LIST = "index-list";
	/**
	 * Holds the same string as URL, so a lookup through either constant reads the same entry.
	 */
	public String INDEX_URL = "url";

	// 파싱 오류 코드
	public int ERROR_INTENT = -1001;
	public int ERROR_INFO_URL = -1002;
	public int ERROR_DATA = -1003;
	public int ERROR_INVALID_INFO_URL_RESPONSE = -1004;
	public int ERROR_NO_MRL = -1009;
}
