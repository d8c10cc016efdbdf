package kr.ixtevio.lib.zoneplayer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable source of a lecture: its URL and the quality title shown in the quality menu.
 * Parcelable because ZonePlayerData writes its list with writeList.
 */
public class MrlData implements Parcelable {
    public String url;
    public String title;

    public MrlData() {
    }

    /**
     * Reads in the order writeToParcel writes, url then title. Changing one order without the
     * other swaps the fields.
     */
    protected MrlData(Parcel in) {
        url = in.readString();
        title = in.readString();
    }

    public static final Parcelable.Creator<MrlData> CREATOR = new Parcelable.Creator<MrlData>() {
        @Override
        public MrlData createFromParcel(Parcel in) {
            return new MrlData(in);
        }

        @Override
        public MrlData[] newArray(int size) {
            return new MrlData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there is nothing to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
    }
}
