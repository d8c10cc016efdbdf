/*
 * Abstract entry point to the contents database. getInstance reads the schema version configured
 * in ContentsDatabaseSettings and returns the object from the version-2 or version-4 class's
 * _getInstance. Callers then work only through the abstract operations declared here: file
 * records, bookmarks, course and site records, download requests, study progress and the
 * latest-played entry. The same calls therefore run against whichever schema the settings select.
 * Code that needs a database must obtain it through getInstance and check it for null first.
 */
package kr.ixtevio.lib.zoneplayer.service.database;

import android.content.Context;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.data.SiteInfoData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.database.v2.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4;
import kr.ixtevio.lib.zoneplayer.service.settings.ContentsDatabaseSettings;

/**
 * The class holds no state of its own; subclasses supply every operation, so all storage, and what
 * each int result means, lies in the version class that getInstance returns.
 */
public abstract class ContentsDatabaseImpl {

    /**
     * Synchronized on the class, so concurrent callers are serialised while the version is read
     * and the version class's _getInstance runs. The settings object is fetched twice, once for
     * the null check and once for the version.
     */
    public synchronized static ContentsDatabaseImpl getInstance(Context context) {
        if (ContentsDatabaseSettings.instance() != null) {
            int dbVersion = ContentsDatabaseSettings.instance().getContentsDatabaseVersion();
            // Only versions 2 and 4 have a case; a configured version of 3, for example, falls
            // through the switch to the null return.
            switch (dbVersion) {
                case 2:
                    return ContentsDatabase2._getInstance(context);
                case 4:
                    return ContentsDatabase4._getInstance(context);
            }
        }

        // Reached when ContentsDatabaseSettings.instance() is null or the version has no case, so
        // the result must be checked before use.
        return null;
    }

    abstract public int addFileInfo(ZoneDownloadData zpd);

    abstract public void addBookmarkData(int file_id, BookmarkData bookmarkData);

    abstract public void deleteBookmarkData(int file_id, BookmarkData bookmarkData);

    abstract public void deleteBookmarkAllData();

    /**
     * Besides the request itself, this takes the download index, status and size, which line up
     * with the download_index, download_status and download_size columns of the download_req_info
     * table built by the version-2 helper.
     */
    abstract public int addDownloadReqInfo(ZoneDownloadReqData zdrd, int downloadIndex, int downloadStatus, long downloadSize);

    abstract public int deleteDownloadReq(int download_id);

    abstract public void deleteAllDownloadReq();

    /**
     * This overload names the target row by an explicit file id; the next one takes only the
     * record.
     */
    abstract public int updateFileInfo(int fileid, ZoneDownloadData zpd);

    abstract public int updateFileInfo(ZoneDownloadData zpd);

    abstract public int updateFileInfoSeq(ZoneDownloadData zpd, boolean isZPSeq);

    abstract public int updateFileCertEndTime(ZoneDownloadData zpd);

    abstract public int updateCourseInfo(CourseInfoData mCourseInfo);

    abstract public int deleteFileInfoDetail(String siteid, String userid, String courseid);

    abstract public int deleteFileInfoDetail(ZoneDownloadData zpd);

    abstract public int deleteSiteInfo(String site_id);

    abstract public int deleteBookmarkByFileID(int file_id);

    abstract public int deleteCourseInfo(String siteid, String userid);

    abstract public int deleteCourseInfo(String siteid, String userid, String courseid);

    abstract public int getCertEndTimeUpdateByCourseID( String siteid, String userid, String courseid);

    abstract public int getLastIndexDownloadReq();

    abstract public int getDownloadReqInfoCount();

    abstract public int getLMSIDofCurrentFileID();

    abstract public ArrayList<ZoneDownloadData> getFileByIsCert(boolean isCert);

    abstract public ArrayList<ZoneDownloadData> getFileInfoByCourseID(String siteid, String userid, String courseid);

    abstract public ArrayList<ZoneDownloadData> getFileInfoByCourseID(String siteid, String userid, String courseid, String lectureid);

    abstract public ZoneDownloadData getFileInfoDetail(int file_id);

    abstract public ZoneDownloadData getFileInfoDetail(String siteid, String userid);

    abstract public ZoneDownloadData getFileInfoDetail(String siteid, String userid, String lectureid);

    abstract public ArrayList<ZoneDownloadData> getFileInfoBySiteID(String siteid);

    abstract public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteid, String userid);

    abstract public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteid, String userid, String courseid);

    abstract public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteid, String userid, String courseid, String lectureid);

    abstract public ArrayList<ZoneDownloadData> getAllFileInfoDetail(String siteid, String userid, boolean isOnLocal);

    /**
     * Unlike the list-returning overloads, this one takes a long file id and yields a single
     * record, while getFileInfoDetail takes an int file id.
     */
    abstract public ZoneDownloadData getAllFileInfoDetail(String siteid, String userid, long file_id);

    abstract public ArrayList<ZoneDownloadData> getAllLectureDetail(String siteid, String userid);

    abstract public ArrayList<SiteInfoData> getAllSiteInfo();

    abstract public ArrayList<ZoneDownloadData> getAllSiteInfoCourse();

    abstract public ArrayList<ZoneDownloadData> getAllFileSimpleInfoByCourseID(String siteid, String userid, String courseid);

    abstract public CourseInfoData getCourseInfoData(String siteid, String userid, String courseid);

    abstract public CourseInfoData getCourseInfoDataByCourseID( String courseid);

    abstract public ArrayList<CourseInfoData> getCourseInfoDataBySiteID( String siteid );

    abstract public ArrayList<CourseInfoData> getCourseInfoDataBySiteID_UserID( String siteid, String userid, String sortstr );

    abstract public int getFileIndexByFilePath(String file_path);

    abstract public ZoneDownloadReqData getDownloadingItem(String site_id, String user_id, String course_id);

    abstract public ArrayList<ZoneDownloadReqData> getAllDownloadReqInfo();

    /**
     * The ORDER argument is ASC or DESC; the implementation decides which column it sorts by.
     */
    abstract public ArrayList<ZoneDownloadData> getDownloadedItem(String site_id, String user_id, String course_id, ORDER order);

    abstract public ArrayList<ZoneDownloadReqData> getDownloadReqInfo();

    abstract public ArrayList<ZoneDownloadReqData> getDownloadReqInfo(String site_id, String user_id);

    abstract public ArrayList<ZoneDownloadReqData> getDownloadReqInfo(String siteid, String userid, String courseid);

    abstract public boolean getDownloadStatusByCL(String courseId, String lectureId);

    abstract public boolean existDownloadReqInfo(ZoneDownloadReqData zdrd);

    abstract public boolean existFileByDownloadReq(ZoneDownloadReqData zdrd);

    /**
     * Takes file ids as strings and returns its result as a StringBuffer rather than a String.
     */
    abstract public StringBuffer downloadStatus(String[] mFileIdList);

    abstract public void saveStudyProgress(String siteId, String userId, String courseId, String lectureId, int progress );

    abstract public int updatestudyDay(String siteid, String userid);

    abstract public int addLatestInfo(ZonePlayerData pd);

    abstract public SiteInfoData getSiteInfoBySiteID( String site_id);

    abstract public int updateSiteSeq(SiteInfoData mSiteInfo);

}
