/*
 * Stores and reads downloaded lecture files and their download requests in two SQLite databases,
 * opened once through a lazily built singleton. Writes fan out from one file_info row: adding or
 * updating a file first inserts or refreshes its site_info row, writes the file row, then writes
 * subtitles, course, LMS, bookmark and index rows keyed by the file_id. Detail reads go the other
 * way. They map file_info rows by column position, then run one lookup per row against site_info,
 * subtitles_info, course_info, lms_info, bookmark_info and index_info to fill a single
 * ZoneDownloadData. Download requests live in a separate download_req_info table reached through
 * mDbDownloadRequest, and downloadStatus combines both databases into a per-lecture state string.
 * Every instance method shown here holds the singleton's monitor, so calls from different threads
 * run one at a time.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.ixtevio.lib.zonedrm.CertificateInfo;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.RemoveItem;
import kr.ixtevio.lib.zoneplayer.data.SiteInfoData;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseBaseImpl;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseUtil;
import kr.ixtevio.lib.zoneplayer.service.database.ORDER;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/**
 * Singleton store over two databases: mDbContents for downloaded files and their metadata, and
 * mDbDownloadRequest for queued download requests. Both fields are inherited from
 * ContentsDatabaseBaseImpl and assigned in the constructor. Rows are mapped by column position
 * throughout, so the column order created by ContentsDatabaseHelper4 and
 * DownloadRequestDataBaseHelper4 is part of the contract. Inserting a column in the middle of
 * either table would shift every cur.getXxx(index) below.
 */
public class ContentsDatabase4 extends ContentsDatabaseBaseImpl implements CDD4 {
	
	/**
	 * Created lazily by _getInstance; it stays null until the first call and nothing in this class
	 * resets it.
	 */
	private static ContentsDatabase4 instance = null;
	/**
	 * The same file name goes to the base class and to ContentsDatabaseHelper4, so both refer to
	 * one contents database.
	 */
	private static final String DB_CONTENTS = "contents.db";
	/**
	 * One version number is passed to both helpers, so raising it moves both databases to a new
	 * schema version together; what an upgrade does is decided inside the helpers.
	 */
	private final int DB_VERSION = 8; 
	
	/**
	 * Private, so instances come only from _getInstance. Both getWritableDatabase calls happen
	 * here, which means creating or upgrading either database runs on whichever thread makes the
	 * first _getInstance call. An exception thrown here propagates out of _getInstance and leaves
	 * instance null, so the next call tries again.
	 */
	private ContentsDatabase4(Context context) {
		super(context, DB_CONTENTS);
		mDbContents = new ContentsDatabaseHelper4(context, DB_CONTENTS, DB_VERSION).getWritableDatabase();
		// The request helper receives no file name; the helper itself decides where download
		// requests are kept, apart from contents.db.
		mDbDownloadRequest = new DownloadRequestDataBaseHelper4(context, DB_VERSION).getWritableDatabase();
	}
	
	/**
	 * Static synchronized, so this locks the class rather than the instance: two threads racing on
	 * the first call still build only one ContentsDatabase4. Once instance exists, the context
	 * passed in later calls is ignored.
	 */
	public synchronized static ContentsDatabase4 _getInstance(Context context) {
		if(instance == null) instance = new ContentsDatabase4(context);
		return instance;
	}
	
	
	/**
	 * Persists a finished download. addSiteInfo runs first so the site row exists, inserted or
	 * refreshed, before the file row refers to it. SQLiteDatabase.insert returns -1 on failure.
	 * The result is written back into data.fileID in both cases, so callers can test either the
	 * field or the return value. Subtitles, course, LMS, bookmark and index rows are written only
	 * for a real id, each keyed by that file_id.
	 */
	@Override
	public synchronized int addFileInfo(ZoneDownloadData data) {
		
		addSiteInfo(data);

		ContentValues values = new ContentValues();
		values.put("site_id", data.siteID);
		values.put("user_id", data.userID);
		
		values.put("file_name", data.fileName);
		values.put("file_path", data.filePath);
		values.put("file_size", data.fileSize);
		values.put("video_quality", data.videoQuality);
		values.put("video_quality_name", data.videoQualityName);
		values.put("is_cert", data.isCert);
		values.put("cert_start_time", data.certStartTime);
		values.put("cert_end_time", data.certEndTime);
		values.put("duration_time", data.durationTime);
		values.put("ext_info", data.extInfo);
		values.put("create_time", data.createTime);
		
		values.put("course_id", data.courseID);

		values.put("lecture_id", data.lectureID);
		values.put("lecture_name", data.lectureName);
		values.put("lecture_image_path", data.lectureImagePath);
		values.put("lecture_seq", data.lectureSeq);
		values.put("lecture_all_seq", data.lectureAllSeq);
		
		values.put("drm_url", data.drmURL);
		values.put("drm_time", data.drmTime);
		
		values.put("lms_id", data.lmsID);
		values.put("pid", data.pID);

		values.put("drm_id", data.drmID);
		// isDrmAuth is a byte. The cast stores it as an integer value, and every reader casts it
		// back with (byte) cur.getInt.
		values.put("is_drm_auth", (int) data.isDrmAuth);
		values.put("limit_use_time", data.limitUseTime);
		// The column is named use_list_message while the field is useLimitMessage.
		// addDownloadReqInfo writes the same column name, so the readers of both tables depend on
		// it as written.
		values.put("use_list_message", data.useLimitMessage);
		
		values.put("published_date", data.publishedDate);
		values.put("alert_play", data.alertPlay);
		values.put("alert_play_msg", data.alertPlayMsg);
		
		values.put("prev_data", data.prevData);
		values.put("next_data", data.nextData);
		values.put("study_day", data.studyDay);
		values.put("auth_url", data.authURL);
		values.put("auth_time", data.authTime);
		// json_column is set on insert but not in updateFileInfo, so a later update keeps the
		// value stored here.
		values.put("json_column", data.jsonColumn);	
		
		
		
		// The empty second argument is the nullColumnHack, which has no effect when the values map
		// is not empty. The long row id is narrowed to int because callers and the child tables
		// store file_id as int.
		int fileID = (int) mDbContents.insert("file_info", "", values);
		data.fileID = fileID;
		
		if (fileID > -1) {
			addSubtitlesInfo(fileID, data);				// 자막 정보 저장
		 	addCourseInfo(data);  						// 강좌 정보 저장
		 	// Keeps the id of the lms_info row just inserted in a field from the base class;
		 	// addLMSInfo yields -1 if that insert fails.
		 	mLMS_ID_ofCurrentFileID = addLMSInfo(fileID, data);	// Lms 정보 저장
		 	addBookmarkInfo(fileID, data.arrayListBookmark);
			addIndexInfo(fileID, data.arrayListIndex);
			
		}
		
		return fileID;
	}

	/**
	 * Rewrites exactly one ordering column of the row whose file_id is data.fileID. With seq true
	 * it writes lecture_all_seq, the order used when a whole site is listed without a course. With
	 * seq false it writes lecture_seq, the order used inside one course. Returns the number of
	 * rows changed, which is 0 when no row has that file_id.
	 */
	@Override
	public synchronized int updateFileInfoSeq(ZoneDownloadData data, boolean seq) {
		ContentValues values_ = new ContentValues();
		if(seq)
		values_.put("lecture_all_seq", data.lectureAllSeq);
		else
		values_.put("lecture_seq", data.lectureSeq);
		return mDbContents.update("file_info", values_, "file_id=?", new String[]{Integer.toString(data.fileID)});
	}
	
	/**
	 * Overwrites an existing file_info row from data. file_path, lecture_image_path and
	 * json_column are absent from the values, so those columns keep their stored contents. Related
	 * rows are refreshed only when a row was actually updated: subtitles and course through their
	 * update helpers, LMS through updateLMSInfo, and the index table is fully replaced. Bookmark
	 * rows are left untouched.
	 */
	@Override
	public synchronized int updateFileInfo(int fileID, ZoneDownloadData data) {

		// Runs before the file update, so the site row is inserted or refreshed even when no
		// file_info row matches and the method returns 0.
		addSiteInfo(data);

		ContentValues values = new ContentValues();
		values.put("site_id", data.siteID);
		values.put("user_id", data.userID);
		
		values.put("file_name", data.fileName);
		values.put("file_size", data.fileSize);
		values.put("video_quality", data.videoQuality);
		values.put("video_quality_name", data.videoQualityName);
		values.put("is_cert", data.isCert);
		values.put("cert_start_time", data.certStartTime);
		values.put("cert_end_time", data.certEndTime);
		values.put("duration_time", data.durationTime);
		values.put("ext_info", data.extInfo);
		values.put("create_time", data.createTime);
		
		values.put("course_id", data.courseID);

		values.put("lecture_id", data.lectureID);
		values.put("lecture_name", data.lectureName);
		values.put("lecture_seq", data.lectureSeq);
		values.put("lecture_all_seq", data.lectureAllSeq);
		
		values.put("drm_url", data.drmURL);
		values.put("drm_time", data.drmTime);
		
		values.put("lms_id", data.lmsID);
		values.put("pid", data.pID);

		values.put("drm_id", data.drmID);
		values.put("is_drm_auth", (int) data.isDrmAuth);
		values.put("limit_use_time", data.limitUseTime);
		values.put("use_list_message", data.useLimitMessage);
		
		values.put("published_date", data.publishedDate);
 		values.put("alert_play", data.alertPlay);
		values.put("alert_play_msg", data.alertPlayMsg);
		
		values.put("prev_data", data.prevData);
		values.put("next_data", data.nextData);
		values.put("study_day", data.studyDay);
		values.put("auth_url", data.authURL);
		values.put("auth_time", data.authTime);
		
		// The row is matched on the fileID argument, not on data.fileID, so the caller must pass
		// the id of the row to change.
		int check = mDbContents.update("file_info", values, "file_id=?", new String[]{Integer.toString(fileID)});
		
		if (check > 0) {
			updateSubtitlesInfo(fileID, data);			// 자막 정보 저장
		 	updateCourseInfo(data);  						// 강좌 정보 저장
		 	// updateLMSInfo returns either the existing lms_id or the id of a newly inserted row,
		 	// so after this call the field refers to this file's LMS row.
		 	mLMS_ID_ofCurrentFileID = updateLMSInfo(fileID, data);	// Lms 정보 저장
		 	// Delete first, then add. addIndexData only inserts or updates by start time, so
		 	// without this delete any index entry missing from data.arrayListIndex would stay in
		 	// the table.
		 	deleteIndexByFileID(fileID);
		 	addIndexInfo(fileID, data.arrayListIndex);
		}
		
		return check;
	}
	
	/**
	 * True when file_info already has a row for the request's site, user, course and lecture. Only
	 * the row count is used; the two projected columns are never read. All four IDs are bound as
	 * selection arguments, and Android's SQLite binding throws on a null argument, so none of them
	 * may be null.
	 */
	@Override
	public synchronized boolean existFileByDownloadReq(ZoneDownloadReqData data) {
		boolean existOrNot = false;
		
		Cursor cur = mDbContents.query(
				"file_info", 
				new String[]{ 
						"site_id", 
						"user_id"
					}, 
				"site_id=? and " +
				"user_id=? and " +
				"course_id=? and " +
				"lecture_id=?", 
				new String[]{ 
						data.siteID, 
						data.userID,
						data.courseID,
						data.lectureID}, 
				null, null, null);
		// Logging only; the result comes from the count check on the next statement.
		if(cur != null)
			Lib.log("existFile: " + cur.getCount());
		if(cur != null && cur.getCount() > 0)
			existOrNot = true;
		
		return existOrNot;
	}
	
	@Override
	public synchronized int deleteFileInfoDetail(String siteID,
			String userID, String courseID) {
		return 0;
	}

	/**
	 * Returns every file_info row as a flat ZoneDownloadData, with no site, course, subtitle, LMS,
	 * bookmark or index lookups. Columns are read by position 0 to 36 in table order. Position 29
	 * is not read, and published_date is resolved by name instead. An empty table gives an empty
	 * list.
	 */
	public synchronized ArrayList<ZoneDownloadData> getAllFileInfo() {

		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		
		// moveToFirst returns false on an empty result, so the do-while body never runs and the
		// list stays empty.
		Cursor cur = mDbContents.rawQuery("SELECT * FROM file_info", null);
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadData data = new ZoneDownloadData();
				data.fileID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.userID = cur.getString(2);
				
				data.fileName = cur.getString(3);
				data.filePath = cur.getString(4);
				data.fileSize = cur.getLong(5);
				data.videoQuality = cur.getString(6);
				data.videoQualityName = cur.getString(7);
				data.isCert = (byte) cur.getInt(8);
				// These two are read as longs. getIntRemainTime compares cert_end_time with
				// seconds since the epoch, so the code treats both values as seconds.
				data.certStartTime = cur.getLong(9);
				data.certEndTime = cur.getLong(10);
				
				data.createTime = cur.getLong(11);
				data.durationTime = cur.getString(12);
				data.extInfo = cur.getString(13);
				
				data.courseID = cur.getString(14);

				data.lectureID = cur.getString(15);
				data.lectureName = cur.getString(16);
				data.lectureImagePath = cur.getString(17);
				data.lectureSeq = cur.getInt(18);
				data.lectureAllSeq = cur.getInt(19);
				
				data.drmURL = cur.getString(20);
				data.drmTime = cur.getString(21);
				
				data.lmsID = cur.getInt(22);
				data.pID = cur.getString(23);

				data.drmID = cur.getString(24);
				data.isDrmAuth = (byte) cur.getInt(25);
				data.limitUseTime = cur.getInt(26);
				data.useLimitMessage = cur.getString(27);
				// lastTime is the value written by saveFileLastTime from System.currentTimeMillis,
				// so it is in milliseconds, unlike the cert times.
				data.lastTime = cur.getLong(28);
				
				data.alertPlay = cur.getString(30);
				data.alertPlayMsg = cur.getString(31);
				
				data.prevData = cur.getString(32);
				data.nextData = cur.getString(33);
				data.studyDay = cur.getString(34);
				data.authURL = cur.getString(35);
				data.authTime = cur.getString(36);
				
				// The date is looked up by the column name "published_date". When no column has
				// that name, the fixed string "20291231" is used instead.
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				dataList.add(data);
			} while (cur.moveToNext());
		}

		return dataList;
	}
	
	/**
	 * Loads every file and fills each one with up to six further queries: site name, subtitles,
	 * course details (only when course_id is not null), the first lms_info row, and all bookmark
	 * and index rows for the file. With N files this comes to at most 1 + 6N queries; for example,
	 * 20 files need up to 121. The rows come back in whatever order the table returns them,
	 * because no sort is given.
	 */
	public synchronized ArrayList<ZoneDownloadData> getAllFileInfoDetail() {
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		
		Cursor cur = mDbContents.rawQuery("SELECT * FROM file_info", null);
		// Each nested block tests its cursor for null before moving it, so a lookup that yields no
		// cursor leaves the matching fields at their defaults.
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadData data = new ZoneDownloadData();
				data.fileID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.userID = cur.getString(2);
				
				data.fileName = cur.getString(3);
				data.filePath = cur.getString(4);
				data.fileSize = cur.getLong(5);
				data.videoQuality = cur.getString(6);
				data.videoQualityName = cur.getString(7);
				data.isCert = (byte) cur.getInt(8);
				data.certStartTime = cur.getLong(9);
				data.certEndTime = cur.getLong(10);
				
				data.createTime = cur.getLong(11);
				data.durationTime = cur.getString(12);
				data.extInfo = cur.getString(13);
				
				data.courseID = cur.getString(14);

				data.lectureID = cur.getString(15);
				data.lectureName = cur.getString(16);
				data.lectureImagePath = cur.getString(17);
				data.lectureSeq = cur.getInt(18);
				data.lectureAllSeq = cur.getInt(19);
				
				data.drmURL = cur.getString(20);
				data.drmTime = cur.getString(21);
				
				data.lmsID = cur.getInt(22);
				data.pID = cur.getString(23);

				data.drmID = cur.getString(24);
				data.isDrmAuth = (byte) cur.getInt(25);
				data.limitUseTime = cur.getInt(26);
				data.useLimitMessage = cur.getString(27);
				data.lastTime = cur.getLong(28);
				
				data.alertPlay = cur.getString(30);
				data.alertPlayMsg = cur.getString(31);
				
				data.prevData = cur.getString(32);
				data.nextData = cur.getString(33);
				data.studyDay = cur.getString(34);
				data.authURL = cur.getString(35);
				data.authTime = cur.getString(36);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				

				// A file whose site_id has no site_info row keeps siteName at its default.
				// addSiteInfo creates that row whenever a file is added or updated through this
				// class.
				Cursor curSite = mDbContents.query(
						"site_info", 
						new String[]{"site_name"}, 
						"site_id=?",
						new String[]{data.siteID}, null, null, null);
				if (curSite != null) {
				if (curSite.moveToFirst()) {
					data.siteName = curSite.getString(0);
				}
				curSite.close();
				}
				
				// No sort is given, so subtitles come back in the table's own order.
				Cursor curSubtitle = mDbContents.query(
						"subtitles_info", 
						new String[]{
							"subtitles_id",
							"subtitles_title",
							"subtitles_path",
							"subtitles_char"}, 
						"file_id=?",
						new String[]{Integer.toString(data.fileID)}, null, null, null);
				// A new list is assigned before reading, so the result always carries a list here,
				// empty when the file has no subtitle rows.
				data.arrayListSubtitles = new ArrayList<SubtitlesData>();
				if (curSubtitle != null) {
				if (curSubtitle.moveToFirst()) {
					do {
						SubtitlesData dataSubtitles = new SubtitlesData();
						dataSubtitles.subtitlesID = curSubtitle.getInt(0);
						dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
						dataSubtitles.subtitlesPath = curSubtitle.getString(2);
						dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
						data.arrayListSubtitles.add(dataSubtitles);
					}while (curSubtitle.moveToNext());
				}
				curSubtitle.close();
				}
				
				// course_info is looked up by course_id alone. When several sites or users hold
				// rows with the same course ID, the first row returned supplies these fields.
				if (data.courseID != null) {
					Cursor curCourse = mDbContents.query(
							"course_info", 
							new String[]{
								"course_name", 
								"course_image_path",
								"teacher_name",
								"course_url",
								"course_seq",
								"course_info_url",
								"subject",
								"subject_color"
							}, 
							"course_id=?",
							new String[]{data.courseID}, null, null, null);
					if (curCourse != null) {
					if (curCourse.moveToFirst()) {
						data.courseName = curCourse.getString(0);
						data.courseImagePath = curCourse.getString(1);
						data.teacherName = curCourse.getString(2);
						data.courseURL = curCourse.getString(3);
						data.courseSeq = curCourse.getInt(4);
						data.courseInfoUrl = curCourse.getString(5);
						data.subject = curCourse.getString(6);
						data.subjectColor = curCourse.getString(7);
					}
					curCourse.close();
					}
				}

				// lms info 처리
				String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
				// Only the first lms_info row for the file is used. Its lms_id replaces the lmsID
				// read from file_info above. Values are read by position: position 7 is skipped
				// and position 8 becomes progressTimeExit.
				Cursor curLMS = mDbContents.rawQuery(query, null);
				if (curLMS != null) {
				if (curLMS.moveToFirst()) {
					data.lmsID = curLMS.getInt(0);
					data.lmsURL = curLMS.getString(1);
					data.lmsTime = curLMS.getString(2);
					data.playCurTime = curLMS.getString(3);
					data.studyTime = curLMS.getString(4);
					data.progressTime = curLMS.getString(5);
					data.progressRate = curLMS.getInt(6);
					data.progressTimeExit = curLMS.getString(8);
					
				}
				curLMS.close();
				}
				
				//bookmark 처리
				String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
				// Bookmarks are appended to data.arrayListBookmark without assigning it first, so
				// the list that ZoneDownloadData starts with is used. Only title and start time
				// are copied; the row id is not.
				Cursor curBookmark = mDbContents.rawQuery(query1, null);
				if (curBookmark != null) {
				if (curBookmark.moveToFirst()) {
					do {
						BookmarkData bData = new BookmarkData();
						bData.title = curBookmark.getString(1);
						bData.startTime = curBookmark.getString(2);
						data.arrayListBookmark.add(bData);
					}while (curBookmark.moveToNext());
					
				}
				curBookmark.close();
				}	
				
				
				//index 처리
				String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
				// Index rows map title, start time, end time and url from positions 1, 2, 3 and 5;
				// position 4 is not read.
				Cursor curIndex = mDbContents.rawQuery(query2, null);
				if (curIndex != null) {
				if (curIndex.moveToFirst()) {
					do {
						IndexData indexData = new IndexData();
						indexData.title = curIndex.getString(1);
						indexData.startTime = curIndex.getString(2);
						indexData.endTime = curIndex.getString(3);
						indexData.url = curIndex.getString(5);
						data.arrayListIndex.add(indexData);
						
					}while (curIndex.moveToNext());
					
				}
				curIndex.close();
				}
				
				dataList.add(data);
				
			} while (cur.moveToNext());
			
		}
		cur.close();
		}
		
		return dataList;
	}

	/**
	 * Same per-file lookups as the no-argument overload, limited to one site and ordered by
	 * lecture_all_seq ascending. A blank siteID returns an empty list without a query. This
	 * variant reads neither json_column nor progress_time_exit, so jsonColumn and progressTimeExit
	 * keep their defaults.
	 */
	public synchronized ArrayList<ZoneDownloadData> 
		getAllFileInfoDetail(String siteID) {
		
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		if (StringUtil.isBlank(siteID)) {
			return dataList;
		}
		
		Cursor cur = null;
		
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=?",
					new String[]{siteID}, null, null,
					"lecture_all_seq ASC");
			if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					ZoneDownloadData data = new ZoneDownloadData();
					data.fileID = cur.getInt(0);
					data.siteID = cur.getString(1);
					data.userID = cur.getString(2);
					
					data.fileName = cur.getString(3);
					data.filePath = cur.getString(4);
					data.fileSize = cur.getLong(5);
					data.videoQuality = cur.getString(6);
					data.videoQualityName = cur.getString(7);
					data.isCert = (byte) cur.getInt(8);
					data.certStartTime = cur.getLong(9);
					data.certEndTime = cur.getLong(10);
					
					data.createTime = cur.getLong(11);
					data.durationTime = cur.getString(12);
					data.extInfo = cur.getString(13);
					
					data.courseID = cur.getString(14);

					data.lectureID = cur.getString(15);
					data.lectureName = cur.getString(16);
					data.lectureImagePath = cur.getString(17);
					data.lectureSeq = cur.getInt(18);
					data.lectureAllSeq = cur.getInt(19);
					
					data.drmURL = cur.getString(20);
					data.drmTime = cur.getString(21);
					
					data.lmsID = cur.getInt(22);
					data.pID = cur.getString(23);

					data.drmID = cur.getString(24);
					data.isDrmAuth = (byte) cur.getInt(25);
					data.limitUseTime = cur.getInt(26);
					data.useLimitMessage = cur.getString(27);
					data.lastTime = cur.getLong(28);
					
					data.alertPlay = cur.getString(30);
					data.alertPlayMsg = cur.getString(31);
					
					data.prevData = cur.getString(32);
					data.nextData = cur.getString(33);
					data.studyDay = cur.getString(34);
					data.authURL = cur.getString(35);
					data.authTime = cur.getString(36);
					
					int idx;
					if((idx = cur.getColumnIndex("published_date")) >= 0)
						data.publishedDate = cur.getString(idx);
					else 
						data.publishedDate = "20291231";
					
					Cursor curSite = mDbContents.query(
							"site_info", 
							new String[]{"site_name"}, 
							"site_id=?",
							new String[]{data.siteID}, null, null, null);
					if (curSite != null) {
					if (curSite.moveToFirst()) {
						data.siteName = curSite.getString(0);
					}
					curSite.close();
					}
					
					Cursor curSubtitle = mDbContents.query(
							"subtitles_info", 
							new String[]{
								"subtitles_id",
								"subtitles_title",
								"subtitles_path",
								"subtitles_char"}, 
							"file_id=?",
							new String[]{Integer.toString(data.fileID)}, null, null, null);
					data.arrayListSubtitles = new ArrayList<SubtitlesData>();
					if (curSubtitle != null) {
					if (curSubtitle.moveToFirst()) {
						do {
							SubtitlesData dataSubtitles = new SubtitlesData();
							dataSubtitles.subtitlesID = curSubtitle.getInt(0);
							dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
							dataSubtitles.subtitlesPath = curSubtitle.getString(2);
							dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
							data.arrayListSubtitles.add(dataSubtitles);
						}while (curSubtitle.moveToNext());
					}
					curSubtitle.close();
					}
					
					if (data.courseID != null) {
						Cursor curCourse = mDbContents.query(
								"course_info", 
								new String[]{
									"course_name", 
									"course_image_path",
									"teacher_name",
									"course_url",
									"course_seq",
									"course_info_url",
									"subject",
									"subject_color"
								}, 
								"course_id=?",
								new String[]{data.courseID}, null, null, null);
						if (curCourse != null) {
						if (curCourse.moveToFirst()) {
							data.courseName = curCourse.getString(0);
							data.courseImagePath = curCourse.getString(1);
							data.teacherName = curCourse.getString(2);
							data.courseURL = curCourse.getString(3);
							data.courseSeq = curCourse.getInt(4);
							data.courseInfoUrl = curCourse.getString(5);
							data.subject = curCourse.getString(6);
							data.subjectColor = curCourse.getString(7);
						}
						curCourse.close();
						}
					}

					// lms info 처리
					String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
					Cursor curLMS = mDbContents.rawQuery(query, null);
					if (curLMS != null) {
					if (curLMS.moveToFirst()) {
						data.lmsID = curLMS.getInt(0);
						data.lmsURL = curLMS.getString(1);
						data.lmsTime = curLMS.getString(2);
						data.playCurTime = curLMS.getString(3);
						data.studyTime = curLMS.getString(4);
						data.progressTime = curLMS.getString(5);
						data.progressRate = curLMS.getInt(6);
						
					}
					curLMS.close();
					}
					
					//bookmark 처리
					String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
					Cursor curBookmark = mDbContents.rawQuery(query1, null);
					if (curBookmark != null) {
					if (curBookmark.moveToFirst()) {
						do {
							BookmarkData bData = new BookmarkData();
							bData.title = curBookmark.getString(1);
							bData.startTime = curBookmark.getString(2);
							data.arrayListBookmark.add(bData);
						}while (curBookmark.moveToNext());
						
					}
					curBookmark.close();
					}	
					
					
					//index 처리
					String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
					Cursor curIndex = mDbContents.rawQuery(query2, null);
					if (curIndex != null) {
					if (curIndex.moveToFirst()) {
						do {
							IndexData indexData = new IndexData();
							indexData.title = curIndex.getString(1);
							indexData.startTime = curIndex.getString(2);
							indexData.endTime = curIndex.getString(3);
							indexData.url = curIndex.getString(5);
							data.arrayListIndex.add(indexData);
							
						}while (curIndex.moveToNext());
						
					}
					curIndex.close();
					}
					
					dataList.add(data);
					
				} while (cur.moveToNext());
				
			}
			cur.close();
			}
		
		return dataList;
	}
	
	/**
	 * Lets the caller choose the sort. orderColumn and order are appended as text to the ORDER BY
	 * clause, so together they must form a valid SQLite ordering term such as "lecture_seq DESC".
	 * A blank courseID widens the filter from one course to the whole site. Unlike the siteID-only
	 * overload, this one reads jsonColumn and progressTimeExit.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadData> 
		getAllFileInfoDetail(String siteID, String courseID, String orderColumn, String order) {
	
	ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
	if (StringUtil.isBlank(siteID)) {
		return dataList;
	}
	
	Cursor cur = null;
	// lecture_id values are strings in this code, so they are cast to integer to sort numerically.
	// For example, with IDs "9" and "10", text order gives 10 before 9 while the cast gives 9
	// before 10. orderColumn must not be null, since equals is called on it.
	orderColumn = orderColumn.equals("lecture_id") ? "cast(" + orderColumn + " as integer)" : orderColumn;
	if (StringUtil.isNotBlank(courseID)) {
		cur = mDbContents.query(
				"file_info", 
				null, 
				"site_id=? and " +
				"course_id=?",
				new String[]{siteID, courseID}, null, null,
				orderColumn + " " + order);
	} else {
		cur = mDbContents.query(
				"file_info", 
				null, 
				"site_id=?",
				new String[]{siteID}, null, null,
				orderColumn + " " + order);
	}
	if (cur != null) {
	if (cur.moveToFirst()) {
		do {
			ZoneDownloadData data = new ZoneDownloadData();
			data.fileID = cur.getInt(0);
			data.siteID = cur.getString(1);
			data.userID = cur.getString(2);
			
			data.fileName = cur.getString(3);
			data.filePath = cur.getString(4);
			data.fileSize = cur.getLong(5);
			data.videoQuality = cur.getString(6);
			data.videoQualityName = cur.getString(7);
			data.isCert = (byte) cur.getInt(8);
			data.certStartTime = cur.getLong(9);
			data.certEndTime = cur.getLong(10);
			
			data.createTime = cur.getLong(11);
			data.durationTime = cur.getString(12);
			data.extInfo = cur.getString(13);
			
			data.courseID = cur.getString(14);

			data.lectureID = cur.getString(15);
			data.lectureName = cur.getString(16);
			data.lectureImagePath = cur.getString(17);
			data.lectureSeq = cur.getInt(18);
			data.lectureAllSeq = cur.getInt(19);
			
			data.drmURL = cur.getString(20);
			data.drmTime = cur.getString(21);
			
			data.lmsID = cur.getInt(22);
			data.pID = cur.getString(23);

			data.drmID = cur.getString(24);
			data.isDrmAuth = (byte) cur.getInt(25);
			data.limitUseTime = cur.getInt(26);
			data.useLimitMessage = cur.getString(27);
			data.lastTime = cur.getLong(28);
			
			data.alertPlay = cur.getString(30);
			data.alertPlayMsg = cur.getString(31);
			
			data.prevData = cur.getString(32);
			data.nextData = cur.getString(33);
			data.studyDay = cur.getString(34);
			data.authURL = cur.getString(35);
			data.authTime = cur.getString(36);
			
			data.jsonColumn = cur.getString(37);
			
			int idx;
			if((idx = cur.getColumnIndex("published_date")) >= 0)
				data.publishedDate = cur.getString(idx);
			else 
				data.publishedDate = "20291231";
			
			Cursor curSite = mDbContents.query(
					"site_info", 
					new String[]{"site_name"}, 
					"site_id=?",
					new String[]{data.siteID}, null, null, null);
			if (curSite != null) {
			if (curSite.moveToFirst()) {
				data.siteName = curSite.getString(0);
			}
			curSite.close();
			}
			
			Cursor curSubtitle = mDbContents.query(
					"subtitles_info", 
					new String[]{
						"subtitles_id",
						"subtitles_title",
						"subtitles_path",
						"subtitles_char"}, 
					"file_id=?",
					new String[]{Integer.toString(data.fileID)}, null, null, null);
			data.arrayListSubtitles = new ArrayList<SubtitlesData>();
			if (curSubtitle != null) {
			if (curSubtitle.moveToFirst()) {
				do {
					SubtitlesData dataSubtitles = new SubtitlesData();
					dataSubtitles.subtitlesID = curSubtitle.getInt(0);
					dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
					dataSubtitles.subtitlesPath = curSubtitle.getString(2);
					dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
					data.arrayListSubtitles.add(dataSubtitles);
				}while (curSubtitle.moveToNext());
			}
			curSubtitle.close();
			}
			
			if (data.courseID != null) {
				Cursor curCourse = mDbContents.query(
						"course_info", 
						new String[]{
							"course_name", 
							"course_image_path",
							"teacher_name",
							"course_url",
							"course_seq",
							"course_info_url",
							"subject",
							"subject_color"
						}, 
						"course_id=?",
						new String[]{data.courseID}, null, null, null);
				if (curCourse != null) {
				if (curCourse.moveToFirst()) {
					data.courseName = curCourse.getString(0);
					data.courseImagePath = curCourse.getString(1);
					data.teacherName = curCourse.getString(2);
					data.courseURL = curCourse.getString(3);
					data.courseSeq = curCourse.getInt(4);
					data.courseInfoUrl = curCourse.getString(5);
					data.subject = curCourse.getString(6);
					data.subjectColor = curCourse.getString(7);
				}
				curCourse.close();
				}
			}

			// lms info 처리
			String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
			Cursor curLMS = mDbContents.rawQuery(query, null);
			if (curLMS != null) {
			if (curLMS.moveToFirst()) {
				data.lmsID = curLMS.getInt(0);
				data.lmsURL = curLMS.getString(1);
				data.lmsTime = curLMS.getString(2);
				data.playCurTime = curLMS.getString(3);
				data.studyTime = curLMS.getString(4);
				data.progressTime = curLMS.getString(5);
				data.progressRate = curLMS.getInt(6);
				data.progressTimeExit = curLMS.getString(8);
				
			}
			curLMS.close();
			}
			
			//bookmark 처리
			String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
			Cursor curBookmark = mDbContents.rawQuery(query1, null);
			if (curBookmark != null) {
			if (curBookmark.moveToFirst()) {
				do {
					BookmarkData bData = new BookmarkData();
					bData.title = curBookmark.getString(1);
					bData.startTime = curBookmark.getString(2);
					data.arrayListBookmark.add(bData);
				}while (curBookmark.moveToNext());
				
			}
			curBookmark.close();
			}	
			
			
			//index 처리
			String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
			Cursor curIndex = mDbContents.rawQuery(query2, null);
			if (curIndex != null) {
			if (curIndex.moveToFirst()) {
				do {
					IndexData indexData = new IndexData();
					indexData.title = curIndex.getString(1);
					indexData.startTime = curIndex.getString(2);
					indexData.endTime = curIndex.getString(3);
					indexData.url = curIndex.getString(5);
					data.arrayListIndex.add(indexData);
					
				}while (curIndex.moveToNext());
				
			}
			curIndex.close();
			}
			
			dataList.add(data);
			
		} while (cur.moveToNext());
		
	}
	cur.close();
	}
	
	return dataList;
}
	
/**
 * The sort is fixed by the filter: inside one course rows come in lecture_seq order, and across a
 * whole site (blank courseID) in lecture_all_seq order, both ascending. The row mapping and
 * per-file lookups otherwise match the other detail overloads, including jsonColumn and
 * progressTimeExit.
 */
@Override
public synchronized ArrayList<ZoneDownloadData> 
		getAllFileInfoDetail(String siteID, String courseID) {
		
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		if (StringUtil.isBlank(siteID)) {
			return dataList;
		}
		
		Cursor cur = null;
		if (StringUtil.isNotBlank(courseID)) {
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=? and " +
					"course_id=?",
					new String[]{siteID, courseID}, null, null,
					"lecture_seq ASC");
		} else {
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=?",
					new String[]{siteID}, null, null,
					"lecture_all_seq ASC");
		}
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadData data = new ZoneDownloadData();
				data.fileID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.userID = cur.getString(2);
				
				data.fileName = cur.getString(3);
				data.filePath = cur.getString(4);
				data.fileSize = cur.getLong(5);
				data.videoQuality = cur.getString(6);
				data.videoQualityName = cur.getString(7);
				data.isCert = (byte) cur.getInt(8);
				data.certStartTime = cur.getLong(9);
				data.certEndTime = cur.getLong(10);
				
				data.createTime = cur.getLong(11);
				data.durationTime = cur.getString(12);
				data.extInfo = cur.getString(13);
				
				data.courseID = cur.getString(14);

				data.lectureID = cur.getString(15);
				data.lectureName = cur.getString(16);
				data.lectureImagePath = cur.getString(17);
				data.lectureSeq = cur.getInt(18);
				data.lectureAllSeq = cur.getInt(19);
				
				data.drmURL = cur.getString(20);
				data.drmTime = cur.getString(21);
				
				data.lmsID = cur.getInt(22);
				data.pID = cur.getString(23);

				data.drmID = cur.getString(24);
				data.isDrmAuth = (byte) cur.getInt(25);
				data.limitUseTime = cur.getInt(26);
				data.useLimitMessage = cur.getString(27);
				data.lastTime = cur.getLong(28);
				
				data.alertPlay = cur.getString(30);
				data.alertPlayMsg = cur.getString(31);
				
				data.prevData = cur.getString(32);
				data.nextData = cur.getString(33);
				data.studyDay = cur.getString(34);
				data.authURL = cur.getString(35);
				data.authTime = cur.getString(36);
				
				data.jsonColumn = cur.getString(37);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0){
					data.publishedDate = cur.getString(idx);
				}
				else 
					data.publishedDate = "20291231";
				
				Cursor curSite = mDbContents.query(
						"site_info", 
						new String[]{"site_name"}, 
						"site_id=?",
						new String[]{data.siteID}, null, null, null);
				if (curSite != null) {
				if (curSite.moveToFirst()) {
					data.siteName = curSite.getString(0);
				}
				curSite.close();
				}
				
				Cursor curSubtitle = mDbContents.query(
						"subtitles_info", 
						new String[]{
							"subtitles_id",
							"subtitles_title",
							"subtitles_path",
							"subtitles_char"}, 
						"file_id=?",
						new String[]{Integer.toString(data.fileID)}, null, null, null);
				data.arrayListSubtitles = new ArrayList<SubtitlesData>();
				if (curSubtitle != null) {
				if (curSubtitle.moveToFirst()) {
					do {
						SubtitlesData dataSubtitles = new SubtitlesData();
						dataSubtitles.subtitlesID = curSubtitle.getInt(0);
						dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
						dataSubtitles.subtitlesPath = curSubtitle.getString(2);
						dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
						data.arrayListSubtitles.add(dataSubtitles);
					}while (curSubtitle.moveToNext());
				}
				curSubtitle.close();
				}
				
				if (data.courseID != null) {
					Cursor curCourse = mDbContents.query(
							"course_info", 
							new String[]{
								"course_name", 
								"course_image_path",
								"teacher_name",
								"course_url",
								"course_seq",
								"course_info_url",
								"subject",
								"subject_color"
							}, 
							"course_id=?",
							new String[]{data.courseID}, null, null, null);
					if (curCourse != null) {
					if (curCourse.moveToFirst()) {
						data.courseName = curCourse.getString(0);
						data.courseImagePath = curCourse.getString(1);
						data.teacherName = curCourse.getString(2);
						data.courseURL = curCourse.getString(3);
						data.courseSeq = curCourse.getInt(4);
						data.courseInfoUrl = curCourse.getString(5);
						data.subject = curCourse.getString(6);
						data.subjectColor = curCourse.getString(7);
					}
					curCourse.close();
					}
				}

				// lms info 처리
				String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
				Cursor curLMS = mDbContents.rawQuery(query, null);
				if (curLMS != null) {
				if (curLMS.moveToFirst()) {
					data.lmsID = curLMS.getInt(0);
					data.lmsURL = curLMS.getString(1);
					data.lmsTime = curLMS.getString(2);
					data.playCurTime = curLMS.getString(3);
					data.studyTime = curLMS.getString(4);
					data.progressTime = curLMS.getString(5);
					data.progressRate = curLMS.getInt(6);
					data.progressTimeExit = curLMS.getString(8);
					
				}
				curLMS.close();
				}
				
				//bookmark 처리
				String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
				Cursor curBookmark = mDbContents.rawQuery(query1, null);
				if (curBookmark != null) {
				if (curBookmark.moveToFirst()) {
					do {
						BookmarkData bData = new BookmarkData();
						bData.title = curBookmark.getString(1);
						bData.startTime = curBookmark.getString(2);
						data.arrayListBookmark.add(bData);
					}while (curBookmark.moveToNext());
					
				}
				curBookmark.close();
				}	
				
				
				//index 처리
				String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
				Cursor curIndex = mDbContents.rawQuery(query2, null);
				if (curIndex != null) {
				if (curIndex.moveToFirst()) {
					do {
						IndexData indexData = new IndexData();
						indexData.title = curIndex.getString(1);
						indexData.startTime = curIndex.getString(2);
						indexData.endTime = curIndex.getString(3);
						indexData.url = curIndex.getString(5);
						data.arrayListIndex.add(indexData);
						
					}while (curIndex.moveToNext());
					
				}
				curIndex.close();
				}
				
				dataList.add(data);
				
			} while (cur.moveToNext());
			
		}
		cur.close();
		}
		
		return dataList;
	}
		
	
	/**
	 * Same filter rules as the two-argument overload; order true sorts descending and false
	 * ascending. For example, order true with a course gives "lecture_seq DESC", so the highest
	 * lecture_seq comes first. With a blank courseID the same flag applies to lecture_all_seq.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadData> 
		getAllFileInfoDetail(String siteID, String courseID, boolean order) {
		
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		if (StringUtil.isBlank(siteID)) {
			return dataList;
		}
		
		Cursor cur = null;
		if (StringUtil.isNotBlank(courseID)) {
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=? and " +
					"course_id=?",
					new String[]{siteID, courseID}, null, null,
					"lecture_seq" + (order ? " DESC" : " ASC"));
		} else {
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=?",
					new String[]{siteID}, null, null,
					"lecture_all_seq" + (order ? " DESC" : " ASC"));
		}
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadData data = new ZoneDownloadData();
				data.fileID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.userID = cur.getString(2);
				
				data.fileName = cur.getString(3);
				data.filePath = cur.getString(4);
				data.fileSize = cur.getLong(5);
				data.videoQuality = cur.getString(6);
				data.videoQualityName = cur.getString(7);
				data.isCert = (byte) cur.getInt(8);
				data.certStartTime = cur.getLong(9);
				data.certEndTime = cur.getLong(10);
				
				data.createTime = cur.getLong(11);
				data.durationTime = cur.getString(12);
				data.extInfo = cur.getString(13);
				
				data.courseID = cur.getString(14);

				data.lectureID = cur.getString(15);
				data.lectureName = cur.getString(16);
				data.lectureImagePath = cur.getString(17);
				data.lectureSeq = cur.getInt(18);
				data.lectureAllSeq = cur.getInt(19);
				
				data.drmURL = cur.getString(20);
				data.drmTime = cur.getString(21);
				
				data.lmsID = cur.getInt(22);
				data.pID = cur.getString(23);

				data.drmID = cur.getString(24);
				data.isDrmAuth = (byte) cur.getInt(25);
				data.limitUseTime = cur.getInt(26);
				data.useLimitMessage = cur.getString(27);
				data.lastTime = cur.getLong(28);
				
				data.alertPlay = cur.getString(30);
				data.alertPlayMsg = cur.getString(31);
				
				data.prevData = cur.getString(32);
				data.nextData = cur.getString(33);
				data.studyDay = cur.getString(34);
				data.authURL = cur.getString(35);
				data.authTime = cur.getString(36);
				
				data.jsonColumn = cur.getString(37);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0){
					data.publishedDate = cur.getString(idx);
				}
				else 
					data.publishedDate = "20291231";
				
				Cursor curSite = mDbContents.query(
						"site_info", 
						new String[]{"site_name"}, 
						"site_id=?",
						new String[]{data.siteID}, null, null, null);
				if (curSite != null) {
				if (curSite.moveToFirst()) {
					data.siteName = curSite.getString(0);
				}
				curSite.close();
				}
				
				Cursor curSubtitle = mDbContents.query(
						"subtitles_info", 
						new String[]{
							"subtitles_id",
							"subtitles_title",
							"subtitles_path",
							"subtitles_char"}, 
						"file_id=?",
						new String[]{Integer.toString(data.fileID)}, null, null, null);
				data.arrayListSubtitles = new ArrayList<SubtitlesData>();
				if (curSubtitle != null) {
				if (curSubtitle.moveToFirst()) {
					do {
						SubtitlesData dataSubtitles = new SubtitlesData();
						dataSubtitles.subtitlesID = curSubtitle.getInt(0);
						dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
						dataSubtitles.subtitlesPath = curSubtitle.getString(2);
						dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
						data.arrayListSubtitles.add(dataSubtitles);
					}while (curSubtitle.moveToNext());
				}
				curSubtitle.close();
				}
				
				if (data.courseID != null) {
					Cursor curCourse = mDbContents.query(
							"course_info", 
							new String[]{
								"course_name", 
								"course_image_path",
								"teacher_name",
								"course_url",
								"course_seq",
								"course_info_url",
								"subject",
								"subject_color"
							}, 
							"course_id=?",
							new String[]{data.courseID}, null, null, null);
					if (curCourse != null) {
					if (curCourse.moveToFirst()) {
						data.courseName = curCourse.getString(0);
						data.courseImagePath = curCourse.getString(1);
						data.teacherName = curCourse.getString(2);
						data.courseURL = curCourse.getString(3);
						data.courseSeq = curCourse.getInt(4);
						data.courseInfoUrl = curCourse.getString(5);
						data.subject = curCourse.getString(6);
						data.subjectColor = curCourse.getString(7);
					}
					curCourse.close();
					}
				}

				// lms info 처리
				String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
				Cursor curLMS = mDbContents.rawQuery(query, null);
				if (curLMS != null) {
				if (curLMS.moveToFirst()) {
					data.lmsID = curLMS.getInt(0);
					data.lmsURL = curLMS.getString(1);
					data.lmsTime = curLMS.getString(2);
					data.playCurTime = curLMS.getString(3);
					data.studyTime = curLMS.getString(4);
					data.progressTime = curLMS.getString(5);
					data.progressRate = curLMS.getInt(6);
					data.progressTimeExit = curLMS.getString(8);
					
				}
				curLMS.close();
				}
				
				//bookmark 처리
				String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
				Cursor curBookmark = mDbContents.rawQuery(query1, null);
				if (curBookmark != null) {
				if (curBookmark.moveToFirst()) {
					do {
						BookmarkData bData = new BookmarkData();
						bData.title = curBookmark.getString(1);
						bData.startTime = curBookmark.getString(2);
						data.arrayListBookmark.add(bData);
					}while (curBookmark.moveToNext());
					
				}
				curBookmark.close();
				}	
				
				
				//index 처리
				String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
				Cursor curIndex = mDbContents.rawQuery(query2, null);
				if (curIndex != null) {
				if (curIndex.moveToFirst()) {
					do {
						IndexData indexData = new IndexData();
						indexData.title = curIndex.getString(1);
						indexData.startTime = curIndex.getString(2);
						indexData.endTime = curIndex.getString(3);
						indexData.url = curIndex.getString(5);
						data.arrayListIndex.add(indexData);
						
					}while (curIndex.moveToNext());
					
				}
				curIndex.close();
				}
				
				dataList.add(data);
				
			} while (cur.moveToNext());
			
		}
		cur.close();
		}
		
		return dataList;
	}
		
/**
 * Loads one file by its id together with all its related rows. A negative fileID skips the query.
 * Both that case and an id with no row return a freshly constructed ZoneDownloadData rather than
 * null. This is the only reader that also copies each bookmark's row id into bData.index.
 */
@Override
public synchronized ZoneDownloadData getFileInfoDetail(int fileID) {

		ZoneDownloadData data = new ZoneDownloadData();
		
		// -1 is what addFileInfo stores after a failed insert, so it and any lower value skip the
		// lookup.
		if (fileID > -1) {
			Cursor cur = mDbContents.query(
					"file_info", 
					null, 
					"file_id=?",
					new String[]{Integer.toString(fileID)}, 
					null, 
					null,
					"lecture_id ASC, video_quality ASC");
			if (cur != null) {
			if (cur.moveToFirst()) {
				data.fileID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.userID = cur.getString(2);
				
				data.fileName = cur.getString(3);
				data.filePath = cur.getString(4);
				data.fileSize = cur.getLong(5);
				data.videoQuality = cur.getString(6);
				data.videoQualityName = cur.getString(7);
				data.isCert = (byte) cur.getInt(8);
				data.certStartTime = cur.getLong(9);
				data.certEndTime = cur.getLong(10);
				
				data.createTime = cur.getLong(11);
				data.durationTime = cur.getString(12);
				data.extInfo = cur.getString(13);
				
				data.courseID = cur.getString(14);

				data.lectureID = cur.getString(15);
				data.lectureName = cur.getString(16);
				data.lectureImagePath = cur.getString(17);
				data.lectureSeq = cur.getInt(18);
				data.lectureAllSeq = cur.getInt(19);
				
				data.drmURL = cur.getString(20);
				data.drmTime = cur.getString(21);
				
				data.lmsID = cur.getInt(22);
				data.pID = cur.getString(23);

				data.drmID = cur.getString(24);
				data.isDrmAuth = (byte) cur.getInt(25);
				data.limitUseTime = cur.getInt(26);
				data.useLimitMessage = cur.getString(27);
				data.lastTime = cur.getLong(28);
				
				data.alertPlay = cur.getString(30);
				data.alertPlayMsg = cur.getString(31);
				
				data.prevData = cur.getString(32);
				data.nextData = cur.getString(33);
				data.studyDay = cur.getString(34);
				data.authURL = cur.getString(35);
				data.authTime = cur.getString(36);
				
				data.jsonColumn = cur.getString(37);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				Cursor curSite = mDbContents.query(
						"site_info", 
						new String[]{"site_name"}, 
						"site_id=?",
						new String[]{data.siteID}, null, null, null);
				if (curSite != null) {
				if (curSite.moveToFirst()) {
					data.siteName = curSite.getString(0);
				}
				curSite.close();
				}
				
				Cursor curSubtitle = mDbContents.query(
						"subtitles_info", 
						new String[]{
							"subtitles_id",
							"subtitles_title",
							"subtitles_path",
							"subtitles_char"}, 
						"file_id=?",
						new String[]{Integer.toString(data.fileID)}, null, null, null);
				data.arrayListSubtitles = new ArrayList<SubtitlesData>();
				if (curSubtitle != null) {
				if (curSubtitle.moveToFirst()) {
					do {
						SubtitlesData dataSubtitles = new SubtitlesData();
						dataSubtitles.subtitlesID = curSubtitle.getInt(0);
						dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
						dataSubtitles.subtitlesPath = curSubtitle.getString(2);
						dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
						data.arrayListSubtitles.add(dataSubtitles);
					}while (curSubtitle.moveToNext());
				}
				curSubtitle.close();
				}
				
				if (data.courseID != null) {
					Cursor curCourse = mDbContents.query(
							"course_info", 
							new String[]{
								"course_name", 
								"course_image_path",
								"teacher_name",
								"course_url",
								"course_seq",
								"course_info_url",
								"subject",
								"subject_color"
							}, 
							"course_id=?",
							new String[]{data.courseID}, null, null, null);
					if (curCourse != null) {
					if (curCourse.moveToFirst()) {
						data.courseName = curCourse.getString(0);
						data.courseImagePath = curCourse.getString(1);
						data.teacherName = curCourse.getString(2);
						data.courseURL = curCourse.getString(3);
						data.courseSeq = curCourse.getInt(4);
						data.courseInfoUrl = curCourse.getString(5);
						data.subject = curCourse.getString(6);
						data.subjectColor = curCourse.getString(7);
					}
					curCourse.close();
					}
				}

				// lms info 처리
				String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
				Cursor curLMS = mDbContents.rawQuery(query, null);
				if (curLMS != null) {
				if (curLMS.moveToFirst()) {
					data.lmsID = curLMS.getInt(0);
					data.lmsURL = curLMS.getString(1);
					data.lmsTime = curLMS.getString(2);
					data.playCurTime = curLMS.getString(3);
					data.studyTime = curLMS.getString(4);
					data.progressTime = curLMS.getString(5);
					data.progressRate = curLMS.getInt(6);
					data.progressTimeExit = curLMS.getString(8);
					
				}
				curLMS.close();
				}
				
				//bookmark 처리
				String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
				Cursor curBookmark = mDbContents.rawQuery(query1, null);
				if (curBookmark != null) {
				if (curBookmark.moveToFirst()) {
					do {
						BookmarkData bData = new BookmarkData();
						// Position 0 of bookmark_info is kept as the bookmark's index here, which
						// lets a caller tell bookmarks with the same start time apart.
						bData.index = curBookmark.getInt(0);
						bData.title = curBookmark.getString(1);
						bData.startTime = curBookmark.getString(2);
						data.arrayListBookmark.add(bData);
					}while (curBookmark.moveToNext());
					
				}
				curBookmark.close();
				}
				
				//index 처리
				String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
				Cursor curIndex = mDbContents.rawQuery(query2, null);
				if (curIndex != null) {
				if (curIndex.moveToFirst()) {
					do {
						IndexData indexData = new IndexData();
						indexData.title = curIndex.getString(1);
						indexData.startTime = curIndex.getString(2);
						indexData.endTime = curIndex.getString(3);
						indexData.url = curIndex.getString(5);
						data.arrayListIndex.add(indexData);
						
					}while (curIndex.moveToNext());
					
				}
				curIndex.close();
				}
				

			}
			cur.close();
			}
		}
		
		return data;
	}
	
	/**
	 * Returns one file at a given lecture position in a course, or null when courseID is blank or
	 * no row matches; unlike the list and single-id readers, it never returns an empty
	 * placeholder. The synchronized block over this gives the same locking as a synchronized
	 * method.
	 */
	@Override
	public ZoneDownloadData getAllFileInfoDetail(String siteID, String courseID, long lectureSeq) {

		synchronized (this) {
			ZoneDownloadData data = null; 
			
			Cursor cur = null;
			if (StringUtil.isNotBlank(courseID)) {
				data = new ZoneDownloadData();
				
				// siteID is bound without a blank check, so it must not be null. lectureSeq is
				// bound as its decimal text, for example 3 becomes "3".
				cur = mDbContents.query(
						"file_info", 
						null, 
						"site_id=? and " + 
						"course_id=? and " +
						"lecture_seq=?",
						new String[]{siteID, courseID, String.valueOf(lectureSeq)},
						null, 
						null, 
						"lecture_seq ASC");
				if (cur != null) {
				if (cur.moveToFirst()) {
					data.fileID = cur.getInt(0);
					data.siteID = cur.getString(1);
					data.userID = cur.getString(2);
					
					data.fileName = cur.getString(3);
					data.filePath = cur.getString(4);
					data.fileSize = cur.getLong(5);
					data.videoQuality = cur.getString(6);
					data.videoQualityName = cur.getString(7);
					data.isCert = (byte) cur.getInt(8);
					data.certStartTime = cur.getLong(9);
					data.certEndTime = cur.getLong(10);
					
					data.createTime = cur.getLong(11);
					data.durationTime = cur.getString(12);
					data.extInfo = cur.getString(13);
					
					data.courseID = cur.getString(14);

					data.lectureID = cur.getString(15);
					data.lectureName = cur.getString(16);
					data.lectureImagePath = cur.getString(17);
					data.lectureSeq = cur.getInt(18);
					data.lectureAllSeq = cur.getInt(19);
					
					data.drmURL = cur.getString(20);
					data.drmTime = cur.getString(21);
					
					data.lmsID = cur.getInt(22);
					data.pID = cur.getString(23);

					data.drmID = cur.getString(24);
					data.isDrmAuth = (byte) cur.getInt(25);
					data.limitUseTime = cur.getInt(26);
					data.useLimitMessage = cur.getString(27);
					data.lastTime = cur.getLong(28);
					
					data.alertPlay = cur.getString(30);
					data.alertPlayMsg = cur.getString(31);
					
					data.prevData = cur.getString(32);
					data.nextData = cur.getString(33);
					data.studyDay = cur.getString(34);
					data.authURL = cur.getString(35);
					data.authTime = cur.getString(36);
					
					data.jsonColumn = cur.getString(37);
					
					int idx;
					if((idx = cur.getColumnIndex("published_date")) >= 0)
						data.publishedDate = cur.getString(idx);
					else 
						data.publishedDate = "20291231";
					
					Cursor curSite = mDbContents.query(
							"site_info", 
							new String[]{"site_name"}, 
							"site_id=?",
							new String[]{data.siteID}, null, null, null);
					if (curSite != null) {
					if (curSite.moveToFirst()) {
						data.siteName = curSite.getString(0);
					}
					curSite.close();
					}
					
					Cursor curSubtitle = mDbContents.query(
							"subtitles_info", 
							new String[]{
								"subtitles_id",
								"subtitles_title",
								"subtitles_path",
								"subtitles_char"}, 
							"file_id=?",
							new String[]{Integer.toString(data.fileID)}, null, null, null);
					data.arrayListSubtitles = new ArrayList<SubtitlesData>();
					if (curSubtitle != null) {
					if (curSubtitle.moveToFirst()) {
						do {
							SubtitlesData dataSubtitles = new SubtitlesData();
							dataSubtitles.subtitlesID = curSubtitle.getInt(0);
							dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
							dataSubtitles.subtitlesPath = curSubtitle.getString(2);
							dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
							data.arrayListSubtitles.add(dataSubtitles);
						}while (curSubtitle.moveToNext());
					}
					curSubtitle.close();
					}
					
					if (data.courseID != null) {
						Cursor curCourse = mDbContents.query(
								"course_info", 
								new String[]{
									"course_name", 
									"course_image_path",
									"teacher_name",
									"course_url",
									"course_seq",
									"course_info_url",
									"subject",
									"subject_color"
								}, 
								"course_id=?",
								new String[]{data.courseID}, null, null, null);
						if (curCourse != null) {
						if (curCourse.moveToFirst()) {
							data.courseName = curCourse.getString(0);
							data.courseImagePath = curCourse.getString(1);
							data.teacherName = curCourse.getString(2);
							data.courseURL = curCourse.getString(3);
							data.courseSeq = curCourse.getInt(4);
							data.courseInfoUrl = curCourse.getString(5);
							data.subject = curCourse.getString(6);
							data.subjectColor = curCourse.getString(7);
						}
						curCourse.close();
						}
					}

					// lms info 처리
					String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
					Cursor curLMS = mDbContents.rawQuery(query, null);
					if (curLMS != null) {
					if (curLMS.moveToFirst()) {
						data.lmsID = curLMS.getInt(0);
						data.lmsURL = curLMS.getString(1);
						data.lmsTime = curLMS.getString(2);
						data.playCurTime = curLMS.getString(3);
						data.studyTime = curLMS.getString(4);
						data.progressTime = curLMS.getString(5);
						data.progressRate = curLMS.getInt(6);
						data.progressTimeExit = curLMS.getString(8);
						
					}
					curLMS.close();
					}
					
					//bookmark 처리
					String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
					Cursor curBookmark = mDbContents.rawQuery(query1, null);
					if (curBookmark != null) {
					if (curBookmark.moveToFirst()) {
						do {
							BookmarkData bData = new BookmarkData();
							bData.title = curBookmark.getString(1);
							bData.startTime = curBookmark.getString(2);
							data.arrayListBookmark.add(bData);
						}while (curBookmark.moveToNext());
						
					}
					curBookmark.close();
					}	
					
					
					//index 처리
					String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
					Cursor curIndex = mDbContents.rawQuery(query2, null);
					if (curIndex != null) {
					if (curIndex.moveToFirst()) {
						do {
							IndexData indexData = new IndexData();
							indexData.title = curIndex.getString(1);
							indexData.startTime = curIndex.getString(2);
							indexData.endTime = curIndex.getString(3);
							indexData.url = curIndex.getString(5);
							data.arrayListIndex.add(indexData);
							
						}while (curIndex.moveToNext());
						
					}
					curIndex.close();
					}
					
					cur.close();
					return data;
				}
				}
			}
			
			// Reached when courseID is blank or the query found no row.
			return null;
		}
	}
	
	/**
	 * Writes endTime into cert_end_time for every file of the course on that site and returns how
	 * many rows changed. The value arrives as a String, while readers fetch the column with
	 * getLong and getIntRemainTime treats it as seconds, so it is expected to hold a number of
	 * seconds.
	 */
	@Override
	public synchronized int getCertEndTimeUpdateByCourseID(String endTime, String siteID, String courseID) {
		
		ContentValues values = new ContentValues();
		values.put("cert_end_time", endTime);
		
		return mDbContents.update("file_info", values, 
				"site_id=? and " +
				"course_id=?",
				new String[]{siteID, courseID});
	}
	
	/**
	 * Finds a file to remove and returns only its id and path. The match narrows according to what
	 * the item carries. With extInfo it matches site, course, lecture and ext_info. Otherwise,
	 * with a courseID, it matches site, course and lecture. Otherwise it matches site and lecture
	 * only. When several rows match, the lowest lecture_id then video_quality wins. A null item or
	 * no match returns a ZoneDownloadData with default fields.
	 */
	public synchronized ZoneDownloadData getFileInfo(RemoveItem removeItem) {
		
		ZoneDownloadData data = new ZoneDownloadData();		
		
		if (removeItem != null) {
			Cursor cur = null;
			// Branch choice, for example: extInfo "x" with courseID "c" takes this branch; blank
			// extInfo with courseID "c" takes the next; both blank take the site-and-lecture
			// query.
			if (StringUtil.isNotBlank(removeItem.extInfo)) {
				cur = mDbContents.query(
						"file_info", 
						new String[]{
								"file_id",
								"file_path"
						}, 
						"site_id=? and " +
						"course_id=? and " +
						"lecture_id=? and " +
						"ext_info=?", 
						new String[]{
								removeItem.siteID, 
								removeItem.courseID, 
								removeItem.lectureID,
								removeItem.extInfo},
						null, 
						null, 
						"lecture_id ASC, video_quality ASC");
			} else if (StringUtil.isNotBlank(removeItem.courseID)) {
				cur = mDbContents.query(
						"file_info", 
						new String[]{
								"file_id",
								"file_path"
						}, 
						"site_id=? and " +
						"course_id=? and " +
						"lecture_id=?", 
						new String[]{
								removeItem.siteID, 
								removeItem.courseID, 
								removeItem.lectureID},
						null, 
						null, 
						"lecture_id ASC, video_quality ASC");
			} else {
				cur = mDbContents.query(
						"file_info", 
						new String[]{
								"file_id",
								"file_path"
						}, 
						"site_id=? and " +
						"lecture_id=?",
						new String[]{
								removeItem.siteID,
								removeItem.lectureID}, 
						null, 
						null, 
						"lecture_id ASC, video_quality ASC");
			}

			// Only the first row in lecture_id, video_quality order is used; any later matches are
			// ignored.
			if (cur != null) {
				if (cur.moveToFirst()) {
					data.fileID = cur.getInt(0);
					data.filePath = cur.getString(1);

					cur.close();
				}
			}
		}
		
		return data;
	}
	
	/**
	 * 현재 파일의 마지막 열람 시간을 저장한다.
	 * @param fileId			파일 index 번호
	 * @return	0 : 실패		|  0 초과의 값 : 갱신된 행의 수
	 */
	public synchronized int saveFileLastTime(String fileId) {
		int check = 0;
		
		// A blank id skips the update and returns 0, the same value as when no row has that id.
		if (StringUtil.isNotBlank(fileId)) {
			ContentValues values = new ContentValues();
			// Milliseconds since the epoch; the file readers return this column as lastTime.
			values.put("last_time", System.currentTimeMillis());
			check = mDbContents.update("file_info", 
					values, 
					"file_id=?",
					new String[] { fileId });
		}
		
		return check;
	}
	
	/**
	 * Lists every site in site_seq order, the value that updateSiteSeq changes. Columns are read
	 * by position as id, name, info, image path and seq.
	 */
	@Override
	public synchronized ArrayList<SiteInfoData> getAllSiteInfo() {

		ArrayList<SiteInfoData> dataList = new ArrayList<SiteInfoData>();
		
		Cursor cur = 
				mDbContents.rawQuery("SELECT * FROM site_info ORDER BY site_seq ASC", 
				null);
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				SiteInfoData data = new SiteInfoData();
				data.siteID = cur.getString(0);
				data.siteName = cur.getString(1);
				data.siteInfo = cur.getString(2);
				data.siteImagePath = cur.getString(3);
				data.siteSeq = cur.getInt(4);
				
				dataList.add(data);
			} while (cur.moveToNext());
			
			cur.close();
		}
		}

		return dataList;
	}

	/**
	 * Updates a course row matched on site_id and course_id. Returns -1 for a null object or a
	 * null courseID, and otherwise the number of rows updated. It never inserts, so an unknown
	 * course gives 0. course_image_url is set to an empty string on every call, and course_seq is
	 * taken from the argument as given rather than recomputed.
	 */
	@Override
	public synchronized int updateCourseInfo(CourseInfoData courseInfo) {
		if (courseInfo == null || courseInfo.courseID == null) {
			return -1;
		}
		
		ContentValues values = new ContentValues();
		values.put("course_id", courseInfo.courseID);
		values.put("course_name", courseInfo.courseName);
		values.put("course_image_url", "");
		values.put("course_image_path", courseInfo.courseImagePath);
		values.put("teacher_name", courseInfo.teacherName);
		values.put("course_url", courseInfo.courseURL);
		values.put("course_seq", courseInfo.courseSeq);
		values.put("site_id", courseInfo.siteID);
		values.put("user_id", courseInfo.userID);
		
		values.put("course_info_url", courseInfo.courseInfoUrl);
		values.put("subject", courseInfo.subject);
		values.put("subject_color", courseInfo.subjectColor);
		
 		return mDbContents.update(
 				"course_info", 
 				values, 
 				"site_id=? and " +
 				"course_id=?",
 				new String[]{courseInfo.siteID, courseInfo.courseID});
	}
		
	/**
	 * Deletes one file and its dependents. deleteFileInfo from the base class runs first, and its
	 * count gates the rest: subtitles, LMS, bookmark and index rows for the id are removed only
	 * when it reports at least one row. An unknown fileID therefore leaves every table unchanged.
	 * course_info and site_info rows stay in place.
	 */
	@Override
	public synchronized int deleteFileInfoDetail(
			ZoneDownloadData data) {

		int check = deleteFileInfo(data.fileID);
		if (check > 0) {
			deleteSubtitlesData(data.fileID);
			deleteLMSInfo(data.fileID);
			deleteBookmarkByFileID(data.fileID);
			deleteIndexByFileID(data.fileID);
		}
		
		return check;
	}
	


	@Override
	public synchronized ZoneDownloadReqData getDownloadingItem(String siteID,
			String userID, String courseID) {
		return null;
	}

	/**
	 * Returns a user's courses on a site in course_seq order, keeping only courses that still have
	 * at least one file. For each course row it calls getFileInfoByCourseID and drops the course
	 * when that list is empty. Each kept course costs a full file query with site and course
	 * lookups. Java monitors are reentrant, so the nested synchronized call does not block.
	 */
	public synchronized ArrayList<CourseInfoData> getCourseInfoDataBySiteID_UserID(String siteID, String userID) {
		
		ArrayList<CourseInfoData> courseInfoDataList = new ArrayList<CourseInfoData>();
		
		Cursor cur = mDbContents.query(
				"course_info", 
				new String[]{
					"course_id", 
					"course_name", 
					"course_image_path",
					"teacher_name",
					"course_url",
					"course_seq"
				}, 
				"site_id=? and " +
				"user_id=?",
				new String[]{siteID, userID}, 
				null, null, 
				"course_seq");
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				CourseInfoData data = new CourseInfoData();
				data.courseID = cur.getString(0);
				data.courseName = cur.getString(1);
				data.courseImagePath = cur.getString(2);
				data.teacherName = cur.getString(3);
				data.courseURL = cur.getString(4);
				data.courseSeq = cur.getInt(5);
				// siteID and userID are not in the projection, so they are filled from the
				// arguments.
				data.siteID = siteID;
				data.userID = userID;
				
				ArrayList<ZoneDownloadData> downloadDataList = 
						getFileInfoByCourseID(siteID, userID, data.courseID);	
				if (downloadDataList.size() > 0) {					
					courseInfoDataList.add(data);
				}
			} while (cur.moveToNext());
			
			cur.close();
		}
		}
		
		return courseInfoDataList;
	}

	/**
	 * Every course row for a site in course_seq order, whether or not any files remain for it.
	 * siteID is copied from the argument, and projection positions 0 to 9 fill the rest, including
	 * course_info_url, subject and subject_color.
	 */
	@Override
	public synchronized ArrayList<CourseInfoData> getCourseInfoDataBySiteID(String siteID) {
		
		ArrayList<CourseInfoData> courseInfoDataList = 
				new ArrayList<CourseInfoData>();
		
		Cursor cur = mDbContents.query(
				"course_info", 
				new String[]{
					"course_id", 
					"course_name", 
					"course_image_path",
					"teacher_name",
					"course_url",
					"course_seq",
					"user_id",
					"course_info_url",
					"subject",
					"subject_color"
				}, 
				"site_id=?",
				new String[]{siteID}, 
				null, 
				null, 
				"course_seq ASC");
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				CourseInfoData data = new CourseInfoData();
				data.courseID = cur.getString(0);
				data.courseName = cur.getString(1);
				data.courseImagePath = cur.getString(2);
				data.teacherName = cur.getString(3);
				data.courseURL = cur.getString(4);
				data.courseSeq = cur.getInt(5);
				data.userID = cur.getString(6);
				data.courseInfoUrl = cur.getString(7);
				data.subject = cur.getString(8);
				data.subjectColor = cur.getString(9);
				data.siteID = siteID;
				
				courseInfoDataList.add(data);
			} while (cur.moveToNext());
			
		}
		cur.close();
		}
		
		return courseInfoDataList;
	}
	
	/**
	 * Reads every course_info row with SELECT *, so positions follow the table definition.
	 * Position 2 is skipped, and course_info_url, subject and subject_color are not read here.
	 * Rows come in course_seq order across all sites and users.
	 */
	public synchronized ArrayList<CourseInfoData> getAllCourseInfo() {

		ArrayList<CourseInfoData> dataList = new ArrayList<CourseInfoData>();
		
		Cursor cur = 
				mDbContents.rawQuery("SELECT * FROM course_info ORDER BY course_seq", 
				null);
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				CourseInfoData data = new CourseInfoData();
				data.courseID = cur.getString(0);
				data.courseName = cur.getString(1);
				data.courseImagePath = cur.getString(3);
				data.teacherName = cur.getString(4);
				data.courseURL = cur.getString(5);
				data.courseSeq = cur.getInt(6);
				data.siteID = cur.getString(7);
				data.userID = cur.getString(8);
				
				dataList.add(data);
			} while (cur.moveToNext());
			
			cur.close();
		}
		}

		return dataList;
	}


	@Override
	public synchronized ArrayList<CourseInfoData> getCourseInfoDataBySiteID_UserID(
			String siteID, String userID, String courseID) {
		return null;
	}


	@Override
	public synchronized ArrayList<ZoneDownloadData> getFileInfoByCourseID(
			String siteID, String userID, String courseID, String lectureID) {
		return null;
	}


	@Override
	public synchronized ArrayList<ZoneDownloadData> getAllFileSimpleInfoByCourseID(
			String siteID, String userID, String courseID) {
		return null;
	}


	/**
	 * Lists the files of one course on a site, ordered by lecture_id then video_quality. A blank
	 * siteID or courseID returns an empty list without a query. A blank userID matches files of
	 * any user. Each file gets its site name and course details, but no subtitle, LMS, bookmark or
	 * index rows.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadData> getFileInfoByCourseID(
			String siteID, String userID, String courseID) {
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		
		if (StringUtil.isNotBlank(siteID) && 
			StringUtil.isNotBlank(courseID)) {
			
			Cursor cur = null;
			if (StringUtil.isNotBlank(userID)) {
				cur = mDbContents.query(
						"file_info", 
						null, 
						"site_id=? and " +
						"user_id=? and " +
						"course_id=?", 
						new String[]{siteID, userID, courseID}, 
						null, 
						null, 
						"lecture_id ASC, video_quality ASC");
			} else {
				cur = mDbContents.query(
						"file_info", 
						null, 
						"site_id=? and " +
						"course_id=?", 
						new String[]{siteID, courseID}, 
						null, 
						null, 
						"lecture_id ASC, video_quality ASC");
			}
			
			if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					ZoneDownloadData data = new ZoneDownloadData();
					data.fileID = cur.getInt(0);
					data.siteID = cur.getString(1);
					data.userID = cur.getString(2);
					
					data.fileName = cur.getString(3);
					data.filePath = cur.getString(4);
					data.fileSize = cur.getLong(5);
					data.videoQuality = cur.getString(6);
					data.videoQualityName = cur.getString(7);
					data.isCert = (byte) cur.getInt(8);
					data.certStartTime = cur.getLong(9);
					data.certEndTime = cur.getLong(10);
					
					data.createTime = cur.getLong(11);
					data.durationTime = cur.getString(12);
					data.extInfo = cur.getString(13);
					
					data.courseID = cur.getString(14);

					data.lectureID = cur.getString(15);
					data.lectureName = cur.getString(16);
					data.lectureImagePath = cur.getString(17);
					data.lectureSeq = cur.getInt(18);
					data.lectureAllSeq = cur.getInt(19);
					
					data.drmURL = cur.getString(20);
					data.drmTime = cur.getString(21);
					
					data.lmsID = cur.getInt(22);
					data.pID = cur.getString(23);

					data.drmID = cur.getString(24);
					data.isDrmAuth = (byte) cur.getInt(25);
					data.limitUseTime = cur.getInt(26);
					data.useLimitMessage = cur.getString(27);
					data.lastTime = cur.getLong(28);
					
					data.alertPlay = cur.getString(30);
					data.alertPlayMsg = cur.getString(31);
					
					data.prevData = cur.getString(32);
					data.nextData = cur.getString(33);
					data.studyDay = cur.getString(34);
					data.authURL = cur.getString(35);
					data.authTime = cur.getString(36);
					
					data.jsonColumn = cur.getString(37);
					
					int idx;
					if((idx = cur.getColumnIndex("published_date")) >= 0)
						data.publishedDate = cur.getString(idx);
					else 
						data.publishedDate = "20291231";
					
					Cursor curSite = mDbContents.query(
							"site_info", 
							new String[]{"site_name"}, 
							"site_id=?",
							new String[]{data.siteID}, null, null, null);
					if (curSite != null) {
					if (curSite.moveToFirst()) {
						data.siteName = curSite.getString(0);
					}
					curSite.close();
					}
					
					if (StringUtil.isNotBlank(data.courseID)) {
						Cursor curCourse = mDbContents.query(
								"course_info", 
								new String[]{
									"course_name", 
									"course_image_path",
									"teacher_name",
									"course_url",
									"course_seq",
									"course_info_url",
									"subject",
									"subject_color"
								}, 
								"course_id=?",
								new String[]{data.courseID}, null, null, null);
						if (curCourse != null) {
						if (curCourse.moveToFirst()) {
							data.courseName = curCourse.getString(0);
							data.courseImagePath = curCourse.getString(1);
							data.teacherName = curCourse.getString(2);
							data.courseURL = curCourse.getString(3);
							data.courseSeq = curCourse.getInt(4);
							data.courseInfoUrl = curCourse.getString(5);
							data.subject = curCourse.getString(6);
							data.subjectColor = curCourse.getString(7);
						}
						curCourse.close();
						}
					}
					
					dataList.add(data);
				} while (cur.moveToNext());
				
			}
			cur.close();
			}
		}	
		
		return dataList;
	}


	/**
	 * Bare file_info rows for one site, ordered by lecture_id then video_quality, with no lookups
	 * in other tables. siteName, course details and the child lists keep their defaults. A blank
	 * siteID returns an empty list.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadData> getFileInfoBySiteID(
			String siteID) {
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		
		if (StringUtil.isNotBlank(siteID)) {
			
			Cursor cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=?",
					new String[]{siteID}, 
					null, 
					null, 
					"lecture_id ASC, video_quality ASC");
			
			if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					ZoneDownloadData data = new ZoneDownloadData();
					data.fileID = cur.getInt(0);
					data.siteID = cur.getString(1);
					data.userID = cur.getString(2);
					
					data.fileName = cur.getString(3);
					data.filePath = cur.getString(4);
					data.fileSize = cur.getLong(5);
					data.videoQuality = cur.getString(6);
					data.videoQualityName = cur.getString(7);
					data.isCert = (byte) cur.getInt(8);
					data.certStartTime = cur.getLong(9);
					data.certEndTime = cur.getLong(10);
					
					data.createTime = cur.getLong(11);
					data.durationTime = cur.getString(12);
					data.extInfo = cur.getString(13);
					
					data.courseID = cur.getString(14);

					data.lectureID = cur.getString(15);
					data.lectureName = cur.getString(16);
					data.lectureImagePath = cur.getString(17);
					data.lectureSeq = cur.getInt(18);
					data.lectureAllSeq = cur.getInt(19);
					
					data.drmURL = cur.getString(20);
					data.drmTime = cur.getString(21);
					
					data.lmsID = cur.getInt(22);
					data.pID = cur.getString(23);

					data.drmID = cur.getString(24);
					data.isDrmAuth = (byte) cur.getInt(25);
					data.limitUseTime = cur.getInt(26);
					data.useLimitMessage = cur.getString(27);
					data.lastTime = cur.getLong(28);
					
					data.alertPlay = cur.getString(30);
					data.alertPlayMsg = cur.getString(31);
					
					data.prevData = cur.getString(32);
					data.nextData = cur.getString(33);
					data.studyDay = cur.getString(34);
					data.authURL = cur.getString(35);
					data.authTime = cur.getString(36);
					
					int idx;
					if((idx = cur.getColumnIndex("published_date")) >= 0)
						data.publishedDate = cur.getString(idx);
					else 
						data.publishedDate = "20291231";
					
					dataList.add(data);
				} while (cur.moveToNext());
				
				cur.close();
			}
			}
		}	
		
		return dataList;
	}


	@Override
	public synchronized ArrayList<ZoneDownloadData> getDownloadedItem(
			String siteID, String userID, String courseID, ORDER order) {
		return null;
	}


	@Override
	public synchronized ArrayList<ZoneDownloadData> getFileByIsCert(boolean isCert) {
		return null;
	}
		
	/**
	 * Deletes the course row for a site and course for every user and returns how many rows were
	 * removed. File rows that refer to the course are not touched.
	 */
	@Override
	public synchronized int deleteCourseInfo(String siteID, String courseID) {
		
		return mDbContents.delete(
				"course_info", 
				"site_id=? and " +
				"course_id=?",
				new String[]{siteID, courseID});
	}
	
	/**
	 * Narrower form that removes only the given user's row for the course.
	 */
	@Override
	public synchronized int deleteCourseInfo(String siteID, String userID, String courseID) {

		return mDbContents.delete(
				"course_info", 
				"site_id=? and " +
				"user_id=? and " +
				"course_id=?",
				new String[]{siteID, userID, courseID});
	}
	
	
	/**
	 * Records playback progress for a file in lms_info, updating the file's existing row or
	 * inserting one. The file id arrives as text and is bound as given for both the lookup and the
	 * insert. Blank text values are stored as empty strings; for example, playCurTime null and
	 * studyTime "120" store "" and "120". progress_rate is written as passed.
	 */
	@Override
	public synchronized void saveStudyProgress(String intFileID, String playCurTime, 
			String studyTime, String progressTime, int progressRate) {
		
		// file id로부터 lms id를 가져온다.
		int lmsID = -1;
		Cursor cur = mDbContents.query(
				"lms_info", 
				new String[]{"lms_id"}, 
				"file_id=?", 
				new String[]{intFileID}, 
				null, null, null);
		// When the file has several lms_info rows, the first one returned is the one updated.
		if (cur != null) {
		if (cur.moveToFirst()) {
			lmsID = cur.getInt(0);
			
			cur.close();
		}
		}

		ContentValues values = new ContentValues();
		if (StringUtil.isNotBlank(playCurTime)) {
			values.put("play_cur_time", playCurTime);
		} else {
			values.put("play_cur_time", "");
		}
		if (StringUtil.isNotBlank(studyTime)) {
			values.put("study_time", studyTime);
		} else {
			values.put("study_time", "");
		}
		if (StringUtil.isNotBlank(progressTime)) {
			values.put("progress_time", progressTime);
		} else {
			values.put("progress_time", "");
		}
		values.put("progress_rate", progressRate);
		
		// lmsID stays -1 when no row was found, which selects the insert. The insert adds file_id
		// so later lookups by file find the new row. lms_url and lms_time stay empty there because
		// they are not in the values.
		if (lmsID > -1) {
			mDbContents.update(
					"lms_info", 
					values, 
					"lms_id=?",
					new String[]{Integer.toString(lmsID)});
		} else {
			values.put("file_id", intFileID);
			mDbContents.insert("lms_info", "", values);
		}
		
	}
	
	

	/**
	 * Removes all rows from the six contents tables below while keeping the tables; a null where
	 * clause deletes every row. Download requests are in the other database and are not affected.
	 */
	public synchronized void emptyDatabase() {
		if (mDbContents != null) {
			mDbContents.delete("site_info", null, null);
			mDbContents.delete("file_info", null, null);
			mDbContents.delete("subtitles_info", null, null);
			mDbContents.delete("course_info", null, null);
			mDbContents.delete("lms_info", null, null);
			mDbContents.delete("bookmark_info", null, null);
		}
	}
	/**
	 * True when site_info has a row with this site_id; only the cursor's row count is used.
	 */
	private synchronized boolean isSaveSiteInfo(String siteID) {
		Cursor cur = mDbContents.query(
				"site_info",
				new String[]{"site_id"}, 
				"site_id=?",
				new String[]{siteID}, null, null, null);
		
		return (cur != null && cur.getCount() > 0) ? true : false;
	}
	
	/**
	 * Insert-or-update for a file's site. An existing site is refreshed through updateSiteInfo,
	 * and the number of updated rows is returned. A new site is inserted with the site_seq carried
	 * by data, and its row id is returned, or -1 if the insert fails.
	 */
	private synchronized int addSiteInfo(ZoneDownloadData data) {

		if (isSaveSiteInfo(data.siteID)) {
			return updateSiteInfo(data);
		} else {
			ContentValues values = new ContentValues();
			values.put("site_id", data.siteID);
			values.put("site_name", data.siteName);
			values.put("site_info", data.siteInfo);
			values.put("site_image_path", data.siteImagePath);
			values.put("site_seq", data.siteSeq);
			int siteIdx = (int) mDbContents.insert("site_info", "", values);
			
			return siteIdx;
		}
	}
	
	/**
	 * Refreshes name, info and image path of an existing site. site_seq is not in the values, so
	 * an order set by updateSiteSeq survives later file adds and updates.
	 */
	private synchronized int updateSiteInfo(ZoneDownloadData data) {

		ContentValues values = new ContentValues();
		values.put("site_id", data.siteID);
		values.put("site_name", data.siteName);
		values.put("site_info", data.siteInfo);
		values.put("site_image_path", data.siteImagePath);
		
		int siteIdx = mDbContents.update(
				"site_info", 
				values, 
				"site_id=?",
				new String[]{data.siteID});
		
		return siteIdx;
	}
	
	/**
	 * Changes only a site's site_seq, the key getAllSiteInfo sorts by. Returns the rows updated, 0
	 * for an unknown siteID.
	 */
	@Override
	public synchronized int updateSiteSeq(SiteInfoData siteInfoData) {

		ContentValues values = new ContentValues();
		values.put("site_seq", siteInfoData.siteSeq);
		
		return mDbContents.update(
				"site_info", 
				values, 
				"site_id=?",
				new String[]{siteInfoData.siteID});
	}
	
	/**
	 * Stamps study_day with the current date for every file with this course and lecture, across
	 * all sites and users, and returns how many rows changed. course_id and lecture_id are written
	 * back with the same values they are matched on, so they do not change.
	 */
	@Override
	public synchronized int updatestudyDay(String course_id, String lecture_id) {

		ContentValues values = new ContentValues();
		values.put("course_id", course_id);
		values.put("lecture_id", lecture_id);
		
		// The pattern gives a four-digit year, two-digit month and two-digit day separated by
		// dots, in the device's default time zone. It is created per call, so no instance is
		// shared between threads; SimpleDateFormat keeps mutable state while formatting.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		
		values.put("study_day", sdf.format(new Date()));
		
		return mDbContents.update(
				"file_info", 
				values, 
				"course_id=? and " +
				"lecture_id=?",
				new String[]{course_id, lecture_id});
	}
	

	/**
	 * Insert-or-update for a file's course, branching on isCourseInfo(siteID, courseID). An
	 * existing course goes through the private updateCourseInfo. Otherwise a non-blank courseID
	 * inserts a row placed after the site's current last course, and a blank one returns -1
	 * without writing. Example: if the site's highest course_seq is 4, the new course gets 5.
	 */
	private synchronized int addCourseInfo(ZoneDownloadData data) {

		if (isCourseInfo(data.siteID, data.courseID)) {
			return updateCourseInfo(data);
		} else {
			if (StringUtil.isNotBlank(data.courseID)) {
				ContentValues values = new ContentValues();
				// Computed before the insert, so the new row is not part of the MAX.
				int courseSeq = getMaxCourseSeq(data.siteID) + 1;
			
				values.put("course_id", data.courseID);
				values.put("course_name", data.courseName);
				values.put("course_image_url", "");
				values.put("course_image_path", data.courseImagePath);
				values.put("teacher_name", data.teacherName);
				values.put("course_url", data.courseURL);
				values.put("course_seq", courseSeq);
				values.put("site_id", data.siteID);
				values.put("user_id", data.userID);
				
				values.put("course_info_url", data.courseInfoUrl);
				values.put("subject", data.subject);
				values.put("subject_color", data.subjectColor);
				
				return (int) mDbContents.insert("course_info", "", values);
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Highest course_seq among the site's courses, read from a single aggregate row; seq starts at
	 * 0 and keeps that value if the cursor has no first row. The finally block closes the cursor
	 * even when the query throws.
	 */
	private synchronized int getMaxCourseSeq(String siteId) {
		Cursor cur = null;
		int seq = 0;
		try {
			cur = mDbContents.rawQuery(
					"SELECT MAX(course_seq)"
					+ " FROM course_info"
					+ " WHERE site_id = ?",
					new String[]{siteId});
			
			if (cur != null && cur.moveToFirst()) {
				seq = cur.getInt(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return seq;
	}
	
	/**
	 * Refreshes an existing course from a file's data, matched on course, site and user. Besides
	 * the descriptive columns, it moves the course to the end of the site's order by setting
	 * course_seq to the current maximum plus one. Example: with courses at 1, 2 and 3, updating
	 * course 2 gives it 4, so it now sorts last. Returns -1 for null data or a null courseID,
	 * otherwise the rows updated.
	 */
	private synchronized int updateCourseInfo(ZoneDownloadData data) {
		if (data == null || data.courseID == null) {
			return -1;
		}
		
		ContentValues values = new ContentValues();
		// The maximum includes this course's own current value, so a course that is already last
		// still moves up by one, for example from 3 to 4.
		int courseSeq = getMaxCourseSeq(data.siteID) + 1;
		
		values.put("course_name", data.courseName);
		values.put("course_image_path", data.courseImagePath);
		values.put("teacher_name", data.teacherName);
		values.put("course_url", data.courseURL);
		values.put("course_seq", courseSeq);
		values.put("course_info_url", data.courseInfoUrl);
		values.put("subject", data.subject);
		values.put("subject_color", data.subjectColor);
		
 		return mDbContents.update(
 				"course_info", 
 				values, 
 				"course_id=? and " +
 				"site_id=? and " +
 				"user_id=?",
 				new String[]{data.courseID, data.siteID, data.userID});
	}
	
	/**
	 * Creates the lms_info row for a file just inserted, copying every progress field from data.
	 * Returns the new row id, or -1 when the insert fails. It does not check for an existing row;
	 * the one caller here uses it right after a new file_id is issued.
	 */
	private synchronized int addLMSInfo(int fileID, ZoneDownloadData data) {
		
		ContentValues values = new ContentValues();
		values.put("lms_url", data.lmsURL);
		values.put("lms_time", data.lmsTime);
		values.put("play_cur_time", data.playCurTime);
		values.put("study_time", data.studyTime);
		values.put("progress_time", data.progressTime);
		values.put("progress_rate", data.progressRate);
		values.put("file_id", fileID);
		values.put("progress_time_exit", data.progressTimeExit);
		
		int lmsIdx = (int) mDbContents.insert("lms_info", "", values);
		
		return lmsIdx;
	}
	
	/**
	 * Update-or-insert for a file's LMS row. An existing row gets new lms_url, lms_time,
	 * study_time and progress_time, and the existing lms_id is returned. play_cur_time,
	 * progress_rate and progress_time_exit keep their stored values, so a position saved through
	 * saveStudyProgress survives updateFileInfo. Without a row, a new one is inserted that also
	 * holds play position, rate and file_id, and its row id is returned.
	 */
	private synchronized int updateLMSInfo(int fileID, ZoneDownloadData data) {
		
		int lmsID = -1;
		
		// file id로부터 lms id를 가져온다.
		Cursor cur = mDbContents.query(
				"lms_info", 
				new String[]{"lms_id"}, 
				"file_id=?", 
				new String[]{Integer.toString(fileID)}, 
				null, null, null);

		if (cur != null) {
		if (cur.moveToFirst()) {
			lmsID = cur.getInt(0);
			
			cur.close();
		}
		}
		
		ContentValues values = new ContentValues();
		values.put("lms_url", data.lmsURL);
		values.put("lms_time", data.lmsTime);
		int lmsIdx;
		if (lmsID > -1) {
			values.put("study_time", data.studyTime);
			values.put("progress_time", data.progressTime);
			
			// Matched by file_id rather than lms_id, so every LMS row of the file receives the new
			// values.
			mDbContents.update(
					"lms_info", 
					values, 
					"file_id=?",
					new String[]{Integer.toString(fileID)});		
			
			lmsIdx = lmsID;
		} else {
			values.put("play_cur_time", data.playCurTime);
			values.put("study_time", data.studyTime);
			values.put("progress_time", data.progressTime);
			values.put("progress_rate", data.progressRate);
			values.put("file_id", fileID);
			
			lmsIdx = (int) mDbContents.insert("lms_info", "", values);
		}

		return lmsIdx;
	}

	/**
	 * Insert-or-update keyed on file_id plus bookmark_time. A bookmark at an existing start time
	 * replaces that row's title; any other time adds a row. Example: saving "Intro" at "00:10" and
	 * then "Start" at "00:10" leaves one row titled "Start". startTime is a bound argument, so it
	 * must not be null.
	 */
	@Override
	public synchronized void addBookmarkData(int fileID, BookmarkData bookmarkData) {
		Cursor cur = mDbContents.query("bookmark_info",
				new String[]{"bookmark_time"}, 
								"file_id=? and " + 
								"bookmark_time=?", 
								new String[]{Integer.toString(fileID), bookmarkData.startTime}, 
								null, null, null);
		boolean isSaveBookmarkData = false;
		// Only whether a first row exists matters; the bookmark_time value itself is not read.
		if (cur != null) {
			if (cur.moveToFirst()) {
				cur.close();
				isSaveBookmarkData = true;
			}
		}
		ContentValues values = new ContentValues();
		values.put("bookmark_title", bookmarkData.title);
		values.put("bookmark_time", bookmarkData.startTime);	
		values.put("file_id", fileID);
		
		if (isSaveBookmarkData) {
			mDbContents.update("bookmark_info", 
					values, 
					"file_id=? and " +
					"bookmark_time=?",
					new String[]{Integer.toString(fileID), bookmarkData.startTime});
			
		} else {
			mDbContents.insert("bookmark_info", "", values);
		}
	}
	

/**
 * Asks the DRM library for the certificate stored locally for a file path. A new LibZoneDRM is
 * built from the base class's context on each call.
 */
private synchronized CertificateInfo getCertInfo(String filePath) {
		
		LibZoneDRM libzoneDRM = new LibZoneDRM(context);
		
		return libzoneDRM.getLocalCertificate(filePath);
	}


/**
 * Queues a download request. The three arguments are first written into data, so the caller's
 * object carries the same downloadID, index and time as the stored row. Subtitle, bookmark and
 * index lists are stored as their toString text. The readers hand that text back unparsed in
 * jsonStringSubtitles, jsonStringBookmark and jsonStringIndex. Returns the new row id, or -1 when
 * the insert fails.
 */
@Override
public synchronized int addDownloadReqInfo(ZoneDownloadReqData data, int downloadID, int downloadIndex, long downloadTime) {
	ContentValues values = new ContentValues();
	
	data.downloadID = downloadID;
	data.downloadIndex = downloadIndex;
	data.downloadTime = downloadTime;
	
	values.put("download_id", data.downloadID);
	values.put("site_id", data.siteID);
	values.put("site_name", data.siteName);
	values.put("user_id", data.userID);
	values.put("pid", data.pID);
	values.put("file_name", data.fileName);
	values.put("file_path", data.filePath);
	values.put("file_id", data.fileID);
	values.put("lms_id", data.lmsID);
	values.put("file_size", data.fileSize);
	values.put("video_quality", data.videoQuality);
	values.put("video_quality_name", data.videoQualityName);
	values.put("is_cert", data.isCert);
	values.put("duration_time", data.durationTime);
	values.put("user_key", data.userKey);
	values.put("etc_info", data.etcInfo);
	values.put("ext_info", data.extInfo);
	
	values.put("create_time", data.createTime);
	values.put("course_id", data.courseID);
	values.put("course_name", data.courseName);
	values.put("course_image_url", data.courseImageURL);
	values.put("teacher_name", data.teacherName);
	values.put("lecture_id", data.lectureID);
	values.put("lecture_name", data.lectureName);
	values.put("lecture_image_url", data.lectureImageURL);
	values.put("course_url", data.courseURL);
	values.put("course_seq", data.courseSeq);
	values.put("lecture_seq", data.lectureSeq);
	// toString is called on this list and on the bookmark and index lists below, so all three must
	// be non-null.
	values.put("subtitles_string", data.arrayListSubtitles.toString());
	
	values.put("drm_url", data.drmURL);
	values.put("drm_time", data.drmTime);
	values.put("drm_id", data.drmID);
	values.put("is_drm_auth", (int) data.isDrmAuth);
	values.put("limit_use_time", data.limitUseTime);
	values.put("use_list_message", data.useLimitMessage);
	values.put("cert_start_time", data.certStartTime);
	values.put("cert_end_time", data.certEndTime);
	
	values.put("lms_url", data.lmsURL);
	values.put("lms_time", data.lmsTime);
	values.put("play_cur_time", data.playCurTime);
	values.put("study_time", data.studyTime);
	values.put("progress_time", data.progressTime);
	values.put("bookmark_string", data.arrayListBookmark.toString());
	values.put("index_string", data.arrayListIndex.toString());
	
	values.put("down_url", data.downURL);
	values.put("download_index", data.downloadIndex);
	values.put("download_status", data.downloadStatus);
	values.put("download_result", data.downloadResult);
	values.put("download_location", data.downloadLocation);
	values.put("download_msg", data.downloadMsg);
	values.put("download_time", data.downloadTime);
	values.put("download_size", data.downloadSize);
	
	values.put("published_date", data.publishedDate);
	values.put("alert_play", data.alertPlay);
	values.put("alert_play_msg", data.alertPlayMsg);
	values.put("course_info_url", data.courseInfoUrl);
	
	values.put("subject", data.subject);
	values.put("subject_color", data.subjectColor);
	values.put("auth_url", data.authURL);
	values.put("auth_time", data.authTime);
	values.put("json_column", data.jsonColumn);
	
	
	
	// Written to the download-request database, not to mDbContents.
	return (int) mDbDownloadRequest.insert("download_req_info", "", values);
}

	/**
	 * True when a request for the same site, user, course and lecture is already queued. It pairs
	 * with existFileByDownloadReq, which asks the same question of finished files. All four IDs
	 * are bound, so none may be null.
	 */
	@Override
	public synchronized boolean existDownloadReqInfo(ZoneDownloadReqData data) {
		Cursor cur = null;	
		cur = mDbDownloadRequest.query("download_req_info", 
						new String[]{
								"site_id",
								"user_id"
						},
						"site_id=? and " +
						"user_id=? and " +
						"course_id=? and " +
						"lecture_id=?",
						new String[]{
								data.siteID,
								data.userID,
								data.courseID,
								data.lectureID}, 
						null, 
						null, 
						null);
		
		return (cur != null && cur.getCount() > 0) ? true : false;
	}

	/**
	 * Every queued request in download_index order, the queue position set by addDownloadReqInfo.
	 * Columns are read by position 0 to 59 in table order; position 52 is not read, and
	 * published_date is looked up by name. An empty table gives an empty list.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadReqData> getDownloadReqInfo() {
		ArrayList<ZoneDownloadReqData> downloadReqData = 
				new ArrayList<ZoneDownloadReqData>();
		Cursor cur = mDbDownloadRequest.query("download_req_info",
				null, 
				null, 
				null, 
				null, 
				null, 
				"download_index ASC");
		
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadReqData data = new ZoneDownloadReqData();
				data.downloadID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.siteName = cur.getString(2);
				data.userID = cur.getString(3);
				data.pID = cur.getString(4);
				
				data.fileName = cur.getString(5);
				data.filePath = cur.getString(6);				
				data.fileID = cur.getInt(7);
				data.lmsID = cur.getInt(8);
				data.fileSize = cur.getLong(9);
				data.videoQuality = cur.getString(10);
				data.videoQualityName = cur.getString(11);
				data.isCert = (byte) cur.getInt(12);
				data.durationTime = cur.getString(13);
				data.userKey = cur.getString(14);
				data.etcInfo = cur.getString(15);
				data.extInfo = cur.getString(16);
				
				data.createTime = cur.getLong(17);
				data.courseID = cur.getString(18);
				data.courseName = cur.getString(19);
				data.courseImageURL = cur.getString(20);
				data.teacherName = cur.getString(21);
				data.lectureID = cur.getString(22);
				data.lectureName = cur.getString(23);
				data.lectureImageURL = cur.getString(24);
				data.courseURL = cur.getString(25);
				data.courseSeq = cur.getInt(26);
				data.lectureSeq = cur.getInt(27);
				data.jsonStringSubtitles = cur.getString(28);
				
				data.drmURL = cur.getString(29);
				data.drmTime = cur.getString(30);
				data.drmID = cur.getString(31);
				data.isDrmAuth = (byte) cur.getInt(32);
				data.limitUseTime = cur.getInt(33);
				data.useLimitMessage = cur.getString(34);
				data.certStartTime = cur.getLong(35);
				data.certEndTime = cur.getLong(36);
				
				data.lmsURL = cur.getString(37);
				data.lmsTime = cur.getString(38);
				data.playCurTime = cur.getString(39);
				data.studyTime = cur.getString(40);
				data.progressTime = cur.getString(41);
				data.jsonStringBookmark = cur.getString(42);
				data.jsonStringIndex = cur.getString(43);
				
				data.downURL = cur.getString(44);
				data.downloadIndex = cur.getInt(45);
				data.downloadStatus = cur.getInt(46);
				data.downloadResult = cur.getInt(47);				
				data.downloadLocation = cur.getInt(48);
				data.downloadMsg = cur.getString(49);				
				data.downloadTime = cur.getLong(50);
				
				data.downloadSize = cur.getLong(51);
				
				data.alertPlay = cur.getString(53);
				data.alertPlayMsg = cur.getString(54);
				data.courseInfoUrl = cur.getString(55);
				data.subject = cur.getString(56);
				data.subjectColor = cur.getString(57);
				
				data.authURL = cur.getString(58);
				data.authTime = cur.getString(59);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				downloadReqData.add(data);
			} while (cur.moveToNext());
			
			cur.close();
		}
		}
		
		return downloadReqData;
	}

	/**
	 * Queued requests for one course on a site, in download_index order, with the same positional
	 * mapping as the no-argument overload. Both IDs are bound, so neither may be null.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadReqData> 
		getDownloadReqInfo(String siteID, String courseID) {
		ArrayList<ZoneDownloadReqData> downloadReqData = 
				new ArrayList<ZoneDownloadReqData>();
		Cursor cur = mDbDownloadRequest.query(
				"download_req_info",
				null, 
				"site_id=? and " +
				"course_id=?", 
				new String[]{
					siteID,
					courseID}, 
				null, 
				null, 
				"download_index ASC");
		
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadReqData data = new ZoneDownloadReqData();
				data.downloadID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.siteName = cur.getString(2);
				data.userID = cur.getString(3);
				data.pID = cur.getString(4);
				
				data.fileName = cur.getString(5);
				data.filePath = cur.getString(6);				
				data.fileID = cur.getInt(7);
				data.lmsID = cur.getInt(8);
				data.fileSize = cur.getLong(9);
				data.videoQuality = cur.getString(10);
				data.videoQualityName = cur.getString(11);
				data.isCert = (byte) cur.getInt(12);
				data.durationTime = cur.getString(13);
				data.userKey = cur.getString(14);
				data.etcInfo = cur.getString(15);
				data.extInfo = cur.getString(16);
				
				data.createTime = cur.getLong(17);
				data.courseID = cur.getString(18);
				data.courseName = cur.getString(19);
				data.courseImageURL = cur.getString(20);
				data.teacherName = cur.getString(21);
				data.lectureID = cur.getString(22);
				data.lectureName = cur.getString(23);
				data.lectureImageURL = cur.getString(24);
				data.courseURL = cur.getString(25);
				data.courseSeq = cur.getInt(26);
				data.lectureSeq = cur.getInt(27);
				data.jsonStringSubtitles = cur.getString(28);
				
				data.drmURL = cur.getString(29);
				data.drmTime = cur.getString(30);
				data.drmID = cur.getString(31);
				data.isDrmAuth = (byte) cur.getInt(32);
				data.limitUseTime = cur.getInt(33);
				data.useLimitMessage = cur.getString(34);
				data.certStartTime = cur.getLong(35);
				data.certEndTime = cur.getLong(36);
				
				data.lmsURL = cur.getString(37);
				data.lmsTime = cur.getString(38);
				data.playCurTime = cur.getString(39);
				data.studyTime = cur.getString(40);
				data.progressTime = cur.getString(41);
				data.jsonStringBookmark = cur.getString(42);
				data.jsonStringIndex = cur.getString(43);
				
				data.downURL = cur.getString(44);
				data.downloadIndex = cur.getInt(45);
				data.downloadStatus = cur.getInt(46);
				data.downloadResult = cur.getInt(47);				
				data.downloadLocation = cur.getInt(48);
				data.downloadMsg = cur.getString(49);				
				data.downloadTime = cur.getLong(50);
				
				data.downloadSize = cur.getLong(51);
				
				data.alertPlay = cur.getString(53);
				data.alertPlayMsg = cur.getString(54);
				data.courseInfoUrl = cur.getString(55);
				data.subject = cur.getString(56);
				data.subjectColor = cur.getString(57);
				
				data.authURL = cur.getString(58);
				data.authTime = cur.getString(59);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				downloadReqData.add(data);
			} while (cur.moveToNext());
			
			cur.close();
		}
		}
		
		return downloadReqData;
	}

	/**
	 * Narrows the queue to one lecture of a course on a site and returns every matching request in
	 * download_index order, using the same positional mapping.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadReqData> 
		getDownloadReqInfo(String siteID, String courseID,
		String lectureID) {
		ArrayList<ZoneDownloadReqData> downloadReqData = 
				new ArrayList<ZoneDownloadReqData>();
		Cursor cur = mDbDownloadRequest.query(
				"download_req_info",
				null, 
				"site_id=? and " +
				"course_id=? and " +
				"lecture_id=?", 
				new String[]{
					siteID,
					courseID,
					lectureID}, 
				null, 
				null, 
				"download_index ASC");
		
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadReqData data = new ZoneDownloadReqData();
				data.downloadID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.siteName = cur.getString(2);
				data.userID = cur.getString(3);
				data.pID = cur.getString(4);
				
				data.fileName = cur.getString(5);
				data.filePath = cur.getString(6);				
				data.fileID = cur.getInt(7);
				data.lmsID = cur.getInt(8);
				data.fileSize = cur.getLong(9);
				data.videoQuality = cur.getString(10);
				data.videoQualityName = cur.getString(11);
				data.isCert = (byte) cur.getInt(12);
				data.durationTime = cur.getString(13);
				data.userKey = cur.getString(14);
				data.etcInfo = cur.getString(15);
				data.extInfo = cur.getString(16);
				
				data.createTime = cur.getLong(17);
				data.courseID = cur.getString(18);
				data.courseName = cur.getString(19);
				data.courseImageURL = cur.getString(20);
				data.teacherName = cur.getString(21);
				data.lectureID = cur.getString(22);
				data.lectureName = cur.getString(23);
				data.lectureImageURL = cur.getString(24);
				data.courseURL = cur.getString(25);
				data.courseSeq = cur.getInt(26);
				data.lectureSeq = cur.getInt(27);
				data.jsonStringSubtitles = cur.getString(28);
				
				data.drmURL = cur.getString(29);
				data.drmTime = cur.getString(30);
				data.drmID = cur.getString(31);
				data.isDrmAuth = (byte) cur.getInt(32);
				data.limitUseTime = cur.getInt(33);
				data.useLimitMessage = cur.getString(34);
				data.certStartTime = cur.getLong(35);
				data.certEndTime = cur.getLong(36);
				
				data.lmsURL = cur.getString(37);
				data.lmsTime = cur.getString(38);
				data.playCurTime = cur.getString(39);
				data.studyTime = cur.getString(40);
				data.progressTime = cur.getString(41);
				data.jsonStringBookmark = cur.getString(42);
				data.jsonStringIndex = cur.getString(43);
				
				data.downURL = cur.getString(44);
				data.downloadIndex = cur.getInt(45);
				data.downloadStatus = cur.getInt(46);
				data.downloadResult = cur.getInt(47);				
				data.downloadLocation = cur.getInt(48);
				data.downloadMsg = cur.getString(49);				
				data.downloadTime = cur.getLong(50);
				
				data.downloadSize = cur.getLong(51);
				
				data.alertPlay = cur.getString(53);
				data.alertPlayMsg = cur.getString(54);
				data.courseInfoUrl = cur.getString(55);
				data.subject = cur.getString(56);
				data.subjectColor = cur.getString(57);
				
				data.authURL = cur.getString(58);
				data.authTime = cur.getString(59);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				downloadReqData.add(data);
			} while (cur.moveToNext());
			
			cur.close();
		}
		}
		
		return downloadReqData;
	}


	/**
	 * Builds one status string for a batch of "courseID|lectureID" keys by checking the request
	 * queue and the stored files for each. Each key is echoed with its state, and entries are
	 * joined by commas. For example, {"c1|l1", "c1|l2"}, where l1 is only queued and l2 is in
	 * file_info, gives "c1|l1|1,c1|l2|0". A key without '|' makes the whole call return null.
	 * Matching ignores site and user.
	 */
	@Override
	public synchronized StringBuffer downloadStatus(String[] courseLectureIDs) {
		// 상태 값은 다음과 같다.
		//   -1 : 미다운로드, 
		//    1 : 다운로드 요청 상태 
		//    0 : 다운로드 완료 상태
		
		StringBuffer statusMsg = new StringBuffer();
		
		for (int i = 0; i < courseLectureIDs.length; i++) {
			// split takes a regular expression, so the pipe is escaped. Parts after the second are
			// ignored for the lookup, but the original key is echoed unchanged.
			String[] textMsg = courseLectureIDs[i].split("\\|");
			String msg = null;
			if (textMsg.length < 2) {
				return null;
			}
			
			String courseID = textMsg[0];
			String lectureID = textMsg[1];
			
			// 다운로드 요청 상태 점검
			Cursor cursorReq = mDbDownloadRequest.query(
					"download_req_info",
					null, 
					"course_id=? and " +
					"lecture_id=?", 
					new String[]{
						courseID,
						lectureID},
					null, 
					null, 
					null);
			
			// 다운로드 완료 상태 점검
			Cursor cursorDown = mDbContents.query(
					"file_info",
					null,
					"course_id=? and " +
					"lecture_id=?", 
					new String[]{
						courseID,
						lectureID},
					null, 
					null, 
					null);
			
			// A stored file takes priority over a queued request: any file_info match yields "0",
			// a request alone yields "1", and neither yields "-1".
			if (cursorReq.getCount() > 0 || cursorDown.getCount() > 0) {
				// 다운로드 요청 시는 reqTable만 저장되기에
				// downTable 저장 유무로 다운로드 상태 판단
				
				if (cursorReq.getCount() > 0) {
					if (cursorDown.getCount() <= 0) { 
						msg = "1";
					} else {
						// 다운로드 완료 추정
						msg = "0";
					}
				} else { 
					if (cursorDown.getCount() > 0) { 
						// 다운로드 완료
						msg = "0";
					} else { 
						// 미다운로드
						msg = "-1";
					}
				}
			} else { 	
				// 미다운로드
				msg = "-1";		
			}
			
			// Both cursors are closed before the next key, so a long batch does not keep one open
			// cursor per key.
			cursorReq.close();
			cursorDown.close();
			
			statusMsg.append(courseLectureIDs[i]).append("|").append(msg);
			// The comma goes only between entries, so an empty input array returns an empty
			// buffer.
			if (i < (courseLectureIDs.length - 1) ) {
				statusMsg.append(",");
			}
		}
		
		return statusMsg;
	}

	/**
	 * True when any stored file has this course and lecture, on any site and for any user; only
	 * the row count is used.
	 */
	@Override
	public synchronized boolean 
		getDownloadStatusByCL(String courseID, String lectureID) {
		// 다운로드 완료 상태 점검
		Cursor cursorDown = mDbContents.query(
				"file_info",
				null,
				"course_id=? and " +
				"lecture_id=?", 
				new String[]{
					courseID,
					lectureID},
				null, 
				null, 
				null);
		
		return (cursorDown.getCount() > 0) ? true : false;
	}

	/**
	 * Loads the first stored file for a course and lecture across all sites and users, lowest
	 * lecture_id and video_quality first. Returns an empty ZoneDownloadData when nothing matches.
	 * The mapping stops at position 33, so studyDay, authURL, authTime and jsonColumn keep their
	 * defaults, and progressTimeExit is not read from lms_info.
	 */
	@Override
	public synchronized ZoneDownloadData getFileInfoDetail(String courseID,
			String lectureID) {
		
		ZoneDownloadData data = new ZoneDownloadData();
		Cursor cur = mDbContents.query(
				"file_info", 
				null, 
				"course_id=? and " +
				"lecture_id=?",
				new String[]{courseID, lectureID}, 
				null, 
				null, 
				"lecture_id ASC, video_quality ASC");
		if (cur != null) {
		if (cur.moveToFirst()) {
			data.fileID = cur.getInt(0);
			data.siteID = cur.getString(1);
			data.userID = cur.getString(2);
			
			data.fileName = cur.getString(3);
			data.filePath = cur.getString(4);
			data.fileSize = cur.getLong(5);
			data.videoQuality = cur.getString(6);
			data.videoQualityName = cur.getString(7);
			data.isCert = (byte) cur.getInt(8);
			data.certStartTime = cur.getLong(9);
			data.certEndTime = cur.getLong(10);
			
			data.createTime = cur.getLong(11);
			data.durationTime = cur.getString(12);
			data.extInfo = cur.getString(13);
			
			data.courseID = cur.getString(14);

			data.lectureID = cur.getString(15);
			data.lectureName = cur.getString(16);
			data.lectureImagePath = cur.getString(17);
			data.lectureSeq = cur.getInt(18);
			data.lectureAllSeq = cur.getInt(19);
			
			data.drmURL = cur.getString(20);
			data.drmTime = cur.getString(21);
			
			data.lmsID = cur.getInt(22);
			data.pID = cur.getString(23);

			data.drmID = cur.getString(24);
			data.isDrmAuth = (byte) cur.getInt(25);
			data.limitUseTime = cur.getInt(26);
			data.useLimitMessage = cur.getString(27);
			data.lastTime = cur.getLong(28);
			
			data.alertPlay = cur.getString(30);
			data.alertPlayMsg = cur.getString(31);
			
			data.prevData = cur.getString(32);
			data.nextData = cur.getString(33);
			
			int idx;
			if((idx = cur.getColumnIndex("published_date")) >= 0)
				data.publishedDate = cur.getString(idx);
			else 
				data.publishedDate = "20291231";
			
			Cursor curSite = mDbContents.query(
					"site_info", 
					new String[]{"site_name"}, 
					"site_id=?",
					new String[]{data.siteID}, null, null, null);
			if (curSite != null) {
			if (curSite.moveToFirst()) {
				data.siteName = curSite.getString(0);
			}
			curSite.close();
			}
			
			Cursor curSubtitle = mDbContents.query(
					"subtitles_info", 
					new String[]{
						"subtitles_id",
						"subtitles_title",
						"subtitles_path",
						"subtitles_char"}, 
					"file_id=?",
					new String[]{Integer.toString(data.fileID)}, null, null, null);
			data.arrayListSubtitles = new ArrayList<SubtitlesData>();
			if (curSubtitle != null) {
			if (curSubtitle.moveToFirst()) {
				do {
					SubtitlesData dataSubtitles = new SubtitlesData();
					dataSubtitles.subtitlesID = curSubtitle.getInt(0);
					dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
					dataSubtitles.subtitlesPath = curSubtitle.getString(2);
					dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
					data.arrayListSubtitles.add(dataSubtitles);
				}while (curSubtitle.moveToNext());
			}
			curSubtitle.close();
			}  
			
			if (data.courseID != null) {
				Cursor curCourse = mDbContents.query(
						"course_info", 
						new String[]{
							"course_name", 
							"course_image_path",
							"teacher_name",
							"course_url",
							"course_seq",
							"course_info_url",
							"subject",
							"subject_color"
						}, 
						"course_id=?",
						new String[]{data.courseID}, null, null, null);
				if (curCourse != null) {
				if (curCourse.moveToFirst()) {
					data.courseName = curCourse.getString(0);
					data.courseImagePath = curCourse.getString(1);
					data.teacherName = curCourse.getString(2);
					data.courseURL = curCourse.getString(3);
					data.courseSeq = curCourse.getInt(4);
					data.courseInfoUrl = curCourse.getString(5);
					data.subject = curCourse.getString(6);
					data.subjectColor = curCourse.getString(7);
				}
				curCourse.close();
				}
			}
			
			// lms info 처리
			String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
			Cursor curLMS = mDbContents.rawQuery(query, null);
			if (curLMS != null) {
			if (curLMS.moveToFirst()) {
				data.lmsID = curLMS.getInt(0);
				data.lmsURL = curLMS.getString(1);
				data.lmsTime = curLMS.getString(2);
				data.playCurTime = curLMS.getString(3);
				data.studyTime = curLMS.getString(4);
				data.progressTime = curLMS.getString(5);
				data.progressRate = curLMS.getInt(6);
				
			}
			curLMS.close();
			}
			
			//bookmark 처리
			String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
			Cursor curBookmark = mDbContents.rawQuery(query1, null);
			if (curBookmark != null) {
			if (curBookmark.moveToFirst()) {
				do {
					BookmarkData bData = new BookmarkData();
					bData.title = curBookmark.getString(1);
					bData.startTime = curBookmark.getString(2);
					data.arrayListBookmark.add(bData);
				}while (curBookmark.moveToNext());
				
			}
			curBookmark.close();
			}	
			
			
			//index 처리
			String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
			Cursor curIndex = mDbContents.rawQuery(query2, null);
			if (curIndex != null) {
			if (curIndex.moveToFirst()) {
				do {
					IndexData indexData = new IndexData();
					indexData.title = curIndex.getString(1);
					indexData.startTime = curIndex.getString(2);
					indexData.endTime = curIndex.getString(3);
					indexData.url = curIndex.getString(5);
					data.arrayListIndex.add(indexData);
				}while (curIndex.moveToNext());
				
			}
			curIndex.close();
			}
			
		}
		cur.close();
		}
		
		return data;
	}

	@Override
	public synchronized ZoneDownloadData getFileInfoDetail(String siteID, String courseID,
			String lectureID) {
		return null;
	}

	@Override
	public synchronized ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteID, String courseID,
			String lectureID) {
		return null;
	}

	@Override
	public synchronized int updateFileInfo(ZoneDownloadData data) {
		return 0;
	}

	/**
	 * Looks a course up by ID alone, across sites and users. The loop copies every matching row
	 * into the same object, so with several matches the last row in course_seq order, the one with
	 * the highest course_seq, is what is returned. No match sets noLecture to true instead of
	 * returning null.
	 */
	@Override
	public synchronized CourseInfoData getCourseInfoDataByCourseID(String courseID) {

		CourseInfoData data = new CourseInfoData();
		
		Cursor cur = mDbContents.query(
				"course_info", 
				new String[]{
					"course_id", 
					"course_name", 
					"course_image_path",
					"teacher_name",
					"course_url",
					"course_seq",
					"user_id",
					"site_id",
					"course_info_url",
					"subject",
					"subject_color"
				}, 
				"course_id=?",
				new String[]{courseID}, 
				null, 
				null, 
				"course_seq ASC");
		// The null check comes before moveToFirst, so a null cursor also reaches the noLecture
		// branch.
		if (cur != null && cur.moveToFirst()) {
			do {
				data.courseID = cur.getString(0);
				data.courseName = cur.getString(1);
				data.courseImagePath = cur.getString(2);
				data.teacherName = cur.getString(3);
				data.courseURL = cur.getString(4);
				data.courseSeq = cur.getInt(5);
				data.userID = cur.getString(6);
				data.siteID = cur.getString(7);
				data.courseInfoUrl = cur.getString(8);
				data.subject = cur.getString(9);
				data.subjectColor = cur.getString(10);
			} while (cur.moveToNext());
			
			cur.close();
		}else{
			data.noLecture = true;
		}
		
		return data;
	}

	
	/**
	 * Combines a course's row with the certificate state of its files. The course row is matched
	 * on site and course; the file query adds the user when one is given. Only the first file in
	 * lecture_id, video_quality order sets isCert, endTime and the remaining days. noLecture is
	 * true exactly when no file matches, even if the course row exists.
	 */
	@Override
	public synchronized CourseInfoData getCourseInfoData(String siteID, String userID, String courseID) {
		ArrayList<ZoneDownloadReqData> certificate = new ArrayList<ZoneDownloadReqData>();
		CourseInfoData data1 = new CourseInfoData();
		Cursor cur = mDbContents.query(
				"course_info", 
				new String[]{
					"course_id", 
					"course_name", 
					"course_image_path",
					"teacher_name",
					"course_url",
					"course_seq",
					"user_id",
					"course_info_url",
					"subject",
					"subject_color"
				}, 
				"site_id=? and " +
						"course_id=?",
						new String[]{siteID, courseID}, 
						null, 
						null, 
						"course_seq ASC");
		
		Cursor cert;
		// With a userID the certificate comes from that user's files; without one, from any user's
		// files of the course.
		if (StringUtil.isNotBlank(userID)) {
			cert = mDbContents.query(
					"file_info", 
					new String[]{
						"site_id",
						"user_id",
						"is_cert",
						"cert_end_time"
										
					}, 
					"site_id=? and " +
					"user_id=? and " +
					"course_id=?", 
					new String[]{siteID, userID, courseID}, 
					null, 
					null, 
					"lecture_id ASC, video_quality ASC");
		} else {
			cert = mDbContents.query(
					"file_info", 
					new String[]{
						"site_id",
						"user_id",
						"is_cert",
						"cert_end_time"
					}, 
					"site_id=? and " +
					"course_id=?", 
					new String[]{siteID, courseID}, 
					null, 
					null, 
					"lecture_id ASC, video_quality ASC");
		}
		// Every matching file is collected, but only the first entry is used below.
		if(cert != null && cert.moveToFirst()){
			do {
				ZoneDownloadReqData data = new ZoneDownloadReqData();
				data.siteID = cert.getString(0);
				data.userID = cert.getString(1);
				data.isCert = (byte) cert.getInt(2);
				data.certEndTime = cert.getLong(3);
				certificate.add(data);
			} while(cert.moveToNext());
			cert.close();		
		}
		
		if (cur != null) {
			if (cur.moveToFirst()) {		
				data1.courseID = cur.getString(0);
				data1.courseName = cur.getString(1);
				data1.courseImagePath = cur.getString(2);
				data1.teacherName = cur.getString(3);
				data1.courseURL = cur.getString(4);
				data1.courseSeq = cur.getInt(5);
				data1.userID = cur.getString(6);
				data1.courseInfoUrl = cur.getString(7);
				data1.subject = cur.getString(8);
				data1.subjectColor = cur.getString(9);
				data1.siteID = siteID;
				cur.close();
			}
		}
		// Example: a first file with is_cert 1 and a cert_end_time 36 hours ahead gives isCert
		// true and intRemainTime 2, since 129600 / 86400 = 1 and getIntRemainTime adds one.
		if(certificate.size() > 0){
			ZoneDownloadReqData tmp = certificate.get(0);
			data1.noLecture = false;
			data1.isCert = (tmp.isCert > 0) ? true : false;
			data1.endTime = ContentsDatabaseUtil.getFormatDate(tmp.certEndTime);
			data1.intRemainTime = getIntRemainTime(tmp.certEndTime);
			data1.remainTime = ContentsDatabaseUtil.getRemainTime(tmp.certEndTime);
			
		}else{
			data1.noLecture = true;
		}	
		return data1;
	}
	
	/**
	 * Whole days left until certEndTime, given in seconds since the epoch, plus one. Example:
	 * 90000 s ahead gives 90000 / 86400 = 1, returned as 2; 3600 s ahead gives 0, returned as 1.
	 * Java integer division truncates toward zero, so 3600 s past the end also returns 1, while
	 * 90000 s past returns -1 + 1 = 0.
	 */
	public synchronized int getIntRemainTime(long certEndTime) {
		long current = System.currentTimeMillis() / 1000;
		long RemainTime = (certEndTime - current) / 86400;
		int inttime = (int) RemainTime + 1;
		return inttime;
	}

	
	/**
	 * Counts courses per site in one query: course_info grouped by site_id, left-joined to
	 * site_info for the name. A site with courses but no site_info row therefore still appears,
	 * with a null siteName. user_id is not grouped, so SQLite takes it from one of that site's
	 * course rows. Results come in site_id order, with courseCount holding each site's total.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadData> getAllSiteInfoCourse() {

		ArrayList<ZoneDownloadData> dataSiteInfoCourseList = new ArrayList<ZoneDownloadData>();
		Cursor cur = mDbContents.rawQuery("SELECT count(ci.course_id), ci.site_id, si.site_name, ci.user_id FROM course_info"
				+ " ci LEFT JOIN site_info si ON si.site_id = ci.site_id "
				+ "GROUP BY ci.site_id ORDER BY ci.site_id", null);
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadData data = new ZoneDownloadData();
				data.courseCount = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.siteName = cur.getString(2);
				data.userID = cur.getString(3);
				
				dataSiteInfoCourseList.add(data);
			} while (cur.moveToNext());
			cur.close();
		}
		}

		return dataSiteInfoCourseList;
	}

	/**
	 * One site by ID, read by position from all its columns. An unknown ID returns an empty
	 * SiteInfoData rather than null.
	 */
	@Override
	public synchronized SiteInfoData getSiteInfoBySiteID(String siteID) {

		ArrayList<SiteInfoData> dataCourseList = new ArrayList<SiteInfoData>();
		Cursor cur = mDbContents.query(
				"site_info", 
				null, 
				"site_id=?", 
				new String[]{siteID}, 
				null, 
				null, 
				"site_id ASC");
		SiteInfoData siteInfoData = new SiteInfoData();
		if (cur != null) {
		if (cur.moveToFirst()) {
			
				siteInfoData.siteID = cur.getString(0);
				siteInfoData.siteName = cur.getString(1);
				siteInfoData.siteInfo = cur.getString(2);
				siteInfoData.siteImagePath = cur.getString(3);
				siteInfoData.siteSeq = cur.getInt(4);
			cur.close();
		}
		}

		return siteInfoData;
	}

	/**
	 * Same filter and ordering as getAllFileInfoDetail(siteID, courseID), with certificate fields
	 * and a course count added. study_day, auth and json columns are not read, and
	 * progressTimeExit is not taken from lms_info. A blank siteID returns an empty list.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadData> getAllLectureDetail(String siteID, String courseID) {
		ArrayList<ZoneDownloadData> dataList = new ArrayList<ZoneDownloadData>();
		if (StringUtil.isBlank(siteID)) {
			return dataList;
		}
		
		Cursor cur = null;
		
		if (StringUtil.isNotBlank(courseID)) {			
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=? and " +
					"course_id=?",
					new String[]{siteID, courseID}, null, null,
					"lecture_seq ASC");
		} else {
			cur = mDbContents.query(
					"file_info", 
					null, 
					"site_id=?",
					new String[]{siteID}, null, null,
					"lecture_all_seq ASC");
		}
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadData data = new ZoneDownloadData();
				data.fileID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.userID = cur.getString(2);
				
				data.fileName = cur.getString(3);
				data.filePath = cur.getString(4);
				data.fileSize = cur.getLong(5);
				data.videoQuality = cur.getString(6);
				data.videoQualityName = cur.getString(7);
				data.isCert = (byte) cur.getInt(8);
				data.certStartTime = cur.getLong(9);
				data.certEndTime = cur.getLong(10);
				
				data.createTime = cur.getLong(11);
				data.durationTime = cur.getString(12);
				data.extInfo = cur.getString(13);
				
				data.courseID = cur.getString(14);

				data.lectureID = cur.getString(15);
				data.lectureName = cur.getString(16);
				data.lectureImagePath = cur.getString(17);
				data.lectureSeq = cur.getInt(18);
				data.lectureAllSeq = cur.getInt(19);
				
				data.drmURL = cur.getString(20);
				data.drmTime = cur.getString(21);
				
				data.lmsID = cur.getInt(22);
				data.pID = cur.getString(23);

				data.drmID = cur.getString(24);
				data.isDrmAuth = (byte) cur.getInt(25);
				data.limitUseTime = cur.getInt(26);
				data.useLimitMessage = cur.getString(27);
				data.lastTime = cur.getLong(28);
				
				data.prevData = cur.getString(32);
				data.nextData = cur.getString(33);
				
				// Position 10, the value read into certEndTime above, feeds all three derived
				// fields: the formatted end date, the day count from getIntRemainTime and the
				// remaining-time text from ContentsDatabaseUtil.
				data.endTime = ContentsDatabaseUtil.getFormatDate(cur.getLong(10));
				data.intRemainTime = getIntRemainTime(cur.getLong(10));
				data.remainTime = ContentsDatabaseUtil.getRemainTime(cur.getLong(10));
				
				int idx;
				data.alertPlay = cur.getString(30);
				data.alertPlayMsg = cur.getString(31);
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				Cursor curSite = mDbContents.query(
						"site_info", 
						new String[]{"site_name"}, 
						"site_id=?",
						new String[]{data.siteID}, null, null, null);
				if (curSite != null) {
				if (curSite.moveToFirst()) {
					data.siteName = curSite.getString(0);
				}
				curSite.close();
				}
				
				Cursor curSubtitle = mDbContents.query(
						"subtitles_info", 
						new String[]{
							"subtitles_id",
							"subtitles_title",
							"subtitles_path",
							"subtitles_char"}, 
						"file_id=?",
						new String[]{Integer.toString(data.fileID)}, null, null, null);
				data.arrayListSubtitles = new ArrayList<SubtitlesData>();
				if (curSubtitle != null) {
				if (curSubtitle.moveToFirst()) {
					do {
						SubtitlesData dataSubtitles = new SubtitlesData();
						dataSubtitles.subtitlesID = curSubtitle.getInt(0);
						dataSubtitles.subtitlesTitle = curSubtitle.getString(1);
						dataSubtitles.subtitlesPath = curSubtitle.getString(2);
						dataSubtitles.subtitlesCharSet = curSubtitle.getString(3);
						data.arrayListSubtitles.add(dataSubtitles);
					}while (curSubtitle.moveToNext());
				}
				curSubtitle.close();
				}
				
				if (data.courseID != null) {
					// count(course_id) makes this an aggregate without GROUP BY, so it always
					// yields exactly one row. The other columns come from a matching row, and
					// courseCount is how many course_info rows share the course ID, for example 2
					// when two rows do. With no match the row still exists, with null text values
					// and a count of 0.
					Cursor curCourse = mDbContents.query(
							"course_info", 
							new String[]{
								"course_name", 
								"course_image_path",
								"teacher_name",
								"course_url",
								"course_seq",
								"count(course_id)",
								"course_info_url",
								"subject",
								"subject_color"
							}, 
							"course_id=?",
							new String[]{data.courseID}, null, null, null);
					if (curCourse != null) {
					if (curCourse.moveToFirst()) {
						data.courseName = curCourse.getString(0);
						data.courseImagePath = curCourse.getString(1);
						data.teacherName = curCourse.getString(2);
						data.courseURL = curCourse.getString(3);
						data.courseSeq = curCourse.getInt(4);
						data.courseCount = curCourse.getInt(5);
						data.courseInfoUrl = curCourse.getString(6);
						data.subject = curCourse.getString(7);
						data.subjectColor = curCourse.getString(8);
					}	
					curCourse.close();
					}
				}

				// lms info 처리
				String query = "SELECT * FROM lms_info WHERE file_id = " + data.fileID;
				Cursor curLMS = mDbContents.rawQuery(query, null);
				if (curLMS != null) {
				if (curLMS.moveToFirst()) {
					data.lmsID = curLMS.getInt(0);
					data.lmsURL = curLMS.getString(1);
					data.lmsTime = curLMS.getString(2);
					data.playCurTime = curLMS.getString(3);
					data.studyTime = curLMS.getString(4);
					data.progressTime = curLMS.getString(5);
					data.progressRate = curLMS.getInt(6);
					
				}
				curLMS.close();
				}
				
				//bookmark 처리
				String query1 = "SELECT * FROM bookmark_info WHERE file_id = " + data.fileID;
				Cursor curBookmark = mDbContents.rawQuery(query1, null);
				if (curBookmark != null) {
				if (curBookmark.moveToFirst()) {
					do {
						BookmarkData bData = new BookmarkData();
						bData.title = curBookmark.getString(1);
						bData.startTime = curBookmark.getString(2);
						data.arrayListBookmark.add(bData);
					}while (curBookmark.moveToNext());
					
				}
				curBookmark.close();
				}	
				
				
				//index 처리
				String query2 = "SELECT * FROM index_info WHERE file_id = " + data.fileID;
				Cursor curIndex = mDbContents.rawQuery(query2, null);
				if (curIndex != null) {
				if (curIndex.moveToFirst()) {
					do {
						IndexData indexData = new IndexData();
						indexData.title = curIndex.getString(1);
						indexData.startTime = curIndex.getString(2);
						indexData.endTime = curIndex.getString(3);
						indexData.url = curIndex.getString(5);
						data.arrayListIndex.add(indexData);
						
					}while (curIndex.moveToNext());
					
				}
				curIndex.close();
				}
				
				dataList.add(data);
				
			} while (cur.moveToNext());
			
		}
		cur.close();
		}
		
		return dataList;
	}

	/**
	 * Same mapping as getDownloadReqInfo(), plus courseCount for each request: the number of
	 * queued requests with the same course and site. That takes one extra COUNT query per request;
	 * for example, 30 queued requests run 31 queries.
	 */
	@Override
	public synchronized ArrayList<ZoneDownloadReqData> getAllDownloadReqInfo() {
		ArrayList<ZoneDownloadReqData> downloadReqData = 
				new ArrayList<ZoneDownloadReqData>();
		Cursor cur = mDbDownloadRequest.query("download_req_info",
				null, 
				null, 
				null, 
				null, 
				null, 
				"download_index ASC");
		
		if (cur != null) {
		if (cur.moveToFirst()) {
			do {
				ZoneDownloadReqData data = new ZoneDownloadReqData();
				data.downloadID = cur.getInt(0);
				data.siteID = cur.getString(1);
				data.siteName = cur.getString(2);
				data.userID = cur.getString(3);
				data.pID = cur.getString(4);
				
				data.fileName = cur.getString(5);
				data.filePath = cur.getString(6);				
				data.fileID = cur.getInt(7);
				data.lmsID = cur.getInt(8);
				data.fileSize = cur.getLong(9);
				data.videoQuality = cur.getString(10);
				data.videoQualityName = cur.getString(11);
				data.isCert = (byte) cur.getInt(12);
				data.durationTime = cur.getString(13);
				data.userKey = cur.getString(14);
				data.etcInfo = cur.getString(15);
				data.extInfo = cur.getString(16);
				
				data.createTime = cur.getLong(17);
				data.courseID = cur.getString(18);
				data.courseName = cur.getString(19);
				data.courseImageURL = cur.getString(20);
				data.teacherName = cur.getString(21);
				data.lectureID = cur.getString(22);
				data.lectureName = cur.getString(23);
				data.lectureImageURL = cur.getString(24);
				data.courseURL = cur.getString(25);
				data.courseSeq = cur.getInt(26);
				data.lectureSeq = cur.getInt(27);
				data.jsonStringSubtitles = cur.getString(28);
				
				data.drmURL = cur.getString(29);
				data.drmTime = cur.getString(30);
				data.drmID = cur.getString(31);
				data.isDrmAuth = (byte) cur.getInt(32);
				data.limitUseTime = cur.getInt(33);
				data.useLimitMessage = cur.getString(34);
				data.certStartTime = cur.getLong(35);
				data.certEndTime = cur.getLong(36);
				
				data.lmsURL = cur.getString(37);
				data.lmsTime = cur.getString(38);
				data.playCurTime = cur.getString(39);
				data.studyTime = cur.getString(40);
				data.progressTime = cur.getString(41);
				data.jsonStringBookmark = cur.getString(42);
				data.jsonStringIndex = cur.getString(43);
				
				data.downURL = cur.getString(44);
				data.downloadIndex = cur.getInt(45);
				data.downloadStatus = cur.getInt(46);
				data.downloadResult = cur.getInt(47);				
				data.downloadLocation = cur.getInt(48);
				data.downloadMsg = cur.getString(49);				
				data.downloadTime = cur.getLong(50);
				
				data.downloadSize = cur.getLong(51);
				
				data.alertPlay = cur.getString(53);
				data.alertPlayMsg = cur.getString(54);
				data.courseInfoUrl = cur.getString(55);
				data.subject = cur.getString(56);
				data.subjectColor = cur.getString(57);
				
				data.authURL = cur.getString(58);
				data.authTime = cur.getString(59);
				
				int idx;
				if((idx = cur.getColumnIndex("published_date")) >= 0)
					data.publishedDate = cur.getString(idx);
				else 
					data.publishedDate = "20291231";
				
				
				String query = "SELECT COUNT(*) FROM download_req_info"
						+ " WHERE course_id = ?"
						+ " AND site_id = ?";
				// String.valueOf turns a null ID into the text "null", and that text is what gets
				// bound and compared.
				Cursor curCourseCount = mDbDownloadRequest.rawQuery(query,
						new String[]{String.valueOf(data.courseID), String.valueOf(data.siteID)});
				if (curCourseCount != null) {
				if (curCourseCount.moveToFirst()) {
					data.courseCount = curCourseCount.getInt(0);
					
				}
				}
				downloadReqData.add(data);
				curCourseCount.close();
			} while (cur.moveToNext());
			
			cur.close();
		}
		}
		
		return downloadReqData;
	}	

	/**
	 * Writes each list entry through addIndexData. The list must not be null; an empty list writes
	 * nothing. Entries that share a start time end up as one row, holding the last entry's title
	 * and url.
	 */
	protected synchronized void addIndexInfo(int fileId,ArrayList<IndexData> indexDataList){
		for (IndexData indexData : indexDataList) {
			addIndexData(fileId, indexData);
		}
	}

	/**
	 * Insert-or-update keyed on file_id plus index_start_time. Title, start time, url and file_id
	 * are written. endTime, which the readers take from position 3, is not part of these values.
	 */
	private synchronized void addIndexData(int fileID, IndexData indexData) {
		Cursor cur = mDbContents.query("index_info",
				new String[]{"index_start_time"}, 
								"file_id=? and " + 
								"index_start_time=?", 
								new String[]{Integer.toString(fileID), indexData.startTime}, 
								null, null, null);
		
		boolean isSaveCheck = false;
		if (cur != null) {
			if (cur.moveToFirst()) {
				cur.close();
				isSaveCheck = true;  			//index 저장 여부를 판단
			}
		}
		ContentValues values = new ContentValues();
		values.put("index_title", indexData.title);
		values.put("index_start_time", indexData.startTime);	
		values.put("url", indexData.url);
		values.put("file_id", fileID);
		
		if (isSaveCheck) {
			mDbContents.update("index_info", 
					values, 
					"file_id=? and " +
					"index_start_time=?",
					new String[]{Integer.toString(fileID), indexData.startTime});
			
		} else {
			mDbContents.insert("index_info", "", values);
		}
		
	}	
	
	/**
	 * Removes the index entry with this start time for the file, if present. The lookup beforehand
	 * decides whether the delete runs at all, and no count is returned.
	 */
	public synchronized void deleteIndexData(int fileID, IndexData indexData) { 
		Cursor cur = mDbContents.query("index_info",
				new String[]{"index_start_time"}, 
								"file_id=? and " + 
								"index_start_time=?", 
								new String[]{Integer.toString(fileID), indexData.startTime}, 
								null, null, null);
		
		boolean isDeleteIndexData = false;
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				isDeleteIndexData = true;  			//index 삭제 여부를 판단
				cur.close();
			}
		}
		
		if(isDeleteIndexData){
			mDbContents.delete("index_info", 
					"file_id=? and " +
					"index_start_time=?",
					new String[]{Integer.toString(fileID), indexData.startTime});
		}
	}
	
	/**
	 * Removes every index row of a file and returns how many were deleted. updateFileInfo calls it
	 * before rewriting the index, and deleteFileInfoDetail after removing the file.
	 */
	private synchronized int deleteIndexByFileID(int fileID) {
		return mDbContents.delete("index_info", 
							"file_id=?",
							new String[]{Integer.toString(fileID)});
	}
}
