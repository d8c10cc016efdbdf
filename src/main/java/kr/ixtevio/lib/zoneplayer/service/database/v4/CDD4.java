/*
 * Column-name constants for the v4 tables, added to the base key set; each value is the literal
 * column name used in the CREATE and ALTER statements.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v4;

import kr.ixtevio.lib.zoneplayer.service.database.CDD;

public interface CDD4 extends CDD {
    String LECTURE_IMAGE_PATH = "lecture_image_path";
    String DRM_ID = "drm_id";
    String PUBLISHED_DATE = "published_date";
    String COURSE_URL = "course_url";
    String LAST_TIME = "last_time";
    /**
     * The value matches the use_list_message column in both v4 schemas.
     */
    String USE_LIMIT_MESSAGE = "use_list_message";
    String LIMIT_USE_TIME = "limit_use_time";
    String IS_DRM_AUTH = "is_drm_auth";
    String PID = "pid";
    String SITE_IMAGE_PATH = "site_image_path";
    String SITE_SEQ = "site_seq";

    String ALERT_PLAY = "alert_play";
    String ALERT_PLAY_MSG = "alert_play_msg";

}
