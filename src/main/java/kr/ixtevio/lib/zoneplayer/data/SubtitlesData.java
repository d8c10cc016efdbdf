package kr.ixtevio.lib.zoneplayer.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One subtitle track of a lecture. subtitlesPath is the local file once it has been downloaded.
 * Parcelable because ZonePlayerData and ZoneDownloadData write their lists with writeList.
 */
public class SubtitlesData implements Parcelable {
    public int subtitlesID;
    public String subtitlesTitle;
    public String subtitlesURL;
    public String subtitlesPath;
    public String subtitlesCharSet;

    public SubtitlesData() {
    }

    /**
     * Must read in the order writeToParcel writes: id, title, URL, path, charset.
     */
    protected SubtitlesData(Parcel in) {
        subtitlesID = in.readInt();
        subtitlesTitle = in.readString();
        subtitlesURL = in.readString();
        subtitlesPath = in.readString();
        subtitlesCharSet = in.readString();
    }

    public static final Parcelable.Creator<SubtitlesData> CREATOR = new Parcelable.Creator<SubtitlesData>() {
        @Override
        public SubtitlesData createFromParcel(Parcel in) {
            return new SubtitlesData(in);
        }

        @Override
        public SubtitlesData[] newArray(int size) {
            return new SubtitlesData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // subtitlesID is parcelled but left out of toString, so the stored JSON carries no ids.
        dest.writeInt(subtitlesID);
        dest.writeString(subtitlesTitle);
        dest.writeString(subtitlesURL);
        dest.writeString(subtitlesPath);
        dest.writeString(subtitlesCharSet);
    }

    /**
     * A JSON object with the keys of a "subtitles-list" entry (subtitles-title, subtitles-url,
     * subtitles-charset, subtitles-path; null fields are left out). ContentsDatabase4 stores the
     * list's toString() as subtitles_string, so a stored list reads back as the same JSON array
     * that the download request carried in jsonStringSubtitles.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, which is why null fields are left
            // out.
            json.put("subtitles-title", subtitlesTitle);
            json.put("subtitles-url", subtitlesURL);
            json.put("subtitles-charset", subtitlesCharSet);
            json.put("subtitles-path", subtitlesPath);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and neither is possible here.
            e.printStackTrace();
        }
        return json.toString();
    }
}
