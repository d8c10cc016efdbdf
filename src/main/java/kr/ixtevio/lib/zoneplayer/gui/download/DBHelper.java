/*
 * Base for table helpers that all open one SQLite file, lms_data.db at version 1, each bound to
 * the table name and key column a subclass passes in. The constructor opens a writable database
 * and hands it to onCreate so the db field is set even when the file already exists, since
 * SQLiteOpenHelper calls onCreate itself only when it first creates the database. Subclasses
 * supply the CRUD methods and can use getRowCount and addColumnIfNotExist.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.BaseProvider;
import kr.ixtevio.lib.zoneplayer.interfaces.DBInterface;

public abstract class DBHelper extends SQLiteOpenHelper implements DBInterface {

	String tableName;
	String tableKey;
	SQLiteDatabase db;
	Context context;
	public DBHelper(Context context, String tableName, String tableKey) {
		super(context, "lms_data.db", null, 1);
		this.context = context;
		this.tableName = tableName;
		this.tableKey = tableKey;
		this.onCreate(getWritableDatabase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
	}

    /**
     * Returns 0 when the cnt column cannot be found, because that IllegalArgumentException is
     * swallowed.
     */
    protected int getRowCount() {
        SQLiteDatabase db = getReadableDatabase() ;
        int count = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT count(*) AS cnt FROM "+tableName+"; ", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt")) ;
            }
            cursor.close();
        }catch (IllegalArgumentException e) {
        }
        return count;
    }

	private boolean checkIfColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					if (name.equals(columnName)) {
						isExist = true;
						break;
					}
				}
			}
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Checking first makes repeated calls harmless, since SQLite rejects ADD COLUMN for a column
	 * that already exists.
	 */
	public void addColumnIfNotExist(SQLiteDatabase db, String table, String columnName, String columnType) {
		boolean isExist = checkIfColumnExists(db, table, columnName);
		if (!isExist) {
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN "
					+ columnName + " " + columnType);
		}
	}

	public abstract <T> int delete(T item);

	public abstract int deleteAll();

	public abstract <T> int insert(T item);

	public abstract <T> T select(int id);

	public abstract <T> void select(HashMap<String, String> map, BaseProvider.ProviderCallback<T> callback);

	public abstract <T> void select(BaseProvider.ProviderCallback<T> callback, String... args);

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public <T> List<T> selectSearch(HashMap<String, String> map) {
		return null;
	}

	public abstract <T> int update(T item);

}
