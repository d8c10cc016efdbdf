/*
 * Declares the string keys and int codes shared across the app: push and device field names, web
 * view extras, response codes, dialog click codes, the course-list query keys and the JavaScript
 * function names. Every field in an interface is implicitly public, static and final, so these are
 * compile-time constants that are copied into the code that uses them. The nested interfaces group
 * the constants by where they are read. Several groups reuse a constant name with a different
 * value, so the group must match the data being read.
 */
package kr.ixtevio.lib.zoneplayer.service.intent.interfaces;

public interface AppInterface {
	/**
	 * As a compile-time constant, its value is built into the code that tests it, so changing it
	 * requires rebuilding those callers.
	 */
	boolean DEBUG_MODE = true;

	String KEY_PUSH_MESSAGE = "push_message";
	String KEY_PUSH_TOKEN = "push_token";
	int NOTIFICATION_ID = 0x0800;
	
	//**********push key************
	String KEY_PUSH_ID = "pushId";
	String KEY_TEXT = "text";
	String KEY_USER_ID = "userId";

	String KEY_CODE = "code";
	String KEY_ERROR = "error";
	String KEY_CONTENTS = "contents";
	String KEY_TITLE = "title";
	String KEY_BODY = "body";
	String KEY_META = "meta";
	String KEY_IMAGE = "image";
	String KEY_LINK_URL = "linkUrl";

	//**********device key************
	String KEY_DEVICE = "device";
	String KEY_DEVICE_APP_VER = "deviceAppver";
	String KEY_DEVICE_MODEL = "deviceModel";
	String KEY_DEVICE_OS = "deviceOs";
	String KEY_DEVICE_NAME = "device_name";
	
	String KEY_DEVICE_ID = "deviceId";
	String KEY_APPLICATION_ID = "application_id";
	String KEY_BADGE_COUNT = "badge_count";


	/**
	 * Success is zero and each failure code is negative, so any result below zero signals an
	 * error.
	 */
	int RESPONSE_OK = 0;
	int RESULT_ERROR = -1;
	int RESULT_AUTH_ERROR = -2;
	
	String KEY_INTENT = "intent_key";
	
	String KEY_WEB_VIEW_URL = "web_view_url";
	
	String KEY_URL = "url";
	
	String KEY_WEB_URL = "web_url";
	
	String DATA_WEB_VIEW_RESUME = "web_view_resume";
	
	String KEY_USE = "use";
	String KEY_ACTIVE = "active";
	
	
	String DEFAULT_AGREE_VALUE = "Y";
	
	interface Response {
		String YES = "Y";
		String No = "N";
	}
	
	/**
	 * USER_ID is user_id here, while SettingsData uses userId and PreferenceKey uses user-id; the
	 * three are not interchangeable.
	 */
	interface UserData {
		String USER_ID = "user_id";
		
		String USER_PASSWORD = "user_password";
		
		String AUTO_LOGIN = "auto_login";
		
		String COMPLETE_YN = "completeYn";
		
		String TOKEN = "token";
		
		String SNS_SITE_CD = "snsSiteCd";
		String SNS_DS_CD = "snsDsCd";
		String CLASSE_USER_ID = "classe_user_id";
	}
	
	interface SettingsData {
		String RCV_AGREE = "rcvAgree";
		String NIGHT_RCV_AGREE = "nightRcvAgree";

		/**
		 * TOKEN has the same value, token, in UserData, SettingsData and PreferenceKey alike.
		 */
		String TOKEN = "token";
		
		String APP_VER = "appVer";
		String APP_OS_DS = "appOsDs";
		
		String UUID = "uuId";
		String IS_USE_MOBILE_DATA = "isUseMobileData";
		
		String IS_SUBSCRIBE = "is_subscribe";
		String USER_ID = "userId";
	}
	
	interface Constant {
		String APP_OS_DS = "Android";
		String MAIN_WEB_VIEW_URL = "main-web-view-url";
	}
	
	/**
	 * These are the app's own codes and do not match the platform DialogInterface button
	 * constants, where positive is -1 and negative is -2.
	 */
	interface DialogClick {
		int CLICK_NEGATIVE = -1;
		int CLICK_NEUTRAL = 0;
		int CLICK_POSITIVE = 1;
		int CLICK_CANCEL = 2;
	}
	
	String KEY_BOX_DOWNLOAD_INDEX = "box_download_index";
	
	
	/**
	 * Both names serve as query parameter keys in the course-list URIs that the fragment intents
	 * build.
	 */
	String KEY_DELETE_URL = "delete-url";
	String KEY_REQUEST_URL = "request-url";
	
	/**
	 * Each value is a case-sensitive string, and the entries mix case styles (ShowAppSettingMenu
	 * against showSetting), so each name must be spelled exactly as given.
	 */
	interface JavascriptFunction {
		String SHOW_APP_SETTING_MENU = "ShowAppSettingMenu";
		
		String SHOW_SETTING = "showSetting";
		String TOAST_PLAY = "toastPlay";
		String TOAST_PLAY_CLOSE = "toastPlayClose";
		
		
		String GET_AUTO_LOGIN = "GetAutoLogin";
		String PUT_AUTO_LOGIN = "PutAutoLogin";
		String PUT_TOKEN = "PutToken";
		String GET_TOKEN = "GetToken";

		String SET_PUSH_COMPLETE = "SetPushComplete";
		String CHECK_USER_ACCOUNT = "CheckUserAccount";
		String SET_USER_ACCOUNT = "SetUserAccount";
		String REQUEST_NETWORK_STATE = "RequestNetworkState";
		
		
		String ZONE_WEBCOMMAND = "WebCommand";
		
		String HIDDEN_COMPLETE = "HiddenComplete";
		String HIDDEN_LOGIN_COMPLETE = "HiddenLoginComplete";
		String LOGOUT_COMPLETE = "LogoutComplete";
		
		
		String ZONE_APP_SHOW_SETTING = "ZoneAppShowSetting";
		String ZONE_APP_DOWNLOAD_PLAY = "ZoneAppDownloadPlay";
		String ZONE_APP_LECTURE_LIST = "ZoneAppLectureList";
		String ZONE_APP_COURSE_LIST = "ZoneAppCourseList";
		String ZONE_APP_PROGRESS_LIST = "ZoneAppProgressList";
		String ZONE_APP_IS_DOWNLOAD = "ZoneAppIsDownload";
		String ZONE_APP_REQUEST_DOWNLOAD = "ZoneAppRequestDownload";
		String ZONE_APP_SITE_LIST = "ZoneAppSiteList";
		String ZONE_APP_EXPLORER = "ZoneAppExplorer";
		String ZONE_APP_OPEN_BROWSER = "ZoneAppOpenBrowser";
		String ZONE_APP_DOWNLOAD_BOX_SHOW = "ZoneAppDownloadBoxShow";
		String ZONE_APP_ROTATE_SCREEN = "ZoneAppRotateScreen";
		String ZONE_APP_SHOW_WEB_VIEW = "ZoneAppShowWebView";
		String ZONE_APP_SHOW_POPUP_WEB_VIEW = "ZoneAppShowPopupWebView";
		
		String ZONE_APP_WRITE_INI = "ZoneAppWriteINI";
		String ZONE_APP_READ_INI = "ZoneAppReadINI";
		
		/**
		 * These aliases hold the same strings as GET_AUTO_LOGIN and PUT_AUTO_LOGIN, so either name
		 * matches the same call.
		 */
		String ZONE_APP_GET_AUTO_LOGIN = GET_AUTO_LOGIN;
		String ZONE_APP_PUT_AUTO_LOGIN = PUT_AUTO_LOGIN;
		
		String ZONE_APP_ENABLE_ROTATE_SCREEN = "ZoneAppEnableRotateScreen";
		
	}
	
	/**
	 * Keys in this group mix hyphens and underscores (auto-login, course_sort_key), and a saved
	 * value is found only under the exact spelling it was stored with.
	 */
	interface PreferenceKey {
		String WEB_PREF_NAME = "WebPrefName";
		
		String AUTO_LOGIN = "auto-login";
		String TOKEN = "token";
		String USER_ID = "user-id";
		
		
		String IS_GUIDE = "is-guide";
		
		String COURSE_SORT_KEY = "course_sort_key";
		String LECTURE_SORT_KEY = "lecture_sort_key";
		
		String USE_PUSH = "use-push";
		String PUSH_TOKEN = "push-token";
		
		String USE_TAP_TARGET = "use-tap-target";
		
		String REGISTER_PUSH_TOKEN = "register-push-token";
		
		String CC_ON_OFF = "cc_on_off";
	}

}
