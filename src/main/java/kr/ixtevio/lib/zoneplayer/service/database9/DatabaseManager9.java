package kr.ixtevio.lib.zoneplayer.service.database9;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide singleton that lazily opens the queue database and hands out the
 * Download9QueueTable bound to it.
 */
public class DatabaseManager9 {

	private static final String DB_NAME = "zoneplayer_database6.db";
	public static final int VERSION = 1;

	private static DatabaseManager9 instance = null;

	private final Context context;
	private MySQLiteOpenHelper helper = null;

	/**
	 * thread safe하게 현재 instance 를 반환한다.
	 *
	 * @param context 새 context
	 */
	public static DatabaseManager9 instance(final Context context) {
		// The first caller's context is kept for the life of the singleton, and later contexts are
		// ignored.
		synchronized (DB9Lock.class) {
			if (instance == null) {
				instance = new DatabaseManager9(context);
			}

			return instance;
		}
	}


	/**
	 * thread safe하게 현재 Instance의 DownloadQueueTable을 반환한다.
	 * @param context
	 * @return DownloadQueueTable
	 */
	public static Download9QueueTable getDownloadQueueTable(final Context context) {
		// Holds the class-level lock while the instance-level synchronized getWritableDatabase
		// runs, so both locks are taken in that order.
		synchronized (DB9Lock.class) {
			return instance(context).getDownloadQueueTable();
		}
	}


	/**
	 * constructor
	 *
	 * @param context context
	 */
	private DatabaseManager9(final Context context) {
		this.context = context;
	}


	/**
	 * thread safe하게 getWritableDatabase() 메서드를 구현한다.
	 */
	private synchronized SQLiteDatabase getWritableDatabase() {
		try {
			if (helper == null) {
				// Created lazily so that after close() the next access reopens the database.
				helper = new MySQLiteOpenHelper(this.context, DB_NAME, null, VERSION);
			}
			return helper.getWritableDatabase();
		} catch (final Exception e) {
			e.printStackTrace();
			// Open failures are swallowed and null is returned, so Download9QueueTable can receive
			// a null database.
			return null;
		}
	}


	/**
	 * Download9QueueTable Getter.
	 * @return Download9QueueTable
	 */
	private Download9QueueTable getDownloadQueueTable() {
		// #1. singleton 객체를 생성한다.
		// #2. SQLiteDatabase getter를 호출하여 연동한다.
		return Download9QueueTable.instance(getWritableDatabase());
	}


	/**
	 * SQLiteDatabase 와 SQLiteOpenHelper 를 close 한다.
	 */
	public synchronized void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

}
