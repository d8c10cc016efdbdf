/*
 * Extends ZoneDownloadData with download-request state: image URLs, JSON strings, a download URL,
 * status, result, location, time, size and a certificate code. It can move through a Parcel, be
 * built from a plain ZoneDownloadData, or be deep-copied. Every parcel path runs the superclass's
 * write or read first and then handles this class's fields in a fixed order.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;

// Serialize
public class ZoneDownloadReqData extends ZoneDownloadData implements Parcelable {

    public ZoneDownloadReqData() {
    }

    public ZoneDownloadReqData(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ZoneDownloadReqData> CREATOR = new Parcelable.Creator<ZoneDownloadReqData>() {
        @Override
        public ZoneDownloadReqData createFromParcel(Parcel in) {
            return new ZoneDownloadReqData(in);
        }

        @Override
        public ZoneDownloadReqData[] newArray(int size) {
            return new ZoneDownloadReqData[size];
        }
    };

    /**
     * Copies a ZoneDownloadData by writing it to a fresh Parcel and reading it back with the
     * superclass reader only. Fields declared in this class keep their initializer values, such as
     * downloadStatus 0.
     */
    public ZoneDownloadReqData(ZoneDownloadData zoneDownloadData){

        Parcel in = Parcel.obtain();
        zoneDownloadData.writeToParcel(in, 0);
        // Writing leaves the position at the end of the data. Rewinding to 0 makes the read start
        // at the first written value.
        in.setDataPosition(0);
        super.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String courseImageURL;
    public String lectureImageURL;

    public String jsonStringSubtitles;
    public String jsonStringBookmark;
    public String jsonStringIndex;

    public String downURL;
    public int downloadIndex;
    public int downloadStatus = 0;
    public int downloadResult = 0;
    public int downloadLocation;
    public String downloadMsg;
    public long downloadTime;
    public long downloadSize;

    public int certificateCode;
    public String certificateMsg;

    /**
     * Appends this class's values after whatever super.writeToParcel writes, so readFromParcel
     * must call super first and then read these in this order. jsonStringIndex goes last, not
     * beside the other JSON strings.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(arrayListSubtitles);
        out.writeString(courseImageURL);
        out.writeString(lectureImageURL);

        out.writeString(jsonStringSubtitles);
        out.writeString(jsonStringBookmark);

        out.writeString(downURL);
        out.writeInt(downloadIndex);
        out.writeInt(downloadStatus);
        out.writeInt(downloadResult);
        out.writeInt(downloadLocation);
        out.writeString(downloadMsg);
        out.writeLong(downloadTime);
        out.writeLong(downloadSize);

        out.writeInt(certificateCode);
        out.writeString(certificateMsg);
        out.writeString(jsonStringIndex);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // readList adds the subtitle entries to the list already present rather than replacing it.
        in.readList(arrayListSubtitles, SubtitlesData.class.getClassLoader());
        courseImageURL = in.readString();
        lectureImageURL = in.readString();

        jsonStringSubtitles = in.readString();
        jsonStringBookmark = in.readString();

        downURL = in.readString();
        downloadIndex = in.readInt();
        downloadStatus = in.readInt();
        downloadResult = in.readInt();
        downloadLocation = in.readInt();
        downloadMsg = in.readString();
        downloadTime = in.readLong();
        downloadSize = in.readLong();

        certificateCode = in.readInt();
        certificateMsg = in.readString();
        jsonStringIndex = in.readString();
    }

    // DeepCopy
    public ZoneDownloadReqData cloneZoneDownloadReqData(){

        // Deep copy by round trip: the whole object, superclass part included, is written, rewound
        // and read into a new instance through the Parcel constructor. The parcel is then
        // recycled.
        Parcel in = Parcel.obtain();
        writeToParcel(in, 0);
        in.setDataPosition(0);

        ZoneDownloadReqData zoneDownloadDataReqClone = new ZoneDownloadReqData(in);
        in.recycle();

        return zoneDownloadDataReqClone;
    }

    @Override
    public String toString() {
        // Gson builds indented JSON by reflection from the instance's fields, inherited ones
        // included.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

}
