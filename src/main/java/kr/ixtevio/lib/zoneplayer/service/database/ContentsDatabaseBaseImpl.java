/*
 * Implements the shared queries of a player's content store over two SQLite databases: the
 * contents database, named by the constructor, and the download-request database. LMS progress
 * writes follow a find-then-update-or-insert pattern keyed by file id. Child rows for subtitles,
 * bookmarks and LMS point back to file_info through FILE_ID. getLatestInfo and rawQuery hand their
 * cursor to the caller. This class never assigns either database handle, so each must be set
 * before any method runs.
 */
package kr.ixtevio.lib.zoneplayer.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.TitleType;

public abstract class ContentsDatabaseBaseImpl extends ContentsDatabaseImpl implements CDD {

	protected Context context;
    private String dbContentsName;
	protected SQLiteDatabase mDbContents;
    protected SQLiteDatabase mDbDownloadRequest;
    protected final int NO_DATA = -1;
	protected int mLMS_ID_ofCurrentFileID;

	/**
	 * Stores only the context and the contents database name, which rawQuery later compares
	 * against; neither database handle is opened here.
	 */
	protected ContentsDatabaseBaseImpl(Context context, String dbContentsName) {
        this.context = context;
        this.dbContentsName = dbContentsName;
    }

	@Override
	public synchronized int updateFileCertEndTime(ZoneDownloadData zoneDownloadData) {
		ContentValues values = new ContentValues();
		values.put(CDD.CERT_END_TIME, zoneDownloadData.certEndTime);

		return mDbContents.update(CDD.TABLE_FILE_INFO, values,CDD.USER_ID + "=? and " + CDD.FILE_NAME + "=?", new String[]{zoneDownloadData.userID, zoneDownloadData.fileName});
	}
	
	public int getFileIndexByFilePath(String filePath)
	{
		// Stays -1 when no row has this path; with several matches, the first row's id is
		// returned.
		int nIndex = -1;
		Cursor cursor = mDbContents.query(CDD.TABLE_FILE_INFO, new String[] { CDD.FILE_ID}, CDD.FILE_PATH + "=?", new String[]{filePath}, null, null, null);
		if(cursor != null && cursor.getCount()>0)
		{
			cursor.moveToFirst();
			nIndex = cursor.getInt(0);
			cursor.close();
		}
		
		return nIndex;
	}

	public ArrayList<String> getAllSiteID()
	{
		ArrayList<String> listSiteID = new ArrayList<String>();
		
		// Returns an empty list when the table has no rows.
		String selectQuery = "SELECT " + CDD.SITE_ID + " FROM " + CDD.TABLE_SITE_INFO;
		Cursor cursor =  mDbContents.rawQuery(selectQuery, null);
		if(cursor != null && cursor.moveToFirst())
		{
			do {
				listSiteID.add(cursor.getString(0));
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		return listSiteID;
	}
	
	public String getCourseIDByFileID(String fileID)
	{
		String courseID = null;
		Cursor cursor = mDbContents.query(CDD.TABLE_FILE_INFO, new String[] { CDD.COURSE_ID }, CDD.FILE_ID + "=?", new String[]{fileID}, null, null, null);
		// Returns null when no file has this id.
		if (cursor != null && cursor.moveToFirst()) {
			courseID = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return courseID;

	}
	
	@Override
	public int deleteSiteInfo(String siteID) 
	{
		return mDbContents.delete(TABLE_SITE_INFO, SITE_ID + "=?", new String[] { siteID });
	}
	
	public void savePlayCurTime(String fileID, String curPositon)
	{
		// Upsert: if an LMS row already exists for the file, its id is found and only
		// PLAY_CUR_TIME is updated; otherwise a new row is inserted that also carries the file id.
		// For example, the first call for file "7" inserts, and a later call updates that same
		// row.
		int lms_id = -1;
		Cursor cursor = mDbContents.query(TABLE_LMS_INFO, new String[]{LMS_ID}, FILE_ID + "=?", new String[]{fileID}, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			lms_id = cursor.getInt(0);
			cursor.close();
		}
		
		ContentValues values = new ContentValues();
		values.put(PLAY_CUR_TIME, curPositon);

		if(lms_id > -1)
			mDbContents.update(TABLE_LMS_INFO, values, LMS_ID + "=?", new String[]{Integer.toString(lms_id)});
		else
		{
			values.put(CDD.FILE_ID, fileID);
			mDbContents.insert(TABLE_LMS_INFO, "", values);
		}
	}
	
	public void saveStudyTime(String fileID, String curStudyTime)
	{
		// Same find-then-update-or-insert pattern as savePlayCurTime, writing STUDY_TIME instead.
		int lms_id = -1;
		Cursor cursor = mDbContents.query(TABLE_LMS_INFO, new String[]{LMS_ID}, FILE_ID + "=?", new String[]{fileID}, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			lms_id = cursor.getInt(0);
			cursor.close();
		}
		
		ContentValues values = new ContentValues();
		values.put(STUDY_TIME, curStudyTime);

		if(lms_id > -1)
			mDbContents.update(TABLE_LMS_INFO, values, LMS_ID + "=?", new String[]{Integer.toString(lms_id)});
		else
		{
			values.put(CDD.FILE_ID, fileID);
			mDbContents.insert(TABLE_LMS_INFO, "", values);
		}
	}
	
	
	public void saveProgressTime(String fileID, String maxPosition)
	{
		// Same pattern again for PROGRESS_TIME, so a file's three LMS values share one row.
		int lms_id = -1;
		Cursor cursor = mDbContents.query(TABLE_LMS_INFO, new String[]{LMS_ID}, FILE_ID + "=?", new String[]{fileID}, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			lms_id = cursor.getInt(0);
			cursor.close();
		}
		
		ContentValues values = new ContentValues();
		values.put(PROGRESS_TIME, maxPosition);

		if(lms_id > -1)
			mDbContents.update(TABLE_LMS_INFO, values, LMS_ID + "=?", new String[]{Integer.toString(lms_id)});
		else
		{
			values.put(CDD.FILE_ID, fileID);
			mDbContents.insert(TABLE_LMS_INFO, "", values);
		}
	}

	@Override
	public int getLMSIDofCurrentFileID() {
		return mLMS_ID_ofCurrentFileID;
	}

	protected boolean queryField(SQLiteDatabase db, String tableName, String columnName)
	{
		// Checks for a column using the result set's column names: getColumnIndex gives -1 for a
		// name the table lacks.
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName ,null);
		int colIndex = cursor.getColumnIndex(columnName);

		if (colIndex == -1)
		{
			return false;
		}

		return true;
	}

	protected boolean isCourseInfo(String siteID, String courseID)
	{
		// A blank site id or course id returns false without touching the database.
		if(StringUtil.isNotBlank(siteID) && StringUtil.isNotBlank(courseID))
		{
			Cursor cursor = mDbContents.query(CDD.TABLE_COURSE_INFO, new String[] {CDD.COURSE_ID}, CDD.SITE_ID+"=? and " + CDD.COURSE_ID +"=?", new String[]{siteID, courseID}, null, null, null);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.close();
				return true;
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return false;
	}

	protected void addSubtitlesInfo(int fileIndex, ZoneDownloadData zoneDownloadData)
	{
		// A negative index, such as the -1 that getFileIndexByFilePath returns on a miss, or a
		// null list skips the insert; otherwise each subtitle becomes one row tied to the file by
		// FILE_ID.
		if(fileIndex > -1 && zoneDownloadData.arrayListSubtitles != null)
		{
			for (SubtitlesData subtitlesData : zoneDownloadData.arrayListSubtitles) {
				ContentValues values = new ContentValues();
				values.put(SUBTITLES_TITLE, subtitlesData.subtitlesTitle);
				values.put(SUBTITLES_URL, subtitlesData.subtitlesURL);
				values.put(SUBTITLES_PATH, subtitlesData.subtitlesPath);
				values.put(SUBTITLES_CHAR, subtitlesData.subtitlesCharSet);
				values.put(FILE_ID, fileIndex);

				mDbContents.insert(TABLE_SUBTITLES_INFO, "", values);
			}
		}
	}

	protected void updateSubtitlesInfo(int fileIndex, ZoneDownloadData zoneDownloadData) {
		// Deleting first stops old subtitle rows from surviving beside the new ones; with a null
		// list the file simply ends up with none.
		deleteSubtitlesData(fileIndex);
		addSubtitlesInfo(fileIndex, zoneDownloadData);
	}

	protected int deleteSubtitlesData(int nFileID)
	{
		return mDbContents.delete(TABLE_SUBTITLES_INFO, CDD.FILE_ID + "=?", new String[] { Integer.toString(nFileID) });
	}
	
	protected void addBookmarkInfo(int fileIndex, ArrayList<BookmarkData> arrayListData)
	{
		// The list must not be null. Each item goes to addBookmarkData, which is empty in this
		// class, so what gets stored depends on an override.
		for (BookmarkData bookmarkData : arrayListData) {
			addBookmarkData(fileIndex, bookmarkData);
		}
	}
	
	@Override
	public void deleteBookmarkData(int fileIndex, BookmarkData bookmarkData) 
	{
		// A bookmark is identified by its file and its start time; the delete runs only when such
		// a row is found.
		Cursor cursor = mDbContents.query(CDD.TABLE_BOOKMARK_INFO, new String[]{BOOKMARK_TIME}, CDD.FILE_ID + "=? and "+ BOOKMARK_TIME + "=?", new String[]{Integer.toString(fileIndex), bookmarkData.startTime}, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			cursor.close();
			mDbContents.delete(TABLE_BOOKMARK_INFO, CDD.FILE_ID + "=? and "+ BOOKMARK_TIME + "=?", new String[] { Integer.toString(fileIndex) , bookmarkData.startTime });
		}
	}

	@Override
	public void deleteBookmarkAllData() 
	{
		String query = "DELETE FROM " + TABLE_BOOKMARK_INFO;
		mDbContents.execSQL(query);
	}
	
	public int deleteBookmarkByFileID(int fileIndex)
	{
		return mDbContents.delete(TABLE_BOOKMARK_INFO, CDD.FILE_ID + "=?", new String[] { Integer.toString(fileIndex) });
	}
	
	protected int deleteLMSInfo(int fileIndex)
	{
		return mDbContents.delete(TABLE_LMS_INFO, CDD.FILE_ID + "=?", new String[] { Integer.toString(fileIndex) });
	}
	
	protected int deleteFileInfo(int fileID)
	{
		return mDbContents.delete(TABLE_FILE_INFO, CDD.FILE_ID + "=?", new String[] { Integer.toString(fileID) });
	}

	@Override
	public int addLatestInfo(ZonePlayerData zonePlayerData)
	{
		// The table is emptied before the insert, so it keeps a single latest row, and that row
		// gets id 0, which getLatestInfo selects.
		String deleteLatestInfo = "DELETE FROM " + TABLE_LATEST_INFO;
		mDbContents.execSQL(deleteLatestInfo);

		ContentValues values = new ContentValues();
		values.put(LATEST_INFO_ID, "0");
		values.put(SITE_ID, zonePlayerData.siteID);
		values.put(USER_ID, zonePlayerData.userID);
		values.put(MRL, zonePlayerData.mrl);
		values.put(PLAY_TITLE, PlayerSettings.instance().getPlayerSourceTitle(context, zonePlayerData, TitleType.NORMAL));
		// Course, lecture, local flag and file id are stored as empty strings rather than left
		// out.
		values.put(COURSE_ID, "");
		values.put(COURSE_NAME, "");
		values.put(LECTURE_ID, "");
		values.put(LECTURE_NAME, "");
		values.put(IS_LOCAL, "");
		values.put(FILE_ID, "");
		values.put(PLAY_DATE, Long.toString(System.currentTimeMillis()));

		// insert returns the new rowid, or -1 if the insert failed; the result is narrowed to int.
		int latest_info_id = (int)mDbContents.insert(TABLE_LATEST_INFO, "", values);
		return latest_info_id;
	}
	
	public Cursor getLatestInfo()
	{
		String selectQuery = "SELECT * FROM " + TABLE_LATEST_INFO + " WHERE " + LATEST_INFO_ID + " = '0'";
		Cursor c = mDbContents.rawQuery(selectQuery, null);
		// The caller owns this cursor and must close it.
		return c;
	}

	@Override
	public int getDownloadReqInfoCount() {
		int count = 0;
		String selectQuery = "SELECT " + DOWNLOAD_ID + " FROM " + TABLE_DOWNLOAD_REQ_INFO;
		Cursor cursor =  mDbDownloadRequest.rawQuery(selectQuery, null);
		if (cursor != null) {
			// Counts rows through the cursor; the count stays 0 if the cursor is null.
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public int getLastIndexDownloadReq() {
		int index = -1;
		// Sorted ascending so that moveToLast lands on the largest id: ids 3, 5 and 9 give 9, and
		// an empty table gives -1.
		String selectQuery = "SELECT " + DOWNLOAD_ID + " FROM " + TABLE_DOWNLOAD_REQ_INFO + " ORDER BY " + DOWNLOAD_ID + " ASC";
		Cursor cursor =  mDbDownloadRequest.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			index = cursor.getInt(0);
			cursor.close();
		}
		return index;
	}

	@Override
	public void deleteAllDownloadReq()
	{
		String query = "DELETE FROM " + TABLE_DOWNLOAD_REQ_INFO;
		mDbDownloadRequest.execSQL(query);
	}


	@Override
	public int deleteDownloadReq(int downloadId)
	{
		return mDbDownloadRequest.delete(TABLE_DOWNLOAD_REQ_INFO, CDD.DOWNLOAD_ID + "=?", new String[] { Integer.toString(downloadId) });
	}

	public int deleteDownloadReqReturnCount(int downloadId) {
		// Returns how many requests remain after this one is removed, rather than the delete
		// count.
		mDbDownloadRequest.delete(TABLE_DOWNLOAD_REQ_INFO, CDD.DOWNLOAD_ID + "=?", new String[] { Integer.toString(downloadId) });
		return getDownloadReqInfoCount();
	}

	@Override
	public void addBookmarkData(int fileId, BookmarkData bookmarkData) {

	}

	public Cursor rawQuery(String databaseName, String sql, String[] selectionArgs) {
		// Routes raw SQL by database name: the name given to the constructor selects the contents
		// database, DB_DOWNLOAD_REQUEST selects the download-request one, and any other name
		// returns null. The caller closes the returned cursor.
		if (StringUtil.equals(databaseName, dbContentsName)) {
			return mDbContents.rawQuery(sql, selectionArgs);
		} else if (StringUtil.equals(databaseName, DB_DOWNLOAD_REQUEST)) {
			return mDbDownloadRequest.rawQuery(sql, selectionArgs);
		}
		return null;
	}

}
