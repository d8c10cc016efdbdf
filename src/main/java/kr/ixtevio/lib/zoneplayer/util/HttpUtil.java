/*
 * get, post and getAsync send requests through HttpURLConnection in request, while get2 uses an
 * OkHttpClient built on first use; both paths share buildUrl. buildUrl parses the URL with
 * OkHttp's HttpUrl and appends query parameters as already encoded. post uses FormBody only to
 * produce the encoded body bytes and content type, which request then writes itself. Results come
 * back as a SimpleHttpResponse or an OkHttpResponse, or as null when the URL cannot be parsed or
 * an IOException occurs. The client is the only mutable state, and it is set only inside the
 * synchronized getOkHttpClient.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kr.ixtevio.lib.util.ThreadUtils;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 동기 HTTP 요청. 호출한 스레드를 막으므로 메인 스레드 밖에서 부른다 (getAsync 는 스스로 백그라운드에서 돈다).
 * <ul>
 * <li>headers: 요청 헤더 (null 이면 없음).</li>
 * <li>params: 요청 파라미터. GET 은 쿼리 문자열, POST 는 form 본문. GET 의 값은 이미 URL 인코딩된 값으로
 * 보고 그대로 두되, 공백 등 URL 에 쓸 수 없는 글자만 인코딩한다 (호출부가 ext-info 를 미리 인코딩해 넘긴다).</li>
 * <li>cookie: Cookie 헤더로 보낸다.</li>
 * </ul>
 * 연결하지 못하면 null 을 돌려주고, 4xx/5xx 는 상태 코드와 오류 본문을 담아 돌려준다.
 */
public class HttpUtil {
    /**
     * Bundle key under which getAsync stores the response in the Message data.
     */
    public static final String ASYNC_RESULT = "http-util.async.result";

    private static final int TIMEOUT_MILLIS = 10000;
    private static final HttpUtil instance = new HttpUtil();

    /**
     * Built on the first get2 call and reused by every later one.
     */
    private OkHttpClient okHttpClient;

    public static HttpUtil with() {
        return instance;
    }

    public SimpleHttpResponse get(String url, Map<String, String> headers, Map<String, String> params) {
        return get(url, headers, params, null);
    }

    public SimpleHttpResponse get(String url, Map<String, String> headers, Map<String, String> params, String cookie) {
        // A URL that cannot be parsed makes get return null, just as a connection failure does.
        HttpUrl httpUrl = buildUrl(url, params);
        if (httpUrl == null)
            return null;
        return request("GET", httpUrl.url(), headers, null, cookie);
    }

    public SimpleHttpResponse post(String url, Map<String, String> headers, Map<String, String> params) {
        // post keeps params out of the URL; only the form body carries them.
        HttpUrl httpUrl = buildUrl(url, null);
        if (httpUrl == null)
            return null;
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            // A null value is sent as an empty field rather than dropped: {a=null} gives the body
            // a=.
            for (Map.Entry<String, String> param : params.entrySet())
                form.add(param.getKey(), param.getValue() != null ? param.getValue() : "");
        }
        return request("POST", httpUrl.url(), headers, form.build(), null);
    }

    /**
     * 백그라운드에서 GET 한 뒤 handler 로 Message 를 보낸다: arg1 은 HTTP 상태 코드 (연결 실패는 -1),
     * data 의 ASYNC_RESULT 에 SimpleHttpResponse (연결 실패면 없음).
     */
    public void getAsync(final Handler handler, final String url, final Map<String, String> headers, final Map<String, String> params) {
        // The request runs on a ThreadUtils background thread, and the result reaches the caller
        // only through handler.
        ThreadUtils.backPost(() -> {
            SimpleHttpResponse response = get(url, headers, params);
            Message msg = handler.obtainMessage();
            // -1 is never a real HTTP status, so a receiver can tell a connection failure apart
            // from any response.
            msg.arg1 = response != null ? response.getHttpStatusCode() : -1;
            Bundle data = new Bundle();
            data.putParcelable(ASYNC_RESULT, response);
            msg.setData(data);
            handler.sendMessage(msg);
        });
    }

    public OkHttpResponse get2(String url, Map<String, String> headers, Map<String, String> params)
            throws NoSuchAlgorithmException, KeyManagementException {
        return get2(url, headers, params, null);
    }

    /**
     * get 과 같은 요청을 OkHttp 로 보낸다. 처음 부를 때 TLS 설정을 만들며, 그 실패가 예외로 올라간다.
     */
    public OkHttpResponse get2(String url, Map<String, String> headers, Map<String, String> params, String cookie)
            throws NoSuchAlgorithmException, KeyManagementException {
        OkHttpClient client = getOkHttpClient();
        HttpUrl httpUrl = buildUrl(url, params);
        if (httpUrl == null)
            return null;

        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                builder.header(header.getKey(), header.getValue());
        }
        if (StringUtil.isNotBlank(cookie))
            builder.header("Cookie", cookie);

        // The body is read in full before try-with-resources closes the Response.
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            // Any status, 4xx and 5xx included, comes back with its body; only an IOException
            // gives null.
            return new OkHttpResponse(response.code(), body != null ? body.bytes() : null);
        } catch (IOException e) {
            Lib.log("HttpUtil.get2 " + url + ": " + e);
            return null;
        }
    }

    private synchronized OkHttpClient getOkHttpClient() throws NoSuchAlgorithmException, KeyManagementException {
        if (okHttpClient == null) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
                // Passing a null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
            } catch (KeyStoreException e) {
                // The KeyStoreException is wrapped so that get2 declares only its two checked
                // exceptions.
                throw new KeyManagementException(e);
            }
            // OkHttp needs the X509 trust manager alongside the socket factory, so the first one
            // from the default factory is used for both.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private static HttpUrl buildUrl(String url, Map<String, String> params) {
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            Lib.log("HttpUtil: invalid url " + url);
            return null;
        }
        // Null or empty params return the parsed URL unchanged.
        if (params == null || params.isEmpty())
            return httpUrl;
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
            builder.addEncodedQueryParameter(param.getKey(), param.getValue() != null ? param.getValue() : "");
        return builder.build();
    }

    private static SimpleHttpResponse request(String method, URL url, Map<String, String> headers, FormBody body, String cookie) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (StringUtil.isNotBlank(cookie))
                connection.setRequestProperty("Cookie", cookie);

            // FormBody writes into an okio sink, so a Buffer collects the bytes that the
            // connection's stream then sends.
            if (body != null) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                // doOutput must be set before getOutputStream; otherwise the connection refuses to
                // give an output stream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", String.valueOf(body.contentType()));
                // Closing the stream ends the body before getResponseCode reads the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(buffer.readByteArray());
                }
            }

            int status = connection.getResponseCode();
            // From 400 up, the body is on the error stream, and getInputStream would throw
            // instead. getErrorStream can return null, and then bytes stay null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in != null ? readAll(in) : null;

            MediaType contentType = connection.getContentType() != null ? MediaType.parse(connection.getContentType()) : null;
            // The charset comes from the Content-Type parameter: "text/html; charset=UTF-8" gives
            // UTF-8. Without one it is null, and SimpleHttpResponse receives null.
            Charset charset = contentType != null ? contentType.charset() : null;
            return new SimpleHttpResponse(status, bytes, charset != null ? charset.name() : null);
        } catch (IOException e) {
            Lib.log("HttpUtil." + method + " " + url + ": " + e);
            return null;
        } finally {
            // disconnect runs on success and on failure, once the status and bytes have been read.
            if (connection != null)
                connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Unlike BaseSubtitlesObject.readAll, this closes the stream it reads.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
