/*
 * Constants shared by the classes that implement this interface: result codes, the notification
 * id, the keys under which app settings are stored (PreferenceKey), and the field names used in
 * server requests and push data maps.
 */
package kr.ixtevio.zoneplayer2;

public interface AppInterface {

    int RESPONSE_OK = 0;
    int RESULT_ERROR = -1;
    int RESULT_AUTH_ERROR = -2;

    /**
     * Every notification the messaging service posts uses this id, so a newer push replaces the
     * one already shown.
     */
    int NOTIFICATION_ID = 2048;

    /**
     * Preference Key
     */
    interface PreferenceKey {
        /**
         * Saved values live under these strings, so changing one loses whatever was stored under
         * the old string.
         */
        String USER_ID = "user-id";
        String PUSH_TOKEN = "push-token";
        String REGISTER_PUSH_TOKEN = "register-push-token";
        String USE_PUSH = "use-push";
        String IS_GUIDE = "is-intro";
        String USE_TAP_TARGET = "use-tap-target";

    }

    /**
     * Server Key
     */
    String KEY_USER_ID = "user_id";
    String KEY_APPLICATION_ID = "application_id";
    String KEY_DEVICE_ID = "device_id";
    String KEY_DEVICE_NAME = "device_name";
    String KEY_DEVICE_OS = "device_os";
    String KEY_ACTIVE = "active";
    String KEY_PUSH_TOKEN = "push_token";
    String KEY_BADGE_COUNT = "badge_count";
    String KEY_WEB_URL = "web_url";

    String KEY_CODE = "code";
    String KEY_CONTENTS = "contents";
    String KEY_ERROR = "error";

    /**
     * Notification Key
     */
    String KEY_TEXT = "text";
    String KEY_IMAGE = "image";
    String KEY_TITLE = "title";
    String KEY_URL = "url";
    String KEY_PUSH_ID = "push_id";
    String KEY_PUSH_MESSAGE = "push_message";
    String KEY_META = "meta";

}
