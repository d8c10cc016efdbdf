/*
 * Download record that extends the player data with site, file, course, certification and timing
 * fields, and moves through a Parcel so it can cross a Binder or be copied. writeToParcel first
 * lets the parent write its fields and then appends these in a fixed order. readFromParcel must
 * read them back in exactly that order and type, so a new field has to go at the same spot in
 * both. cloneZoneDownloadData reuses that pair to build a copy.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;

public class ZoneDownloadData extends ZonePlayerData implements Parcelable {
	/**
	 * Stays at -1 until a download id is assigned.
	 */
	public int downloadID = -1;
	public String siteName;
	public String siteInfo;					// 사이트 정보
	public String siteImagePath;
	public int siteSeq;
	public String fileName;
	public String videoQuality;
	public String videoQualityName;
	public long fileSize;
	public String endTime;
	public String remainTime;
	public String userKey = "";
	public String etcInfo = "";

	public Bitmap courseImage;				// 과정 썸네일 이미지 비트맵
	public String courseImagePath;			// 과정 썸네일 이미지 파일 경로
	public String teacherName;
	public String lectureImagePath;			// 강의 이미지 --> shared 경로
	public int courseSeq;
	public int lectureAllSeq;
	public int progressRate;
	public String courseURL;				// 과정 URL (원본)

	public String filePath;					// 파일 경로
	public Bitmap picture = null; 			// 텍스트 곁에 붙어 나오는 이미지를 로드해서 저장한다.
	public byte pictureParsed = 0;			// 0 : 로드 전 -1 파싱 전 1 파싱 처리 후
	public byte isCert = 0;					// 인강 허가 경고 (0 : 사용 안함, 1 : Normal, 2 : Warning)

	public long createTime;
    public long certStartTime;				//인증시간 시작 타임
    public long certEndTime;				//인증시간 종료 타임
	public long totalSize;
	public long lastTime;

	public String playURL;
	public String playMaxTime;
	public String publishedDate;

    public String flag;
    public String tcd;
    public int onStudy;
    public int intRemainTime;
    public int courseCount = 0;

	public ZoneDownloadData() {
        super();
		this.init();
	}

	/**
	 * Resets defaults through init before reading, so the parcel then overwrites them field by
	 * field.
	 */
	public ZoneDownloadData(Parcel par) {
        super();
		this.init();
		this.readFromParcel(par);
	}

	@Override
	protected void init() {
		super.init();
		this.downloadID = -1;
		this.userKey = "";
		this.etcInfo = "";
		this.courseCount = 0;
	}

	@Override
	public int describeContents() {
		// Reports no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
		dest.writeInt(this.downloadID);
		dest.writeString(this.siteName);
		dest.writeString(this.siteInfo);
        dest.writeString(this.siteImagePath);
		dest.writeInt(this.siteSeq);
		dest.writeString(this.fileName);
		dest.writeString(this.videoQuality);
		dest.writeString(this.videoQualityName);
		dest.writeLong(this.fileSize);
		dest.writeString(this.userKey);
		dest.writeString(this.etcInfo);

		// courseImage
		dest.writeParcelable(this.courseImage, flags);
        dest.writeString(this.courseImagePath);
        dest.writeString(this.teacherName);
        dest.writeString(this.lectureImagePath);
		dest.writeInt(this.courseSeq);
		dest.writeInt(this.lectureAllSeq);
		dest.writeInt(this.progressRate);
		dest.writeString(this.courseURL);

		// Picture
		dest.writeString(this.filePath);
		// writeParcelable accepts a null Bitmap and writes a marker that readParcelable turns back
		// into null, so either image may be absent.
		dest.writeParcelable(this.picture, flags);
		dest.writeByte(this.pictureParsed);
		dest.writeByte(this.isCert);   //인강 허가 여부

		dest.writeLong(this.createTime);
        dest.writeLong(this.certStartTime); //인증 시작 타임
        dest.writeLong(this.certEndTime); //인증 종료 타임
		dest.writeLong(this.totalSize);
		dest.writeLong(this.lastTime);

        dest.writeString(this.playURL);
        dest.writeString(this.playMaxTime);
        dest.writeString(this.publishedDate);

        dest.writeString(this.flag);
        dest.writeString(this.tcd);
        dest.writeInt(this.onStudy);     //온 스터디 이용현황
	}

    @Override
    public void readFromParcel(Parcel para) {
        // Parent fields come first, matching writeToParcel.
        super.readFromParcel(para);
		this.downloadID = para.readInt();
		this.siteName = para.readString();
		this.siteInfo = para.readString();
        this.siteImagePath = para.readString();
		this.siteSeq = para.readInt();
		this.fileName = para.readString();
		this.videoQuality = para.readString();
		this.videoQualityName = para.readString();
		this.fileSize = para.readLong();
		this.userKey = para.readString();
		this.etcInfo = para.readString();

		// The class loader lets the Bitmap be rebuilt from the parcel.
		this.courseImage = para.readParcelable(Bitmap.class.getClassLoader());
        this.courseImagePath = para.readString();
        this.teacherName = para.readString();
        this.lectureImagePath = para.readString();
        this.courseSeq = para.readInt();
		this.lectureAllSeq = para.readInt();
		this.progressRate = para.readInt();
		this.courseURL = para.readString();

        this.filePath = para.readString();
        this.picture = para.readParcelable(Bitmap.class.getClassLoader());
        this.pictureParsed = para.readByte();
		this.isCert = para.readByte();

		this.createTime = para.readLong();
        this.certStartTime = para.readLong(); //인증 시작 타임
        this.certEndTime = para.readLong(); //인증 종료 타임
		this.totalSize = para.readLong();
		this.lastTime = para.readLong();

        this.playURL = para.readString();
        this.playMaxTime = para.readString();
        this.publishedDate = para.readString();

        this.flag = para.readString();
        this.tcd = para.readString();
        this.onStudy = para.readInt();     //온 스터디 이용현황
    }

	/**
	 * Copies the object by writing it into a fresh Parcel and reading a new one back. Fields that
	 * writeToParcel does not write, such as endTime, remainTime, intRemainTime and courseCount,
	 * are not carried over and keep their initial values in the copy.
	 */
	public ZoneDownloadData cloneZoneDownloadData(){
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		// Rewinds to the start; writing left the position at the end, where reading would find no
		// data.
		parcel.setDataPosition(0);
		ZoneDownloadData data = new ZoneDownloadData(parcel);
		// Recycled only after the new object has read everything it needs.
		parcel.recycle();

		return data;
	}

	/**
	 * Used by the framework to rebuild single instances and arrays of this type when unparceling.
	 */
	public static final Parcelable.Creator<ZoneDownloadData> CREATOR = new Parcelable.Creator<ZoneDownloadData>() {
		@Override
		public ZoneDownloadData createFromParcel(Parcel in) {
			return new ZoneDownloadData(in);
		}

		@Override
		public ZoneDownloadData[] newArray(int size) {
			return new ZoneDownloadData[size];
		}
	};

}
