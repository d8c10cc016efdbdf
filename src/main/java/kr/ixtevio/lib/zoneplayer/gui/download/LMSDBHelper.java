package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.BaseProvider;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;

/**
 * LMS reports that could not be sent, kept in the table lms_info of lms_data.db until they are
 * sent again. Each row keeps the report as the JSON Gson makes of the LMSDTO, next to the ids it is
 * looked up by. lms_id is the row id: a stored report comes back with it as its lmsID, whatever
 * lmsID it was inserted with.
 */
public class LMSDBHelper extends DBHelper {

	private static final String TABLE_NAME = "lms_info";
	private static final String TABLE_KEY = "lms_id";

	private static LMSDBHelper instance;

	/**
	 * One helper per application, so every caller shares the same database connection.
	 */
	public static synchronized LMSDBHelper with(Context context) {
		Context appContext = context.getApplicationContext();
		// Compared by identity, so a different application context gets a fresh helper with its
		// own database handle.
		if (instance == null || instance.context != appContext) {
			instance = new LMSDBHelper(appContext);
		}
		return instance;
	}

	private LMSDBHelper(Context context) {
		super(context, TABLE_NAME, TABLE_KEY);
	}

	/**
	 * Also called by DBHelper's constructor on every open, so the table is created even when
	 * another helper created the database file first.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// IF NOT EXISTS makes the repeated call on every open leave existing rows alone.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ tableKey + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "site_id TEXT, "
				+ "user_id TEXT, "
				+ "course_id TEXT, "
				+ "lecture_id TEXT, "
				+ "lms_data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only creates the table when it is missing, and existing rows and columns stay
		// as they are.
		onCreate(db);
	}

	/**
	 * Returns the new row id, or -1 when the row could not be written.
	 */
	@Override
	public <T> int insert(T item) {
		LMSDTO lmsDTO = (LMSDTO) item;
		return (int) db.insert(tableName, null, toValues(lmsDTO));
	}

	@Override
	public <T> int update(T item) {
		LMSDTO lmsDTO = (LMSDTO) item;
		// Matched by lmsID, so the item must carry the row id a read gave it. Ids start at 1, so 0
		// updates nothing.
		return db.update(tableName, toValues(lmsDTO), tableKey + "=?",
				new String[]{String.valueOf(lmsDTO.getLmsID())});
	}

	@Override
	public <T> int delete(T item) {
		LMSDTO lmsDTO = (LMSDTO) item;
		return db.delete(tableName, tableKey + "=?", new String[]{String.valueOf(lmsDTO.getLmsID())});
	}

	@Override
	public int deleteAll() {
		return db.delete(tableName, null, null);
	}

	/**
	 * Returns null when no row has this id.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T select(int id) {
		List<LMSDTO> list = query(tableKey + "=?", new String[]{String.valueOf(id)});
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/**
	 * map holds column names and the values they must equal (all of them); null or empty lists
	 * every row.
	 */
	@Override
	public <T> void select(HashMap<String, String> map, BaseProvider.ProviderCallback<T> callback) {
		String selection = null;
		String[] selectionArgs = null;
		if (map != null && !map.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			selectionArgs = new String[map.size()];
			int i = 0;
			// Each value goes to the same index as its column, so the order keySet yields does not
			// matter.
			for (String column : map.keySet()) {
				if (i > 0) sb.append(" AND ");
				sb.append(column).append("=?");
				selectionArgs[i++] = map.get(column);
			}
			selection = sb.toString();
		}
		deliver(callback, query(selection, selectionArgs));
	}

	/**
	 * args[0] is a course id: the rows of that course. No args lists every row.
	 */
	@Override
	public <T> void select(BaseProvider.ProviderCallback<T> callback, String... args) {
		if (args != null && args.length > 0) {
			// Filters on course_id alone, so reports of every site and user with that course id
			// come back.
			deliver(callback, query("course_id=?", new String[]{args[0]}));
		} else {
			deliver(callback, query(null, null));
		}
	}

	@SuppressWarnings("unchecked")
	private <T> void deliver(BaseProvider.ProviderCallback<T> callback, List<LMSDTO> list) {
		// Callers must type the callback with LMSDTO. The double cast only gets past the generics
		// check.
		callback.onResult((List<T>) (List<?>) list);
	}

	private List<LMSDTO> query(String selection, String[] selectionArgs) {
		List<LMSDTO> list = new ArrayList<>();
		Gson gson = new Gson();
		Cursor cursor = db.query(tableName, new String[]{tableKey, "lms_data"}, selection, selectionArgs,
				null, null, tableKey + " ASC");
		try {
			while (cursor.moveToNext()) {
				LMSDTO lmsDTO = gson.fromJson(cursor.getString(1), LMSDTO.class);
				lmsDTO.setLmsID(cursor.getInt(0));
				list.add(lmsDTO);
			}
		} finally {
			// In finally so a JSON parse failure still closes the cursor.
			cursor.close();
		}
		return list;
	}

	private ContentValues toValues(LMSDTO lmsDTO) {
		ContentValues values = new ContentValues();
		// The ids also get their own columns so rows can be filtered without parsing lms_data.
		values.put("site_id", lmsDTO.getSiteId());
		values.put("user_id", lmsDTO.getUserId());
		values.put("course_id", lmsDTO.getCourseId());
		values.put("lecture_id", lmsDTO.getLectureId());
		values.put("lms_data", new Gson().toJson(lmsDTO));
		return values;
	}
}
