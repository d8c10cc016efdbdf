/*
 * SQLiteOpenHelper base for the download-request database file download.request.db. Subclasses
 * supply the table SQL and the upgrade steps. getWritableDatabase adds a fallback that opens the
 * file directly when the normal helper path throws.
 */
package kr.ixtevio.lib.zoneplayer.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import kr.ixtevio.lib.zoneplayer.util.Lib;

public abstract class DownloadRequestDataBaseHelperImpl extends SQLiteOpenHelper {

    protected Context context = null;
    private int dbVersion;

    public DownloadRequestDataBaseHelperImpl(Context context, int dbVersion) {
        super(context, "download.request.db", null, dbVersion);
        this.context = context;
        this.dbVersion = dbVersion;
    }

    public void onCreate(SQLiteDatabase database) {
        createTableDownloadReqInfo(database);
    }

    abstract protected void createTableDownloadReqInfo(SQLiteDatabase database);

    /**
     * Available to subclasses; IF EXISTS makes it harmless when the table is absent.
     */
    protected void dropTableDownloadReqInfo(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS download_req_info;");
    }

    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLiteException e) {
            SQLiteDatabase database = null;
            try {
                // Fallback path: opens or creates the same file by its path, bypassing the helper.
                database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("download.request.db"), null);
            } catch (SQLiteException e1) {
                Lib.log("SQLite database could not be created! zoneplayer contents db cannot be saved.");
                // SQLiteDatabase.create(null) gives an in-memory database, so anything written to
                // it is lost when it closes.
                database = SQLiteDatabase.create(null);
            }

            int version = database.getVersion();
            if (version != dbVersion) {
                database.beginTransaction();
                try {
                    // Version 0 means a fresh file, so the table is created; any other mismatch,
                    // such as 1 against a dbVersion of 2, goes to onUpgrade.
                    if (version == 0) {
                        onCreate(database);
                    } else {
                        onUpgrade(database, version, dbVersion);
                    }
                    // The version is set inside the transaction, so if create or upgrade throws,
                    // it stays unchanged and the next open tries again.
                    database.setVersion(dbVersion);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

            return database;
        }
    }

}
