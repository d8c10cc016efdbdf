/*
 * Holds one row of the download queue table as public fields. The constructor turns raw column
 * values (date strings, integer status and error codes) into Date and enum values and works out a
 * rounded progress percentage from the two byte counts. toData turns the JSON text kept in
 * contents back into an androidx.work Data object, copying each top-level key with its value type
 * kept where it can be, and replacing any appId value with the current Download9Manager.appId().
 */
package kr.ixtevio.lib.zoneplayer.service.database9.data;

import androidx.work.Data;

import java.util.Date;
import java.util.Iterator;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

import org.json.JSONObject;

public class Download9QueueData {

    public int numid;               // 순번(PK)
    public String siteId;           // 사이트 아이디(FK)
    public String userId;           // 사용자 아이디(FK)
    public String fileName;         // 파일 이름
    public String remoteUri;        // 파일의 원격(다운로드) uri
    public String localFile;        // 파일의 로컬 경로
    public long currentBytes;       // 해당 컨텐츠의 현재 크기
    public long totalBytes;         // 해당 콘텐츠의 전체 크기

    public String contents;         // Data object로 전송되는 내용(json으로 변경)
    public String uuid;             // RemoteWork UUID
    public Date cdate;              // 생성일
    public Date mdate;              // 수정일
    public Download9Status status;         // 상태값(enum)
    public int percent;             // 진행률
    public Download9Code errorCode;       // 오류 코드(enum)
    public String errorMsg;         // 오류 설명

    /**
     * Takes values as read from the queue table: dates arrive as strings parsed by
     * Download9QueueTable.toDate, status and error code arrive as ints mapped through their enums'
     * fromValue, and percent is computed here from the byte counts rather than passed in.
     */
    public Download9QueueData(int numid, String siteId, String userId, String fileName, String remoteUri, String localFile,
                              long currentBytes, long totalBytes,
                              String contents, String cdate, String mdate, int status, String uuid, int errorCode, String errorMsg) {
        this.numid = numid;
        this.siteId = siteId;
        this.userId = userId;
        this.fileName = fileName;
        this.remoteUri = remoteUri;
        this.localFile = localFile;
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.contents = contents;
        this.cdate = Download9QueueTable.toDate(cdate);
        this.mdate = Download9QueueTable.toDate(mdate);
        this.status = Download9Status.fromValue(status);
        // Any uuid that StringUtil.isNotBlank rejects is replaced by an empty string rather than
        // kept as read.
        this.uuid = StringUtil.isNotBlank(uuid) ? uuid : "";
        this.errorCode = Download9Code.fromValue(errorCode);
        this.errorMsg = errorMsg;
        // The division is done in doubles so it is not truncated to 0 as integer division would
        // be: 512 of 2048 bytes gives 0.25 * 100 = 25, and 1 of 3 gives 33.33, rounded to 33. When
        // both counts are 0 the quotient is NaN, which Math.round turns into 0.
        this.percent =  (int) Math.round(((double) currentBytes / (double) totalBytes) * 100);
    }

    @Override
    public String toString() {
        return "DownloadQueueRow{" +
                "numid=" + numid +
                ", siteId='" + siteId + '\'' +
                ", userId='" + userId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", remoteUri='" + remoteUri + '\'' +
                ", localFile='" + localFile + '\'' +
                ", currentBytes=" + currentBytes +
                ", totalBytes=" + totalBytes +
                ", contents='" + contents + '\'' +
                ", cdate='" + cdate + '\'' +
                ", mdate='" + mdate + '\'' +
                ", status=" + status +
                ", uuid='" + uuid + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * Builds one Data entry per top-level key of the JSON in contents. If parsing or copying
     * throws, the stack trace is printed and null is returned instead of a partial Data.
     */
    public Data toData() {
        Data.Builder builder = new Data.Builder();
        try {
            JSONObject jsonObject = new JSONObject(this.contents);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                // The stored appId value is never copied; the key is written with
                // Download9Manager.appId() as it is when toData runs.
                if (StringUtil.isNotBlank(key) && key.equals("appId")) {
                    builder.putString(key, Download9Manager.appId()); // appId만 동적으로 처리
                    continue;
                }
                // Numbers keep the Java type the JSON parse gave them. Everything else, such as
                // strings, nested objects or arrays and JSONObject.NULL, is stored as its toString
                // text, so {"size":10,"name":"a"} yields putInt("size", 10) and putString("name",
                // "a").
                if (value instanceof Integer) {
                    builder.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    builder.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    builder.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    builder.putDouble(key, (Double) value);
                } else {
                    builder.putString(key, value.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return builder.build();
    }
}
