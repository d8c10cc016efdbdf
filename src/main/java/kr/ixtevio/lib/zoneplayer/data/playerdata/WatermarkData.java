/*
 * Holds watermark settings and fills them from an ampersand-separated key=value string, then
 * replaces out-of-range values with defaults. parse resets use, reads each pair in turn, and turns
 * the watermark on only when non-empty text was found. writeToParcel and readFromParcel must keep
 * the same field order. random is not written, so an instance read back from a parcel keeps its
 * initial value of true.
 */
package kr.ixtevio.lib.zoneplayer.data.playerdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 워터마크 데이터
 * @FileName     : WatermarkData.java
 */
public class WatermarkData implements Parcelable {
    public static final String INTERVAL = "interval";
    public static final String COLOR = "color";
    public static final String ALPHA = "alpha";
    public static final String SIZE = "size";
    public static final String TEXT = "text";
    public static final String RANDOM = "random";

    /**
     * Lower bound for interval in milliseconds; parse raises any smaller result to this value.
     */
    public static final long MIN_INTERVAL = 500L;

    public long interval = MIN_INTERVAL; //ms
    public String color = "ff0000";
    public float alpha = 1.0f;
    public int fontSize = 12;
    public String text = null;
    public boolean use = false;

    /** 워터마크 RANDOM 적용 여부 */
    public boolean random = true;


    public WatermarkData() {}

    public WatermarkData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 워터마크 설정항목 parser
     * @Method 설명     : "interval=30&text=TEST&color=ffff00&size=10&alpha=1&random=1"
     * @Output       : void
     * @Param        : String
     */
    public void parse(String wmData) {
        // Only use is reset here, so fields left out of the string keep their values from earlier
        // calls or their defaults.
        use = false;
        String[] splseq = wmData.split("&");
        int splsize = splseq.length;
        String seq;
        for(int i = 0; i < splsize; i++) {
            seq = splseq[i];
            if (seq == null || (seq != null && seq.length() == 0)) {
                continue;
            }
            seq = seq.trim();
            if (seq.length() <= 0) {
                continue;
            }
            int dvindx = seq.indexOf('=');
            // Skips pairs with no '=' or nothing after it, such as "size=" or "text".
            if (dvindx == -1 || dvindx + 1 >= seq.length()) {
                continue;
            }

            String key = seq.substring(0, dvindx);
            String value = seq.substring(dvindx + 1).trim();
            if (value.length() <= 0) {
                continue;
            }

            // Unknown keys are ignored; a number that fails to parse throws out of parse, leaving
            // the pairs read so far applied.
            switch (key) {
                case INTERVAL:
                    // Seconds are rounded to a whole number and then multiplied by 1000: "30"
                    // gives 30000, while "0.4" rounds to 0 and is raised to 500 below.
                    interval = Math.round (Float.parseFloat (value)) * 1000;  // 초단위 받음.. 설정시 밀리세컨드 단위로 변환.
                    break;
                case COLOR:
                    color = value;
                    break;
                case ALPHA:
                    alpha = Float.parseFloat(value);
                    break;
                case SIZE:
                    fontSize = Integer.parseInt(value);
                    break;
                case TEXT:
                    text = value;
                    break;
                case RANDOM:
                    // Any value other than "0" turns random on.
                    random = !value.equals("0");
                    break;
            }
        }

        if (interval < MIN_INTERVAL) interval = MIN_INTERVAL;
        // A color of zero or one character falls back to the default.
        if (color.length() <= 1) color = "ff0000";
        if (fontSize <= 0) fontSize = 12;
        if (text != null && text.length() > 0) use = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field.
        dest.writeLong(interval);
        dest.writeString(color);
        dest.writeFloat(alpha);
        dest.writeInt(fontSize);
        dest.writeString(text);
        dest.writeByte ((byte) (use ? 1 : 0));
    }

    public void readFromParcel(Parcel in) {
        interval = in.readLong();
        color    = in.readString();
        alpha    = in.readFloat();
        fontSize = in.readInt();
        text     = in.readString();
        // use travels as a byte: 1 for true, 0 for false.
        use      = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WatermarkData> CREATOR = new Parcelable.Creator<WatermarkData>() {
        public WatermarkData createFromParcel(Parcel in) {
            return new WatermarkData(in);
        }

        public WatermarkData[] newArray(int size) {
            return new WatermarkData[size];
        }
    };
}
