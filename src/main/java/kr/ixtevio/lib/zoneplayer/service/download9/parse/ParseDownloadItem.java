/*
 * Converts a WorkManager Data payload into JSON text or into a ZoneDownloadReqData. The Data path
 * copies each supported value into an Intent's extras and then reuses the Intent parser, so both
 * entry points read fields by the same keys and defaults. Helpers turn the string "isCert" into a
 * byte and integer flags into SetBoolean values.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.parse;

import android.content.Intent;
import android.util.Log;

import androidx.work.Data;

import java.util.Map;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserCore;
import kr.ixtevio.lib.zoneplayer.data.playerdata.SetBoolean;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;

import org.json.JSONObject;

public class ParseDownloadItem {
    /**
     * Each key is put separately, so one failing value is skipped while the rest still appear;
     * only if the outer block throws does the method return null instead of the JSON text.
     */
    public static String dataToJson(Data data) {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : data.getKeyValueMap().keySet()) {
                try {
                    jsonObject.put(key, data.getKeyValueMap().get(key));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            json = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            json = null;
        }
        return json;
    }

    public ZoneDownloadReqData parse(Data data) {
        Intent intent = new Intent();

        // Null values are skipped, so their keys are absent from the Intent and the getters below
        // fall back to their defaults.
        for (Map.Entry<String, Object> entry : data.getKeyValueMap().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value != null) {
                // Only these boxed primitive types are copied; any other type, such as an array,
                // is logged with its class name and dropped.
                if      (value instanceof String)   intent.putExtra(key, (String)value);
                else if (value instanceof Integer)  intent.putExtra(key, (int)value);
                else if (value instanceof Long)     intent.putExtra(key, (long)value);
                else if (value instanceof Float)    intent.putExtra(key, (float)value);
                else if (value instanceof Double)   intent.putExtra(key, (double)value);
                else if (value instanceof Short)    intent.putExtra(key, (short)value);
                else if (value instanceof Boolean)  intent.putExtra(key, (boolean)value);
                else {
                    String className = value.getClass().getName();
                    Log.e("Data2Intent", "알수 없는 타임: " + key + "=" + className);
                }
            }
        }

        return parse(intent);
    }

    /**
     * Missing integer ids default to -1, missing strings to null, isCert to "1" and the two flags
     * to FALSE.
     */
    public ZoneDownloadReqData parse(Intent intent) {
        ZoneDownloadReqData downloadReqData = new ZoneDownloadReqData();
        downloadReqData.isCert = getByte(intent, "isCert", "1");
        downloadReqData.siteID = intent.getStringExtra("siteID");
        downloadReqData.siteName = intent.getStringExtra("siteName");
        downloadReqData.captureOn = getBoolean(intent, "captureOn", 0);
        downloadReqData.courseID = intent.getStringExtra("courseID");
        downloadReqData.courseName = intent.getStringExtra("courseName");
        downloadReqData.fileID = intent.getIntExtra("fileID", -1);
        downloadReqData.offRatePlay = getBoolean(intent, "offRatePlay", 0);
        downloadReqData.prerollTime = intent.getStringExtra("prerollTime");
        downloadReqData.prerollUrl = intent.getStringExtra("prerollUrl");
        downloadReqData.userID = intent.getStringExtra("userID");
        downloadReqData.lectureID = intent.getStringExtra("lectureID");
        downloadReqData.lectureName = intent.getStringExtra("lectureName");
        downloadReqData.downloadID = intent.getIntExtra("downloadID", -1);
        downloadReqData.fileName = intent.getStringExtra("fileName");

        // The subtitle list travels as one JSON string under "subtitles-list" and is parsed
        // separately.
        String json = intent.getStringExtra("subtitles-list");
        downloadReqData.arrayListSubtitles = IntentDataParserCore.parseSubTitleList(json);

        return downloadReqData;
    }

    /**
     * A blank value uses the default string; text that does not parse as a byte, such as "abc" or
     * "300", yields 1.
     */
    private byte getByte(Intent intent, String key, String defaultValue) {
        String str = intent.getStringExtra(key);
        if (StringUtil.isBlank(str))
            str = defaultValue;

        try {
            return Byte.parseByte(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Only the value 1 gives TRUE; 0, -1 or any other integer gives FALSE, and with default 0 a
     * missing extra is FALSE.
     */
    private SetBoolean getBoolean(Intent intent, String key, int defaultValue) {
        int val = intent.getIntExtra(key, defaultValue);
        if (val == -1)
            return SetBoolean.FALSE;

        switch (val) {
            case 1:
                return SetBoolean.TRUE;
            default:
                return SetBoolean.FALSE;
        }
    }
}
