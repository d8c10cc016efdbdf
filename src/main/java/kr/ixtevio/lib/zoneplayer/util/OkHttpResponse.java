/*
 * Immutable pair of an HTTP status code and raw body bytes, returned by the OkHttp request path,
 * with no charset information kept.
 */
package kr.ixtevio.lib.zoneplayer.util;

/**
 * HttpUtil.get2 (OkHttp) 의 응답: 상태 코드와 본문.
 */
public class OkHttpResponse {
    private final int httpStatusCode;
    private final byte[] httpResponseBody;

    public OkHttpResponse(int httpStatusCode, byte[] httpResponseBody) {
        this.httpStatusCode = httpStatusCode;
        this.httpResponseBody = httpResponseBody;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public byte[] getHttpResponseBody() {
        return httpResponseBody;
    }
}
