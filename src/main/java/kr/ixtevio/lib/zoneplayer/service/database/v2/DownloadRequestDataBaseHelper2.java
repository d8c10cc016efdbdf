/*
 * Version-2 helper for download.request.db. It supplies the single download_req_info table that
 * the base class creates in onCreate, and it does nothing on upgrade.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kr.ixtevio.lib.zoneplayer.service.database.DownloadRequestDataBaseHelperImpl;

public class DownloadRequestDataBaseHelper2 extends DownloadRequestDataBaseHelperImpl implements CDD2 {

    /**
     * The caller chooses only the version; the base class fixes the file name.
     */
    public DownloadRequestDataBaseHelper2(Context context, int version) {
        super(context, version);
    }

    @Override
    public void createTableDownloadReqInfo(SQLiteDatabase sqldb) {
        // download_id has no primary key or uniqueness constraint, so the same id can be stored
        // twice. file_size, course_seq and lecture_seq are TEXT here, unlike the numeric columns
        // in file_info, so they read back as strings unless the reader converts them. Subtitle,
        // bookmark and index data sit in text columns of the request row, whereas the contents
        // schema keeps them in their own tables keyed by file_id.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS download_req_info " +
                "(" + "download_id" + " INTEGER" +
                ", " + "site_id" + " TEXT" +
                ", " + "site_name" + " TEXT" +
                ", " + "user_id" + " TEXT" +
                ", " + "file_name" + " TEXT" +
                ", " + "file_path" + " TEXT" +
                ", " + "file_id" + " INTEGER" +
                ", " + "lms_id" + " INTEGER" +
                ", " + "file_size" + " TEXT" +
                ", " + "video_quality" + " TEXT" +
                ", " + "video_quality_name" + " TEXT" +
                ", " + FLAG + " TEXT" +
                ", " + "is_cert" + " TEXT" +
                ", " + "duration_time" + " TEXT" +
                ", " + "user_key" + " TEXT" +
                ", " + "etc_info" + " TEXT" +
                ", " + "ext_info" + " TEXT" +
                ", " + TCD + " TEXT" +
                ", " + "create_time" + " BIGINT" +
                ", " + "course_id" + " TEXT" +
                ", " + "course_name" + " TEXT" +
                ", " + "course_image_url" + " TEXT" +
                ", " + "teacher_name" + " TEXT" +

                ", " + "lecture_id" + " TEXT" +
                ", " + "lecture_name" + " TEXT" +
                ", " + "course_seq" + " TEXT" +
                ", " + "lecture_seq" + " TEXT" +

                // 자막 추가 컬럼
                ", " + "subtitles_string" + " TEXT" +

                // DRM 추가 컬럼
                ", " + "drm_url" + " TEXT" +
                ", " + "drm_time" + " TEXT" +

                ", " + "cert_start_time" + " BIGINT" +
                ", " + "cert_end_time" + " BIGINT" +
                ", " + "lms_url" + " TEXT" +
                ", " + "lms_time" + " TEXT" +
                ", " + "play_cur_time" + " TEXT" +
                ", " + "study_time" + " TEXT" +
                ", " + "progress_time" + " TEXT" +

                ", " + "bookmark_string" + " TEXT" +


                // 다운로드시 인덱스 정보
                ", " + INDEX_STRING + " TEXT" +

                ", " + "down_url" + " TEXT" +
                ", " + "download_index" + " INTEGER" +
                ", " + "download_status" + " INTEGER" +
                ", " + "download_result" + " INTEGER" +

                ", " + "download_location" + " INTEGER" +
                ", " + "download_msg" + " TEXT" +
                ", " + "download_time" + " BIGINT" +
                ", " + "download_size" + " BIGINT" +
                ");");
    }

    /**
     * This is empty, so raising the version changes nothing in an existing file. download_req_info
     * keeps the columns it was first created with, and only a fresh file built through onCreate
     * gets the layout above.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqldb, int oldVersion, int newVersion) {
    }
}
