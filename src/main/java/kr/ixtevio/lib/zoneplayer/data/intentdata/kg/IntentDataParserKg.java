/*
 * Parses a launch URI for the KG variant and relies on IntentDataParserCore for the constructors'
 * shared state, parseResponseString, checkPlayData and sendErrorMessage. It copies the site id and
 * cookie from the query into a new ZonePlayerData and URL-encodes the data parameter. It then
 * sends that parameter with the cookie to the info URL and hands the response text to
 * parseResponseString in ONLINE_PLAY mode before validating the result with checkPlayData.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata.kg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserCore;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;

import org.json.JSONException;

public class IntentDataParserKg extends IntentDataParserCore {

    public IntentDataParserKg(Context context) {
        super(context);
    }

    public IntentDataParserKg(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentDataParserKg(Context context, Intent intent, IntentDataParserListener listener) {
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
        // Site id and cookie are stored as given, including null when the parameter is absent.
        final String siteId = uri.getQueryParameter(IntentDataDefine.SITE_ID);
        zonePlayerData.siteID = siteId;
        final String cookie = uri.getQueryParameter(IntentDataDefine.COOKIE);
        zonePlayerData.cookie = cookie;
        final String infoUrl = uri.getQueryParameter(IntentDataDefine.INFO_URL);
        final String queryData = uri.getQueryParameter(IntentDataDefine.DATA);
        // Here the listener is called directly rather than through sendErrorMessage, and null is
        // returned.
        if (StringUtil.isBlank(queryData)) {
            if (listener != null) {
                listener.onParseMessage(IntentDataDefine.ERROR_INFO_URL, "no query data");
            }
            return null;
        }
        final HashMap<String, String> postData = new HashMap<String, String>();
        try {
            // Encodes with UTF-8, so "a b&c" becomes "a+b%26c"; the fallback that sends the raw
            // value only runs if the charset is rejected, which the standard UTF-8 charset never
            // is.
            postData.put(IntentDataDefine.DATA, URLEncoder.encode(queryData, IntentDataDefine.INTERFACE_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postData.put(IntentDataDefine.DATA, queryData);
        }
        // The body is kept only when it is non-blank; otherwise responseBody stays null and is
        // still passed to parseResponseString.
        final SimpleHttpResponse httpResponse = HttpUtil.with().get(infoUrl, null, postData, cookie);
        if (httpResponse != null && StringUtil.isNotBlank(httpResponse.getHttpResponseBodyAsString())) {
            responseBody = httpResponse.getHttpResponseBodyAsString();
        }
        try {
            // A JSONException thrown in this block becomes ERROR_INVALID_INFO_URL_RESPONSE with
            // the exception's message, and whatever sendErrorMessage returns is this method's
            // result.
            parseResponseString(zonePlayerData, responseBody, ParseType.ONLINE_PLAY);
            return checkPlayData(zonePlayerData);

        } catch (JSONException e) {
            return sendErrorMessage(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE, e.getMessage());
        }
    }
}
