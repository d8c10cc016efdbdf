/*
 * Parses a launch URI for the default variant. Without an info-url parameter it falls back to
 * parsePlayDataByQueryString. Otherwise it sends the data parameter with device and app details to
 * the info URL over one of two HTTP paths chosen by ConfigurationManager. It can URL-decode the
 * response with a charset named in PlayerSettings, then parses it as ONLINE_PLAY and validates it
 * with checkPlayData. Each failure after the null check goes through sendErrorMessage with an
 * IntentDataDefine code.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata.normal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserCore;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;

import org.json.JSONException;

public class IntentDataParserNormal extends IntentDataParserCore {

    public IntentDataParserNormal(Context context) {
        super(context);
    }

    public IntentDataParserNormal(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentDataParserNormal(Context context, Intent intent, IntentDataParserListener listener) {
        super(context, intent, listener);
    }

    @Override
    public ZonePlayerData parsePlayData(Uri uri) {
        // A null URI returns null without notifying the listener.
        if (uri == null) {
            return null;
        }
        String responseBody = null;
        final ZonePlayerData zonePlayerData = new ZonePlayerData();
        final String cookie = uri.getQueryParameter(IntentDataDefine.COOKIE);
        zonePlayerData.cookie = cookie;
        final String infoUrl = uri.getQueryParameter(IntentDataDefine.INFO_URL);
        // The query-string parse is tried first, and ERROR_INFO_URL is reported only when it also
        // yields null.
        if (StringUtil.isBlank(infoUrl)) {
            ZonePlayerData playDataByQueryString = parsePlayDataByQueryString(uri);
            if (playDataByQueryString != null) {
                return playDataByQueryString;
            }
            return sendErrorMessage(IntentDataDefine.ERROR_INFO_URL, "no info url");
        }
        final String queryData = uri.getQueryParameter(IntentDataDefine.DATA);
        if (StringUtil.isBlank(queryData)) {
            // This uses the same code as a missing info URL, so the two cases differ only by their
            // message.
            return sendErrorMessage(IntentDataDefine.ERROR_INFO_URL, "no query data");
        }

        final HashMap<String, String> postData = new HashMap<String, String>();
        // Unlike the KG parser, the data value is sent as received, without URL-encoding it here.
        postData.put(IntentDataDefine.DATA, queryData);
        postData.put(IntentDataDefine.DEVICE_ID, Lib.getDeviceUUID(context));
        postData.put(IntentDataDefine.DEVICE_MODEL, Lib.getModelName());
        // The OS name is fixed as "Android", while OS_VERSION carries what Lib.getOsName returns.
        postData.put(IntentDataDefine.DEVICE_OS, "Android");
        postData.put(IntentDataDefine.OS_VERSION, Lib.getOsName());
        postData.put(IntentDataDefine.APP_VERSION, Lib.getAppVersionName(context));

        // True selects get2, which returns an OkHttpResponse whose raw bytes are turned into text
        // with the platform default charset; false uses get and its own string conversion.
        if (ConfigurationManager.getHttpConnectingMode(context) == true) {
            OkHttpResponse okHttpResponse = null;
            try {
                okHttpResponse = HttpUtil.with().get2(infoUrl, null, postData, cookie);
                if (okHttpResponse != null && okHttpResponse.getHttpResponseBody() != null) {
                    responseBody = new String(okHttpResponse.getHttpResponseBody());
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } else {
            SimpleHttpResponse simpleHttpResponse = null;
            simpleHttpResponse = HttpUtil.with().get(infoUrl, null, postData, cookie);
            if (simpleHttpResponse != null && simpleHttpResponse.getHttpResponseBody() != null) {
                responseBody = simpleHttpResponse.getHttpResponseBodyAsString();
            }
        }

        // A failed request or an empty body, whichever path produced it, ends here as
        // ERROR_INFO_URL "no info url response".
        if (StringUtil.isBlank(responseBody)) {
            return sendErrorMessage(IntentDataDefine.ERROR_INFO_URL, "no info url response");
        }

        // When a charset name is set, the whole body is URL-decoded, for example
        // "%7B%22a%22%3A1%7D" becomes {"a":1} and '+' becomes a space; an unsupported name leaves
        // the body unchanged.
        String playDecode = PlayerSettings.instance().getParsePlayDataDecode();
        if (playDecode != null && playDecode.length() > 0) {
            try {
                String decode = URLDecoder.decode(responseBody, playDecode);
                responseBody = decode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            parseResponseString(zonePlayerData, responseBody, ParseType.ONLINE_PLAY);
            return checkPlayData(zonePlayerData);

        } catch (JSONException e) {
            // A JSONException thrown in this block is reported as ERROR_DATA with the exception's
            // message, a different code from the one the KG parser uses for the same failure.
            return sendErrorMessage(IntentDataDefine.ERROR_DATA, e.getMessage());
        }
    }
}
