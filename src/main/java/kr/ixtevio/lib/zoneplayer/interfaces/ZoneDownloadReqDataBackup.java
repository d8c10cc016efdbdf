/*
 * Defines a Parcelable ZoneDownloadData subclass with download-request fields: image URLs, JSON
 * strings, download URL, cookie, status, result, ID, location, time, size and certificate data.
 * Its writeToParcel and readFromParcel never call the superclass versions. Only this class's
 * fields and the inherited subtitle list cross the parcel, in one fixed order that both methods
 * share.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;

// Serialize
public class ZoneDownloadReqDataBackup extends ZoneDownloadData implements Parcelable {

    public ZoneDownloadReqDataBackup() {
    }

    public ZoneDownloadReqDataBackup(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ZoneDownloadReqDataBackup> CREATOR = new Parcelable.Creator<ZoneDownloadReqDataBackup>() {
        @Override
        public ZoneDownloadReqDataBackup createFromParcel(Parcel in) {
            return new ZoneDownloadReqDataBackup(in);
        }

        @Override
        public ZoneDownloadReqDataBackup[] newArray(int size) {
            return new ZoneDownloadReqDataBackup[size];
        }
    };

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
    public String cookie;
    public int downloadIndex;
    public int downloadStatus = 0;
    public int downloadResult = 0;
    /**
     * This is the first value in the parcel, ahead of the subtitle list.
     */
    public int downloadID;
    public int downloadLocation;
    public String downloadMsg;
    public long downloadTime;
    public long downloadSize;

    public int certificateCode;
    public String certificateMsg;

    /**
     * Writes no other ZoneDownloadData state. Only the subtitle list among inherited fields goes
     * in, right after downloadID, so a rebuilt object has default values for the rest of the
     * superclass part.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(downloadID);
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
        // cookie is written last, so a reader must consume every earlier value before it.
        out.writeString(cookie);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. readList appends the subtitles to the
     * existing list, which at construction is whatever ZoneDownloadData initialised.
     */
    public void readFromParcel(Parcel in) {
        downloadID = in.readInt();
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
        cookie = in.readString();
    }

    @Override
    public String toString() {
        // Gson builds indented JSON by reflection from the instance's fields, cookie and inherited
        // fields included.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

}
