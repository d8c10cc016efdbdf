/*
 * Carries one downloaded lecture's data through an Android Parcel: site, user, server file, course
 * and lecture, subtitle, DRM, LMS progress, bookmark and index values, plus two bitmaps.
 * writeToParcel writes a chosen subset of the public fields as an untagged sequence, and
 * readFromParcel reads them back in the same order, either through the Parcel constructor or on an
 * existing object. The positional format means both methods must change together. Fields left out
 * of the sequence keep their initializer values, or null and 0, on the rebuilt object.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;

// Serialize
public class ZoneDownloadDataBackup implements Parcelable {

    public String siteID;
    public String siteName;
    public String siteInfo;
    public String siteImagePath;
    public int siteSeq;

    /** 사용자 정보 **/
    public String userID;

    /** 서버 파일 정보 **/
    public int downloadID = -1; // 다운로드 ID (데이터베이스 고유 아이디 값)
    public int fileID = -1;
    public String reqVersion;
    public String fileName;
    public String videoQuality;
    public String videoQualityName;
    public long fileSize;
    public String durationTime; // 초
    /**
     * The empty-string defaults here and below hold only until readFromParcel runs, because a null
     * written with writeString reads back as null.
     */
    public String userKey = ""; // CDN 으로 다운로드 하기 위한 키
    public String etcInfo = "";
    public String extInfo = "";

    /** 콘텐츠 정보 **/
    // 과목정보
    public String courseID;
    public String courseName;
    public Bitmap courseImage;
    public String courseImagePath;
    /**
     * Neither courseInfoUrl nor courseCount is written to the parcel, so after a round trip they
     * are null and 0.
     */
    public String courseInfoUrl;
    public int courseCount = 0;
    public String teacherName;

    // 강의정보
    public String lectureID;
    public String lectureName;
    public String lectureImagePath;
    public int courseSeq; // 순번
    public long lectureSeq;  // 일련번호
    public int lectureAllSeq; // 전체 순번

    /**
     * The list is created at construction so readFromParcel can fill it with readList, which adds
     * the read elements to this list instead of assigning a new one.
     */
    public ArrayList<SubtitlesData> arrayListSubtitles = new ArrayList<SubtitlesData>(); // 자막파일정보

    /** DRM 정보 **/
    public String drmURL;
    public String drmTime;

    /** LMS 정보 **/
    public int lmsID = -1;
    public String lmsURL;
    public String lmsTime; // LMS 시작(이어보기시 사용) 시간
    public String playCurTime = ""; // 현재 시간
    public String studyTime = ""; // 학습 시간
    public String progressTime = ""; // 진도율 값 (PC, App 별 컬럼 나누어짐)
    public String progressTimeExit = ""; // 콘텐츠 재생(앱) 종료 시 진도율 값 PC, App 별 컬럼 나누어짐
    public int progressRate; // 퍼센트 값

    /** 북마크/목차 정보 **/
    public ArrayList<BookmarkData> arrayListBookmark = new ArrayList<BookmarkData>();
    public ArrayList<IndexData> arrayListIndex = new ArrayList<IndexData>();

    public String pID;
    public String drmID;
    public byte isDrmAuth;
    public int limitUseTime; // 사용 가능횟수
    public String useLimitMessage; // 사용 가능횟수 0 일 때 메시지
    public String courseURL; // 과목 URL
    public String filePath; // 파일 경로(오프라인 재생시 사용)
    public Bitmap picture; // 스냅샷용 이미지
    public byte pictureParsed; // 스냅샷용 이미지 만들었는지 체크 플래그
    public String alertPlay;
    public String alertPlayMsg;
    public byte isCert;
    public long createTime;
    public long certStartTime;
    public long certEndTime;
    public long totalSize;
    public long lastTime;
    public String playURL; // 외부용
    public String playMaxTime; // 연장재생 최대시간

    /**
     * From endTime down to subjectColor, only flag, onStudy, publishedDate and tcd are written to
     * the parcel. A copy made through it leaves the rest null or 0.
     */
    public String endTime;
    public String authTime;
    public String authURL;
    public String flag;
    public String nextData;
    public String prevData;
    public int onStudy;
    public String prerollUrl;
    public String prerollTime;
    public String publishedDate;
    public String tcd;
    public int intRemainTime;
    public String remainTime;
    public String studyDay;
    public String subject;
    public String subjectColor;

    public ZoneDownloadDataBackup() {
    }

    /**
     * Field initializers run before this body, so the three lists are empty when readFromParcel
     * appends to them, and the result holds exactly the parcel's entries.
     */
    public ZoneDownloadDataBackup(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays of this type from a
     * parcel.
     */
    public static final Parcelable.Creator<ZoneDownloadDataBackup> CREATOR = new Parcelable.Creator<ZoneDownloadDataBackup>() {
        @Override
        public ZoneDownloadDataBackup createFromParcel(Parcel in) {
            return new ZoneDownloadDataBackup(in);
        }

        @Override
        public ZoneDownloadDataBackup[] newArray(int size) {
            return new ZoneDownloadDataBackup[size];
        }
    };

    /**
     * Returns 0, declaring no file descriptors among the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes values with no tags or field names, so readFromParcel must read the same types in the
     * same order. For example, it reads four strings, then siteSeq as an int, then userID as a
     * string. Adding, removing or reordering one write without the matching read shifts every
     * later value.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(siteID);
        out.writeString(siteName);
        out.writeString(siteInfo);
        out.writeString(siteImagePath);
        out.writeInt(siteSeq);
        out.writeString(userID);
        out.writeInt(fileID);
        out.writeString(reqVersion);
        out.writeString(fileName);
        out.writeString(videoQuality);
        out.writeString(videoQualityName);
        out.writeLong(fileSize);
        out.writeString(durationTime);
        out.writeString(userKey);
        out.writeString(etcInfo);
        out.writeString(extInfo);
        out.writeString(courseID);
        out.writeString(courseName);
        // writeParcelable records the bitmap's class name before its data. A null bitmap is
        // written as a null marker and reads back as null.
        out.writeParcelable(courseImage, flags);
        out.writeString(courseImagePath);
        out.writeString(teacherName);
        out.writeString(lectureID);
        out.writeString(lectureName);
        out.writeString(lectureImagePath);
        out.writeInt(courseSeq);
        out.writeLong(lectureSeq);
        out.writeInt(lectureAllSeq);
        // writeList tags each element with its type, so every element must be a value Parcel can
        // write.
        out.writeList(arrayListSubtitles);
        out.writeString(drmURL);
        out.writeString(drmTime);
        out.writeInt(lmsID);
        out.writeString(lmsURL);
        out.writeString(lmsTime);
        out.writeString(playCurTime);
        out.writeString(studyTime);
        out.writeString(progressTime);
        out.writeString(progressTimeExit);
        out.writeInt(progressRate);
        out.writeList(arrayListBookmark);
        out.writeList(arrayListIndex);

        out.writeString(pID);
        out.writeString(drmID);
        // isDrmAuth, pictureParsed and isCert are single bytes here and must be read back with
        // readByte, not readInt.
        out.writeByte(isDrmAuth);
        out.writeInt(limitUseTime);
        out.writeString(useLimitMessage);
        out.writeString(courseURL);
        out.writeString(filePath);
        out.writeParcelable(picture, flags);
        out.writeByte(pictureParsed);

        out.writeString(alertPlay);
        out.writeString(alertPlayMsg);
        out.writeByte(isCert);
        out.writeLong(createTime);
        out.writeLong(certStartTime);
        out.writeLong(certEndTime);
        out.writeLong(totalSize);
        out.writeLong(lastTime);
        out.writeString(playURL);
        out.writeString(playMaxTime);
        // publishedDate is written after playMaxTime, not in declaration order. readFromParcel
        // follows this written order.
        out.writeString(publishedDate);

        out.writeString(flag);
        out.writeString(tcd);
        out.writeInt(onStudy);
    }

    /**
     * Mirrors writeToParcel read for read, so each assignment takes the value at the same position
     * that its field was written to.
     */
    public void readFromParcel(Parcel in) {
        siteID = in.readString();
        siteName = in.readString();
        siteInfo = in.readString();
        siteImagePath = in.readString();
        siteSeq = in.readInt();
        userID = in.readString();
        fileID = in.readInt();
        reqVersion = in.readString();
        fileName = in.readString();
        videoQuality = in.readString();
        videoQualityName = in.readString();
        fileSize = in.readLong();
        durationTime = in.readString();
        userKey = in.readString();
        etcInfo = in.readString();
        extInfo = in.readString();
        courseID = in.readString();
        courseName = in.readString();
        // Bitmap's class loader is passed so the class name stored by writeParcelable can be
        // resolved.
        courseImage = in.readParcelable(Bitmap.class.getClassLoader());
        courseImagePath = in.readString();
        teacherName = in.readString();
        lectureID = in.readString();
        lectureName = in.readString();
        lectureImagePath = in.readString();
        courseSeq = in.readInt();
        lectureSeq = in.readLong();
        lectureAllSeq = in.readInt();
        // readList appends. Calling this method on an object that already holds subtitles,
        // bookmarks or index entries puts the parcel's entries after the old ones.
        in.readList(arrayListSubtitles, SubtitlesData.class.getClassLoader());
        drmURL = in.readString();
        drmTime = in.readString();
        lmsID = in.readInt();
        lmsURL = in.readString();
        lmsTime = in.readString();
        playCurTime = in.readString();
        studyTime = in.readString();
        progressTime = in.readString();
        progressTimeExit = in.readString();
        progressRate = in.readInt();
        in.readList(arrayListBookmark, BookmarkData.class.getClassLoader());
        in.readList(arrayListIndex, IndexData.class.getClassLoader());

        pID = in.readString();
        drmID = in.readString();
        isDrmAuth = in.readByte();
        limitUseTime = in.readInt();
        useLimitMessage = in.readString();
        courseURL = in.readString();
        filePath = in.readString();
        picture = in.readParcelable(Bitmap.class.getClassLoader());
        pictureParsed = in.readByte();

        alertPlay = in.readString();
        alertPlayMsg = in.readString();
        isCert = in.readByte();
        createTime = in.readLong();
        certStartTime = in.readLong();
        certEndTime = in.readLong();
        totalSize = in.readLong();
        lastTime = in.readLong();
        playURL = in.readString();
        playMaxTime = in.readString();
        publishedDate = in.readString();

        flag = in.readString();
        tcd = in.readString();
        // onStudy is the last value, matching the final writeInt in writeToParcel.
        onStudy = in.readInt();
    }

}
