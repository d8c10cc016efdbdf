/*
 * Turns an incoming Intent's data URI, or a stored ZoneDownloadData record, into player or
 * download request objects for the zone player. parseIntentData compares the URI host with string
 * resources and picks one of four routes: play data (left to subclasses), a download list fetched
 * from an info URL, offline-play JSON carried in the query, or a plain open-player query. The
 * network routes send a GET whose "data" header and device headers describe the request,
 * optionally URL-decode the body with a charset from PlayerSettings, and pass the JSON to
 * parseResponseString, which fills a ZonePlayerData field by field. Failures go to the optional
 * listener as numeric codes and end in a null return, so callers must check for null. Context,
 * intent and listener come from the constructors and must be set before parsing.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.MrlData;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.SetBoolean;
import kr.ixtevio.lib.zoneplayer.data.playerdata.WatermarkData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadInterface;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared parsing base: subclasses supply parsePlayData, while the download, offline-play,
 * open-player and info-URL routes and the JSON helpers live here. Error codes used throughout are
 * -1001 for intent and URI problems, -1002 for request and response problems, -1003 for missing
 * content fields, and 1 when the server answers with code "0".
 */
public abstract class IntentDataParserCore implements DownloadInterface, IntentDataParserImpl {

    /**
     * Kind of parse passed to parseResponseString; it picks the error code and message on empty or
     * malformed input and whether a missing mrl aborts. The switches compare the constants
     * themselves; getValue's 1 to 3 is only for callers that need a number.
     */
    public enum ParseType {
        ONLINE_PLAY(1),
        OFFLINE_PLAY(2),
        DOWNLOAD(3);

        private int value;

        ParseType(int number) {
            value = number;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Needed for string resources, device info and network helpers; parseIntentData returns null
     * at once when it is null.
     */
    protected Context context;
    protected Intent intent;
    /**
     * Optional; every report is guarded by a null check, so with no listener the parsers just
     * return null on failure.
     */
    protected IntentDataParserListener listener;

    /**
     * Set to true only in parseOpenPlayer, just before onParseFail, and only when a listener is
     * attached.
     */
    protected boolean isParseFinish;

    public IntentDataParserCore(Context context) {
        this.context = context;
    }

    public IntentDataParserCore(Context context, Intent intentData) {
        this.context = context;
        this.intent = intentData;
    }

    /**
     * Delegates to the two-argument constructor so context and intent are stored the same way,
     * then adds the listener.
     */
    public IntentDataParserCore(Context context, Intent intentData, IntentDataParserListener parserListener) {
        this(context, intentData);
        listener = parserListener;
    }

    /**
     * Routes by URI host. The four hosts come from string resources, so a host that matches none
     * of them reports -1001 "no intent uri" and returns null. A missing URI also returns null,
     * with a message only when the intent itself is absent.
     */
    @Override
    public Object parseIntentData() {
        if(context == null) {
            return null;
        }

        // Null either when there is no intent (already reported) or when the intent carries no
        // data, which is not reported.
        Uri uri = getUriFromIntent();

        if(uri != null) {
            // 데이터 구분
            if(StringUtil.equals(uri.getHost(), context.getString(R.string.host_player))) {    // Play Data

                // Parsing
                return parsePlayData(uri);
            }
            else if(StringUtil.equals(uri.getHost(), context.getString(R.string.host_download))) {

                // Parsing
                return parseDownloadData(uri);
            }
            else if(StringUtil.equals(uri.getHost(), context.getString(R.string.host_download_play))) {    // Download Play Data

                // Parsing
                return parseDownloadPlayData(uri);
            }
            else if(StringUtil.equals(uri.getHost(), context.getString(R.string.host_open_player))) {

                // Parsing
                return parseOpenPlayer(uri);
            }
            else {
                // Reached only for a non-null URI whose host is not one of the four resource
                // values.
                if(listener != null) listener.onParseMessage(-1001, "no intent uri");
            }
        }

        return null;
    }

    /**
     * Reports -1001 "no intent" only when the intent field is null; an intent without data yields
     * null silently.
     */
    protected Uri getUriFromIntent() {
        if(intent != null) {
            return intent.getData();
        }
        else {
            if(listener != null) listener.onParseMessage(-1001, "no intent");
            return null;
        }
    }

    /**
     * Subclasses decide how the player host's URI is read; parsePlayDataByQueryString is one
     * ready-made option they can call.
     */
    @Override
    public abstract ZonePlayerData parsePlayData(Uri uri);

    /**
     * Fetches a JSON list of downloadable items from info-url and builds one request per item.
     * Order matters: info-url and data are required before any network call, the body must be
     * non-blank, and the top-level site-id, user-id, site-name and contents must all exist before
     * items are parsed. Items that fail parseDownloadReqData are skipped rather than aborting, so
     * the result can be an empty list. A JSONException while walking the array reports code 0 with
     * the exception text.
     */
    private ArrayList<ZoneDownloadReqData> parseDownloadData(Uri uri) {
        if(uri == null) {
            return null;
        }

        // May be null; it is sent with the request and also copied onto every resulting item.
        String cookie = uri.getQueryParameter("cookie");

        // 목록을 관리하는 ArrayList
        ArrayList<ZoneDownloadReqData> reqDatas = new ArrayList<>();

        String infoUrl = uri.getQueryParameter("info-url");
        // Both missing-parameter checks use -1002 and stop before any header is built or request
        // sent.
        if(StringUtil.isBlank(infoUrl)) {
            if (listener != null)
                listener.onParseMessage(-1002, "no info url");
            return null;
        }

        String requestData = uri.getQueryParameter("data");

        if(StringUtil.isBlank(requestData)) {
            if (listener != null) listener.onParseMessage(-1002, "No query data");
            return null;
        }

        String jsonResponse;
        SimpleHttpResponse httpResponse;
        OkHttpResponse httpResponse2;

        // The server receives the request payload and device description as headers rather than as
        // query parameters.
        HashMap<String, String> header = new HashMap<>();
        header.put("data", requestData);
        // 요청에 단말 정보를 넣는다.
        header.put("device-id", Lib.getDeviceUUID(context));
        header.put("device-model", Lib.getModelName());
        header.put("device-os", "Android");
        header.put("os-version", Lib.getOsName());
        header.put("app-version", Lib.getAppVersionName(context));

        // The configuration flag picks between the get2 client returning OkHttpResponse and the
        // get client returning SimpleHttpResponse; a security setup exception from get2 is treated
        // as no response.
        if( ConfigurationManager.getHttpConnectingMode(context)){
            try {
                httpResponse2 = HttpUtil.with().get2(infoUrl, null, header, cookie);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                httpResponse2 = null;
            }
            if(httpResponse2 == null || httpResponse2.getHttpResponseBody() == null) {
                jsonResponse = null;
            }
            else {
                // Converts the body bytes with the platform default charset, whereas the other
                // branch uses the response's own string conversion.
                jsonResponse = new String(httpResponse2.getHttpResponseBody());
            }
        }else {
            httpResponse = HttpUtil.with().get(infoUrl, null, header, cookie);
            if(httpResponse == null || httpResponse.getHttpResponseBody() == null) {
                jsonResponse = null;
            }
            else {
                jsonResponse = httpResponse.getHttpResponseBodyAsString();
            }
        }

        // A missing response, a missing body and an empty body all end up here with -1002.
        if(StringUtil.isBlank(jsonResponse)) {
            if(listener != null)  listener.onParseMessage(-1002, "no info url response");
            return null;
        }

        // 실제 플레이 정보를 디코딩 해야 할 경우 디코딩 해 준다.
        String decode = PlayerSettings.instance().getParsePlayDataDecode();
        // Decoding runs only when a charset name is configured; URLDecoder also turns each '+'
        // into a space. On a bad charset or malformed escape the body is kept as it was and
        // parsing goes on.
        if( (null!=decode) && (0<decode.length())){
            try {
                jsonResponse = java.net.URLDecoder.decode(jsonResponse, decode);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        JSONObject resObj;
        try {
            // On malformed JSON the raw response text itself is sent as the -1002 message.
            resObj = new JSONObject(jsonResponse);
        } catch (JSONException e) {
            if(listener != null) listener.onParseMessage(-1002, jsonResponse);
            return null;
        }

        try {
            // A server code of "0" means no service: the server's message, or the no-service
            // string resource, goes out with code 1.
            if(StringUtil.equals("0", jsonGetString(resObj, "code", null))) {
                sendErrorMessage(1, jsonGetString(resObj, "message", context.getString(R.string.toast_no_service)));
                return null;
            }

            // These required top-level fields are reported with error number 0, unlike the -1003
            // used for per-item fields.
            String siteID = patchGetString(resObj, "site-id", 0, "no site id");
            if(siteID == null) return null;

            String userID = patchGetString(resObj, "user-id", 0, "no user id");
            if(userID == null) return null;

            String siteName = patchGetString(resObj, "site-name", 0, "no site name");
            if(siteName == null) return null;

            JSONArray array = patchGetArray(resObj, "contents", 0, "no contents");
            if(array == null) return null;

            // Each item gets the shared site, user and site name; a null from parseDownloadReqData
            // drops that item only.
            for(int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ZoneDownloadReqData reqData = parseDownloadReqData(siteID, userID, siteName, jsonObject);
                if(reqData != null) {
                    // Set after parsing so every kept item carries the cookie used for the info
                    // request.
                    reqData.cookie = cookie;
                    reqDatas.add(reqData);
                }
            }

            // Empty when contents had no entries or every entry was rejected.
            return reqDatas;
        } catch (JSONException e) {
            if(listener != null) listener.onParseMessage(0, e.getMessage());
            return null;
        }
    }

    /**
     * Builds one download request from a contents entry. The entry is re-serialised, run through
     * StringUtil.replaceChars and URL-decoded as UTF-8, so percent-escapes inside values become
     * text before parseResponseString fills the common fields with ParseType.DOWNLOAD. Course and
     * lecture ID and name, file-name and the presence of is-cert are all required; each failure
     * reports -1003 and returns null. A JSONException later on is only printed, and the partly
     * filled reqData is still returned.
     */
    protected ZoneDownloadReqData parseDownloadReqData(String siteID, String userID, String siteName, JSONObject resObj) {
        if(resObj == null) return null;

        ZoneDownloadReqData reqData = new ZoneDownloadReqData();
        try {
            // A decode failure, for example an IllegalArgumentException from a malformed percent
            // sequence, is logged with the raw entry and leaves obj null.
            String js = resObj.toString();
            String s = StringUtil.replaceChars(js, "% ", "%25 ");
            JSONObject obj = null;
            try {
                obj = new JSONObject(URLDecoder.decode(s, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Lib.log("UnsupportedEncodingException: " + js);
            } catch (IllegalArgumentException e) {
                Lib.log("IllegalArgumentException: " + js);
            }
            // Returning null here makes parseDownloadData skip this entry without a listener
            // message.
            if(obj == null) return null;

            // reqData is filled in place and the return value is ignored; DOWNLOAD mode also lets
            // an entry without mrl or mrls carry on.
            parseResponseString(reqData, obj, ParseType.DOWNLOAD);

            reqData.siteID = siteID;
            reqData.userID = userID;
            reqData.siteName = siteName;

            // These fields were set by parseResponseString with "" defaults, so a missing key
            // shows up here as blank.
            if(StringUtil.isBlank(reqData.courseID)) return sendErrorMessageOfDownloadReqData(-1003, "no course id");
            if(StringUtil.isBlank(reqData.courseName)) return sendErrorMessageOfDownloadReqData(-1003, "no course name");
            if(StringUtil.isBlank(reqData.lectureID)) return sendErrorMessageOfDownloadReqData(-1003, "no lecture id");
            if(StringUtil.isBlank(reqData.lectureName)) return sendErrorMessageOfDownloadReqData(-1003, "no lecture name");

            // The raw subtitles array text is kept for the download. parseResponseString has
            // already added these subtitles with IDs 0, 1, 2 and so on, and the loop below resets
            // every one of them to 0.
            if(obj.has("subtitles-list")) {
                JSONArray subtitlesArray = obj.getJSONArray("subtitles-list");
                reqData.jsonStringSubtitles = subtitlesArray.toString();

                for(int i=0; i<reqData.arrayListSubtitles.size(); i++) {
                    SubtitlesData data = reqData.arrayListSubtitles.get(i);
                    data.subtitlesID = 0;
                }
            }

            // Goes through patchGetString, so a missing key reports -1003 through sendErrorMessage
            // before returning null.
            String fileName = patchGetString(obj, "file-name", -1003, "no file name");
            if(fileName == null) return null;
            reqData.fileName = fileName;

            // Quality defaults to "L", and its display name defaults to the normal-quality string
            // resource.
            reqData.videoQuality = jsonGetString(obj, "video-quality", "L");
            reqData.videoQualityName =
                    jsonGetString(obj, "video-quality-name",
                            context.getResources().getString(R.string.normal));

            // Only the key's presence is required; a value that does not parse as a byte becomes 0
            // instead of failing.
            if(!obj.has("is-cert")) {
                if(listener != null) listener.onParseMessage(-1003, "no is-cert");
                return null;
            }

            // Byte.parseByte accepts -128 to 127, so "1" gives 1, while "abc" or "300" throw
            // NumberFormatException and fall back to 0.
            try {
                reqData.isCert = Byte.parseByte(obj.getString("is-cert"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                reqData.isCert = (byte)0;
            } catch (JSONException e) {
                e.printStackTrace();
                reqData.isCert = (byte)0;
            }
            // The cert times are parsed through their string form, so numeric or quoted values
            // both work, and anything unparsable becomes 0.
            reqData.certStartTime = jsonGetLong(obj, "cert-start-time", 0L);
            reqData.certEndTime = jsonGetLong(obj, "cert-end-time", 0L);
            reqData.userKey = jsonGetString(obj, "user-key", "");
            reqData.etcInfo = jsonGetString(obj, "etc-info", "");
            reqData.courseImageURL = jsonGetString(obj, "course-image", "");
            reqData.teacherName = jsonGetString(obj, "teacher-name", "");
            // down-url, flag, live-mode and watermark are read from the raw entry rather than the
            // decoded copy, so they keep any percent-escapes the server sent.
            reqData.downURL = jsonGetString(resObj, "down-url", "");
            reqData.publishedDate = jsonGetString(obj, "published-date", "");
            reqData.flag = jsonGetString(resObj, "flag", "");
            reqData.liveMode = jsonGetString(resObj, "live-mode", "");
            // watermark 정보
            String watermark = jsonGetString(resObj, "watermark", "");
            // A blank or missing watermark turns the watermark off instead of leaving whatever
            // default watermarkData had.
            if(StringUtil.isNotBlank(watermark)){
                reqData.watermarkData.parse(watermark);
            }else{
                reqData.watermarkData.use = false;
            }

        } catch (JSONException e) {
            // Swallowed: the method falls through and returns reqData with whatever fields were
            // set before the failure.
            e.printStackTrace();
        }

        return reqData;
    }

    /**
     * Offline-play route. The whole encoded query, once URL-decoded as UTF-8, must be a JSON
     * object's text, not key=value pairs. It is parsed with OFFLINE_PLAY and then checked, and
     * every failure reports -1003.
     */
    protected ZonePlayerData parseDownloadPlayData(Uri uri) {
        if(uri == null)   return null;

        ZonePlayerData playerData = new ZonePlayerData();
        playerData.reqHost = uri.getHost();

        String encodedQuery;
        try {
            // The decoded query is passed on whole; any '&' or '=' characters are simply part of
            // the JSON text.
            encodedQuery = URLDecoder.decode(uri.getEncodedQuery(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sendErrorMessage(-1003, e.getMessage());
        }

        try {
            // checkPlayData validates the same playerData object whatever parseResponseString
            // returned, so a response without mrl ends as "no mrls".
            parseResponseString(playerData, encodedQuery, ParseType.OFFLINE_PLAY);
            return checkPlayData(playerData);
        } catch (JSONException e) {
            return sendErrorMessage(-1003, e.getMessage());
        }
    }

    /**
     * Builds a player request for an already downloaded item without any network or JSON work.
     * Scalar fields are copied, while the subtitles, bookmark and index lists and the watermark
     * object are assigned, so playerData and downloadData share those same objects. The only MRL
     * points at the local HTTP server that serves the stored file.
     */
    @Override
    public ZonePlayerData parseDownloadPlayData(ZoneDownloadData downloadData) {
        if(downloadData == null)   return null;

        ZonePlayerData playerData = new ZonePlayerData();

        playerData.siteID = downloadData.siteID;
        playerData.userID = downloadData.userID;
        playerData.courseID = downloadData.courseID;
        playerData.lectureID = downloadData.lectureID;
        playerData.lectureSeq = downloadData.lectureSeq;
        playerData._playTitle = downloadData.lectureName;
        // String.valueOf turns a null courseImage into the text "null" rather than null.
        playerData.imageURL = String.valueOf(downloadData.courseImage);
        playerData.fileID = downloadData.fileID;

        playerData.arrayListSubtitles = downloadData.arrayListSubtitles;
        playerData.lmsURL = downloadData.lmsURL;
        playerData.lmsTime = downloadData.lmsTime;
        playerData.lmsKey = downloadData.lmsKey;
        playerData.playCurTime = downloadData.playCurTime;
        playerData.progressTime = downloadData.progressTime;
        playerData.progressTimeExit = downloadData.progressTimeExit;

        playerData.arrayListBookmark = downloadData.arrayListBookmark;
        playerData.arrayListIndex = downloadData.arrayListIndex;

        playerData.alertPlay = downloadData.alertPlay;
        playerData.alertPlayMsg = downloadData.alertPlayMsg;
        playerData.prevData = downloadData.prevData;
        playerData.nextData = downloadData.nextData;
        playerData.studyDay = downloadData.studyDay;
        playerData.extInfo = downloadData.extInfo;

        playerData.drmURL = downloadData.drmURL;
        playerData.drmTime = downloadData.drmTime;

        playerData.courseInfoUrl = downloadData.courseInfoUrl;
        playerData.subject = downloadData.subject;
        playerData.subjectColor = downloadData.subjectColor;

        playerData.authTime = downloadData.authTime;
        playerData.authURL = downloadData.authURL;
        playerData.isDrmAuth = downloadData.isDrmAuth;

        MrlData data = new MrlData();
        // The port comes from IMGApplication.mZoneHttpDPort and filePath is appended as is; port
        // 8080 and filePath "/v/1.mp4" give a localhost address on port 8080 with path /v/1.mp4.
        // filePath therefore needs a leading slash.
        data.url = "http://localhost:"+IMGApplication.mZoneHttpDPort+downloadData.filePath;
        // A blank quality name falls back to a fixed Korean label.
        data.title = StringUtil.isNotBlank(downloadData.videoQualityName) ? downloadData.videoQualityName : "일반";

        playerData.arrayListMrl.add(data);

        playerData.liveMode = downloadData.liveMode;

        // watermark 정보
        playerData.watermarkData = downloadData.watermarkData;
        // A stored record without a watermark gets a fresh, disabled one, so the player never
        // receives a null watermarkData.
        if(playerData.watermarkData == null){
            playerData.watermarkData = new WatermarkData();
            playerData.watermarkData.use = false;
        }

        return playerData;
    }

    /**
     * Returns "" both for a missing key and for any failure reading it, so callers cannot tell
     * absence from error.
     */
    public static String getStringValue(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Online-play route: sends the GET to url with the same data and device headers as the
     * download route, but never sends a cookie. It applies the configured decoding, parses with
     * ONLINE_PLAY and runs checkPlayData. A blank url or data gives -1002, and a JSON failure
     * gives -1003.
     */
    @Override
    public ZonePlayerData parseRequestContents(String url, String requestData) {
        // When only data is given and it is itself an http or https link, the endpoint becomes the
        // text before the first '?'. The full link, query included, is still sent in the data
        // header.
        if(url == null && requestData != null) {
            if(requestData.startsWith("http://") || requestData.startsWith("https://")) {
                url = requestData.substring(0, requestData.indexOf('?'));
            }
        }

        ZonePlayerData retVal = new ZonePlayerData();

        // Always null on this route; the parameter exists only because the HttpUtil calls take
        // one.
        String cookie = null;

        HashMap<String, String> header = new HashMap<>();

        // Checked after the url derivation above, so a derived url can satisfy it.
        if(StringUtil.isBlank(url) || StringUtil.isBlank(requestData)) {
            return sendErrorMessage(-1002, "no info url or data");
        }

        String jsonResponse = "";
        SimpleHttpResponse httpResponse;
        OkHttpResponse httpResponse2;

        header.put("data", requestData);
        // 요청에 단말 정보를 넣는다.
        header.put("device-id", Lib.getDeviceUUID(context));
        header.put("device-model", Lib.getModelName());
        header.put("device-os", "Android");
        header.put("os-version", Lib.getOsName());
        header.put("app-version", Lib.getAppVersionName(context));

        // Same two-client choice as in parseDownloadData, with the same null handling for a
        // missing response or body.
        if(ConfigurationManager.getHttpConnectingMode(context)){
            try {
                httpResponse2 = HttpUtil.with().get2(url, null, header, cookie);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                httpResponse2 = null;
            }
            if(httpResponse2 == null || httpResponse2.getHttpResponseBody() == null) {
                jsonResponse = null;
            }
            else {
                jsonResponse = new String(httpResponse2.getHttpResponseBody());
            }
        }else {
            httpResponse = HttpUtil.with().get(url, null, header, cookie);
            if(httpResponse ==null ||httpResponse.getHttpResponseBody() == null) {
                jsonResponse = null;
            }
            else {
                jsonResponse = httpResponse.getHttpResponseBodyAsString();
            }
        }
        if(StringUtil.isBlank(jsonResponse)) {
            return sendErrorMessage(-1002, "no info url response");
        }

        // 실제 플레이 정보를 디코딩 해야 할 경우 디코딩 해 준다.
        String decode = PlayerSettings.instance().getParsePlayDataDecode();
        // Unlike the download route, only UnsupportedEncodingException is caught here. After a
        // caught one the body stays encoded.
        if( (null!=decode) && (0<decode.length())){
            try {
                jsonResponse = java.net.URLDecoder.decode(jsonResponse, decode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
            // The return value is not used; checkPlayData inspects retVal directly, and a server
            // code "0" was already reported with code 1 inside parseResponseString.
            parseResponseString(retVal, jsonResponse, ParseType.ONLINE_PLAY);
            return checkPlayData(retVal);
        } catch (JSONException e) {
            return sendErrorMessage(-1003, e.getMessage());
        }
    }

    /**
     * Convenience form that pulls the data query parameter out of url and then sends the request
     * to that same url, query included.
     */
    @Override
    public ZonePlayerData parseRequestContents(String url) {
        if(StringUtil.isBlank(url)) {
            if(listener != null) listener.onParseMessage(-1002, "no info url");
            return null;
        }

        // Uri.getQueryParameter returns the value decoded, so the data header carries the decoded
        // text.
        Uri uri = Uri.parse(url);
        String requestData = uri.getQueryParameter("data");
        if(kr.ixtevio.lib.zoneplayer.util.StringUtil.isBlank(requestData)) {
            if(listener != null) listener.onParseMessage(-1002, "no query data");
            return null;
        }

        // url is non-blank here, so the two-argument form skips its data-link derivation.
        return parseRequestContents(url, requestData);
    }

    /**
     * Returns the body from NetworkManager.httpGet. On any exception it returns the exception's
     * message in place of content, so callers cannot tell a failure from a page by the result type
     * alone.
     */
    protected String requestInfoURL(String url) {
        String contents = null;
        NetworkManager manager = new NetworkManager(context);
        try {
            contents = manager.httpGet(url);
        } catch (Exception e) {
            // The message may itself be null, which makes the whole result null.
            contents = e.getMessage();
        }

        return contents;
    }

    /**
     * Builds a GET URL by appending data and device-id. "p" gives "p?data=D&device-id=U", and
     * "p?x=1" gives "p?x=1&data=D&device-id=U". Neither value is URL-encoded here, so data must
     * already be safe for a query.
     */
    protected String getRequestInfoURL(String url, String data) {
        // URL 정보가 제대로 들어왔는지 체크
        if(StringUtil.isBlank(url) || StringUtil.isBlank(data))   return null;

        return url + (url.contains("?") ? "&" : "?")+ "data"+"="+data+"&"+"device-id"+"="+Lib.getDeviceUUID(context);
    }

    /**
     * Reads play data straight from URI query parameters. Required are site-id, user-id, and one
     * of mrl or vod-url; each missing one reports -1001 and returns null. Everything else is
     * optional: strings may stay null, the numeric IDs default to -1 and continueAlert defaults to
     * 1.
     */
    protected ZonePlayerData parsePlayDataByQueryString(Uri uri) {
        ZonePlayerData curPlayData = new ZonePlayerData();

        String queryString = uri.toString();
        // Full-width ampersand, '#', any four characters and ';'. DOTALL lets those four
        // characters include line breaks, and each match becomes "-" before the URI is parsed
        // again.
        String replaceString = "＆#....;";

        Pattern p = Pattern.compile(replaceString,  Pattern.DOTALL );
        Matcher m = p.matcher(queryString);
        String temp = m.replaceAll("-");

        // uri.toString() of a parsed URI is never blank in practice, so the else branch only
        // guards an empty input string.
        if(!StringUtil.isBlank(temp)) {
            uri = Uri.parse(temp);

            // Site id is validated before the other fields are read, so a missing site id stops
            // parsing at once.
            curPlayData.siteID = uri.getQueryParameter("site-id");

            if(StringUtil.isBlank(curPlayData.siteID)) {
                if(listener != null) listener.onParseMessage(-1001, "No site id.");
                return null;
            }

            curPlayData.courseID = uri.getQueryParameter("course-id");
            curPlayData.courseName = uri.getQueryParameter("course-name");

            curPlayData.lectureID = uri.getQueryParameter("lecture-id");
            curPlayData.lectureName = uri.getQueryParameter("lecture-name");

            curPlayData.userID = uri.getQueryParameter("user-id");

            // Checked after the course and lecture fields, which may remain null.
            if(StringUtil.isBlank(curPlayData.userID)) {
                if(listener != null) listener.onParseMessage(-1001, "No user id.");
                return null;
            }

            curPlayData.lmsURL = uri.getQueryParameter("lms-url");
            curPlayData.lmsTime = uri.getQueryParameter("lms-time");
            curPlayData.lmsKey = uri.getQueryParameter("lms-key");
            // Missing or non-numeric lms-id becomes -1 through getQueryParameterInt.
            curPlayData.lmsID = getQueryParameterInt(uri, "lms-id", -1);

            curPlayData.authURL = uri.getQueryParameter("auth-url");
            curPlayData.authTime = uri.getQueryParameter("auth-time");

            curPlayData.drmURL = uri.getQueryParameter("drm-url");
            curPlayData.drmTime = uri.getQueryParameter("drm-time");
            curPlayData.drmID = uri.getQueryParameter("drm-id");

            curPlayData.prerollUrl = uri.getQueryParameter("preroll-url");
            curPlayData.prerollTime = uri.getQueryParameter("preroll-time");

            curPlayData.imageURL = uri.getQueryParameter(IntentDataDefine.IMAGE_URL);

            curPlayData.mrl = uri.getQueryParameter("mrl");

            // mrl wins when present. Only the vod-url fallback has its spaces replaced with %20,
            // so a raw mrl is stored exactly as given.
            if(StringUtil.isBlank(curPlayData.mrl)) {
                curPlayData.mrl = uri.getQueryParameter("vod-url");

                if (StringUtil.isBlank(curPlayData.mrl)) {
                    if (listener != null)
                        listener.onParseMessage(-1001, "No mrl or vod url.");
                    return null;
                }

                curPlayData.mrl = curPlayData.mrl.replaceAll(" ", "%20");
            }  // MRL 2가지 파라미터 체크

            MrlData data = new MrlData();
            data.url = curPlayData.mrl;
            // A blank vod-title falls back to play-title, which may also be null.
            data.title = uri.getQueryParameter("vod-title");
            if(StringUtil.isBlank(data.title)) {
                data.title = uri.getQueryParameter("play-title");
            }

            curPlayData.arrayListMrl.add(data);

            // The parameter uses the tab and newline format read by parseSubTitleList; an absent
            // parameter yields an empty list, never null.
            curPlayData.arrayListSubtitles = parseSubTitleList(uri.getQueryParameter("subtitles-list"));

            curPlayData.durationTime = uri.getQueryParameter("duration-time");

            curPlayData.playCurTime = uri.getQueryParameter("play-cur-time");
            curPlayData.progressTime = uri.getQueryParameter("progress-time");

            // alert play
            String alert = uri.getQueryParameter("continueAlert");
            // A missing value and a non-numeric value both give 1.
            try {
                curPlayData.continueAlert = StringUtil.isNotBlank(alert) ? Integer.parseInt(alert) : 1;
            } catch(Exception e) {
                curPlayData.continueAlert = 1;
            }

            curPlayData.extInfo = uri.getQueryParameter("ext-info");
            curPlayData.fileID = getQueryParameterInt(uri, "file-id", -1);
            // Comma-separated start times, each becoming one bookmark with its position as index.
            curPlayData.arrayListBookmark = parseBookmarkList(uri.getQueryParameter("bookmark-list"));

            curPlayData.cbRequestNextUrlData = uri.getQueryParameter("cb-request-next-url-data");
            // These two are normalised to "" so later code can use them without a null check.
            if(curPlayData.cbRequestNextUrlData == null)    curPlayData.cbRequestNextUrlData = "";
            curPlayData.liveMode = uri.getQueryParameter("live-mode");
            if(curPlayData.liveMode == null)    curPlayData.liveMode = "";

            // watermarkData
            String watermark = uri.getQueryParameter("watermark");
            // A blank watermark parameter turns the watermark off explicitly.
            if(StringUtil.isNotBlank(watermark)) {
                curPlayData.watermarkData.parse(watermark);
            } else {
                curPlayData.watermarkData.use = false;
            }
        }
        else {
            return null;
        }

        return curPlayData;
    }

    /**
     * Parses subtitle rows: rows are split on newlines, items on tabs, and each item is KEY=value
     * with TITLE, URL and CHARSET recognised. Only rows with both a title and a URL are kept, and
     * they get IDs 0, 1, 2 in order. "TITLE=Ko\tURL=u1\nTITLE=En" gives one entry, with ID 0,
     * because the second row has no URL. The result is never null.
     */
    public static ArrayList<SubtitlesData> parseSubTitleList(String subtitlesList) {
        ArrayList<SubtitlesData> list = new ArrayList<>();

        if(StringUtil.isBlank(subtitlesList))   return list;

        // get each row
        String[] rows = subtitlesList.split("\n");
        // Incremented only for kept rows, so rejected rows leave no gaps in the IDs.
        int id = 0;

        for(int i=0; i<rows.length; i++) {
            String str = rows[i].trim();

            if(StringUtil.isNotBlank(str)) {
                SubtitlesData data = new SubtitlesData();

                // get each item
                String[] items = str.split("\t");
                // Unknown keys are ignored, and a repeated key keeps its last value.
                for(int ii=0; ii<items.length; ii++) {
                    String item = items[ii];
                    int equalIndex = item.indexOf('=');
                    // An index of 0 means an empty key and -1 means no '=', so both are skipped.
                    // Only the first '=' splits, so "URL=a=b" keeps "a=b" as the value.
                    if(equalIndex > 0) {
                        String key = item.substring(0, equalIndex);
                        String value = item.substring(equalIndex+1);

                        // Blank values are stored as "", others trimmed.
                        if(StringUtil.isNotBlank(value))   value = value.trim();
                        else    value = "";

                        switch(key) {
                            case "TITLE":
                                data.subtitlesTitle = value;
                                break;
                            case "URL":
                                data.subtitlesURL = value;
                                break;
                            case "CHARSET":
                                data.subtitlesCharSet = value;
                                break;
                        }
                    }
                }

                // 자막 ID에 고유값 넣어주기 위한 코드
                if(StringUtil.isNotBlank(data.subtitlesTitle) && StringUtil.isNotBlank(data.subtitlesURL)) {
                    // Both checks must pass, so a row with a URL but no title is dropped and
                    // leaves no ID gap.
                    data.subtitlesID = id;
                    id++;

                    list.add(data);
                }
            }
        }

        return list;
    }

    /**
     * Writes subtitles in the row format parseSubTitleList reads back, with CHARSET first, tabs
     * between items and newlines between rows. isUsePath picks the stored local path instead of
     * the remote URL as the URL value. Null entries are skipped.
     */
    public static String parseSubTitleString(ArrayList<SubtitlesData> list, boolean isUsePath) {
        String retVal = "";

        // Both a null list and an empty list give "".
        if(list == null || (list != null && list.size() == 0)) return retVal;

        for(int i=0; i<list.size(); i++) {
            SubtitlesData data = list.get(i);
            if(data != null) {
                String url;
                if(isUsePath) {
                    url = data.subtitlesPath;
                }
                else {
                    url = data.subtitlesURL;
                }

                // Null fields are written as the text "null" by string concatenation.
                if(i==0)    retVal += "CHARSET="+data.subtitlesCharSet+"\t"+"TITLE="+data.subtitlesTitle+"\t"+"URL="+url;
                else    retVal += "\n"+"CHARSET="+data.subtitlesCharSet+"\t"+"TITLE="+data.subtitlesTitle+"\t"+"URL="+url;
            }
        }

        return retVal;
    }

    /**
     * Builds bookmarks from a comma list; index is the position and startTime the trimmed piece.
     * "10, 20" gives two bookmarks, "10" and "20", with indexes 0 and 1.
     */
    protected ArrayList<BookmarkData> parseBookmarkList(String bookmarksList) {
        ArrayList<BookmarkData> list = new ArrayList<>();

        if(StringUtil.isBlank(bookmarksList))   return list;

        // String.split drops trailing empty pieces, so "10,20," gives two bookmarks, while an
        // empty piece in the middle is kept as a bookmark with an empty time.
        String[] bookmarks = bookmarksList.split(",");
        for(int i=0; i<bookmarks.length; i++) {
            BookmarkData data = new BookmarkData();
            data.index = i;
            data.startTime = bookmarks[i].trim();
            list.add(data);
        }

        return list;
    }

    /**
     * Looks a key up in a raw query string without decoding; values are returned still encoded.
     */
    public static String getQueryString(String query, String key, String defaultVal) {
        // 쿼리 문자열이 없다면 이후의 파싱을 패스합니다.
        if(query == null) return defaultVal;

        String[] params = query.split("[&]");
        // Scans from the end, so the last occurrence wins: "a=1&b=2&a=3" with key "a" returns "3".
        for (int i = params.length - 1; i >= 0; i--) {
            // The limit of 2 keeps later '=' in the value, so "x=a=b" gives "a=b". A piece with no
            // '=' is skipped.
            String[] param = params[i].split("[=]", 2);
            if (param.length == 2 && param[0].equals(key)) {
                return param[1];
            }
        }
        return defaultVal;
    }

    /**
     * Open-player route. It reads the raw encoded query with getQueryString and URL-decodes each
     * value as UTF-8, so missing keys become "" rather than null. mrl is required: an empty one
     * calls onParseFail(-1009), and any exception while reading calls onParseFail(-1004). Both
     * return null, and neither goes through onParseMessage.
     */
    protected ZonePlayerData parseOpenPlayer(Uri uri) {
        if(uri == null)   return null;

        ZonePlayerData playerData = new ZonePlayerData();

        // The encoded form is used so that getQueryString splits on the real separators before
        // each value is decoded.
        String query = uri.getEncodedQuery();
        try {
            playerData.siteID = URLDecoder.decode(getQueryString(query, "site-id", ""), "UTF-8");
            playerData.userID = URLDecoder.decode(getQueryString(query, "user-id", ""), "UTF-8");
            playerData.mrl = URLDecoder.decode(getQueryString(query,"mrl", ""), "UTF-8");
            playerData._playTitle = URLDecoder.decode(getQueryString(query,"play-title", ""), "UTF-8");
            try {
                // An absent file-id decodes to "", which fails parseInt and gives -1, the same as
                // a non-numeric value.
                playerData.fileID = Integer.parseInt(URLDecoder.decode(getQueryString(query, "file-id", ""), "UTF-8"));
            } catch(Exception e) {
                playerData.fileID = -1;
            }
            playerData.lmsURL = URLDecoder.decode(getQueryString(query,"lms-url", ""), "UTF-8");
            playerData.lmsTime = URLDecoder.decode(getQueryString(query,"lms-time", ""), "UTF-8");
            playerData.lmsKey = URLDecoder.decode(getQueryString(query,"lms-key", ""), "UTF-8");
            playerData.playCurTime = URLDecoder.decode(getQueryString(query,"play-cur-time", ""), "UTF-8");
            // The message flag is on unless the value is exactly "0"; an absent key defaults to
            // "1", so it is on.
            playerData.isShowPlayCurTimeMsg = !URLDecoder.decode(getQueryString(query, "isShowPlayCurTimeMsg", "1"), "UTF-8").equals("0");
            playerData.progressTime = URLDecoder.decode(getQueryString(query, "progress-time", ""), "UTF-8");
            playerData.extInfo = URLDecoder.decode(getQueryString(query,"ext-info", ""), "UTF-8");
            playerData.liveMode = URLDecoder.decode(getQueryString(query,"live-mode", ""), "UTF-8");
            // 워터마크 정보
            String watermark = URLDecoder.decode(getQueryString(query,"watermark", ""), "UTF-8");
            if(StringUtil.isNotBlank(watermark)){
                playerData.watermarkData.parse(watermark);
            }else{
                playerData.watermarkData.use = false;
            }

            MrlData mrl = new MrlData();
            // playerData.mrl was already decoded once, so this decodes it a second time, and a
            // literal '%' or '+' in the already decoded text is changed again.
            if(!playerData.mrl.isEmpty()) mrl.url = URLDecoder.decode(playerData.mrl, "UTF-8");

            playerData.arrayListMrl.add(mrl);

            // The empty MRL entry has already been added to arrayListMrl, but the whole result is
            // discarded here.
            if(playerData.mrl.isEmpty()) {
                if (listener != null) {
                    // The finish flag is set only together with the callback, so without a
                    // listener it stays unchanged.
                    isParseFinish = true;
                    listener.onParseFail(-1009);

                }
                return null;
            }
        } catch (Exception e) {
            // Decoding errors and any other failure in the block end here with -1004.
            e.printStackTrace();
            if (listener != null) {
                isParseFinish = true;
                listener.onParseFail(-1004);
            }
            return null;
        }

        return playerData;
    }

    /**
     * Clamps the resume position so it never passes the recorded progress: "120" against "90"
     * gives "90", and "60" against "90" gives "60". A blank playCurTime gives "". Both values must
     * be integer strings, and a NumberFormatException is left to the caller, which ignores it.
     */
    protected String getPlayCurTime(String playCurTime, String progressTime) {
        if(StringUtil.isNotBlank(playCurTime)) {
            // progressTime is parsed only when playCurTime is present, so a blank playCurTime
            // never fails here.
            int progress = Integer.parseInt(progressTime);
            int playCur = Integer.parseInt(playCurTime);
            if(playCur > progress) {
                return progressTime;
            }
            else {
                return playCurTime;
            }
        }
        else {
            return "";
        }
    }

    /**
     * Returns the default when the key is missing, because parseInt(null) throws, and also when
     * the value is not an integer.
     */
    private int getQueryParameterInt(Uri uri, String key, int defaultVal) {
        try {
            return Integer.parseInt(uri.getQueryParameter(key));
        } catch(Exception e) {
            return defaultVal;
        }
    }

    /**
     * Returns a typed null so a parser can report and exit in one statement, for example "return
     * sendErrorMessage(...)".
     */
    protected ZonePlayerData sendErrorMessage(int errorNo, String msg) {
        if(listener != null)    listener.onParseMessage(errorNo, msg);
        return null;
    }

    /**
     * Same as sendErrorMessage, but typed for the download request parser's return value.
     */
    protected ZoneDownloadReqData sendErrorMessageOfDownloadReqData(int errorNo, String msg) {
        if(listener != null)    listener.onParseMessage(errorNo, msg);
        return null;
    }

    /**
     * Returns true after reporting when value is blank, so callers can write
     * "if(patchIsBlank(...)) return null;".
     */
    protected boolean patchIsBlank(String value, int errorNo, String msg) {
        if(StringUtil.isBlank(value)) {
            sendErrorMessage(errorNo, msg);
            return true;
        }
        return false;
    }

    /**
     * Only a missing key gives the default. A present value goes through getString, so numbers
     * come back as their text.
     */
    protected String jsonGetString(JSONObject json, String item, String defaultVal) throws JSONException {
        if(json.has(item)) {
            return json.getString(item);
        }
        else {
            return defaultVal;
        }
    }

    /**
     * Parses through the string form, so both 12 and "12" give 12. A present but non-numeric
     * value, such as "abc", prints a stack trace and returns the default.
     */
    protected int jsonGetInt(JSONObject json, String item, int defaultVal) throws JSONException {
        if(json.has(item)) {
            int returnVal = defaultVal;
            try {
                // Both parse errors and getString failures are caught here, so the declared
                // JSONException only covers has().
                returnVal = Integer.parseInt(json.getString(item));
            } catch(Exception e) {
                e.printStackTrace();
            }

            return returnVal;
        }
        else {
            return defaultVal;
        }
    }

    /**
     * Same rules as jsonGetInt with Long.parseLong, covering the full long range.
     */
    protected long jsonGetLong(JSONObject json, String item, long defaultVal) throws JSONException {
        if(json.has(item)) {
            long returnVal = defaultVal;
            try {
                returnVal = Long.parseLong(json.getString(item));
            } catch(Exception e) {
                e.printStackTrace();
            }

            return returnVal;
        }
        else {
            return defaultVal;
        }
    }

    /**
     * Required-field form of jsonGetString: a missing key reports errorNo and msg and returns null
     * for the caller to check.
     */
    protected String patchGetString(JSONObject json, String item, int errorNo, String msg) throws JSONException {
        if(json.has(item)) {
            return json.getString(item);
        }
        else {
            sendErrorMessage(errorNo, msg);
            return null;
        }
    }

    /**
     * A missing key reports and returns null. A present value that is not an array throws
     * JSONException to the caller.
     */
    protected JSONArray patchGetArray(JSONObject json, String item, int errorNo, String msg) throws JSONException {
        if(json.has(item)) {
            return json.getJSONArray(item);
        }
        else {
            sendErrorMessage(errorNo, msg);
            return null;
        }
    }

    /**
     * Final gate for play data. Server code "0" returns null silently, because parseResponseString
     * already reported it with code 1. A missing site or user id is only logged, while an empty
     * MRL list is fatal with -1003.
     */
    protected ZonePlayerData checkPlayData(ZonePlayerData playerData) {
        if(StringUtil.equals("0", playerData.code)) {
            return null;
        }

        if(StringUtil.isBlank(playerData.siteID))   Log.e("ERROR_DATA", "no site id");
        if(StringUtil.isBlank(playerData.userID))   Log.e("ERROR_DATA", "no user id");
        // This is where a response without mrl or mrls surfaces, since parseResponseString returns
        // null for it without a message.
        if(playerData.arrayListMrl == null ||
                (playerData.arrayListMrl != null && playerData.arrayListMrl.size() == 0))    return sendErrorMessage(-1003, "no mrls");

        return playerData;
    }

    /**
     * String entry point. Blank input reports -1002 for ONLINE_PLAY and -1003 otherwise, malformed
     * JSON is reported the same way, and valid JSON goes to the JSONObject overload.
     */
    public ZonePlayerData parseResponseString(ZonePlayerData curPlayData, String str, ParseType type) throws JSONException {
        switch(type) {
            case ONLINE_PLAY:
                if(patchIsBlank(str, -1002, "no info url response")) return null;
                break;
            default:
                if(patchIsBlank(str, -1003, "no saved response data")) return null;
                break;
        }

        JSONObject json;
        try {
            // For ONLINE_PLAY a fixed message replaces the parser's own exception text.
            json = new JSONObject(str);
        } catch (JSONException e) {
            switch (type) {
                case ONLINE_PLAY:
                    return sendErrorMessage(-1002, "Don't parse info url response");
                default:
                    return sendErrorMessage(-1003, e.getMessage());
            }
        }

        return parseResponseString(curPlayData, json, type);
    }

    /**
     * Fills curPlayData in place from a response object and returns it, or null on failure. Server
     * code "0" stops early with code 1. Keys absent from the JSON get defaults: "" for most
     * strings, null for the image URL and tcd, -1 for the file id, 1 for continueAlert and 0 for
     * the numeric fields. Lists are appended to, not replaced, so reusing a filled object adds
     * duplicate entries. Flag fields change only when their key is present.
     */
    public ZonePlayerData parseResponseString(ZonePlayerData curPlayData, JSONObject json, ParseType type) throws JSONException {
        if(json == null)    return sendErrorMessage(-1003, "json is null");

        // Code and message are stored before the check, so the caller can still read them when
        // null is returned.
        curPlayData.code = jsonGetString(json, "code", "");
        curPlayData.codeMessage = jsonGetString(json, "message", "");

        // The server message is preferred, with the no-service string resource as fallback.
        if(StringUtil.equals("0", curPlayData.code)) {
            return sendErrorMessage(1, jsonGetString(json, "message", context.getString(R.string.toast_no_service)));
        }

        curPlayData.siteID = jsonGetString(json, "site-id", "");
        curPlayData.userID = jsonGetString(json, "user-id", "");
        curPlayData.prevData = jsonGetString(json, "prev-data", "");
        curPlayData.nextData = jsonGetString(json, "next-data", "");
        curPlayData.studyDay = jsonGetString(json, "study_day", "");
        curPlayData.courseID = jsonGetString(json, "course-id", "");
        curPlayData.courseName = jsonGetString(json, "course-name", "");
        curPlayData.lectureSeq = jsonGetLong(json, "lecture-seq", 0L);
        curPlayData.lectureID = jsonGetString(json, "lecture-id", "");
        curPlayData.lectureName = jsonGetString(json, "lecture-name", "");

        // A mrls array takes precedence; a single mrl is used only when there is no array, and it
        // takes play-title as its title.
        if(json.has("mrls")) {
            JSONArray mrlArray = json.getJSONArray("mrls");
            for(int i=0; i<mrlArray.length(); i++) {
                JSONObject mo = mrlArray.getJSONObject(i);
                MrlData data = new MrlData();
                data.url = jsonGetString(mo, "url", null);
                data.title = jsonGetString(mo, "title", null);
                curPlayData.arrayListMrl.add(data);
            }  // for - mrls
        }
        else if(json.has("mrl")) {
            MrlData data = new MrlData();
            data.url = json.getString("mrl");
            data.title = jsonGetString(json, "play-title", null);
            curPlayData.arrayListMrl.add(data);
        }
        else {
            // With neither key, online and offline play stop here without reporting, leaving the
            // fields set so far. DOWNLOAD carries on, since downloads carry file-name instead.
            switch(type) {
                case ONLINE_PLAY:
                case OFFLINE_PLAY:
                    return null;
            }
        }

        // Read after the MRLs and independent of them, so it is "" when missing even when the
        // single-mrl path used play-title.
        curPlayData._playTitle = jsonGetString(json, "play-title", "");

        // Each subtitle's ID is its array position, 0 to n-1. Missing keys stay null rather than
        // "".
        if(json.has("subtitles-list")) {
            JSONArray subtitlesArray = json.getJSONArray("subtitles-list");
            for(int i=0; i<subtitlesArray.length(); i++) {
                JSONObject so = subtitlesArray.getJSONObject(i);
                SubtitlesData data = new SubtitlesData();
                data.subtitlesID = i; // 자막 ID에 고유값 넣어주기 위한 코드
                data.subtitlesTitle = jsonGetString(so, "subtitles-title", null);
                data.subtitlesURL = jsonGetString(so, "subtitles-url", null);
                data.subtitlesCharSet = jsonGetString(so, "subtitles-charset", null);
                data.subtitlesPath = jsonGetString(so, "subtitles-path", null);

                curPlayData.arrayListSubtitles.add(data);
            }  // for - subtitles list
        }  // subtitles list

        curPlayData.lmsURL = jsonGetString(json, "lms-url", "");
        curPlayData.lmsTime = jsonGetString(json, "lms-time", "");
        curPlayData.lmsKey = jsonGetString(json, "lms-key", "");
        curPlayData.playCurTime = jsonGetString(json, "play-cur-time", "");
        curPlayData.progressTime = jsonGetString(json, "progress-time", "");
        curPlayData.progressTimeExit = jsonGetString(json, "progress-time-exit", ""); // 플레이어 종료시의 progress time.
        // Defaults to 1, the same as the query-string route, when the key is absent or not
        // numeric.
        curPlayData.continueAlert = jsonGetInt(json, "continueAlert", 1);

        if(json.has("bookmark-list")) {
            // Reads the value as a string and re-parses it, so both an embedded array and a string
            // holding array text are accepted.
            JSONArray bookmarkArray = new JSONArray(json.getString("bookmark-list"));
            for(int i=0; i<bookmarkArray.length(); i++) {
                JSONObject bo = bookmarkArray.getJSONObject(i);
                BookmarkData data = new BookmarkData();
                data.index = i;
                data.title = jsonGetString(bo, "title", null);
                data.startTime = jsonGetString(bo, "time", null);
                curPlayData.arrayListBookmark.add(data);
            }  // for - bookmark list
        }  // bookmark list

        // Accepts the same two forms as bookmark-list. Each entry's start time comes from
        // start-time, falling back to time, and the index is the array position.
        if(json.has("index-list")) {
            // Parse data
            JSONArray indexArray = new JSONArray(json.getString("index-list"));
            for (int i = 0; i < indexArray.length(); i++) {
                JSONObject indexObject = indexArray.getJSONObject(i);
                IndexData data = new IndexData();
                data.index = i;
                data.title = jsonGetString(indexObject, "title", null);
                data.startTime = jsonGetString(indexObject, "start-time", null);
                if(data.startTime == null)  data.startTime = jsonGetString(indexObject, "time", null);
                data.endTime = jsonGetString(indexObject, "end-time", null);
                data.url = jsonGetString(indexObject, "url", null);

                curPlayData.arrayListIndex.add(data);
            }  // for - index list
        }  // index list

        curPlayData.extInfo = jsonGetString(json, "ext-info", "");
        // tcd and imageURL default to null, unlike the "" used for most string fields.
        curPlayData.tcd = jsonGetString(json, "tcd", null);

        curPlayData.alertPlay = jsonGetString(json, "alert-play", "");
        curPlayData.alertPlayMsg = jsonGetString(json, "alert-play-msg", "");

        curPlayData.drmURL = jsonGetString(json, "drm-url", "");
        curPlayData.drmTime = jsonGetString(json, "drm-time", "");

        curPlayData.authURL = jsonGetString(json, "auth-url", "");
        curPlayData.authTime = jsonGetString(json, "auth-time", "");

        // watermarkData
        if(json.has("watermark")) {
            // getString reads an object or string value as text for WatermarkData.parse; an absent
            // key disables the watermark.
            curPlayData.watermarkData.parse(json.getString("watermark"));
        } else {
            curPlayData.watermarkData.use = false;
        }

        curPlayData.courseInfoUrl = jsonGetString(json, "course-info-url", "");
        curPlayData.subject = jsonGetString(json, "subject", "");
        curPlayData.subjectColor = jsonGetString(json, "subject-color", "");
        curPlayData.durationTime = jsonGetString(json, "duration-time", "");
        curPlayData.imageURL = jsonGetString(json, IntentDataDefine.IMAGE_URL, null);
        // -1 marks an absent or non-numeric file-id, the same convention as the query-string
        // routes.
        curPlayData.fileID = jsonGetInt(json, "file-id", -1);

        // 오프라인 재생시의 유료/무료 구분.
        if(PlayerSettings.instance().getParseDownloadPlayDataIsCert()) {
            // is-cert is read only when PlayerSettings enables it; otherwise isDrmAuth keeps its
            // current value.
            curPlayData.isDrmAuth = jsonGetInt(json, "is-cert", 0);
        }

        curPlayData.requestPrevURL = jsonGetString(json, "request-prev-url", "");
        curPlayData.requestNextURL = jsonGetString(json, "request-next-url", "");
        curPlayData.nextVisibleTime = jsonGetInt(json, "next-visible-time", 0);

        // SetBoolean TRUE only for "1", FALSE for any other value, and untouched when the key is
        // absent, so callers can tell "not sent" from "off".
        if(json.has("rate-off")) {
            if (StringUtil.equals(json.getString("rate-off"), "1")) {
                curPlayData.offRatePlay = SetBoolean.TRUE;
            } else {
                curPlayData.offRatePlay = SetBoolean.FALSE;
            }
        }

        if(json.has("capture-on")) {
            if (StringUtil.equals(json.getString("capture-on"), "1")) {
                curPlayData.captureOn = SetBoolean.TRUE;
            } else {
                curPlayData.captureOn = SetBoolean.FALSE;
            }
        }

        // progressTimeExit takes priority over progressTime as the cap. A non-numeric value throws
        // inside getPlayCurTime, and the catch leaves playCurTime unchanged.
        try {
            // 재생 위치가 진행 시간을 넘지 않도록 보정
            if(StringUtil.isNotBlank(curPlayData.progressTimeExit)) {
                curPlayData.playCurTime = getPlayCurTime(curPlayData.playCurTime, curPlayData.progressTimeExit);
            }
            else if(StringUtil.isNotBlank(curPlayData.progressTime)) {
                curPlayData.playCurTime = getPlayCurTime(curPlayData.playCurTime, curPlayData.progressTime);
            }
        } catch (Exception e) {

        }

        // Bundles default-mrl and down-url into one JSON text kept on the data object, for example
        // default-mrl 1 with an empty down-url; default-mrl is also kept as a plain int.
        JSONObject jsonColumn = new JSONObject();
        int defaultMrl = jsonGetInt(json, "default-mrl", 0);
        jsonColumn.put("default-mrl", defaultMrl);
        curPlayData.defaultMrl = defaultMrl;
        jsonColumn.put("down-url", jsonGetString(json, "down-url", "")); // 다운로드 URL

        // Stored as text, so readers must parse it again to get either value.
        curPlayData.jsonColumn = jsonColumn.toString();

        curPlayData.liveMode = jsonGetString(json, "live-mode", "");

        return curPlayData;
    }

    /**
     * Returns the raw value stored under key, such as a String, Number or JSONObject. It returns
     * null for null or blank input (String.isBlank needs Java 11), for a missing key, and for
     * unparsable JSON, which also prints a message.
     */
    private Object getJsonValue(String jsonString, String key) {
        Object value = null;
        if (jsonString == null || jsonString.isBlank()) {
            return value;
        }

        try {
            // JSON 객체 생성
            JSONObject jsonObject = new JSONObject(jsonString);

            // 키가 존재하는지 확인 후 값 반환
            if (jsonObject.has(key)) {
                // The value is returned as it is stored, with no conversion to string.
                return jsonObject.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("JSON 파싱 오류!");
        }

        // value is still null here, so every path except a found key ends with null.
        return value;
    }
}
