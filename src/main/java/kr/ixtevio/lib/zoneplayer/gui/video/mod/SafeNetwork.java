package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.content.Context;

import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.NetUtil;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;

/**
 * 예외를 던지지 않는 GET: 응답 본문 (상태 코드와 상관없이) 을, 네트워크가 없거나 연결하지 못하면 null 을
 * 돌려준다. 호출한 스레드를 막는다.
 */
public class SafeNetwork {

    public static String httpGet(Context context, String url, String cookie) {
        // No network gives null before any request, just like a failed connection.
        if (!NetUtil.isEnableNetwork3(context))
            return null;
        SimpleHttpResponse response = HttpUtil.with().get(url, null, null, cookie);
        // Any status code still returns the body, so callers cannot tell an error page from
        // success.
        return response != null ? response.getHttpResponseBodyAsString() : null;
    }
}
