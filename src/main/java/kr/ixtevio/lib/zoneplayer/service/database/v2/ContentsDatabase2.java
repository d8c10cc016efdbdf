/*
 * Stores downloaded lecture files and their related data in one SQLite database, and queued
 * download requests in a second one, behind a single shared instance. Writes start at addFileInfo
 * or updateFileInfo. These upsert the site row first, then write the file_info row, and then use
 * its file_id to key the subtitle, course, LMS, bookmark and index rows. Readers map a file_info
 * row by fixed column position. Depending on the method, they then join in site name, subtitles,
 * course, LMS, bookmark and index data, with one extra query per table per file. File deletes
 * remove the file_info row first and clear the child rows only when that delete reported success.
 * Only the file insert and update methods, emptyDatabase and addDownloadReqInfo are synchronized;
 * queries, deletes and progress saves run without that lock.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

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
import kr.ixtevio.lib.zoneplayer.service.database.ORDER;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/**
 * Only one instance exists, reached through _getInstance, so every caller shares the same two open
 * database handles, mDbContents and mDbDownloadRequest, which this class assigns but does not
 * declare.
 */
public class ContentsDatabase2 extends ContentsDatabaseBaseImpl implements CDD2
{
    /**
     * Passed as the schema version to both helper classes, so the contents database and the
     * request database are always opened with the same version number.
     */
    private final int DB_VERSION = 2;
    /**
     * Database file name, given both to the base class and to the contents helper; the request
     * helper is constructed without it.
     */
    private static final String DB_CONTENTS = "contents.db";

    /**
     * Created lazily and guarded by the class lock that the synchronized static _getInstance
     * takes.
     */
    private static ContentsDatabase2 instance;

    /**
     * Returns the shared instance and creates it on the first call. Only the Context of that first
     * call is kept; later calls ignore their argument, so whatever context arrives first is the
     * one the instance holds for its whole lifetime.
     */
    public static synchronized ContentsDatabase2 _getInstance(Context context)
    {
        if (instance == null)
            instance = new ContentsDatabase2(context);
        return instance;
    }

    /**
     * Private, so construction only happens through _getInstance. Both databases are opened for
     * writing right here, so the first _getInstance call does the opening work and any failure to
     * open surfaces from that call.
     */
    private ContentsDatabase2(Context context)
    {
        super(context, DB_CONTENTS);

        // Opens the contents database through its helper at DB_VERSION. The writable handle is
        // kept in the instance and reused by every method below instead of being opened per call.
        mDbContents = new ContentsDatabaseHelper2(context, DB_CONTENTS, DB_VERSION).getWritableDatabase();
        // Download requests live in a separate database with its own helper, so emptyDatabase,
        // which only touches mDbContents, leaves the request queue intact.
        mDbDownloadRequest = new DownloadRequestDataBaseHelper2(context, DB_VERSION).getWritableDatabase();
    }

    /**
     * Inserts one downloaded file with its dependent rows and returns the new file_id, or -1 when
     * the insert fails. The site row is upserted first so the site name is there for the joins the
     * detail readers do. The row ID is written back into zoneDownloadData.fileID even on failure,
     * so the caller sees -1 there as well.
     */
    @Override
    public synchronized int addFileInfo(ZoneDownloadData zoneDownloadData)
    {
        // 사이트 정보 저장
        addSiteInfo(zoneDownloadData);

        int nRowID = -1;

        // Every file_info column except file_id is set here. The code treats the row ID that
        // insert returns as file_id, and every later lookup by file_id relies on that.
        ContentValues values = new ContentValues();
        values.put("site_id", zoneDownloadData.siteID);
        values.put("user_id", zoneDownloadData.userID);
        values.put("file_name", zoneDownloadData.fileName);
        values.put("file_path", zoneDownloadData.filePath);
        values.put("file_size", zoneDownloadData.fileSize);
        values.put("video_quality", zoneDownloadData.videoQuality);
        values.put("video_quality_name", zoneDownloadData.videoQualityName);
        values.put("flag", zoneDownloadData.flag);
        values.put("is_cert", zoneDownloadData.isCert);
        values.put("cert_start_time", zoneDownloadData.certStartTime);
        values.put("cert_end_time", zoneDownloadData.certEndTime);

        values.put("duration_time", zoneDownloadData.durationTime);
        values.put("ext_info", zoneDownloadData.extInfo);
        values.put("tcd", zoneDownloadData.tcd);
        values.put("create_time", zoneDownloadData.createTime);
        values.put("course_id", zoneDownloadData.courseID);
        values.put("lecture_id", zoneDownloadData.lectureID);
        values.put("lecture_name", zoneDownloadData.lectureName);
        values.put("lecture_seq", zoneDownloadData.lectureSeq);
        values.put("lecture_all_seq", zoneDownloadData.lectureAllSeq);
        values.put("drm_url", zoneDownloadData.drmURL);
        values.put("drm_time", zoneDownloadData.drmTime);
        values.put("lms_id", zoneDownloadData.lmsID);

        // SQLiteDatabase.insert returns the new row ID, or -1 on error; the empty nullColumnHack
        // string matters only when values is empty, which it never is here.
        nRowID = (int) mDbContents.insert("file_info", "", values);
        zoneDownloadData.fileID = nRowID;
        // Child rows are keyed by this file_id, so they are written only after a successful
        // insert. With -1 nothing more is stored, but the site row upserted above stays. The order
        // is subtitles, course, LMS, bookmarks, then index. The LMS row ID is kept in the shared
        // mLMS_ID_ofCurrentFileID field, so the last add or update on this instance decides its
        // value.
        if (nRowID > -1)
        {
            // 자막 정보 저장
            addSubtitlesInfo(nRowID, zoneDownloadData);

            // CourseInfo 저장
            addCourseInfo(zoneDownloadData);

            // LMS 정보 저장
            mLMS_ID_ofCurrentFileID = addLMSInfo(nRowID, zoneDownloadData);

            // Bookmark 정보 저장
            addBookmarkInfo(nRowID, zoneDownloadData.arrayListBookmark);

            // Index 정보 저장
            addIndexInfo(nRowID, zoneDownloadData.arrayListIndex);
        }

        return nRowID;
    }

    /**
     * Rewrites only the two sequence columns of the row whose file_id equals
     * zoneDownloadData.fileID. The return value is the number of rows update changed, not a row
     * ID: 0 when no row has that file_id. The initial -1 is overwritten before it can be returned.
     */
    @Override
    public synchronized int updateFileInfo(ZoneDownloadData zoneDownloadData)
    {
        int nRowID = -1;

        ContentValues values = new ContentValues();
        values.put("lecture_seq", zoneDownloadData.lectureSeq);
        values.put("lecture_all_seq", zoneDownloadData.lectureAllSeq);

        nRowID = mDbContents.update("file_info", values, "file_id=?", new String[]{Integer.toString(zoneDownloadData.fileID)});

        return nRowID;
    }

    /**
     * Writes exactly one of the two sequence columns. mIsLectureSeq true stores lectureAllSeq in
     * lecture_all_seq; false stores lectureSeq in lecture_seq. The other column keeps its value.
     * Returns the count of updated rows, which is 0 when fileID matches nothing.
     */
    public synchronized int updateFileInfoIndex(ZoneDownloadData mZoneDownloadData, boolean mIsLectureSeq)
    {
        int nRowID = -1;

        ContentValues values = new ContentValues();
        if(mIsLectureSeq) {
            values.put("lecture_all_seq", mZoneDownloadData.lectureAllSeq);
        }
        else {
            values.put("lecture_seq", mZoneDownloadData.lectureSeq);
        }
        nRowID = mDbContents.update("file_info", values, "file_id=?", new String[]{Integer.toString(mZoneDownloadData.fileID)});

        return nRowID;
    }

    /**
     * Refreshes an existing file and its dependents, keyed by mFileID rather than by
     * zoneDownloadData.fileID. The site row is upserted even when no file row matches. file_path
     * is not in the column set, so the path stored at insert time is kept. Returns the number of
     * file_info rows updated.
     */
    @Override
    public synchronized int updateFileInfo(int mFileID, ZoneDownloadData zoneDownloadData)
    {
        // 사이트 정보 저장
        addSiteInfo(zoneDownloadData);

        int nRowID = -1;

        ContentValues values = new ContentValues();
        values.put("site_id", zoneDownloadData.siteID);
        values.put("user_id", zoneDownloadData.userID);
        values.put("file_name", zoneDownloadData.fileName);
        values.put("file_size", zoneDownloadData.fileSize);
        values.put("video_quality", zoneDownloadData.videoQuality);
        values.put("video_quality_name", zoneDownloadData.videoQualityName);
        values.put("flag", zoneDownloadData.flag);
        values.put("is_cert", zoneDownloadData.isCert);
        values.put("cert_start_time", zoneDownloadData.certStartTime);
        values.put("cert_end_time", zoneDownloadData.certEndTime);

        values.put("duration_time", zoneDownloadData.durationTime);
        values.put("ext_info", zoneDownloadData.extInfo);
        values.put("tcd", zoneDownloadData.tcd);
        values.put("create_time", zoneDownloadData.createTime);
        values.put("course_id", zoneDownloadData.courseID);
        values.put("lecture_id", zoneDownloadData.lectureID);
        values.put("lecture_name", zoneDownloadData.lectureName);
        values.put("lecture_seq", zoneDownloadData.lectureSeq);
        values.put("lecture_all_seq", zoneDownloadData.lectureAllSeq);
        values.put("drm_url", zoneDownloadData.drmURL);
        values.put("drm_time", zoneDownloadData.drmTime);
        values.put("lms_id", zoneDownloadData.lmsID);

        nRowID = mDbContents.update("file_info", values, "file_id=?", new String[]{Integer.toString(mFileID)});
        // Dependents are touched only when the file row was found. Subtitles, course and LMS rows
        // are updated in place, while index entries are deleted and re-added. addIndexData only
        // upserts by exact start and end time, so without the delete an entry dropped from the new
        // list would remain. Bookmarks are not touched, so stored bookmarks survive the update.
        if (nRowID > 0)
        {
            // 자막 정보 저장
            updateSubtitlesInfo(mFileID, zoneDownloadData);

            // CourseInfo 저장
            updateCourseInfo(zoneDownloadData);

            // LMS 정보 저장
            mLMS_ID_ofCurrentFileID = updateLMSInfo(mFileID, zoneDownloadData);

            // Index 정보 저장
            deleteIndexByFileID(mFileID);
            addIndexInfo(mFileID, zoneDownloadData.arrayListIndex);
        }

        return nRowID;
    }

    /**
     * Reports whether a stored file already matches the request on site, user, course, file name
     * and video quality, all compared by equality. The same lecture file in a different video
     * quality therefore counts as not existing. Only the cursor's row count is used, and that
     * count is logged.
     */
    @Override
    public boolean existFileByDownloadReq(ZoneDownloadReqData zoneDownloadReqData)
    {
        boolean bResult = false;
        Cursor cur = mDbContents.query("file_info", new String[]{"site_id", "user_id"}, "site_id=? and user_id=? and course_id=? and file_name=? and video_quality=?", new String[]{zoneDownloadReqData.siteID, zoneDownloadReqData.userID, zoneDownloadReqData.courseID, zoneDownloadReqData.fileName, zoneDownloadReqData.videoQuality}, null, null, null);
        if (null != cur)
        {
            Lib.log("existFile: " + cur.getCount());
        }

        // Any count of one or more is true; for example, two stored rows with the same five keys
        // still give true.
        bResult = null != cur && cur.getCount() > 0 ? true : false;

        return bResult;
    }

    /**
     * Returns every file_info row as a flat object with no joined data. Fields are read by column
     * position from SELECT *, with file_id at 0 and lms_id at 23. The file_info schema must keep
     * that column order for the values to land in the right fields. An empty table gives an empty
     * list.
     */
    public ArrayList<ZoneDownloadData> getAllFileInfo()
    {
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        ZoneDownloadData zoneDownloadData = null;
        Cursor cur = mDbContents.rawQuery("SELECT * FROM file_info", null);
        if (cur.moveToFirst())
        {
            do
            {
                zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                // is_cert is read as an int and narrowed to a byte, the same type that addFileInfo
                // puts into the column.
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());
        }

        return arrayList;
    }

    /**
     * Returns every file with all related data attached. For each file_info row it runs up to six
     * more queries: site name, subtitles, course, LMS, bookmarks and index. For example, 20 files
     * cost 1 + up to 120 queries. There is no ORDER BY, so the rows come back in whatever order
     * SQLite yields.
     */
    public ArrayList<ZoneDownloadData> getAllFileInfoDetail()
    {
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        ZoneDownloadData zoneDownloadData = null;
        String sql = "SELECT * FROM file_info";
        Cursor cur = mDbContents.rawQuery(sql, null);
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                // Only the first site_info row is read. A site without a row leaves siteName at
                // the object's default.
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                // Query subtitles
                Cursor curSubtitles = mDbContents.query("subtitles_info", new String[]{"subtitles_id", "subtitles_title", "subtitles_path", "subtitles_char"}, "file_id=?", new String[]{Integer.toString(zoneDownloadData.fileID)}, null, null, null);
                // The subtitle list is replaced by a fresh one before it is filled, so any list
                // the object started with is dropped, and a file without subtitles gets an empty,
                // non-null list.
                zoneDownloadData.arrayListSubtitles = new ArrayList<SubtitlesData>();
                if (curSubtitles != null && curSubtitles.moveToFirst())
                {
                    do
                    {
                        SubtitlesData subtitlesData = new SubtitlesData();
                        subtitlesData.subtitlesID = curSubtitles.getInt(0);
                        subtitlesData.subtitlesTitle = curSubtitles.getString(1);
                        subtitlesData.subtitlesPath = curSubtitles.getString(2);
                        subtitlesData.subtitlesCharSet = curSubtitles.getString(3);

                        zoneDownloadData.arrayListSubtitles.add(subtitlesData);
                    }
                    while (curSubtitles.moveToNext());
                }
                if (curSubtitles != null)
                {
                    curSubtitles.close();
                }

                // 강좌 정보 Course 정보 가져오기
                if (null != zoneDownloadData.courseID)
                {
                    // The course is matched on course_id alone, not on site or user. When the same
                    // course_id exists under several sites or users, the first row returned
                    // supplies the course fields. This lookup is skipped only for a null courseID,
                    // so an empty string is still queried.
                    Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                    if (curCourse != null && curCourse.moveToFirst())
                    {
                        zoneDownloadData.courseName = curCourse.getString(0);
                        zoneDownloadData.courseImagePath = curCourse.getString(1);
                        zoneDownloadData.teacherName = curCourse.getString(2);
                        zoneDownloadData.onStudy = curCourse.getInt(3);
                        zoneDownloadData.courseSeq = curCourse.getInt(4);
                    }
                    if (curCourse != null)
                    {
                        curCourse.close();
                    }
                }

                // Query LMS Info
                String strQueryLMS = "SELECT * FROM lms_info WHERE file_id = " + zoneDownloadData.fileID;
                // lms_info is read by position into lmsID, lmsURL, lmsTime, playCurTime,
                // studyTime, progressTime and progressRate. The lms_id found here overwrites the
                // lms_id read from file_info, so callers see the LMS table's value. Only the first
                // LMS row of the file is used.
                Cursor curLMS = mDbContents.rawQuery(strQueryLMS, null);
                if (curLMS != null && curLMS.moveToFirst())
                {
                    zoneDownloadData.lmsID = curLMS.getInt(0);
                    zoneDownloadData.lmsURL = curLMS.getString(1);
                    zoneDownloadData.lmsTime = curLMS.getString(2);
                    zoneDownloadData.playCurTime = curLMS.getString(3);
                    zoneDownloadData.studyTime = curLMS.getString(4);
                    zoneDownloadData.progressTime = curLMS.getString(5);
                    zoneDownloadData.progressRate = curLMS.getInt(6);
                }
                if (curLMS != null)
                {
                    curLMS.close();
                }

                // Query bookmark
                String strQueryBookmark = "SELECT * FROM bookmark_info WHERE file_id = " + zoneDownloadData.fileID;
                // Column 0 is skipped; columns 1 and 2 become title and start time. The bookmark
                // list is appended to without being created here, so this relies on
                // ZoneDownloadData providing a non-null list.
                Cursor curBookmark = mDbContents.rawQuery(strQueryBookmark, null);
                if (curBookmark != null && curBookmark.moveToFirst())
                {
                    do
                    {
                        BookmarkData bookmarkData = new BookmarkData();
                        bookmarkData.title = curBookmark.getString(1);
                        bookmarkData.startTime = curBookmark.getString(2);

                        zoneDownloadData.arrayListBookmark.add(bookmarkData);
                    }
                    while (curBookmark.moveToNext());
                }
                if (curBookmark != null)
                {
                    curBookmark.close();
                }

                // Query Index
                String strQueryIndex = "SELECT * FROM index_info WHERE file_id = " + zoneDownloadData.fileID;
                // Columns 1 to 3 fill title, start and end time. As with bookmarks, the index list
                // must already exist on the object.
                Cursor curIndex = mDbContents.rawQuery(strQueryIndex, null);
                if (curIndex != null && curIndex.moveToFirst())
                {
                    do
                    {
                        IndexData indexData = new IndexData();
                        indexData.title = curIndex.getString(1);
                        indexData.startTime = curIndex.getString(2);
                        indexData.endTime = curIndex.getString(3);

                        zoneDownloadData.arrayListIndex.add(indexData);
                    }
                    while (curIndex.moveToNext());
                }
                if (curIndex != null)
                {
                    curIndex.close();
                }


                // The object is added only after all of its lookups have finished, so each list
                // element is complete when the loop moves to the next file.
                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * Performs the same joined load as the no-argument version, but for one site only and sorted
     * by lecture_all_seq. A siteID that StringUtil.isNotBlank rejects returns an empty list
     * without querying.
     */
    public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteID)
    {
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        if (!StringUtil.isNotBlank(siteID))
        {
            return arrayList;
        }

        ZoneDownloadData zoneDownloadData = null;
        // Passing null as the column list selects every column, which the positional reads below
        // need. ORDER BY lecture_all_seq returns lectures in their overall sequence; for example,
        // values 3, 1, 2 come back as 1, 2, 3.
        Cursor cur = mDbContents.query("file_info", null, "site_id=?", new String[]{siteID}, null, null, "lecture_all_seq");
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                // Query subtitles
                Cursor curSubtitles = mDbContents.query("subtitles_info", new String[]{"subtitles_id", "subtitles_title", "subtitles_path", "subtitles_char"}, "file_id=?", new String[]{Integer.toString(zoneDownloadData.fileID)}, null, null, null);
                zoneDownloadData.arrayListSubtitles = new ArrayList<SubtitlesData>();
                if (curSubtitles != null && curSubtitles.moveToFirst())
                {
                    do
                    {
                        SubtitlesData subtitlesData = new SubtitlesData();
                        subtitlesData.subtitlesID = curSubtitles.getInt(0);
                        subtitlesData.subtitlesTitle = curSubtitles.getString(1);
                        subtitlesData.subtitlesPath = curSubtitles.getString(2);
                        subtitlesData.subtitlesCharSet = curSubtitles.getString(3);

                        zoneDownloadData.arrayListSubtitles.add(subtitlesData);
                    }
                    while (curSubtitles.moveToNext());
                }
                if (curSubtitles != null)
                {
                    curSubtitles.close();
                }

                // 강좌 정보 Course 정보 가져오기
                if (null != zoneDownloadData.courseID)
                {
                    // As in the other detail readers, the course fields come from the first
                    // course_info row with this course_id, whatever its site or user.
                    Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                    if (curCourse != null && curCourse.moveToFirst())
                    {
                        zoneDownloadData.courseName = curCourse.getString(0);
                        zoneDownloadData.courseImagePath = curCourse.getString(1);
                        zoneDownloadData.teacherName = curCourse.getString(2);
                        zoneDownloadData.onStudy = curCourse.getInt(3);
                        zoneDownloadData.courseSeq = curCourse.getInt(4);
                    }
                    if (curCourse != null)
                    {
                        curCourse.close();
                    }
                }

                // Query LMS Info
                String strQueryLMS = "SELECT * FROM lms_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curLMS = mDbContents.rawQuery(strQueryLMS, null);
                if (curLMS != null && curLMS.moveToFirst())
                {
                    zoneDownloadData.lmsID = curLMS.getInt(0);
                    zoneDownloadData.lmsURL = curLMS.getString(1);
                    zoneDownloadData.lmsTime = curLMS.getString(2);
                    zoneDownloadData.playCurTime = curLMS.getString(3);
                    zoneDownloadData.studyTime = curLMS.getString(4);
                    zoneDownloadData.progressTime = curLMS.getString(5);
                    zoneDownloadData.progressRate = curLMS.getInt(6);
                }
                if (curLMS != null)
                {
                    curLMS.close();
                }

                // Query bookmark
                String strQueryBookmark = "SELECT * FROM bookmark_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curBookmark = mDbContents.rawQuery(strQueryBookmark, null);
                if (curBookmark != null && curBookmark.moveToFirst())
                {
                    do
                    {
                        BookmarkData bookmarkData = new BookmarkData();
                        bookmarkData.title = curBookmark.getString(1);
                        bookmarkData.startTime = curBookmark.getString(2);

                        zoneDownloadData.arrayListBookmark.add(bookmarkData);
                    }
                    while (curBookmark.moveToNext());
                }
                if (curBookmark != null)
                {
                    curBookmark.close();
                }

                // Query Index
                String strQueryIndex = "SELECT * FROM index_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curIndex = mDbContents.rawQuery(strQueryIndex, null);
                if (curIndex != null && curIndex.moveToFirst())
                {
                    do
                    {
                        IndexData indexData = new IndexData();
                        indexData.title = curIndex.getString(1);
                        indexData.startTime = curIndex.getString(2);
                        indexData.endTime = curIndex.getString(3);

                        zoneDownloadData.arrayListIndex.add(indexData);
                    }
                    while (curIndex.moveToNext());
                }
                if (curIndex != null)
                {
                    curIndex.close();
                }

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * Performs a joined load for one course of one site. Both IDs must pass StringUtil.isNotBlank,
     * otherwise the list is empty. A non-blank mWhere is bound as a value and compared with the
     * flag column, so it filters by flag rather than adding a free SQL clause. A blank mWhere
     * lists files of every flag.
     */
    @Override
    public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String mSiteID, String mCourseID, String mWhere)
    {
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        if (!StringUtil.isNotBlank(mSiteID) || !StringUtil.isNotBlank(mCourseID))
        {
            return arrayList;
        }

        ZoneDownloadData zoneDownloadData = null;
        Cursor cur;
        if (StringUtil.isNotBlank(mWhere)) {
            // lecture_id*1 makes SQLite compare lecture IDs as numbers, so '9' sorts before '10',
            // where a text sort would put '10' first. Within one lecture, video_quality sorts as
            // stored.
            cur = mDbContents.query("file_info", null, "site_id=? and course_id=? and flag=?", new String[]{mSiteID, mCourseID, mWhere}, null, null, "lecture_id*1 ASC, video_quality ASC");
        } else {
            cur = mDbContents.query("file_info", null, "site_id=? and course_id=?", new String[]{mSiteID, mCourseID}, null, null, "lecture_id*1 ASC, video_quality ASC");
        }

        if (null != cur && cur.moveToFirst())
        {
            do
            {
                zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                // Query subtitles
                Cursor curSubtitles = mDbContents.query("subtitles_info", new String[]{"subtitles_id", "subtitles_title", "subtitles_path", "subtitles_char"}, "file_id=?", new String[]{Integer.toString(zoneDownloadData.fileID)}, null, null, null);
                zoneDownloadData.arrayListSubtitles = new ArrayList<SubtitlesData>();
                if (curSubtitles != null && curSubtitles.moveToFirst())
                {
                    do
                    {
                        SubtitlesData subtitlesData = new SubtitlesData();
                        subtitlesData.subtitlesID = curSubtitles.getInt(0);
                        subtitlesData.subtitlesTitle = curSubtitles.getString(1);
                        subtitlesData.subtitlesPath = curSubtitles.getString(2);
                        subtitlesData.subtitlesCharSet = curSubtitles.getString(3);

                        zoneDownloadData.arrayListSubtitles.add(subtitlesData);
                    }
                    while (curSubtitles.moveToNext());
                }
                if (curSubtitles != null)
                {
                    curSubtitles.close();
                }

                // 강좌 정보 Course 정보 가져오기
                if (null != zoneDownloadData.courseID)
                {
                    Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                    if (curCourse != null && curCourse.moveToFirst())
                    {
                        zoneDownloadData.courseName = curCourse.getString(0);
                        zoneDownloadData.courseImagePath = curCourse.getString(1);
                        zoneDownloadData.teacherName = curCourse.getString(2);
                        zoneDownloadData.onStudy = curCourse.getInt(3);
                        zoneDownloadData.courseSeq = curCourse.getInt(4);
                    }
                    if (curCourse != null)
                    {
                        curCourse.close();
                    }
                }

                // Query LMS Info
                String strQueryLMS = "SELECT * FROM lms_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curLMS = mDbContents.rawQuery(strQueryLMS, null);
                if (curLMS != null && curLMS.moveToFirst())
                {
                    zoneDownloadData.lmsID = curLMS.getInt(0);
                    zoneDownloadData.lmsURL = curLMS.getString(1);
                    zoneDownloadData.lmsTime = curLMS.getString(2);
                    zoneDownloadData.playCurTime = curLMS.getString(3);
                    zoneDownloadData.studyTime = curLMS.getString(4);
                    zoneDownloadData.progressTime = curLMS.getString(5);
                    zoneDownloadData.progressRate = curLMS.getInt(6);
                }
                if (curLMS != null)
                {
                    curLMS.close();
                }

                // Query bookmark
                String strQueryBookmark = "SELECT * FROM bookmark_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curBookmark = mDbContents.rawQuery(strQueryBookmark, null);
                if (curBookmark != null && curBookmark.moveToFirst())
                {
                    do
                    {
                        BookmarkData bookmarkData = new BookmarkData();
                        bookmarkData.title = curBookmark.getString(1);
                        bookmarkData.startTime = curBookmark.getString(2);

                        zoneDownloadData.arrayListBookmark.add(bookmarkData);
                    }
                    while (curBookmark.moveToNext());
                }
                if (curBookmark != null)
                {
                    curBookmark.close();
                }

                // Query Index
                String strQueryIndex = "SELECT * FROM index_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curIndex = mDbContents.rawQuery(strQueryIndex, null);
                if (curIndex != null && curIndex.moveToFirst())
                {
                    do
                    {
                        IndexData indexData = new IndexData();
                        indexData.title = curIndex.getString(1);
                        indexData.startTime = curIndex.getString(2);
                        indexData.endTime = curIndex.getString(3);

                        zoneDownloadData.arrayListIndex.add(indexData);
                    }
                    while (curIndex.moveToNext());
                }
                if (curIndex != null)
                {
                    curIndex.close();
                }

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * 파일정보 조회
     */
    @Override
    public ZoneDownloadData getFileInfoDetail(String mSideID, String mCourseID, String mLectureID)
    {
        // Loads one file with all joined data by site, course and lecture. Returns null when any
        // of the three IDs is blank or no row matches. If several rows match, such as the same
        // lecture in two video qualities, only the first under lecture_id ASC, video_quality ASC
        // is used. An exception is printed and the object built so far is returned.
        ZoneDownloadData zoneDownloadData = new ZoneDownloadData();

        try
        {
            if (!StringUtil.isNotBlank(mSideID) || !StringUtil.isNotBlank(mCourseID) || !StringUtil.isNotBlank(mLectureID))
            {
                return null;
            }

            Cursor cur = mDbContents.query("file_info", null, "site_id=? and course_id=? and lecture_id=?", new String[]{mSideID, mCourseID, mLectureID}, null, null, "lecture_id ASC, video_quality ASC");
            if (null != cur && cur.moveToFirst())
            {
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                // Query subtitles
                Cursor curSubtitles = mDbContents.query("subtitles_info", new String[]{"subtitles_id", "subtitles_title", "subtitles_path", "subtitles_char"}, "file_id=?", new String[]{Integer.toString(zoneDownloadData.fileID)}, null, null, null);
                zoneDownloadData.arrayListSubtitles = new ArrayList<SubtitlesData>();
                if (curSubtitles != null && curSubtitles.moveToFirst())
                {
                    do
                    {
                        SubtitlesData subtitlesData = new SubtitlesData();
                        subtitlesData.subtitlesID = curSubtitles.getInt(0);
                        subtitlesData.subtitlesTitle = curSubtitles.getString(1);
                        subtitlesData.subtitlesPath = curSubtitles.getString(2);
                        subtitlesData.subtitlesCharSet = curSubtitles.getString(3);

                        zoneDownloadData.arrayListSubtitles.add(subtitlesData);
                    }
                    while (curSubtitles.moveToNext());
                }
                if (curSubtitles != null)
                {
                    curSubtitles.close();
                }

                // 강좌 정보 Course 정보 가져오기
                if (null != zoneDownloadData.courseID)
                {
                    Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                    if (curCourse != null && curCourse.moveToFirst())
                    {
                        zoneDownloadData.courseName = curCourse.getString(0);
                        zoneDownloadData.courseImagePath = curCourse.getString(1);
                        zoneDownloadData.teacherName = curCourse.getString(2);
                        zoneDownloadData.onStudy = curCourse.getInt(3);
                        zoneDownloadData.courseSeq = curCourse.getInt(4);
                    }
                    if (curCourse != null)
                    {
                        curCourse.close();
                    }
                }

                // Query LMS Info
                String strQueryLMS = "SELECT * FROM lms_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curLMS = mDbContents.rawQuery(strQueryLMS, null);
                if (curLMS != null && curLMS.moveToFirst())
                {
                    zoneDownloadData.lmsID = curLMS.getInt(0);
                    zoneDownloadData.lmsURL = curLMS.getString(1);
                    zoneDownloadData.lmsTime = curLMS.getString(2);
                    zoneDownloadData.playCurTime = curLMS.getString(3);
                    zoneDownloadData.studyTime = curLMS.getString(4);
                    zoneDownloadData.progressTime = curLMS.getString(5);
                    zoneDownloadData.progressRate = curLMS.getInt(6);
                }
                if (curLMS != null)
                {
                    curLMS.close();
                }

                // Query bookmark
                String strQueryBookmark = "SELECT * FROM bookmark_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curBookmark = mDbContents.rawQuery(strQueryBookmark, null);
                if (curBookmark != null && curBookmark.moveToFirst())
                {
                    do
                    {
                        BookmarkData bookmarkData = new BookmarkData();
                        bookmarkData.title = curBookmark.getString(1);
                        bookmarkData.startTime = curBookmark.getString(2);

                        zoneDownloadData.arrayListBookmark.add(bookmarkData);
                    }
                    while (curBookmark.moveToNext());
                }
                if (curBookmark != null)
                {
                    curBookmark.close();
                }

                // Query Index
                String strQueryIndex = "SELECT * FROM index_info WHERE file_id = " + zoneDownloadData.fileID;
                Cursor curIndex = mDbContents.rawQuery(strQueryIndex, null);
                if (curIndex != null && curIndex.moveToFirst())
                {
                    do
                    {
                        IndexData indexData = new IndexData();
                        indexData.title = curIndex.getString(1);
                        indexData.startTime = curIndex.getString(2);
                        indexData.endTime = curIndex.getString(3);

                        zoneDownloadData.arrayListIndex.add(indexData);
                    }
                    while (curIndex.moveToNext());
                }
                if (curIndex != null)
                {
                    curIndex.close();
                }
            }
            else
            {
                // A null result is how callers tell a missing file apart from a found one.
                zoneDownloadData = null;
            }

            if (null != cur)
            {
                cur.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return zoneDownloadData;
    }

    /**
     * 파일정보 조회
     */
    @Override
    public ZoneDownloadData getFileInfoDetail(int nFileID)
    {
        // Runs the same joined load, keyed by file_id. A negative nFileID skips the query and
        // returns a new, empty ZoneDownloadData, while a valid ID with no row returns null. For
        // example, -1 gives an empty object, but an unused ID such as 999 gives null.
        ZoneDownloadData zoneDownloadData = new ZoneDownloadData();

        if (-1 < nFileID)
        {
            try
            {
                Cursor cur = mDbContents.query("file_info", null, "file_id=?", new String[]{Integer.toString(nFileID)}, null, null, "lecture_id ASC, video_quality ASC");
                if (null != cur && cur.moveToFirst())
                {
                    zoneDownloadData.fileID = cur.getInt(0);
                    zoneDownloadData.siteID = cur.getString(1);
                    zoneDownloadData.userID = cur.getString(2);
                    zoneDownloadData.fileName = cur.getString(3);
                    zoneDownloadData.filePath = cur.getString(4);
                    zoneDownloadData.fileSize = cur.getLong(5);
                    zoneDownloadData.videoQuality = cur.getString(6);
                    zoneDownloadData.videoQualityName = cur.getString(7);
                    zoneDownloadData.flag = cur.getString(8);
                    zoneDownloadData.isCert = (byte) cur.getInt(9);
                    zoneDownloadData.certStartTime = cur.getLong(10);
                    zoneDownloadData.certEndTime = cur.getLong(11);
                    zoneDownloadData.durationTime = cur.getString(12);
                    zoneDownloadData.extInfo = cur.getString(13);
                    zoneDownloadData.tcd = cur.getString(14);
                    zoneDownloadData.createTime = cur.getLong(15);
                    zoneDownloadData.courseID = cur.getString(16);
                    zoneDownloadData.lectureID = cur.getString(17);
                    zoneDownloadData.lectureName = cur.getString(18);
                    zoneDownloadData.lectureSeq = cur.getInt(19);
                    zoneDownloadData.lectureAllSeq = cur.getInt(20);
                    zoneDownloadData.drmURL = cur.getString(21);
                    zoneDownloadData.drmTime = cur.getString(22);
                    zoneDownloadData.lmsID = cur.getInt(23);

                    // Query site name
                    Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                    if (cursite != null && cursite.moveToFirst())
                    {
                        zoneDownloadData.siteName = cursite.getString(0);
                    }
                    if (cursite != null)
                    {
                        cursite.close();
                    }

                    // Query subtitles
                    Cursor curSubtitles = mDbContents.query("subtitles_info", new String[]{"subtitles_id", "subtitles_title", "subtitles_path", "subtitles_char"}, "file_id=?", new String[]{Integer.toString(zoneDownloadData.fileID)}, null, null, null);
                    zoneDownloadData.arrayListSubtitles = new ArrayList<SubtitlesData>();
                    if (curSubtitles != null && curSubtitles.moveToFirst())
                    {
                        do
                        {
                            SubtitlesData subtitlesData = new SubtitlesData();
                            subtitlesData.subtitlesID = curSubtitles.getInt(0);
                            subtitlesData.subtitlesTitle = curSubtitles.getString(1);
                            subtitlesData.subtitlesPath = curSubtitles.getString(2);
                            subtitlesData.subtitlesCharSet = curSubtitles.getString(3);

                            zoneDownloadData.arrayListSubtitles.add(subtitlesData);
                        }
                        while (curSubtitles.moveToNext());
                    }
                    if (curSubtitles != null)
                    {
                        curSubtitles.close();
                    }

                    // 강좌 정보 Course 정보 가져오기
                    if (null != zoneDownloadData.courseID)
                    {
                        Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                        if (curCourse != null && curCourse.moveToFirst())
                        {
                            zoneDownloadData.courseName = curCourse.getString(0);
                            zoneDownloadData.courseImagePath = curCourse.getString(1);
                            zoneDownloadData.teacherName = curCourse.getString(2);
                            zoneDownloadData.onStudy = curCourse.getInt(3);
                            zoneDownloadData.courseSeq = curCourse.getInt(4);
                        }
                        if (curCourse != null)
                        {
                            curCourse.close();
                        }
                    }

                    // Query LMS Info
                    String strQueryLMS = "SELECT * FROM lms_info WHERE file_id = " + zoneDownloadData.fileID;
                    Cursor curLMS = mDbContents.rawQuery(strQueryLMS, null);
                    if (curLMS != null && curLMS.moveToFirst())
                    {
                        zoneDownloadData.lmsID = curLMS.getInt(0);
                        zoneDownloadData.lmsURL = curLMS.getString(1);
                        zoneDownloadData.lmsTime = curLMS.getString(2);
                        zoneDownloadData.playCurTime = curLMS.getString(3);
                        zoneDownloadData.studyTime = curLMS.getString(4);
                        zoneDownloadData.progressTime = curLMS.getString(5);
                        zoneDownloadData.progressRate = curLMS.getInt(6);
                    }
                    if (curLMS != null)
                    {
                        curLMS.close();
                    }

                    // Query bookmark
                    String strQueryBookmark = "SELECT * FROM bookmark_info WHERE file_id = " + zoneDownloadData.fileID;
                    Cursor curBookmark = mDbContents.rawQuery(strQueryBookmark, null);
                    if (curBookmark != null && curBookmark.moveToFirst())
                    {
                        do
                        {
                            BookmarkData bookmarkData = new BookmarkData();
                            bookmarkData.title = curBookmark.getString(1);
                            bookmarkData.startTime = curBookmark.getString(2);

                            zoneDownloadData.arrayListBookmark.add(bookmarkData);
                        }
                        while (curBookmark.moveToNext());
                    }
                    if (curBookmark != null)
                    {
                        curBookmark.close();
                    }

                    // Query Index
                    String strQueryIndex = "SELECT * FROM index_info WHERE file_id = " + zoneDownloadData.fileID;
                    Cursor curIndex = mDbContents.rawQuery(strQueryIndex, null);
                    if (curIndex != null && curIndex.moveToFirst())
                    {
                        do
                        {
                            IndexData indexData = new IndexData();
                            indexData.title = curIndex.getString(1);
                            indexData.startTime = curIndex.getString(2);
                            indexData.endTime = curIndex.getString(3);

                            zoneDownloadData.arrayListIndex.add(indexData);
                        }
                        while (curIndex.moveToNext());
                    }
                    if (curIndex != null)
                    {
                        curIndex.close();
                    }
                }
                else
                {
                    zoneDownloadData = null;
                }

                if (null != cur)
                {
                    cur.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return zoneDownloadData;
    }

    /**
     * Finds the file a removal request points to and returns only its file_id and file_path. A
     * null item, a failed query or no match all yield a fresh object with default fields, never
     * null.
     */
    public ZoneDownloadData getFileInfo(RemoveItem mRemoveItem)
    {
        ZoneDownloadData zoneDownloadData = new ZoneDownloadData();

        if (null != mRemoveItem)
        {
            try
            {
                Cursor cur;
                // The selection depends on which fields are present. When ext_info is set, it is
                // matched together with site, course and lecture, and course_id is then bound
                // whether blank or not. Otherwise course_id is matched when set. Failing both,
                // only site and lecture are matched. For example, an empty extInfo and courseID
                // 'C1' use the second query.
                if (StringUtil.isNotBlank(mRemoveItem.extInfo)) {
                    cur = mDbContents.query("file_info", new String[]{"file_id", "file_path"}, "site_id=? and course_id=? and lecture_id=? and ext_info=?", new String[]{mRemoveItem.siteID, mRemoveItem.courseID, mRemoveItem.lectureID, mRemoveItem.extInfo}, null, null, "lecture_id ASC, video_quality ASC");
                } else if (StringUtil.isNotBlank(mRemoveItem.courseID)) {
                    cur = mDbContents.query("file_info", new String[]{"file_id", "file_path"}, "site_id=? and course_id=? and lecture_id=?", new String[]{mRemoveItem.siteID, mRemoveItem.courseID, mRemoveItem.lectureID}, null, null, "lecture_id ASC, video_quality ASC");
                } else {
                    cur = mDbContents.query("file_info", new String[]{"file_id", "file_path"}, "site_id=? and lecture_id=?", new String[]{mRemoveItem.siteID, mRemoveItem.lectureID}, null, null, "lecture_id ASC, video_quality ASC");
                }

                // When several rows match, only the first is returned; for two qualities of one
                // lecture, that is the row first under video_quality ASC.
                if (null != cur && cur.moveToFirst())
                {
                    zoneDownloadData.fileID = cur.getInt(0);
                    zoneDownloadData.filePath = cur.getString(1);
                }

                if (null != cur)
                {
                    cur.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return zoneDownloadData;
    }

    /**
     * 사이트 정보 전체 조회
     *
     */
    @Override
    public ArrayList<SiteInfoData> getAllSiteInfo()
    {
        // Lists all site_info rows ordered by site_id, reading columns 0 to 2 as ID, name and
        // info. There is no user filter, and an empty table gives an empty list.
        ArrayList<SiteInfoData> arrayList = new ArrayList<SiteInfoData>();

        SiteInfoData siteInfoData = null;
        String sql = "SELECT * FROM site_info ORDER BY site_id ASC";
        Cursor cur = mDbContents.rawQuery(sql, null);
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                // Query Site
                siteInfoData = new SiteInfoData();
                siteInfoData.siteID = cur.getString(0);
                siteInfoData.siteName = cur.getString(1);
                siteInfoData.siteInfo = cur.getString(2);

                arrayList.add(siteInfoData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * Rewrites the course row matched on site, course and user. It only updates: with no matching
     * row nothing is inserted and 0 is returned, while -1 means the input or its courseID was
     * null. course_image_url is reset to an empty string, and on_study is not in the set, so a
     * study flag set by saveStudyProgress survives.
     */
    @Override
    public int updateCourseInfo(CourseInfoData mCourseInfoData)
    {
        if (null == mCourseInfoData || null == mCourseInfoData.courseID)
            return -1;

        ContentValues values = new ContentValues();
        values.put("course_id", mCourseInfoData.courseID);
        values.put("course_name", mCourseInfoData.courseName);
        values.put("course_image_url", "");
        values.put("course_image_path", mCourseInfoData.courseImagePath);
        values.put("teacher_name", mCourseInfoData.teacherName);
        values.put("course_seq", mCourseInfoData.courseSeq);
        values.put("site_id", mCourseInfoData.siteID);
        values.put("user_id", mCourseInfoData.userID);

        return mDbContents.update("course_info", values, "site_id=? and course_id=? and user_id=?", new String[]{mCourseInfoData.siteID, mCourseInfoData.courseID, mCourseInfoData.userID});
    }

    /**
     * Lists a user's courses on a site, ordered by course_seq, keeping only those that still have
     * at least one file for that user under mFlag. Each course triggers a full
     * getFileInfoByCourseID load, site and course joins included, just to test whether that list
     * is non-empty.
     */
    @Override
    public ArrayList<CourseInfoData> getCourseInfoDataBySiteID_UserID(String mSiteID, String mUserID, String mFlag)
    {
        ArrayList<CourseInfoData> arrayList = new ArrayList<CourseInfoData>();


        Cursor curCourse = mDbContents.query("course_info", new String[]{"course_id", "course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "site_id=? and user_id=?", new String[]{mSiteID, mUserID}, null, null, "course_seq");
        if (curCourse != null && curCourse.moveToFirst())
        {
            do
            {
                CourseInfoData courseInfoData = new CourseInfoData();
                courseInfoData.courseID = curCourse.getString(0);
                courseInfoData.courseName = curCourse.getString(1);
                courseInfoData.courseImagePath = curCourse.getString(2);
                courseInfoData.teacherName = curCourse.getString(3);
                courseInfoData.onStudy = curCourse.getInt(4);
                courseInfoData.courseSeq = curCourse.getInt(5);
                courseInfoData.siteID = mSiteID;
                courseInfoData.userID = mUserID;

                ArrayList<ZoneDownloadData> arrayZoneDownloadDataList = getFileInfoByCourseID(mSiteID, mUserID, courseInfoData.courseID, mFlag);
                // A course with no matching files is left out, whether its files were deleted or
                // all carry another flag; a blank mFlag lets files of any flag count.
                if (0 < arrayZoneDownloadDataList.size())
                    arrayList.add(courseInfoData);
            }
            while (curCourse.moveToNext());

            curCourse.close();
        }

        return arrayList;
    }


    /**
     * Lists every course row of a site, whatever its user and whether or not files remain, ordered
     * by course_seq. userID is not selected, so it stays unset on the results.
     */
    @Override
    public ArrayList<CourseInfoData> getCourseInfoDataBySiteID(String mSiteID)
    {
        ArrayList<CourseInfoData> arrayList = new ArrayList<CourseInfoData>();

        Cursor curCourse = mDbContents.query("course_info", new String[]{"course_id", "course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "site_id=?", new String[]{mSiteID}, null, null, "course_seq");
        if (curCourse != null && curCourse.moveToFirst())
        {
            do
            {
                CourseInfoData courseInfoData = new CourseInfoData();
                courseInfoData.courseID = curCourse.getString(0);
                courseInfoData.courseName = curCourse.getString(1);
                courseInfoData.courseImagePath = curCourse.getString(2);
                courseInfoData.teacherName = curCourse.getString(3);
                courseInfoData.onStudy = curCourse.getInt(4);
                courseInfoData.courseSeq = curCourse.getInt(5);
                courseInfoData.siteID = mSiteID;

                arrayList.add(courseInfoData);
            }
            while (curCourse.moveToNext());

            curCourse.close();
        }

        return arrayList;
    }

    // 코스정보 전체 조회
    public ArrayList<CourseInfoData> getAllCourseInfo()
    {
        // Reads every course_info row by position. Column 2 is skipped, so positions 0, 1 and 3 to
        // 8 depend on the table keeping its column order.
        ArrayList<CourseInfoData> arrayList = new ArrayList<CourseInfoData>();

        Cursor cur = mDbContents.rawQuery("SELECT * FROM course_info", null);
        if (cur != null && cur.moveToFirst())
        {
            do
            {
                CourseInfoData courseInfoData = new CourseInfoData();
                courseInfoData.courseID = cur.getString(0);
                courseInfoData.courseName = cur.getString(1);
                courseInfoData.courseImagePath = cur.getString(3);
                courseInfoData.teacherName = cur.getString(4);
                courseInfoData.onStudy = cur.getInt(5);
                courseInfoData.courseSeq = cur.getInt(6);
                courseInfoData.siteID = cur.getString(7);
                courseInfoData.userID = cur.getString(8);

                arrayList.add(courseInfoData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * Returns file_id and file_path of the files whose is_cert matches. true binds '1' and false
     * binds '0', so a row holding any other value is returned by neither call.
     */
    @Override
    public ArrayList<ZoneDownloadData> getFileByIsCert(boolean mIsCert)
    {
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        Cursor cur = mDbContents.query("file_info", new String[]{"file_id", "file_path"}, "is_cert=?", new String[]{mIsCert ? "1" : "0"}, null, null, "lecture_id ASC, video_quality ASC");
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadData zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.filePath = cur.getString(1);

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());
        }

        if (null != cur)
        {
            cur.close();
        }

        return arrayList;
    }

    /**
     * Deletes every file whose is_cert matches, together with its subtitle, LMS, bookmark and
     * index rows. A file's child rows are removed only if its own deleteFileInfo call returned
     * more than 0. The return value comes from the last deleteFileInfo call only, or is 0 when no
     * row matched.
     */
    public int delelteFileInfoIsCert(boolean mIsCert)
    {
        int result = 0;
        Cursor cur = mDbContents.query("file_info", null, "is_cert=?", new String[]{mIsCert ? "1" : "0"}, null, null, "lecture_id ASC, video_quality ASC");
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadData zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);

                result = deleteFileInfo(zoneDownloadData.fileID);
                if (result > 0)
                {
                    // 자막 파일 삭제
                    deleteSubtitlesData(zoneDownloadData.fileID);

                    // LMS 정보 삭제
                    deleteLMSInfo(zoneDownloadData.fileID);

                    // BookMark 정보 삭제
                    deleteBookmarkByFileID(zoneDownloadData.fileID);

                    // Index 정보 삭제
                    deleteIndexByFileID(zoneDownloadData.fileID);

                }
            }
            while (cur.moveToNext());
        }

        return result;
    }


    /**
     * 사이트/강좌/강의 ID로 파일 전체정보 삭제
     */
    @Override
    public int deleteFileInfoDetail(String mSiteID, String mCourseID, String mLectureID)
    {
        // Looks up the file with the full joined load to get its file_id, then delegates the
        // delete. -1 means no file matched or one of the IDs was blank. Course rows are not
        // removed on this path.
        ZoneDownloadData tFileZoneDownloadData = getFileInfoDetail(mSiteID, mCourseID, mLectureID);
        if (null != tFileZoneDownloadData)
        {
            return deleteFileInfoDetail(tFileZoneDownloadData);
        }

        return -1;
    }

    /**
     * Deletes by mZoneDownloadData.fileID alone; the object's other fields are ignored. The
     * file_info row goes first, and the subtitle, LMS, bookmark and index rows are cleared only
     * when that delete returned more than 0. Returns deleteFileInfo's result.
     */
    @Override
    public int deleteFileInfoDetail(ZoneDownloadData mZoneDownloadData)
    {
        int result = deleteFileInfo(mZoneDownloadData.fileID);
        if (result > 0)
        {
            // 자막 파일 삭제
            deleteSubtitlesData(mZoneDownloadData.fileID);

            // LMS 정보 삭제
            deleteLMSInfo(mZoneDownloadData.fileID);

            // BookMark 정보 삭제
            deleteBookmarkByFileID(mZoneDownloadData.fileID);

            // Index 정보 삭제
            deleteIndexByFileID(mZoneDownloadData.fileID);
        }
        return result;
    }

    /**
     * Lists a course's files with only the site name joined, leaving subtitles, course, LMS,
     * bookmark and index data at their defaults. siteID and courseID are required. A blank userID
     * widens the query to every user of that course.
     */
    @Override
    public ArrayList<ZoneDownloadData> getAllFileSimpleInfoByCourseID(String siteID, String userID, String courseID)
    {
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        if (!StringUtil.isNotBlank(siteID) || !StringUtil.isNotBlank(courseID))
        {
            return arrayList;
        }

        Cursor cur;
        if (StringUtil.isNotBlank(userID)) {
            cur = mDbContents.query("file_info", null, "site_id=? and user_id=? and course_id=?", new String[]{siteID, userID, courseID}, null, null, "lecture_id ASC, video_quality ASC");
        } else {
            cur = mDbContents.query("file_info", null, "site_id=? and course_id=?", new String[]{siteID, courseID}, null, null, "lecture_id ASC, video_quality ASC");
        }

        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadData zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * 다운로드 완료된 파일 가져오기
     */
    @Override
    public ArrayList<ZoneDownloadData> getDownloadedItem(String mSiteID, String mUserID, String mCourseID, ORDER mOrder)
    {
        // Lists a course's files with the site name and, when courseID is non-blank, the course
        // fields joined. siteID and courseID are required and userID is optional, as in
        // getAllFileSimpleInfoByCourseID.
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        if (!StringUtil.isNotBlank(mSiteID) || !StringUtil.isNotBlank(mCourseID))
        {
            return arrayList;
        }

        Cursor cur;
        if (StringUtil.isNotBlank(mUserID)) {
            // Only ORDER.DESC reverses the lecture order; any other value, null included, gives
            // ascending. For DESC the clause is 'lecture_id DESC, video_quality ASC', so qualities
            // stay ascending inside each lecture.
            cur = mDbContents.query("file_info", null, "site_id=? and user_id=? and course_id=?", new String[]{mSiteID, mUserID, mCourseID}, null, null, "lecture_id" + (mOrder == ORDER.DESC ? " DESC, " : " ASC, ") + "video_quality ASC");
        } else {
            cur = mDbContents.query("file_info", null, "site_id=? and course_id=?", new String[]{mSiteID, mCourseID}, null, null, "lecture_id" + (mOrder == ORDER.DESC ? " DESC, " : " ASC, ") + "video_quality ASC");
        }

        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadData zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                // Here a blank courseID skips the course lookup, not only a null one as in the
                // full detail readers.
                if (StringUtil.isNotBlank(zoneDownloadData.courseID)) {
                    // 강좌 정보 Course 정보 가져오기
                    Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                    if (curCourse != null && curCourse.moveToFirst())
                    {
                        zoneDownloadData.courseName = curCourse.getString(0);
                        zoneDownloadData.courseImagePath = curCourse.getString(1);
                        zoneDownloadData.teacherName = curCourse.getString(2);
                        zoneDownloadData.onStudy = curCourse.getInt(3);
                        zoneDownloadData.courseSeq = curCourse.getInt(4);
                    }
                    if (curCourse != null)
                    {
                        curCourse.close();
                    }
                }

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * 강좌과정글 코드에 따른 파일목록 가져오기
     */
    @Override
    public ArrayList<ZoneDownloadData> getFileInfoByCourseID(String siteID, String userID, String courseID, String mFlag)
    {
        // Lists a course's files with site and course data joined. The query is picked from four
        // variants: the flag is matched only when mFlag is non-blank, and the user only when
        // userID is non-blank. For example, a blank mFlag with userID 'u1' matches every flag of
        // that user.
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        if (!StringUtil.isNotBlank(siteID) || !StringUtil.isNotBlank(courseID))
        {
            return arrayList;
        }

        Cursor cur;
        if (StringUtil.isNotBlank(mFlag)) {
            if (StringUtil.isNotBlank(userID)) {
                cur = mDbContents.query("file_info", null, "site_id=? and user_id=? and course_id=? and flag=?", new String[]{siteID, userID, courseID, mFlag}, null, null, "lecture_id ASC, video_quality ASC");
            } else {
                cur = mDbContents.query("file_info", null, "site_id=? and course_id=? and flag=?", new String[]{siteID, courseID, mFlag}, null, null, "lecture_id ASC, video_quality ASC");
            }
        } else {
            if (StringUtil.isNotBlank(userID)) {
                cur = mDbContents.query("file_info", null, "site_id=? and user_id=? and course_id=?", new String[]{siteID, userID, courseID}, null, null, "lecture_id ASC, video_quality ASC");
            } else {
                cur = mDbContents.query("file_info", null, "site_id=? and course_id=?", new String[]{siteID, courseID}, null, null, "lecture_id ASC, video_quality ASC");
            }
        }


        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadData zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                // Query site name
                Cursor cursite = mDbContents.query("site_info", new String[]{"site_name"}, "site_id=?", new String[]{zoneDownloadData.siteID}, null, null, null);
                if (cursite != null && cursite.moveToFirst())
                {
                    zoneDownloadData.siteName = cursite.getString(0);
                }
                if (cursite != null)
                {
                    cursite.close();
                }

                if (StringUtil.isNotBlank(zoneDownloadData.courseID)) {
                    // 강좌 정보 Course 정보 가져오기
                    Cursor curCourse = mDbContents.query("course_info", new String[]{"course_name", "course_image_path", "teacher_name", "on_study", "course_seq"}, "course_id=?", new String[]{zoneDownloadData.courseID}, null, null, null);
                    if (curCourse != null && curCourse.moveToFirst())
                    {
                        zoneDownloadData.courseName = curCourse.getString(0);
                        zoneDownloadData.courseImagePath = curCourse.getString(1);
                        zoneDownloadData.teacherName = curCourse.getString(2);
                        zoneDownloadData.onStudy = curCourse.getInt(3);
                        zoneDownloadData.courseSeq = curCourse.getInt(4);
                    }
                    if (curCourse != null)
                    {
                        curCourse.close();
                    }
                }

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * 사이트 ID에 따른 파일 목록 가져오기
     */
    @Override
    public ArrayList<ZoneDownloadData> getFileInfoBySiteID(String siteID)
    {
        // Lists all files of a site in lecture_id, then video_quality, order, read from file_info
        // alone. Nothing is joined, so siteName and the list fields stay at their defaults.
        ArrayList<ZoneDownloadData> arrayList = new ArrayList<ZoneDownloadData>();

        if (!StringUtil.isNotBlank(siteID))
        {
            return arrayList;
        }

        Cursor cur = mDbContents.query("file_info", null, "site_id=?", new String[]{siteID}, null, null, "lecture_id ASC, video_quality ASC");
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadData zoneDownloadData = new ZoneDownloadData();
                zoneDownloadData.fileID = cur.getInt(0);
                zoneDownloadData.siteID = cur.getString(1);
                zoneDownloadData.userID = cur.getString(2);
                zoneDownloadData.fileName = cur.getString(3);
                zoneDownloadData.filePath = cur.getString(4);
                zoneDownloadData.fileSize = cur.getLong(5);
                zoneDownloadData.videoQuality = cur.getString(6);
                zoneDownloadData.videoQualityName = cur.getString(7);
                zoneDownloadData.flag = cur.getString(8);
                zoneDownloadData.isCert = (byte) cur.getInt(9);
                zoneDownloadData.certStartTime = cur.getLong(10);
                zoneDownloadData.certEndTime = cur.getLong(11);
                zoneDownloadData.durationTime = cur.getString(12);
                zoneDownloadData.extInfo = cur.getString(13);
                zoneDownloadData.tcd = cur.getString(14);
                zoneDownloadData.createTime = cur.getLong(15);
                zoneDownloadData.courseID = cur.getString(16);
                zoneDownloadData.lectureID = cur.getString(17);
                zoneDownloadData.lectureName = cur.getString(18);
                zoneDownloadData.lectureSeq = cur.getInt(19);
                zoneDownloadData.lectureAllSeq = cur.getInt(20);
                zoneDownloadData.drmURL = cur.getString(21);
                zoneDownloadData.drmTime = cur.getString(22);
                zoneDownloadData.lmsID = cur.getInt(23);

                arrayList.add(zoneDownloadData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    /**
     * 코스정보 삭제
     */
    @Override
    public int deleteCourseInfo(String siteID, String userID, String courseID)
    {
        // Removes course rows only; the course's files are not touched. A blank userID deletes the
        // course for every user of the site. Returns the number of rows deleted.
        if (StringUtil.isNotBlank(userID)) {
            return mDbContents.delete("course_info", "site_id=? and user_id=? and course_id=?", new String[]{siteID, userID, courseID});
        } else {
            return mDbContents.delete("course_info", "site_id=? and course_id=?", new String[]{siteID, courseID});
        }
    }

    /**
     * 학습 진도 업데이트
     */
    @Override
    public void saveStudyProgress(String mFileID, String mPlayCurTime, String mStudyTime, String mProgressTime, int mProgressRate)
    {
        // Upserts the LMS progress of a file, then marks its course as being studied. The existing
        // lms_id is looked up by file_id; -1 means none was found, and a new row is inserted.
        int nLmsID = -1;
        Cursor curLms = mDbContents.query("lms_info", new String[]{"lms_id"}, "file_id=?", new String[]{mFileID}, null, null, null);
        if (null != curLms && curLms.moveToFirst())
        {
            nLmsID = curLms.getInt(0);
            curLms.close();
        }

        ContentValues valuesLMS = new ContentValues();
        // Blank times are written as empty strings rather than skipped, so every call overwrites
        // all three time columns; for example, a null mStudyTime clears a stored study time to ''.
        if (StringUtil.isNotBlank(mPlayCurTime))
        {
            valuesLMS.put("play_cur_time", mPlayCurTime);
        }
        else
        {
            valuesLMS.put("play_cur_time", "");
        }

        if (StringUtil.isNotBlank(mStudyTime))
        {
            valuesLMS.put("study_time", mStudyTime);
        }
        else
        {
            valuesLMS.put("study_time", "");
        }

        if (StringUtil.isNotBlank(mProgressTime))
        {
            valuesLMS.put("progress_time", mProgressTime);
        }
        else
        {
            valuesLMS.put("progress_time", "");
        }

        // progress_rate is always written, so a call cannot leave a stored rate unchanged.
        valuesLMS.put("progress_rate", mProgressRate);

        // When a row was found, only that lms_id is updated. Otherwise file_id is added so the
        // inserted row links back to the file. lms_url and lms_time are not set on a row created
        // here.
        if (-1 < nLmsID)
        {
            mDbContents.update("lms_info", valuesLMS, "lms_id=?", new String[]{Integer.toString(nLmsID)});
        }
        else
        {
            valuesLMS.put("file_id", mFileID);

            mDbContents.insert("lms_info", "", valuesLMS);
        }

        // The course is flagged on_study = 1 by course_id alone, so every course_info row with
        // that ID is flagged, across sites and users. Nothing is flagged when the file has no
        // course ID.
        final String tCourseID = getCourseIDByFileID(mFileID);
        if (StringUtil.isNotBlank(tCourseID))
        {
            ContentValues valuesCourseInfo = new ContentValues();
            valuesCourseInfo.put("on_study", 1);
            mDbContents.update("course_info", valuesCourseInfo, "course_id=?", new String[]{tCourseID});
        }
    }

    /**
     * Deletes every row from the seven contents tables but keeps the tables themselves and the
     * download request database. A null where clause deletes all rows. Does nothing if the
     * contents handle is null.
     */
    public synchronized void emptyDatabase()
    {
        if (null != mDbContents)
        {
            mDbContents.delete("site_info", null, null);
            mDbContents.delete("file_info", null, null);
            mDbContents.delete("subtitles_info", null, null);
            mDbContents.delete("course_info", null, null);
            mDbContents.delete("lms_info", null, null);
            mDbContents.delete("bookmark_info", null, null);
            mDbContents.delete("index_info", null, null);
        }
    }

    /**
     * True when a site_info row with mSiteID exists; addSiteInfo uses it to choose between insert
     * and update.
     */
    private boolean isSaveSiteInfo(String mSiteID)
    {
        boolean bResult = false;

        Cursor cur = mDbContents.query("site_info", new String[]{"site_id"}, "site_id=?", new String[]{mSiteID}, null, null, null);
        bResult = null != cur && cur.getCount() > 0 ? true : false;

        return bResult;
    }

    /**
     * Upserts the site row for a file. The return value differs by branch: the new row ID, or -1,
     * after an insert, and the number of updated rows after an update. Both branches write an
     * empty site_info text, so stored site info is cleared whenever a file is added or updated.
     */
    private int addSiteInfo(ZoneDownloadData zoneDownloadData)
    {
        if (!isSaveSiteInfo(zoneDownloadData.siteID))
        {
            ContentValues values = new ContentValues();
            values.put("site_id", zoneDownloadData.siteID);
            values.put("site_name", zoneDownloadData.siteName);
            values.put("site_info", "");

            return (int) mDbContents.insert("site_info", "", values);
        }
        else
        {
            return updateSiteInfo(zoneDownloadData);
        }
    }

    /**
     * Overwrites the name of an existing site with the value from the download data; a null
     * siteName replaces the stored name with null.
     */
    private int updateSiteInfo(ZoneDownloadData zoneDownloadData)
    {
        ContentValues values = new ContentValues();
        values.put("site_id", zoneDownloadData.siteID);
        values.put("site_name", zoneDownloadData.siteName);
        values.put("site_info", "");

        return mDbContents.update("site_info", values, "site_id=?", new String[]{zoneDownloadData.siteID});
    }


    /**
     * Upserts the course row for a newly added file. When isCourseInfo reports an existing course,
     * the row is updated through the course, site and user match in updateCourseInfo, and nothing
     * is inserted. A blank courseID with no existing course stores nothing and returns -1.
     */
    private int addCourseInfo(ZoneDownloadData zoneDownloadData)
    {
        if(isCourseInfo(zoneDownloadData.siteID, zoneDownloadData.courseID)) {
            return updateCourseInfo(zoneDownloadData);
        }
        else {
            if (StringUtil.isNotBlank(zoneDownloadData.courseID))
            {
                ContentValues values = new ContentValues();
                values.put("course_id", zoneDownloadData.courseID);
                values.put("course_name", zoneDownloadData.courseName);
                values.put("course_image_url", "");
                values.put("course_image_path", zoneDownloadData.courseImagePath);
                values.put("teacher_name", zoneDownloadData.teacherName);
                // on_study is written only on insert; the update path leaves it alone, so a course
                // already flagged as studied stays flagged.
                values.put("on_study", zoneDownloadData.onStudy);
                values.put("course_seq", zoneDownloadData.courseSeq);
                values.put("site_id", zoneDownloadData.siteID);
                values.put("user_id", zoneDownloadData.userID);

                return (int) mDbContents.insert("course_info", "", values);
            }

            return -1;
        }
    }

    /**
     * Updates the name, image path, teacher and sequence of the course row matched on course, site
     * and user; on_study and course_image_url keep their values. Returns -1 for a null input or
     * courseID, otherwise the number of rows changed.
     */
    private int updateCourseInfo(ZoneDownloadData zoneDownloadData)
    {
        if (null == zoneDownloadData || null == zoneDownloadData.courseID)
            return -1;

        ContentValues values = new ContentValues();
        values.put("course_name", zoneDownloadData.courseName);
        values.put("course_image_path", zoneDownloadData.courseImagePath);
        values.put("teacher_name", zoneDownloadData.teacherName);
        values.put("course_seq", zoneDownloadData.courseSeq);

        return mDbContents.update("course_info", values, "course_id=? and site_id=? and user_id=?", new String[]{zoneDownloadData.courseID, zoneDownloadData.siteID, zoneDownloadData.userID});
    }


    /**
     * Always inserts a new lms_info row carrying the download's LMS fields and returns its row ID,
     * or -1. Within this class it is called only from addFileInfo, after the file row itself was
     * inserted.
     */
    private int addLMSInfo(int nFileID, ZoneDownloadData zoneDownloadData)
    {
        int nRowID = -1;

        ContentValues values = new ContentValues();
        values.put("lms_url", zoneDownloadData.lmsURL);
        values.put("lms_time", zoneDownloadData.lmsTime);
        values.put("play_cur_time", zoneDownloadData.playCurTime);
        values.put("study_time", zoneDownloadData.studyTime);
        values.put("progress_time", zoneDownloadData.progressTime);
        values.put("progress_rate", zoneDownloadData.progressRate);
        values.put("file_id", nFileID);

        nRowID = (int) mDbContents.insert("lms_info", "", values);

        return nRowID;
    }

    /**
     * Updates or creates the LMS row of a file during a file update and returns its lms_id.
     * play_cur_time and progress_rate are not written, so a playback position and rate saved by
     * saveStudyProgress survive a file refresh.
     */
    private int updateLMSInfo(int nFileID, ZoneDownloadData zoneDownloadData)
    {
        int nLSM_ID = -1;
        Cursor curLMS = mDbContents.query("lms_info", new String[]{"lms_id"}, "file_id=?", new String[]{Integer.toString(nFileID)}, null, null, null);
        if (null != curLMS && curLMS.moveToFirst())
        {
            nLSM_ID = curLMS.getInt(0);
            curLMS.close();
        }

        ContentValues values = new ContentValues();
        values.put("lms_url", zoneDownloadData.lmsURL);
        values.put("lms_time", zoneDownloadData.lmsTime);
        values.put("study_time", zoneDownloadData.studyTime);
        values.put("progress_time", zoneDownloadData.progressTime);

        // The update matches on file_id, so every LMS row of that file receives the values, while
        // the ID returned is the first one the query found.
        if (-1 < nLSM_ID)
        {
            mDbContents.update("lms_info", values, "file_id=?", new String[]{Integer.toString(nFileID)});
            return nLSM_ID;
        }
        else
        {
            values.put("file_id", nFileID);

            // A new row gets file_id so later lookups by file can find it; the insert result, a
            // row ID or -1, is returned as is.
            return (int) mDbContents.insert("lms_info", "", values);
        }
    }

    /**
     * BookMark 정보 추가
     */
    @Override
    public void addBookmarkData(int fileID, BookmarkData bookmarkData)
    {
        // Upserts a bookmark keyed by file and start time: a second bookmark at the same time
        // replaces the title instead of adding a row. For example, saving 'Intro' at '90' and then
        // 'Start' at '90' leaves one row titled 'Start'.
        boolean bExist = false;
        Cursor cur = mDbContents.query("bookmark_info", new String[]{"bookmark_time"}, "file_id=? and bookmark_time=?", new String[]{Integer.toString(fileID), bookmarkData.startTime}, null, null, null);
        if (null != cur && cur.moveToFirst())
        {
            cur.close();
            bExist = true;
        }

        ContentValues values = new ContentValues();
        values.put("bookmark_title", bookmarkData.title);
        values.put("bookmark_time", bookmarkData.startTime);
        values.put("file_id", fileID);

        if (bExist)
        {
            mDbContents.update("bookmark_info", values, "file_id=? and bookmark_time=?", new String[]{Integer.toString(fileID), bookmarkData.startTime});
        }
        else
        {
            mDbContents.insert("bookmark_info", "", values);
        }
    }

    /**
     * Upserts each entry of the list in order. An empty list does nothing, and a null list throws
     * from the for-each loop.
     */
    public void addIndexInfo(int fileID, ArrayList<IndexData> indexDataList)
    {
        for (IndexData indexData : indexDataList)
        {
            addIndexData(fileID, indexData);
        }
    }

    /**
     * Upserts one index entry keyed by file, start time and end time. An entry with the same two
     * times gets its title replaced, while one that differs in either time becomes a new row.
     */
    private void addIndexData(int fileID, IndexData indexData)
    {
        boolean bExist = false;
        Cursor cur = mDbContents.query("index_info", new String[]{"index_start_time", "index_end_time"}, "file_id=? and index_start_time=? and index_end_time=?", new String[]{Integer.toString(fileID), indexData.startTime, indexData.endTime}, null, null, null);
        if (null != cur && cur.moveToFirst())
        {
            cur.close();
            bExist = true;
        }

        ContentValues values = new ContentValues();
        values.put("index_title", indexData.title);
        values.put("index_start_time", indexData.startTime);
        values.put("index_end_time", indexData.endTime);
        values.put("file_id", fileID);

        if (bExist)
        {
            mDbContents.update("index_info", values, "file_id=? and index_start_time=? and index_end_time=?", new String[]{Integer.toString(fileID), indexData.startTime, indexData.endTime});
        }
        else
        {
            mDbContents.insert("index_info", "", values);
        }
    }

    /**
     * Removes a file's index entries that match both times exactly; with no match nothing is
     * deleted. The title in indexData plays no part in the match.
     */
    public void deleteIndexData(int fileID, IndexData indexData)
    {
        boolean bExist = false;
        Cursor cur = mDbContents.query("index_info", new String[]{"index_start_time", "index_end_time"}, "file_id=? and index_start_time=? and index_end_time=?", new String[]{Integer.toString(fileID), indexData.startTime, indexData.endTime}, null, null, null);
        if (null != cur && cur.moveToFirst())
        {
            cur.close();
            bExist = true;
        }

        if (bExist)
        {
            mDbContents.delete("index_info", "file_id=? and index_start_time=? and index_end_time=?", new String[]{Integer.toString(fileID), indexData.startTime, indexData.endTime});
        }
    }

    /**
     * Removes all index entries of the file and returns how many rows were deleted. updateFileInfo
     * calls it right before re-adding the new list.
     */
    private int deleteIndexByFileID(int fileID)
    {
        return mDbContents.delete("index_info", "file_id=?", new String[]{Integer.toString(fileID)});
    }

    private CertificateInfo getCertInfo(String mUserID)
    {
        LibZoneDRM libZoneDRM = new LibZoneDRM(context);
        return libZoneDRM.getLocalCertificate(mUserID);
    }

    /**
     * Queues a download request in the request database and returns its row ID, or -1 when the
     * insert fails. The task ID, index and time passed in are first written onto the caller's
     * object, so that object reflects what was stored.
     */
    @Override
    public synchronized int addDownloadReqInfo(ZoneDownloadReqData zoneDownloadReqData, int mDownloadTaskID, int mDownloadIndex, long mDownloadTime)
    {
        ContentValues values = new ContentValues();
        zoneDownloadReqData.downloadID = mDownloadTaskID;
        zoneDownloadReqData.downloadIndex = mDownloadIndex;
        zoneDownloadReqData.downloadTime = mDownloadTime;

        values.put("download_id", zoneDownloadReqData.downloadID);
        values.put("site_id", zoneDownloadReqData.siteID);
        values.put("site_name", zoneDownloadReqData.siteName);
        values.put("user_id", zoneDownloadReqData.userID);
        values.put("file_name", zoneDownloadReqData.fileName);
        values.put("file_path", zoneDownloadReqData.filePath);
        values.put("file_id", zoneDownloadReqData.fileID);
        values.put("lms_id", zoneDownloadReqData.lmsID);
        values.put("file_size", zoneDownloadReqData.fileSize);
        values.put("video_quality", zoneDownloadReqData.videoQuality);
        values.put("video_quality_name", zoneDownloadReqData.videoQualityName);

        values.put("flag", zoneDownloadReqData.flag);
        values.put("is_cert", zoneDownloadReqData.isCert);

        values.put("duration_time", zoneDownloadReqData.durationTime);
        values.put("user_key", zoneDownloadReqData.userKey);

        values.put("etc_info", zoneDownloadReqData.etcInfo);
        values.put("ext_info", zoneDownloadReqData.extInfo);
        values.put("tcd", zoneDownloadReqData.tcd);
        values.put("create_time", zoneDownloadReqData.createTime);

        values.put("course_id", zoneDownloadReqData.courseID);
        values.put("course_name", zoneDownloadReqData.courseName);
        values.put("course_image_url", zoneDownloadReqData.courseImageURL);
        values.put("teacher_name", zoneDownloadReqData.teacherName);
        values.put("lecture_id", zoneDownloadReqData.lectureID);
        values.put("lecture_name", zoneDownloadReqData.lectureName);

        values.put("course_seq", zoneDownloadReqData.courseSeq);
        values.put("lecture_seq", zoneDownloadReqData.lectureSeq);

        // The subtitle list is stored as the text of its toString(), and readers load this column
        // into jsonStringSubtitles; the list must be non-null here.
        values.put("subtitles_string", zoneDownloadReqData.arrayListSubtitles.toString());

        values.put("drm_url", zoneDownloadReqData.drmURL);
        values.put("drm_time", zoneDownloadReqData.drmTime);
        values.put("cert_start_time", zoneDownloadReqData.certStartTime);
        values.put("cert_end_time", zoneDownloadReqData.certEndTime);
        values.put("lms_url", zoneDownloadReqData.lmsURL);
        values.put("lms_time", zoneDownloadReqData.lmsTime);
        values.put("play_cur_time", zoneDownloadReqData.playCurTime);
        values.put("study_time", zoneDownloadReqData.studyTime);
        values.put("progress_time", zoneDownloadReqData.progressTime);

        // The bookmark list is stored the same way and comes back in jsonStringBookmark.
        values.put("bookmark_string", zoneDownloadReqData.arrayListBookmark.toString());

        values.put("down_url", zoneDownloadReqData.downURL);
        // download_index is the column getDownloadReqInfo sorts on, so it sets the queue order.
        values.put("download_index", zoneDownloadReqData.downloadIndex);
        values.put("download_status", zoneDownloadReqData.downloadStatus);
        values.put("download_result", zoneDownloadReqData.downloadResult);
        values.put("download_location", zoneDownloadReqData.downloadLocation);
        values.put("download_msg", zoneDownloadReqData.downloadMsg);
        values.put("download_time", zoneDownloadReqData.downloadTime);
        values.put("download_size", zoneDownloadReqData.downloadSize);

        return (int) mDbDownloadRequest.insert("download_req_info", "", values);
    }

    /**
     * Finds a queued request for a site, course and lecture and returns the first match, or null
     * when there is none. Fields are read by position 0 to 46, so the download_req_info column
     * order must stay aligned with these indices.
     */
    @Override
    public ZoneDownloadReqData getDownloadingItem(String siteID, String courseID, String lectureID)
    {
        ZoneDownloadReqData zoneDownloadReqData = null;

        Cursor cur = mDbDownloadRequest.query("download_req_info", null, "site_id=? and course_id=? and lecture_id=?", new String[]{siteID, courseID, lectureID}, null, null, null);
        if (null != cur && cur.moveToFirst())
        {
            zoneDownloadReqData = new ZoneDownloadReqData();
            zoneDownloadReqData.downloadID = cur.getInt(0);
            zoneDownloadReqData.siteID = cur.getString(1);
            zoneDownloadReqData.siteName = cur.getString(2);
            zoneDownloadReqData.userID = cur.getString(3);
            zoneDownloadReqData.fileName = cur.getString(4);
            zoneDownloadReqData.filePath = cur.getString(5);
            zoneDownloadReqData.fileID = cur.getInt(6);
            zoneDownloadReqData.lmsID = cur.getInt(7);
            zoneDownloadReqData.fileSize = cur.getLong(8);
            zoneDownloadReqData.videoQuality = cur.getString(9);
            zoneDownloadReqData.videoQualityName = cur.getString(10);

            zoneDownloadReqData.flag = cur.getString(11);
            zoneDownloadReqData.isCert = (byte) cur.getInt(12);

            zoneDownloadReqData.durationTime = cur.getString(13);
            zoneDownloadReqData.userKey = cur.getString(14);
            zoneDownloadReqData.etcInfo = cur.getString(15);
            zoneDownloadReqData.extInfo = cur.getString(16);
            zoneDownloadReqData.tcd = cur.getString(17);
            zoneDownloadReqData.createTime = cur.getLong(18);

            zoneDownloadReqData.courseID = cur.getString(19);
            zoneDownloadReqData.courseName = cur.getString(20);
            zoneDownloadReqData.courseImageURL = cur.getString(21);
            zoneDownloadReqData.teacherName = cur.getString(22);
            zoneDownloadReqData.lectureID = cur.getString(23);
            zoneDownloadReqData.lectureName = cur.getString(24);

            zoneDownloadReqData.courseSeq = cur.getInt(25);
            zoneDownloadReqData.lectureSeq = cur.getInt(26);
            zoneDownloadReqData.jsonStringSubtitles = cur.getString(27);
            zoneDownloadReqData.drmURL = cur.getString(28);
            zoneDownloadReqData.drmTime = cur.getString(29);

            zoneDownloadReqData.certStartTime = cur.getLong(30);
            zoneDownloadReqData.certEndTime = cur.getLong(31);
            zoneDownloadReqData.lmsURL = cur.getString(32);
            zoneDownloadReqData.lmsTime = cur.getString(33);
            zoneDownloadReqData.playCurTime = cur.getString(34);
            zoneDownloadReqData.studyTime = cur.getString(35);
            zoneDownloadReqData.progressTime = cur.getString(36);
            zoneDownloadReqData.jsonStringBookmark = cur.getString(37);
            zoneDownloadReqData.jsonStringIndex = cur.getString(38);

            zoneDownloadReqData.downURL = cur.getString(39);
            zoneDownloadReqData.downloadIndex = cur.getInt(40);
            zoneDownloadReqData.downloadStatus = cur.getInt(41);
            zoneDownloadReqData.downloadResult = cur.getInt(42);
            zoneDownloadReqData.downloadLocation = cur.getInt(43);
            zoneDownloadReqData.downloadMsg = cur.getString(44);
            zoneDownloadReqData.downloadTime = cur.getLong(45);
            zoneDownloadReqData.downloadSize = cur.getLong(46);

            cur.close();
        }

        return zoneDownloadReqData;
    }

    /**
     * Checks the queue for a duplicate using the same five keys that existFileByDownloadReq uses
     * against stored files; together the two tell whether a request is already queued or already
     * downloaded.
     */
    @Override
    public boolean existDownloadReqInfo(ZoneDownloadReqData zoneDownloadReqData)
    {
        boolean bResult = false;
        Cursor cur = mDbDownloadRequest.query("download_req_info", new String[]{"site_id", "user_id"}, "site_id=? and user_id=? and course_id=? and file_name=? and video_quality=?", new String[]{zoneDownloadReqData.siteID, zoneDownloadReqData.userID, zoneDownloadReqData.courseID, zoneDownloadReqData.fileName, zoneDownloadReqData.videoQuality}, null, null, null);
        bResult = null != cur && cur.getCount() > 0 ? true : false;

        return bResult;
    }

    /**
     * Returns the whole queue ordered by download_index; for example, requests with indexes 3, 1,
     * 2 come back as 1, 2, 3. The mapping is the same positional one as in getDownloadingItem, so
     * the two must change together if the table gains a column.
     */
    @Override
    public ArrayList<ZoneDownloadReqData> getDownloadReqInfo()
    {
        ArrayList<ZoneDownloadReqData> arrayList = new ArrayList<ZoneDownloadReqData>();

        Cursor cur = mDbDownloadRequest.query("download_req_info", null, null, null, null, null, "download_index ASC");
        if (null != cur && cur.moveToFirst())
        {
            do
            {
                ZoneDownloadReqData zoneDownloadReqData = new ZoneDownloadReqData();
                zoneDownloadReqData.downloadID = cur.getInt(0);
                zoneDownloadReqData.siteID = cur.getString(1);
                zoneDownloadReqData.siteName = cur.getString(2);
                zoneDownloadReqData.userID = cur.getString(3);
                zoneDownloadReqData.fileName = cur.getString(4);
                zoneDownloadReqData.filePath = cur.getString(5);
                zoneDownloadReqData.fileID = cur.getInt(6);
                zoneDownloadReqData.lmsID = cur.getInt(7);
                zoneDownloadReqData.fileSize = cur.getLong(8);
                zoneDownloadReqData.videoQuality = cur.getString(9);
                zoneDownloadReqData.videoQualityName = cur.getString(10);

                zoneDownloadReqData.flag = cur.getString(11);
                zoneDownloadReqData.isCert = (byte) cur.getInt(12);

                zoneDownloadReqData.durationTime = cur.getString(13);
                zoneDownloadReqData.userKey = cur.getString(14);
                zoneDownloadReqData.etcInfo = cur.getString(15);
                zoneDownloadReqData.extInfo = cur.getString(16);
                zoneDownloadReqData.tcd = cur.getString(17);
                zoneDownloadReqData.createTime = cur.getLong(18);

                zoneDownloadReqData.courseID = cur.getString(19);
                zoneDownloadReqData.courseName = cur.getString(20);
                zoneDownloadReqData.courseImageURL = cur.getString(21);
                zoneDownloadReqData.teacherName = cur.getString(22);
                zoneDownloadReqData.lectureID = cur.getString(23);
                zoneDownloadReqData.lectureName = cur.getString(24);

                zoneDownloadReqData.courseSeq = cur.getInt(25);
                zoneDownloadReqData.lectureSeq = cur.getInt(26);
                zoneDownloadReqData.jsonStringSubtitles = cur.getString(27);
                zoneDownloadReqData.drmURL = cur.getString(28);
                zoneDownloadReqData.drmTime = cur.getString(29);

                zoneDownloadReqData.certStartTime = cur.getLong(30);
                zoneDownloadReqData.certEndTime = cur.getLong(31);
                zoneDownloadReqData.lmsURL = cur.getString(32);
                zoneDownloadReqData.lmsTime = cur.getString(33);
                zoneDownloadReqData.playCurTime = cur.getString(34);
                zoneDownloadReqData.studyTime = cur.getString(35);
                zoneDownloadReqData.progressTime = cur.getString(36);
                zoneDownloadReqData.jsonStringBookmark = cur.getString(37);
                zoneDownloadReqData.jsonStringIndex = cur.getString(38);

                zoneDownloadReqData.downURL = cur.getString(39);
                zoneDownloadReqData.downloadIndex = cur.getInt(40);
                zoneDownloadReqData.downloadStatus = cur.getInt(41);
                zoneDownloadReqData.downloadResult = cur.getInt(42);
                zoneDownloadReqData.downloadLocation = cur.getInt(43);
                zoneDownloadReqData.downloadMsg = cur.getString(44);
                zoneDownloadReqData.downloadTime = cur.getLong(45);
                zoneDownloadReqData.downloadSize = cur.getLong(46);

                arrayList.add(zoneDownloadReqData);
            }
            while (cur.moveToNext());

            cur.close();
        }

        return arrayList;
    }

    @Override
    public int deleteCourseInfo(String siteID, String courseID)
    {
        return 0;
    }

    @Override
    public StringBuffer downloadStatus(String[] lectureIDList)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadReqData> getAllDownloadReqInfo()
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String mSiteID, String mLectureID)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteID, String userID, String courseID, String flag)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteID, String userID, boolean isSeq)
    {
        return null;
    }

    @Override
    public ZoneDownloadData getAllFileInfoDetail(String mSiteID, String mCourseID, long mLectureSeq)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadData> getAllLectureDetail(String mSiteID, String mCourseID)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadData> getAllSiteInfoCourse()
    {
        return null;
    }

    @Override
    public int getCertEndTimeUpdateByCourseID(String siteID, String userID, String courseID)
    {
        return 0;
    }

    @Override
    public CourseInfoData getCourseInfoData(String mSiteID, String mUserID, String mCourseID)
    {
        return null;
    }

    @Override
    public CourseInfoData getCourseInfoDataByCourseID(String mCourseID)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadReqData> getDownloadReqInfo(String siteID, String lectureID)
    {
        return null;
    }

    @Override
    public ArrayList<ZoneDownloadReqData> getDownloadReqInfo(String siteID, String userID, String lectureID)
    {
        return null;
    }

    @Override
    public boolean getDownloadStatusByCL(String courseID, String lectureID)
    {
        return false;
    }

    @Override
    public ArrayList<ZoneDownloadData> getFileInfoByCourseID(String siteID, String userID, String courseID)
    {
        return null;
    }

    @Override
    public ZoneDownloadData getFileInfoDetail(String siteID, String courseID)
    {
        return null;
    }

    @Override
    public SiteInfoData getSiteInfoBySiteID(String siteID)
    {
        return null;
    }

    @Override
    public int updateFileInfoSeq(ZoneDownloadData dataFileInfo, boolean isUpdateAllSeq)
    {
        return 0;
    }

    @Override
    public int updateSiteSeq(SiteInfoData siteInfoData)
    {
        return 0;
    }

    @Override
    public int updatestudyDay(String siteID, String courseID)
    {
        return 0;
    }
}
