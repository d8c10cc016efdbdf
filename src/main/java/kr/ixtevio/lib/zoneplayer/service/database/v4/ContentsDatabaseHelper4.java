/*
 * Builds and migrates the v4 contents database of sites, downloaded files, subtitles, courses, LMS
 * progress, bookmarks, indexes and latest-played entries. onCreate builds all eight tables through
 * the createTable methods. onUpgrade applies an additive migration that adds missing columns and
 * the index table, so an older file ends with the same schema. getWritableDatabase falls back to
 * opening the file itself, or to an in-memory database, and then repeats the create-or-upgrade
 * step by hand. onUpgradeEBS instead drops and recreates every table.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseHelperImpl;
import kr.ixtevio.lib.zoneplayer.service.settings.ContentsDatabaseSettings;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/**
 * SQLiteOpenHelper implementation for new version db(v4).
 *
 */

public class ContentsDatabaseHelper4 extends ContentsDatabaseHelperImpl implements CDD4 {

    public ContentsDatabaseHelper4(Context context, String name, int version) {
        super(context, name, version);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableSiteInfo(db);
        createTableFileInfo(db);
        createTableSubtitlesInfo(db);
        createTableCourseInfo(db);
        createTableLMSInfo(db);
        createTableBookmarkInfo(db);
        createTableIndexInfo(db);
        createTableLatestInfo(db);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ContentsDatabaseSettings.instance().getonUpgradeDatabaseType();
        // Migration runs only when moving up to exactly the helper's dbVersion; for example 3 to
        // dbVersion upgrades, while any newVersion other than dbVersion leaves the schema
        // untouched.
        if (oldVersion < dbVersion && newVersion == dbVersion) {
            onUpgradeNORMAL(this, db);
        }
    }

    /**
     * Each step checks before it alters, so running it again on an already migrated database
     * changes nothing; the added columns match those in the CREATE statements below, so upgraded
     * and fresh databases end with the same columns.
     */
    public void onUpgradeNORMAL(ContentsDatabaseHelper4 helper, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            if (doesTableExist(db, "file_info")) {
                addColumnIfNotExist(db, "file_info", ALERT_PLAY, "TEXT");
                addColumnIfNotExist(db, "file_info", ALERT_PLAY_MSG, "TEXT");
                addColumnIfNotExist(db, "file_info", "prev_data", "TEXT");
                addColumnIfNotExist(db, "file_info", "next_data", "TEXT");
                addColumnIfNotExist(db, "file_info", "study_day", "TEXT");

                addColumnIfNotExist(db, "file_info", "auth_url", "TEXT");
                addColumnIfNotExist(db, "file_info", "auth_time", "TEXT");
                addColumnIfNotExist(db, "file_info", "json_column", "TEXT");
            }
            // download_req_info is altered only if it exists in this database; its full schema is
            // built by the download request helper.
            if (doesTableExist(db, "download_req_info")) {
                addColumnIfNotExist(db, "download_req_info", "json_column", "TEXT");
            }
            if (doesTableExist(db, "course_info")) {
                addColumnIfNotExist(db, "course_info", "course_info_url", "TEXT");
                addColumnIfNotExist(db, "course_info", "subject", "TEXT");
                addColumnIfNotExist(db, "course_info", "subject_color", "TEXT");
            }
            if (doesTableExist(db, "lms_info")) {
                addColumnIfNotExist(db, "lms_info", "progress_time_exit", "TEXT");
            }
            // Older databases may lack index_info entirely, so it is created instead of altered.
            if (!doesTableExist(db, "index_info")) {
                createTableIndexInfo(db);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Rebuilds the schema from scratch: every table is dropped and recreated empty, so all stored
     * rows are lost; a failure rolls the whole drop-and-create back.
     */
    public void onUpgradeEBS(ContentsDatabaseHelper4 helper, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS site_info");
            db.execSQL("DROP TABLE IF EXISTS file_info");
            db.execSQL("DROP TABLE IF EXISTS subtitles_info");
            db.execSQL("DROP TABLE IF EXISTS course_info");
            db.execSQL("DROP TABLE IF EXISTS lms_info");
            db.execSQL("DROP TABLE IF EXISTS bookmark_info");
            db.execSQL("DROP TABLE IF EXISTS index_info");
            db.execSQL("DROP TABLE IF EXISTS latest_info");

            helper.createTableSiteInfo(db);
            helper.createTableFileInfo(db);
            helper.createTableSubtitlesInfo(db);
            helper.createTableCourseInfo(db);
            helper.createTableLMSInfo(db);
            helper.createTableBookmarkInfo(db);
            helper.createTableIndexInfo(db);
            helper.createTableLatestInfo(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLiteException e) {
            // Open the database file directly, falling back to an in-memory database
            SQLiteDatabase db = null;
            // When the helper cannot open the database, the file at the same path is opened
            // directly; if that also fails, an in-memory database is used, whose contents are lost
            // once it is closed.
            try {
                db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbContents), null);
            } catch (SQLiteException e1) {
                Lib.log("SQLite database could not be created! zone.player contents db cannot be saved.");
                db = SQLiteDatabase.create(null);
            }
            // Repeats the helper's create-or-upgrade step by hand: a stored version of 0 runs
            // onCreate, any other mismatch runs onUpgrade (for example 2 to dbVersion), and the
            // version is set inside the same transaction, so an exception rolls back, leaves the
            // version unchanged and propagates.
            int version = db.getVersion();
            if ( version != dbVersion) {
                db.beginTransaction();
                try {
                    if ( version == 0 ) {
                        onCreate( db );
                    } else {
                        onUpgrade( db, version, dbVersion);
                    }
                    db.setVersion(dbVersion);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
            }
            return db;
        }
    }

    public void createTableSiteInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS site_info (site_id VARCHAR(256)  NOT NULL, site_name TEXT, site_info TEXT, site_image_path TEXT, site_seq INTEGER);");
    }

    /**
     * Keep these columns in step with onUpgradeNORMAL, which adds the later ones to older
     * file_info tables.
     */
    public void createTableFileInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS file_info (file_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, site_id VARCHAR(256), user_id TEXT, file_name TEXT, file_path TEXT, file_size BIGINT, video_quality TEXT, video_quality_name TEXT, is_cert SMALLINT, cert_start_time BIGINT, cert_end_time BIGINT, create_time BIGINT, duration_time TEXT, ext_info TEXT, course_id TEXT, lecture_id TEXT, lecture_name TEXT, lecture_image_path TEXT, lecture_seq INTEGER, lecture_all_seq INTEGER, drm_url TEXT, drm_time TEXT, lms_id INTEGER, pid TEXT, drm_id TEXT, is_drm_auth SMALLINT, limit_use_time INTEGER, use_list_message TEXT, last_time BIGINT, published_date TEXT,alert_play TEXT,alert_play_msg TEXT, prev_data TEXT, next_data TEXT, study_day TEXT, auth_url TEXT, auth_time TEXT, json_column TEXT);");
    }

    /**
     * file_id links each subtitle to a file_info row by value only; no foreign key is declared, so
     * removing a file leaves its subtitle rows in place.
     */
    public void createTableSubtitlesInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS subtitles_info (subtitles_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, subtitles_title TEXT, subtitles_url TEXT, subtitles_path TEXT, subtitles_char TEXT, file_id INTEGER NOT NULL);");
    }

    public void createTableCourseInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS course_info (course_id TEXT NOT NULL, course_name TEXT, course_image_url TEXT, course_image_path TEXT, teacher_name TEXT, course_url TEXT, course_seq INTEGER, site_id VARCHAR(256), user_id TEXT, course_info_url TEXT, subject TEXT, subject_color TEXT);");
    }

    public void createTableLMSInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS lms_info (lms_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, lms_url TEXT, lms_time TEXT, play_cur_time TEXT, study_time TEXT, progress_time TEXT, progress_rate INTEGER, file_id INTEGER NOT NULL,progress_time_exit TEXT );");
    }

    public void createTableBookmarkInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_info (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bookmark_title TEXT, bookmark_time TEXT, file_id INTEGER NOT NULL);");
    }

    /**
     * Also called from onUpgradeNORMAL when index_info is missing; IF NOT EXISTS makes the call a
     * no-op when the table is present.
     */
    public void createTableIndexInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS index_info (index_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, index_title TEXT, index_start_time TEXT, index_end_time TEXT, file_id INTEGER NOT NULL, url TEXT);");
    }

    public void createTableLatestInfo(SQLiteDatabase db) {
        // latest_info_id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns one
        // when none is given.
        db.execSQL("CREATE TABLE IF NOT EXISTS latest_info (latest_info_id INTEGER PRIMARY KEY, site_id TEXT, user_id TEXT, mrl TEXT, play_title TEXT, course_id TEXT, course_name TEXT, lecture_id TEXT, lecture_name TEXT, is_local TEXT, file_id INTEGER, play_date TEXT);");
    }
}
