/*
 * Android open helper that creates and upgrades the download database by passing the calls on to
 * the shared Download9QueueTable.
 */
package kr.ixtevio.lib.zoneplayer.service.database9;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    // 처음 db 생성
    @Override
    synchronized public void onCreate(SQLiteDatabase db) {
        Log.v(">>>>>","onCreate db: ");
        // The first instance() call here fixes the table's database handle for later use.
        Download9QueueTable.instance(db).create();
    }

    // db version up
    @Override
    synchronized public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(">>>>>","onUpgrade db: " + oldVersion + " -> " + newVersion);
        // Forwards both version numbers; the table's upgrade currently changes nothing.
        Download9QueueTable.instance(db).upgrade(oldVersion, newVersion);
    }

}
