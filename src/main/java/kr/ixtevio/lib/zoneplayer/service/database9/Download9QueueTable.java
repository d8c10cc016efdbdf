/*
 * Keeps one row per download in a SQLite table and lets the download service move each row through
 * its status values. Every public method locks on DB9Lock.class, so reads and writes from
 * different threads run one at a time, and one shared instance holds the database handle it was
 * first given. Rows are found by siteId and fileName, plus userId when Download9Settings turns
 * user IDs on. Status changes apply only while the row still holds an expected status, so the
 * check and the write happen together. Query rows become Download9QueueData through getItem, and
 * times are stored as formatted text.
 */
package kr.ixtevio.lib.zoneplayer.service.database9;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class Download9QueueTable {

    /**
     * Used by insert, update and delete; the raw SQL strings spell the table name out again, so
     * renaming it means changing both.
     */
    private static final String TABLE_NAME_DOWNLOAD_QUEUE = "DownloadQueue";

    private final SQLiteDatabase db;

    /**
     * Created lazily under the DB9Lock monitor and then reused for the life of the process.
     */
    private static Download9QueueTable downloadQueueTable;

    /**
     * The db argument only matters on the first call; later calls get the instance bound to that
     * first handle, whatever handle they pass.
     */
    public static Download9QueueTable instance(SQLiteDatabase db) {
        synchronized (DB9Lock.class) {
            if (downloadQueueTable == null) {
                downloadQueueTable = new Download9QueueTable(db);
            }
            return downloadQueueTable;
        }
    }

    private Download9QueueTable(SQLiteDatabase db) {
        this.db = db;
    }

    public void create() {
        synchronized (DB9Lock.class) {
            version_1_create();
        }
    }

    /**
     * The fifteen columns carry no primary key or unique constraint, so the schema itself allows
     * two rows with the same siteId and fileName; "if not exists" leaves an existing table and its
     * rows untouched when this runs again.
     */
    public void version_1_create() {
        synchronized (DB9Lock.class) {
            db.execSQL("CREATE TABLE if not exists DownloadQueue (numid integer, siteId text, userId text, fileName text, remoteUri text, localFile text, currentBytes long, totalBytes long, contents text, cdate text, mdate text, status integer, uuid text, errorCode integer, errorMsg text );");
        }
    }

    /**
     * Does nothing, so a version change keeps the version-1 table and its rows as they are.
     */
    public void upgrade(int oldVersion, int newVersion) {

    }

    /**
     * Adds a row in status NONE with errorCode -1 and equal creation and change times, leaving
     * remoteUri, localFile, byte counts, uuid and numid null, then reads it back through get. The
     * lock is reentrant, so the nested get can take it again, and it returns the first row with
     * the same key.
     */
    public Download9QueueData insert(String dbKey, String userId, String fileName, String contents) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("siteId", dbKey);
            cv.put("userId", userId);
            cv.put("fileName", fileName);
            cv.put("status", Download9Status.NONE.getValue());
            cv.put("errorCode", -1);
            cv.put("cdate", now);
            cv.put("mdate", now);
            cv.put("contents", contents);
            db.insert(TABLE_NAME_DOWNLOAD_QUEUE, null, cv);

            return get(dbKey, userId, fileName);
        }
    }

    /**
     * Changes the row to status only if it holds compareStatus right now; false means no row
     * matched, because the key is absent or the status was already changed.
     */
    public boolean updateStatus(String dbKey, String userId, String fileName, Download9Status status, Download9Status compareStatus) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("status", status.getValue());
            cv.put("mdate", now);

            return updateStatusSub(dbKey, userId, fileName, compareStatus, cv);
        }
    }

    /**
     * Clears uuid and the error fields when a row goes back into the queue; the string "-1" is
     * stored as an integer through the column's integer affinity.
     */
    public boolean updateEnqueueStatus(String dbKey, String userId, String fileName, Download9Status status, Download9Status compareStatus) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("status", status.getValue());
            cv.put("uuid", "");
            cv.put("errorCode", "-1");
            cv.put("errorMsg", "");
            cv.put("mdate", now);

            return updateStatusSub(dbKey, userId, fileName, compareStatus, cv);
        }
    }

    /**
     * Records the UUID together with POPED so that get(UUID) can find the row later.
     */
    public boolean updatePopedStatus(String dbKey, String userId, String fileName, Download9Status compareStatus, UUID uuid) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("status", Download9Status.POPED.getValue());
            cv.put("uuid", uuid.toString());
            cv.put("mdate", now);

            return updateStatusSub(dbKey, userId, fileName, compareStatus, cv);
        }
    }

    /**
     * Sets errorCode to 0 on completion, where insert and enqueue set -1.
     */
    public boolean updateCompleteStatus(String dbKey, String userId, String fileName, Download9Status compareStatus) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("status", Download9Status.COMPLETE.getValue());
            cv.put("errorCode", "0");
            cv.put("errorMsg", "");
            cv.put("mdate", now);

            return updateStatusSub(dbKey, userId, fileName, compareStatus, cv);
        }
    }

    /**
     * The caller chooses the resulting status, unlike updateCompleteStatus, which always writes
     * COMPLETE.
     */
    public boolean updateErrorStatus(String dbKey, String userId, String fileName, Download9Status status, Download9Code code, String msg, Download9Status compareStatus) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("status", status.getValue());
            cv.put("errorCode", code.getValue());
            cv.put("errorMsg", msg);
            cv.put("mdate", now);

            return updateStatusSub(dbKey, userId, fileName, compareStatus, cv);
        }
    }

    /**
     * Putting the status test in the WHERE clause makes check and write one statement. It takes no
     * lock itself and is only called from inside locked methods. Example: with compareStatus
     * ENQUEUED and a row already POPED, zero rows change and the result is false.
     */
    private boolean updateStatusSub(String dbKey, String userId, String fileName, Download9Status compareStatus, ContentValues cv) {
        int affected;
        if (Download9Settings.instance().isUseUserId()) {
            affected = db.update(TABLE_NAME_DOWNLOAD_QUEUE, cv, " siteId = ? AND userId = ? AND fileName = ?  AND status = ? ", new String[]{dbKey, userId, fileName, "" + compareStatus.getValue()});
        } else {
            affected = db.update(TABLE_NAME_DOWNLOAD_QUEUE, cv, " siteId = ? AND fileName = ?  AND status = ? ", new String[]{dbKey, fileName, "" + compareStatus.getValue()});
        }
        return affected > 0;
    }

    /**
     * Matches by key alone without a status test, so progress is written whatever state the row is
     * in.
     */
    public boolean updateProgress(String dbKey, String userId, String fileName, long currentBytes, long totalBytes) {
        synchronized (DB9Lock.class) {
            Date date = new Date();
            String now = toString(date);

            ContentValues cv = new ContentValues();
            cv.put("currentBytes", currentBytes);
            cv.put("totalBytes", totalBytes);
            cv.put("mdate", now);

            int affected;
            if (Download9Settings.instance().isUseUserId()) {
                affected = db.update(TABLE_NAME_DOWNLOAD_QUEUE, cv, " siteId = ? AND userId = ? AND fileName = ? ", new String[]{dbKey, userId, fileName});
            } else {
                affected = db.update(TABLE_NAME_DOWNLOAD_QUEUE, cv, " siteId = ? AND fileName = ? ", new String[]{dbKey, fileName});
            }
            return affected > 0;
        }
    }

    /**
     * Deletes every row with this key that holds the given status; false when none did.
     */
    public boolean delete(String dbKey, String userId, String fileName, Download9Status status) {
        synchronized (DB9Lock.class) {
            int affected;
            if (Download9Settings.instance().isUseUserId()) {
                affected = db.delete(TABLE_NAME_DOWNLOAD_QUEUE, " siteId = ? AND userId = ? AND fileName = ?  AND status = ? ", new String[]{dbKey, userId, fileName, "" + status.getValue()});
            } else {
                affected = db.delete(TABLE_NAME_DOWNLOAD_QUEUE, " siteId = ? AND fileName = ?  AND status = ? ", new String[]{dbKey, fileName, "" + status.getValue()});
            }
            return affected > 0;
        }
    }

    /**
     * Returns the first matching row, or null when there is none; the finally block closes the
     * cursor on both returns.
     */
    public Download9QueueData get(String dbKey, String userId, String fileName) {
        synchronized (DB9Lock.class) {
            Cursor c = null;
            try {
                if (Download9Settings.instance().isUseUserId()) {
                    c = db.rawQuery("SELECT * FROM DownloadQueue WHERE siteId = ? AND userId = ? AND fileName = ? ", new String[] { dbKey, userId, fileName });
                } else {
                    c = db.rawQuery("SELECT * FROM DownloadQueue WHERE siteId = ? AND fileName = ? ", new String[] { dbKey, fileName });
                }
                if(c.moveToNext()) {
                    Download9QueueData queueData = getItem(c);
                    return queueData;
                }
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Searches by uuid across all sites and users; rows that have not been popped hold a null or
     * empty uuid and do not match a real UUID.
     */
    public Download9QueueData get(UUID uuid) {
        synchronized (DB9Lock.class) {
            Cursor c = null;
            try {
                c = db.rawQuery("SELECT * FROM DownloadQueue WHERE uuid = ? ", new String[] { uuid.toString() });
                if(c.moveToNext()) {
                    Download9QueueData queueData = getItem(c);
                    return queueData;
                }
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Rows that getItem fails to read come back as null and are left out, so the list can be
     * shorter than the row count.
     */
    public List<Download9QueueData> all(String dbKey, String userId) {
        synchronized (DB9Lock.class) {
            List<Download9QueueData> list = new ArrayList<Download9QueueData>();
            Cursor c = null;
            try {
                if (Download9Settings.instance().isUseUserId()) {
                    c = db.rawQuery("SELECT * FROM DownloadQueue WHERE siteId = ? AND userId = ? ", new String[] { dbKey, userId });
                } else {
                    c = db.rawQuery("SELECT * FROM DownloadQueue WHERE siteId = ? ", new String[] { dbKey });
                }
                while(c.moveToNext()) {
                    Download9QueueData queueData = getItem(c);
                    if (queueData != null) {
                        list.add(queueData);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        }
    }

    /**
     * Counts as downloading the six statuses NONE, ENQUEUED, POPED, RUNNING, REQ_PAUSE and PAUSED;
     * COMPLETE and any other status are left out.
     */
    public List<Download9QueueData> getDownloadingFiles(String dbKey, String userId) {
        synchronized (DB9Lock.class) {
            List<Download9QueueData> list = new ArrayList<Download9QueueData>();
            Cursor c = null;
            try {
                if (Download9Settings.instance().isUseUserId()) {
                    c = db.rawQuery("SELECT * FROM DownloadQueue WHERE siteId = ? AND userId = ? AND (status = ? OR status = ? OR status = ? OR status = ? OR status = ? OR status = ?)", new String[] { dbKey, userId, statusValue(Download9Status.NONE), statusValue(Download9Status.ENQUEUED), statusValue(Download9Status.POPED), statusValue(Download9Status.RUNNING), statusValue(Download9Status.REQ_PAUSE), statusValue(Download9Status.PAUSED) });
                } else {
                    c = db.rawQuery("SELECT * FROM DownloadQueue WHERE siteId = ?  AND (status = ? OR status = ? OR status = ? OR status = ? OR status = ? OR status = ?)", new String[] { dbKey, statusValue(Download9Status.NONE), statusValue(Download9Status.ENQUEUED), statusValue(Download9Status.POPED), statusValue(Download9Status.RUNNING), statusValue(Download9Status.REQ_PAUSE), statusValue(Download9Status.PAUSED) });
                }
                while (c.moveToNext()) {
                    Download9QueueData data = getItem(c);
                    if (data != null) {
                        list.add(data);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        }
    }

    /**
     * Selection arguments must be strings, so the status number becomes decimal text; SQLite
     * compares it against the integer column through its type affinity.
     */
    public String statusValue(Download9Status status) {
        return "" + status.getValue();
    }

    /**
     * Looks up each column by name rather than position, so the result does not depend on column
     * order. Any exception while reading is printed and turns into null, which the list methods
     * skip.
     */
    @SuppressWarnings("all")
    private Download9QueueData getItem(Cursor c) {
        synchronized (DB9Lock.class) {
            try {
                Download9QueueData item = null;

                int COL_NUMID = c.getColumnIndex( "numid" );
                int COL_DB_KEY = c.getColumnIndex("siteId");
                int COL_USER_ID = c.getColumnIndex("userId");
                int COL_FILE_NAME = c.getColumnIndex("fileName");
                int COL_REMOTE_URI = c.getColumnIndex("remoteUri");
                int COL_LOCAL_FILE = c.getColumnIndex("localFile");
                int COL_CURRENT_BYTES = c.getColumnIndex("currentBytes");
                int COL_TOTAL_BYTES = c.getColumnIndex("totalBytes");
                int COL_CONTENTS = c.getColumnIndex("contents");
                int COL_CDATE = c.getColumnIndex("cdate");
                int COL_MDATE = c.getColumnIndex("mdate");
                int COL_STATUS = c.getColumnIndex("status");
                int COL_UUID = c.getColumnIndex("uuid");
                int COL_ERROR_CODE = c.getColumnIndex("errorCode");
                int COL_ERROR_MSG = c.getColumnIndex("errorMsg");

                int numid = c.getInt(COL_NUMID);
                String dbKey = c.getString(COL_DB_KEY);
                String userId = c.getString(COL_USER_ID);
                String fileName = c.getString(COL_FILE_NAME);
                String remoteUri = c.getString(COL_REMOTE_URI);
                String localFile = c.getString(COL_LOCAL_FILE);
                long currentBytes = c.getLong(COL_CURRENT_BYTES);
                long totalBytes = c.getLong(COL_TOTAL_BYTES);
                String contents = c.getString(COL_CONTENTS);
                String cdate = c.getString(COL_CDATE);
                String mdate = c.getString(COL_MDATE);
                int status = c.getInt(COL_STATUS);
                String uuid = c.getString(COL_UUID);
                int error = c.getInt(COL_ERROR_CODE);
                String msg = c.getString(COL_ERROR_MSG);

                // Passes all fifteen values in schema order; getInt reads status and errorCode as
                // their raw numbers.
                item = new Download9QueueData(numid, dbKey, userId, fileName, remoteUri, localFile, currentBytes, totalBytes, contents, cdate, mdate, status, uuid, error, msg);

                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Parses the same pattern that toString writes, and returns null when the text does not parse.
     */
    public static Date toDate(String dateStr) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
     * threads; zero-padded fields make the text sort in time order.
     */
    public static String toString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(date);
    }

}
