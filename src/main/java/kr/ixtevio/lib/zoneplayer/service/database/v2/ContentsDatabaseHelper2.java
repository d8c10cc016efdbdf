/*
 * Version-2 helper for the contents database. onCreate builds eight tables: site, file, subtitles,
 * course, LMS, bookmark, index and latest-played info. onUpgrade rebuilds course_info when moving
 * to the current version. getWritableDatabase repeats the base fallback of opening the file
 * directly. The context, the database name dbContents and the target version dbVersion are
 * inherited, and the column names FLAG, TCD and ON_STUDY come from CDD2.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseHelperImpl;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class ContentsDatabaseHelper2 extends ContentsDatabaseHelperImpl implements CDD2 {

    public ContentsDatabaseHelper2(Context context, String name, int dbVersion) {
        super(context, name, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqldb) {
        createTableSiteInfo(sqldb);
        createTableFileInfo(sqldb);
        createTableSubtitlesInfo(sqldb);
        createTableCourseInfo(sqldb);
        createTableLMSInfo(sqldb);
        createTableBookmarkInfo(sqldb);
        createTableIndexInfo(sqldb);
        createLatestInfo(sqldb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqldb, int oldVersion, int newVersion) {
        // Runs only when moving up to exactly this helper's version: 1 to 2 with a dbVersion of 2
        // rebuilds the table, while a call whose newVersion differs from dbVersion does nothing.
        if (oldVersion < dbVersion && newVersion == dbVersion) {
            sqldb.execSQL("BEGIN TRANSACTION;");
            // The old table is renamed aside so that createTableCourseInfo can build course_info
            // with the current columns, including user_id.
            sqldb.execSQL("ALTER TABLE course_info RENAME TO course_info_old;");
            createTableCourseInfo(sqldb);
            // user_id is left out of the column list, so every migrated row gets NULL for it; the
            // other eight columns are copied as they are.
            sqldb.execSQL("INSERT INTO course_info (course_id, course_name, course_image_url, course_image_path, teacher_name, on_study, course_seq, site_id) SELECT course_id, course_name, course_image_url, course_image_path, teacher_name, on_study, course_seq, site_id FROM course_info_old;");
            // The drop comes only after the copy, so the old rows survive until they are in the
            // new table.
            sqldb.execSQL("DROP TABLE IF EXISTS course_info_old;");
            sqldb.execSQL("COMMIT;");
        }
    }

    // Falls back to opening the database file directly (or an in-memory one) when the helper fails
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLiteException e) {
            SQLiteDatabase database = null;
            try {
                // Opens the file named by the inherited dbContents by its path, bypassing the
                // helper's own open logic.
                database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbContents), null);
            } catch (SQLiteException e1) {
                Lib.log("SQLite database could not be created! zone.player contents db cannot be saved.");
                // An in-memory database from create(null) keeps nothing after it closes.
                database = SQLiteDatabase.create(null);
            }

            int version = database.getVersion();
            if (version != dbVersion) {
                database.beginTransaction();
                try {
                    // A version of 0 means there is no schema yet, so all tables are created; any
                    // other mismatch goes through onUpgrade.
                    if (version == 0) {
                        onCreate(database);
                    } else {
                        onUpgrade(database, version, dbVersion);
                    }
                    // Setting the version within the transaction means a failed create or upgrade
                    // leaves it unchanged for the next attempt.
                    database.setVersion(dbVersion);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

            return database;
        }
    }

    private void createTableSiteInfo(SQLiteDatabase sqldb) {
        // site_info has no primary key, so nothing stops two rows from sharing the same site_id.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS site_info " +
                "(" + "site_id" + " VARCHAR(256) " + " NOT NULL" +
                ", " + "site_name" + " TEXT" +
                ", " + "site_info" + " TEXT" +
                ");");
    }

    private void createTableFileInfo(SQLiteDatabase sqldb) {
        // file_id is an autoincrement key. The subtitles, LMS, bookmark and index tables store it
        // in their own file_id column without a declared foreign key, so deleting a file row
        // leaves their rows in place.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS file_info " +
                "(" + "file_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + "site_id" + " VARCHAR(256)" +
                ", " + "user_id" + " TEXT" +
                ", " + "file_name" + " TEXT" +
                ", " + "file_path" + " TEXT" +
                ", " + "file_size" + " BIGINT" +
                ", " + "video_quality" + " TEXT" +
                ", " + "video_quality_name" + " TEXT" +
                ", " + FLAG + " TEXT" +
                ", " + "is_cert" + " TEXT" +
                ", " + "cert_start_time" + " BIGINT" +
                ", " + "cert_end_time" + " BIGINT" +
                ", " + "duration_time" + " TEXT" +
                ", " + "ext_info" + " TEXT" +
                ", " + TCD + " TEXT" +
                ", " + "create_time" + " BIGINT" +
                ", " + "course_id" + " TEXT" +
                ", " + "lecture_id" + " TEXT" +
                ", " + "lecture_name" + " TEXT" +
                ", " + "lecture_seq" + " INTEGER" +
                ", " + "lecture_all_seq" + " INTEGER" +
                ", " + "drm_url" + " TEXT" +
                ", " + "drm_time" + " TEXT" +
                ", " + "lms_id" + " INTEGER" +
                ");");
    }

    private void createTableSubtitlesInfo(SQLiteDatabase sqldb) {
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS subtitles_info " +
                "(" + "subtitles_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + "subtitles_title" + " TEXT" +
                ", " + "subtitles_url" + " TEXT" +
                ", " + "subtitles_path" + " TEXT" +
                ", " + "subtitles_char" + " TEXT" +
                ", " + "file_id" + " INTEGER NOT NULL" +
                ");");
    }

    private void createTableCourseInfo(SQLiteDatabase sqldb) {
        // course_id has no key or uniqueness constraint. user_id is the column that onUpgrade adds
        // by rebuilding this table.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS course_info " +
                "(" + "course_id" + " TEXT NOT NULL" +
                ", " + "course_name" + " TEXT" +
                ", " + "course_image_url" + " TEXT" +
                ", " + "course_image_path" + " TEXT" +
                ", " + "teacher_name" + " TEXT" +
                ", " + ON_STUDY + " INTEGER" +
                ", " + "course_seq" + " INTEGER" +
                ", " + "site_id" + " VARCHAR(256)" +
                ", " + "user_id" + " VARCHAR(256)" +
                ");");
    }

    private void createTableLMSInfo(SQLiteDatabase sqldb) {
        // Both lms_info and file_info carry lms_id and file_id columns, so a row in either can
        // point at a row in the other; no constraint ties them together.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS lms_info " +
                "(" + "lms_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + "lms_url" + " TEXT" +
                ", " + "lms_time" + " TEXT" +
                ", " + "play_cur_time" + " TEXT" +
                ", " + "study_time" + " TEXT" +
                ", " + "progress_time" + " TEXT" +
                ", " + "progress_rate" + " INTEGER" +
                ", " + "file_id" + " INTEGER NOT NULL" +
                ");");
    }

    private void createTableBookmarkInfo(SQLiteDatabase sqldb) {
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS bookmark_info " +
                "(" + "bookmark_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + "bookmark_title" + " TEXT" +
                ", " + "bookmark_time" + " TEXT" +
                ", " + "file_id" + " INTEGER NOT NULL" +
                ");");
    }

    private void createTableIndexInfo(SQLiteDatabase sqldb) {
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS index_info " +
                "(" + "index_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", " + "index_title" + " TEXT" +
                ", " + "index_start_time" + " TEXT" +
                ", " + "index_end_time" + " TEXT" +
                ", " + "file_id" + " INTEGER NOT NULL" +
                ");");
    }

    private void createLatestInfo(SQLiteDatabase sqldb) {
        // latest_info_id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid,
        // and SQLite picks a value when an insert gives none.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS latest_info " +
                "(" + "latest_info_id" + " INTEGER PRIMARY KEY" +
                ", " + "site_id" + " TEXT" +
                ", " + "user_id" + " TEXT" +
                ", " + "mrl" + " TEXT" +
                ", " + "play_title" + " TEXT" +
                ", " + "course_id" + " TEXT" +
                ", " + "course_name" + " TEXT" +
                ", " + "lecture_id" + " TEXT" +
                ", " + "lecture_name" + " TEXT" +
                ", " + "is_local" + " TEXT" +
                ", " + "file_id" + " INTEGER" +
                ", " + "play_date" + " TEXT" +
                ");");
    }

}
