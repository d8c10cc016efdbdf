package kr.ixtevio.lib.zoneplayer.service.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper base for the contents database file (sites, files, subtitles, courses, LMS,
 * bookmarks, indexes, latest). Each schema version's helper creates its own tables and upgrades.
 */
public abstract class ContentsDatabaseHelperImpl extends SQLiteOpenHelper {

    protected Context context = null;
    protected String dbContents;
    protected int dbVersion;

    /**
     * dbContents holds the file name and dbVersion the schema version handed to SQLiteOpenHelper.
     */
    public ContentsDatabaseHelperImpl(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.dbContents = name;
        this.dbVersion = version;
    }

    /**
     * 테이블이 있는지 확인한다.
     */
    public boolean doesTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            // The name is bound, and '=' compares case-sensitively. "Sites" is not found when the
            // table was created as "sites".
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
            // moveToFirst is true only when a matching row exists.
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lets schema additions be applied repeatedly; a column that already exists is left untouched.
     */
    public void addColumnIfNotExist(SQLiteDatabase db, String table, String columnName, String columnType) {
        // The match below is case-sensitive. Pass the column name with the case it was created
        // with, or ALTER meets an existing column.
        if (!doesColumnExist(db, table, columnName)) {
            // Table and column names cannot be bound as parameters; they come from code only.
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN "
                    + columnName + " " + columnType);
        }
    }

    private boolean doesColumnExist(SQLiteDatabase db, String table, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (cursor != null) {
                // table_info lists one row per column, with its name in the "name" field.
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    if (columnName.equals(cursor.getString(nameIndex))) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
