/*
 * A GET that returns the body only when the status is below 400. It throws an IOException naming
 * the reason when there is no network, no response, or an error status.
 */
package kr.ixtevio.lib.zoneplayer.network;

import android.content.Context;

import java.io.IOException;

import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.NetUtil;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;

/**
 * 본문 문자열만 필요한 GET. 실패는 이유를 담은 IOException 으로 알린다.
 */
public class NetworkManager {
    private final Context mContext;

    public NetworkManager(Context context) {
        // Keeps the application context so a passed activity is not held.
        mContext = context.getApplicationContext();
    }

    public String httpGet(String url) throws IOException {
        if (!NetUtil.isEnableNetwork3(mContext))
            throw new IOException("network is not available");
        SimpleHttpResponse response = HttpUtil.with().get(url, null, null);
        if (response == null)
            throw new IOException("cannot connect: " + url);
        // A 404 becomes "HTTP 404: " plus the URL; 3xx responses return their body.
        if (response.getHttpStatusCode() >= 400)
            throw new IOException("HTTP " + response.getHttpStatusCode() + ": " + url);
        return response.getHttpResponseBodyAsString();
    }
}
