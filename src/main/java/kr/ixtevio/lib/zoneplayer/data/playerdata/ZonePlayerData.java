package kr.ixtevio.lib.zoneplayer.data.playerdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.MrlData;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

/**
 * 동영상 URL, 제목, 수강정보, 자막 그리고 데이터 정보를 받아올 때 사용한다.
 * 실제 데이터를 받아오는 메서드는 파서를 사용한다.
 * 
 * @FileName     : ZonePlayerData.java
 */
public class ZonePlayerData implements Parcelable{

	/** 요청 코드 */
	public String code;

	/** 결과 및 에러 메시지 */
	public String codeMessage;

	/** 사이트 ID */
	public String siteID;

	/** 유저 ID */
	public String userID;

	/** 동영상 고유 ID. 이전, 다음 영상을 얻어오는데 사용된다. */
	public String prevData, nextData;

	/** 현재 학습 일자 */
	public String studyDay;

	/** 플레이어 버젼 */
	public String reqVersion;

	/** MRL 속성 정보 */
	public ArrayList<MrlData> arrayListMrl = new ArrayList<MrlData>();

	/** MRL. (동영상 URL) */
	public String mrl;

	/** 미디어 타이틀 */
	public String _playTitle;

	/** 동영상 프리롤 이미지 URL */
	public String imageURL;

	/** 자막 정보 */
	public ArrayList<SubtitlesData> arrayListSubtitles = new ArrayList<SubtitlesData>();

	/** 자막 사용 정보 */
	public int subtitlesIndex;

	/** 기본 MRL 인덱스 */
	public int defaultMrl = 0;

	/** 이어보기 알림 여부 */
	public int continueAlert = 1;

	/** LMS 시간 정보 URL*/
	public String lmsURL;

	/** LMS 시간 정보 */
	public String lmsTime;

	/** Encoded LMS 시간 정보 */
	public String lmsKey;
	/** tmlbs 연동에서 복호화 된 lms값 */
	public String tcd;

	/** 동영상 재생시간(분 or 초 단위) */
	public String durationTime;

	/** 컨트롤뷰 시간정보 표시 여부 */
	public boolean isShowPlayCurTimeMsg = true;

	/** 재생 시간 */
	public String playCurTime = "";

	/** 학습 시간 */
	public String studyTime = "";

	/** 진행 시간 */
	public String progressTime = "";

	/** 진행 시간(PlayerActivity 종료 시에만 사용) */
	public String progressTimeExit = "";

	/** 북마크 기능 사용여부 */
	public String bookmarkOff;
	/** 재생 배속 기능 사용여부 */
	public String rateOff;
    /** 강제로 offRatePlay 옵션을 결정 */
    public SetBoolean offRatePlay = SetBoolean.NONE;
	/** true일 경우 캡쳐 버튼 사용 */
	public SetBoolean captureOn = SetBoolean.NONE;

	/** 북마크 리스트 */
	public ArrayList<BookmarkData> arrayListBookmark = new ArrayList<BookmarkData>();

	/** 확장 정보 */
	public String extInfo;

	/** 유료 동영상 복호화 URL */
	public String drmURL;

	/** DRM 시간 정보 */
	public String drmTime;

	/** 유료 동영상 복호화 여부 */
	public int isDrmAuth;

	/** DRM ID */
	public String drmID;

	/** 파일 ID. 유료 동영상 결제시 사용된다. */
	public int fileID;

	/** 목차(index), 통계 리스트 */
	public ArrayList<IndexData> arrayListIndex = new ArrayList<IndexData>();

	/** 디폴트 android 버젼의 rate 설정 정보 */
	public ArrayList<Float> mRateUseList = new ArrayList<Float>();

	/** 자동 배속이 설정되어 있는 구간 */
	public ArrayList<Float> mTimeUseList = new ArrayList<Float>();

	/** 끝나는 구간이 배속 구간이라면 배속 설정 */
	public float mRateTime;

	/** 끝나는 구간이 배속 구간이 아니라면 노말 설정 */
	public float mNormalTime;

	/** 학습기 o_site_user_course_id */
	public String pID;

	/** 학습기 o_course_id */
	public String courseID;

	/** 코스명 */
	public String courseName;

	/** o_lecture_id */
	public String lectureID;

	/** o_lecture_seq */
	public long lectureSeq;

	/** o_lecture_name */
	public String lectureName;

	/** Authorization URL */
	public String authURL;

	/** Authorization에 보낼 time */
	public String authTime;

	/** 로컬 재생 여부 */
	public String isLocalPlay;

	/** LMS index */
	public int lmsID;

	/** 자동연속재생 팝업 표시 시간 **/
	public int nextVisibleTime;

	/** 재생 경고 설정 */
	public String alertPlay;
	/** 경고창에 보여질 메시지 */
	public String alertPlayMsg;

    /** 코스 상세정보에 대한 URL */
    public String courseInfoUrl;


    /** 과목 정보 [ 새로운 UI ]  */
    public String subject;

    /** 과목색 : hex  */
    public String subjectColor;

    /** 시청 시간 제한 설정 시 사용 - 시청 제한 시간(초) */
	public int limitUseTime;
    /** 시청 시간 제한 설정 시 사용 - 시청 제한 시간 메시지 출력 서버로 부터 보낸는 정보 */
	public String useLimitMessage;

    /** 워터마킹 설정 정보 :         interval=30&text=TEST&color=ffff00&size=10&alpha=1 */
    public WatermarkData watermarkData = new WatermarkData ();


    /** [프로그레시브 웹용 추가 ] - 쿠키도 던지자.   */
    public String cookie;

    /** [프로그레시브 웹용 추가 ] - 요청 Host */
    public String reqHost;

    /** [프로그레시브 웹용 추가 ] - 이전 영상 요청 URL */
    public String requestPrevURL;

    /** [프로그레시브 웹용 추가 ] - 다음 영상 요청 URL */
    public String requestNextURL;

    /** 라이브 모드 */
    public String liveMode;

    public int videoWidth;

    public int videoHeight;

    public String prerollUrl;

    public String prerollTime;

    public String cbRequestNextUrlData = "";

    public String jsonColumn;

    /** 현재 설정된 비디오 화질의 인덱스 저장 */
    public int videoQualityIndex = 0;

    protected void init() {
        fileID = -1;
        extInfo = "";
        lmsID = -1;
        playCurTime = "";
        studyTime = "";
        progressTime = "";
        progressTimeExit = "";
    }

    public ZonePlayerData() {
        init();
    }

    public ZonePlayerData(Parcel in) {
        init();
        readFromParcel(in);
    }

    public String _getPlayTitle() {
	   // Uses the stored index without calling getMrlData, so the title follows whatever index was
	   // last set or restored.
	   MrlData mrlData = (arrayListMrl != null && arrayListMrl.size() > videoQualityIndex) ? arrayListMrl.get(videoQualityIndex) : null;

        // A blank title on the selected MRL falls back to _playTitle.
        return (mrlData != null && !StringUtil.isBlank(mrlData.title)) ? mrlData.title : _playTitle;
    }

    /**
     * 설정된 화질 인덱스의 MRL Data 반환.
     * 인덱스가 범위를 벗어나면 Index 0 데이터 */
    public MrlData getMrlData()
    {
        // A null list or a defaultMrl of 0 both give index 0.
        int defaultMrlData = (arrayListMrl == null || defaultMrl == 0) ?  0 : defaultMrl;
        /** video quality index */
        int videoQuality = ConfigurationManager.getVideoQualityIndex(IMGApplication.context);

        /* videoQuality == -1 means default */
        if(videoQuality == -1) {
            videoQualityIndex = defaultMrlData;
        } else {
            videoQualityIndex = videoQuality;
        }
        // Out-of-range indexes fall back to 0, but an empty or null list then still fails in get
        // below, so callers need at least one MRL.
        if (arrayListMrl == null || arrayListMrl.isEmpty() || videoQualityIndex >= arrayListMrl.size()) {
            videoQualityIndex = 0;
        }

        // This method also overwrites videoQualityIndex, which _getPlayTitle and writeToParcel
        // later use.
        return arrayListMrl.get(videoQualityIndex);
    }

    public int getVideoQualityIndex() {
        return videoQualityIndex;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the wire format: readFromParcel reads the same fields in the same order
	 * and type, so a field added here must be added at the same place there, or every later field
	 * shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(codeMessage);
		dest.writeString(siteID);
		dest.writeString(userID);
		dest.writeString(prevData);
		dest.writeString(nextData);
		dest.writeString(studyDay);
		dest.writeString(reqVersion);
		dest.writeString(mrl);
		// Lists are written with writeList and read back into the existing lists, so their
		// elements must be types the Parcel can write.
		dest.writeList(arrayListMrl);
		dest.writeString(imageURL);
		dest.writeString(_playTitle);
		dest.writeList(arrayListSubtitles);
		dest.writeInt(subtitlesIndex);
		dest.writeString(lmsURL);
		dest.writeString(lmsTime);
		dest.writeString(lmsKey);
		dest.writeString(durationTime);
		dest.writeByte((byte) (isShowPlayCurTimeMsg ? 1 : 0));
		dest.writeString(playCurTime);
		dest.writeString(studyTime);
		dest.writeString(progressTime);
		dest.writeString(progressTimeExit);
		dest.writeString(bookmarkOff);
		dest.writeList(arrayListBookmark);
		dest.writeList(arrayListIndex);
		dest.writeString(extInfo);
		dest.writeString(drmURL);
		dest.writeString(drmTime);
		dest.writeInt(isDrmAuth);
		dest.writeInt(fileID);
		dest.writeList(mRateUseList);
		dest.writeList(mTimeUseList);
		dest.writeFloat(mRateTime);
		dest.writeFloat(mNormalTime);
		dest.writeString(pID);
		dest.writeString(courseID);
		dest.writeString(courseName);
		dest.writeString(lectureID);
		dest.writeLong(lectureSeq);
		dest.writeString(lectureName);
		dest.writeString(authURL);
		dest.writeString(authTime);
		dest.writeString(isLocalPlay);
		dest.writeInt(lmsID);
		dest.writeString(drmID);
		dest.writeString(rateOff);
		dest.writeString(alertPlay);
		dest.writeString(alertPlayMsg);
        dest.writeString(courseInfoUrl);
        dest.writeString(subject);
        dest.writeString(subjectColor);
		dest.writeInt(continueAlert);

		dest.writeInt(limitUseTime);
		dest.writeString(useLimitMessage);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);

        dest.writeString(prerollUrl);
        dest.writeString(prerollTime);

        dest.writeString(cbRequestNextUrlData);

		/** 워터마킹 설정 정보 :         interval=30&text=TEST&color=ffff00&size=10&alpha=1 */
		dest.writeParcelable(watermarkData,flags);

		/** [프로그레시브 웹용 - IE10 이하 프리뷰용 쿠키 설정 함.  */
		dest.writeString(cookie);

		/** [프로그레시브 웹용 추가 ] - 요청 Host */
		dest.writeString(reqHost);

		/** [프로그레시브 웹용 추가 ] - 이전 영상 요청 URL */
		dest.writeString(requestPrevURL);

		/** [프로그레시브 웹용 추가 ] - 다음 영상 요청 URL */
		dest.writeString(requestNextURL);
		dest.writeInt(nextVisibleTime);

		// The tri-state values are stored by their int codes, 1, -1 or 0, and rebuilt with
		// getBooleanType.
		dest.writeInt(offRatePlay.getValue());
		dest.writeInt(captureOn.getValue());
        dest.writeString(tcd);
		dest.writeInt(videoQualityIndex);
		dest.writeInt(defaultMrl);

        dest.writeString(liveMode);
	}
	/**
	 * -1 is the unset marker used by init for fileID and lmsID.
	 */
	public static boolean isBlank(int value) {
		return value == -1;
	}
	public static boolean isNotBlank(int value) {
		return !(isBlank(value));
	}
    public void readFromParcel(Parcel in) {
        code                = in.readString();
        codeMessage         = in.readString();
        siteID              = in.readString();
        userID              = in.readString();
        prevData            = in.readString();
        nextData            = in.readString();
        studyDay            = in.readString();
        reqVersion          = in.readString();
        mrl                 = in.readString();
        // readList appends, so this only gives the sent contents when the list starts empty, as it
        // does in a new instance.
        in.readList(arrayListMrl, MrlData.class.getClassLoader());
        imageURL            = in.readString();
        _playTitle      = in.readString();
        in.readList(arrayListSubtitles, SubtitlesData.class.getClassLoader());
        subtitlesIndex = in.readInt();
        lmsURL = in.readString();
        lmsTime = in.readString();
        lmsKey = in.readString();
        durationTime = in.readString();
        isShowPlayCurTimeMsg = in.readByte() != 0;
        playCurTime = in.readString();
        studyTime = in.readString();
        progressTime = in.readString();
        progressTimeExit = in.readString();
        bookmarkOff = in.readString();
        in.readList(arrayListBookmark, BookmarkData.class.getClassLoader());
        in.readList(arrayListIndex, IndexData.class.getClassLoader());
        extInfo = in.readString();
        drmURL = in.readString();
        drmTime = in.readString();
        isDrmAuth = in.readInt();
        fileID = in.readInt();
        in.readList(mRateUseList, List.class.getClassLoader());
        in.readList(mTimeUseList, List.class.getClassLoader());
        mRateTime = in.readFloat();
        mNormalTime = in.readFloat();
        pID = in.readString();
        courseID = in.readString();
        courseName = in.readString();
        lectureID = in.readString();
        lectureSeq = in.readLong();
        lectureName = in.readString();
        authURL = in.readString();
        authTime = in.readString();
        isLocalPlay = in.readString();
        lmsID            = in.readInt();
        drmID            = in.readString();
        rateOff          = in.readString();
        alertPlay        = in.readString ();
        alertPlayMsg     = in.readString ();
        courseInfoUrl    = in.readString ();
        subject          = in.readString();
        subjectColor     = in.readString();
        continueAlert = in.readInt();
        limitUseTime = in.readInt();
        useLimitMessage = in.readString();
        videoWidth  = in.readInt ();
        videoHeight = in.readInt ();
        prerollUrl       = in.readString();
        prerollTime      = in.readString ();
        cbRequestNextUrlData      = in.readString ();

        /** 워터마킹 설정 정보 */
        watermarkData    = in.readParcelable (WatermarkData.class.getClassLoader());

        /** [프로그레시브 웹용 - IE10 이하 프리뷰용 쿠키 설정 함.  */
        cookie = in.readString();

        /** [프로그레시브 웹용 - 요청 Host 얻음.  */
        reqHost = in.readString();


        /** [프로그레시브 웹용 - 요청된 Prev url 얻음.  */
        requestPrevURL = in.readString();

        /** [프로그레시브 웹용 - 요청된 Next url 얻음.  */
        requestNextURL = in.readString();
		nextVisibleTime = in.readInt();
		// An unexpected int comes back as NONE rather than failing.
		offRatePlay = SetBoolean.getBooleanType (in.readInt ());
		captureOn = SetBoolean.getBooleanType (in.readInt ());
        tcd = in.readString();
		videoQualityIndex = in.readInt();
		defaultMrl = in.readInt();
        liveMode = in.readString();
    }

    /**
     * The copy is made by a round trip through a Parcel, so only fields written in writeToParcel
     * survive; WatermarkData.random comes back as true.
     */
    public ZonePlayerData cloneZonePlayerData() {
        Parcel p = Parcel.obtain();
        this.writeToParcel (p, 0);
        // The position must be rewound before reading, or the constructor would read from the end
        // of the data.
        p.setDataPosition (0);
        ZonePlayerData dst = new ZonePlayerData (p);
        // The Parcel is recycled only after the copy is built, since the constructor reads from
        // it.
        p.recycle();
        return dst;
    }
    public static final Creator<ZonePlayerData> CREATOR = new Creator<ZonePlayerData>() {
        public ZonePlayerData createFromParcel(Parcel in) {
            return new ZonePlayerData(in);
        }

        public ZonePlayerData[] newArray(int size) {
            return new ZonePlayerData[size];
        }
    };

}
