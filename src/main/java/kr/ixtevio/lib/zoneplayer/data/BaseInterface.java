/*
 * Shared constants for the player library: intent action strings, retry limits, dialog identifier
 * codes, a header name and value, result codes, request key strings and a one-hour limit. As
 * interface fields they are implicitly public static final, so implementing classes use them
 * unqualified. They are compile-time constants copied into callers at build time, so changing one
 * needs a rebuild of every module that reads it.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface BaseInterface {
    /**
     * This is the String "1", not a boolean, so it must be compared with equals against string
     * flags.
     */
    public final static String TRUE = "1";
    /**
     * Receivers match these action strings exactly, so any change must be made on both the sending
     * and the registering side.
     */
    public final static String ACTION_RELEASE_NOTIFICATION = "intent.action.kr.ixtevio.lib.zoneplayer.ReleaseNotificationReceiver";
    public final static String ACTION_EXIT_PLAYER = "intent.action.kr.ixtevio.lib.zoneplayer.ExitPlayer";
    public static final int NOTIFICATION_ID = 0x1002;
    public final static int DELAY_RETRY = 1000;
    public final static int MAX_RETRY = 5;
    public final static int MAX_IS_RETRY = 30;

    //dialog 구분 코드
    public final static int DIALOG_FINISH_YES_NO = 2;
    /**
     * Dialog codes are plain ints chosen by the caller; codes handled by the same switch must
     * differ, since a switch cannot hold two equal case labels.
     */
    public final static int DIALOG_ERROR_FINISH = 4;
    public final static int DIALOG_CONTINUE_YES_NO = 5;
    public final static int DIALOG_BOOKMARK_LIST = 6;
    public final static int DIALOG_UPDATE_YES_NO = 8;
    public final static int DIALOG_MEDIA_ERROR = 9;
    public final static int DIALOG_DATA_INFO_ERROR = 10;
    public final static int DIALOG_NETWORK_FAIL = 11;
    public final static int DIALOG_MIRACAST_DETECT = 12;
    /**
     * The two network warnings use 1112 and 1113, outside the 2 to 46 run of the other dialog
     * codes.
     */
    public final static int DIALOG_NETWORK_WARNING2 = 1112;
    public final static int DIALOG_NETWORK_WARNING3 = 1113;

    public final static String HEADER_KEY_PLAYER = "player";
    public final static String HEADER_VALUE_PLAYER = "zoneplayer";

    public static final int RESULT_CODE_OK = 0; // 성공
    public static final int RESULT_CODE_UNKNOWN_ERROR = -9999; // 알수 없는 에러

    public final static int DIALOG_DOWNLOAD_DELETE_ALL = 13;
    public final static int DIALOG_DOWNLOAD_CANCEL_ITEM = 14;
    public final static int DIALOG_DOWNLOAD_DELETE_ITEM = 16;
    public final static int DIALOG_DOWNLOAD_COMPLETE = 17;
    public final static int DIALOG_DOWNLOAD_CANCEL = 18;
    public final static int DIALOG_NO_DOWNLOAD_CONTENTS = 19;
    public final static int DIALOG_INVALID_CERT_TERM = 20;
    public final static int DIALOG_ROOTING_DETECT = 21;
    /**
     * This shares the value 21 with DIALOG_ROOTING_DETECT, so code that receives 21 cannot tell
     * the two apart and one switch cannot list both.
     */
    public final static int DIALOG_DRM_ERROR = 21;
    public final static int DIALOG_GO_FOLDER = 22;
    public final static int DIALOG_NO_DOWNLOAD = 23;
    public final static int DIALOG_PLAY_ALERT = 24;
    public final static int DIALOG_NO_EXT_SDCARD = 25;
    public final static int DIALOG_DETECT_CAPTURE = 26;
    public final static int DIALOG_CONFIRM_DELETE_ACTIVE_DOWNLOAD = 27;
    public final static int DIALOG_CONFIRM_DELETE_ALL = 28;
    public final static int DIALOG_CONFIRM_DELETE_ITEM = 29;
    public final static int DIALOG_DOWNLOAD_COUNT = 30;
    public final static int DIALOG_UNUSABLE_SPACE = 31;
    public final static int DIALOG_EXIST_ACTIVE_DOWNLOAD = 32;
    public static final int DIALOG_NO_NETWORK = 33;
    public static final int DIALOG_MEDIA_MOUNT_ERROR = 34;
    public static final int DIALOG_NOT_MATCHING_LOCATION = 35;
    public static final int DIALOG_REMOVE_JUNK_FILE = 36;
    public static final int DIALOG_NO_JUNK_FILE = 37;
    public static final int DIALOG_DOWNLOAD_STATUS = 38;
    public static final int DIALOG_NO_SELECT = 39;
    public static final int DIALOG_PERMISSION_OVERLAY_INFO = 40;
    public static final int DIALOG_PERMISSION_NEED = 41;
    public static final int DIALOG_OVERLAY_PERMISSION = 42;
    public static final int DIALOG_USE_TIME_LIMIT = 43;
    public static final int DIALOG_DOWNLOAD_DELETE_ITEMS = 44;
    public static final int DIALOG_DOWNLOAD_DELETE_OK = 45;
    public static final int DIALOG_IS_RESUME_DOWNLOAD = 46;

    //limit max list bookmark
    public final static int MAX_LIST_BOOKMARK = 20;

    /**
     * The LMSREQUEST_* values are upper-case words while the REQUEST_* key strings mix cases
     * (AppType, userKey); string comparison is case-sensitive, so each spelling must be kept
     * exactly.
     */
    public final static String LMSREQUEST_FIRST = "FIRST";
    public final static String LMSREQUEST_PLAY = "PLAY";
    public final static String LMSREQUEST_FINAL = "FINAL";
    public final static String REQUEST_LMSCODE = "lmsreqcode";
    public final static String REQUEST_SITE_ID = "siteid";
    public final static String REQUEST_USER_ID = "userid";
    public final static String REQUEST_PLAY_ID = "pid";
    public final static String REQUEST_APP_TYPE = "AppType";
    public final static String REQUEST_PLAY_CUR_TIME = "playcurtime";
    public final static String REQUEST_STUDY_TIME = "studytime";
    public final static String REQUEST_PROGRESS_TIME = "progresstime";
    public final static String REQUEST_USER_KEY = "userKey";
    public final static String REQUEST_BOOKMARK = "bookmarklist";
    /**
     * This key string differs from REQUEST_PLAY_CUR_TIME, so the two do not match each other when
     * keys are compared.
     */
    public final static String REQUEST_PLAY_CUR_TIME_OLD = "starttime";
    public final static String REQUEST_ETC_INFO = "etcInfo";
    /**
     * The value is counted in seconds, so anything compared with it must use seconds too.
     */
    public final static int    MAX_HOUR = 3600;  // 1시간
}
