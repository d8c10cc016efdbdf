/*
 * Immutable result of a HttpURLConnection request: status code, raw body and the charset named by
 * the response, used to turn the body into text. It is Parcelable so it can be carried inside a
 * Message; writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * HttpUtil 의 HttpURLConnection 응답: 상태 코드, 본문, 응답 Content-Type 의 charset.
 * getAsync 결과로 Message 에 실려 가므로 Parcelable 이다.
 */
public class SimpleHttpResponse implements Parcelable {
    private final int httpStatusCode;
    private final byte[] httpResponseBody;
    private final String charset;

    public SimpleHttpResponse(int httpStatusCode, byte[] httpResponseBody, String charset) {
        this.httpStatusCode = httpStatusCode;
        this.httpResponseBody = httpResponseBody;
        this.charset = charset;
    }

    /**
     * Reads int, byte array, then string, matching writeToParcel; a null body written there comes
     * back as null.
     */
    protected SimpleHttpResponse(Parcel in) {
        httpStatusCode = in.readInt();
        httpResponseBody = in.createByteArray();
        charset = in.readString();
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public byte[] getHttpResponseBody() {
        return httpResponseBody;
    }

    /**
     * 본문을 응답의 charset 으로, 없으면 UTF-8 로 읽는다. 본문이 없으면 null.
     */
    public String getHttpResponseBodyAsString() {
        if (httpResponseBody == null)
            return null;
        // Charset.forName throws if the stored charset name is invalid or unsupported on the
        // device.
        return new String(httpResponseBody, charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(httpStatusCode);
        dest.writeByteArray(httpResponseBody);
        dest.writeString(charset);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Used by the Parcel machinery to rebuild instances and arrays when the Message is read.
     */
    public static final Creator<SimpleHttpResponse> CREATOR = new Creator<SimpleHttpResponse>() {
        @Override
        public SimpleHttpResponse createFromParcel(Parcel in) {
            return new SimpleHttpResponse(in);
        }

        @Override
        public SimpleHttpResponse[] newArray(int size) {
            return new SimpleHttpResponse[size];
        }
    };
}
