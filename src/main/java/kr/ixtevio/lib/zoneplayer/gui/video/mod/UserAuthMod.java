/*
 * Periodically reports playback to an authorization server and ends playback when the server
 * rejects the user. start() first stops any running session, which sends END for it. It then
 * parses authTime as seconds, and only when the URL, site and user are set and the interval is
 * positive does it schedule a timer task. The task runs at once and then every authTime seconds:
 * its first run sends START and later runs send PLAY. stop() cancels the timer and sends END on a
 * separate thread. Each response reaches onAuthorization: a JSON code "0" or a plain "0" shows a
 * toast and finishes the activity.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.network.AuthorizationListener;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.lms.LmsMode;
import kr.ixtevio.lib.zoneplayer.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthMod implements AuthorizationListener {
    /**
     * An authTime equal to this value turns periodic authorization off.
     */
    public static final String RESPONSE_AUTH_NO = "0";

    private Yesterday2Activity activity;
    private ContentsDatabaseImpl cb;

    public UserAuthMod(Yesterday2Activity activity, ContentsDatabaseImpl cb) {
        this.activity = activity;
        this.cb = cb;
    }

    /**
     * False until the first task run sends START. stop() resets it, so the next session also
     * begins with START. It is shared with the timer thread.
     */
    private boolean isSendFirstAuth;
    private Timer timer = null;
    /**
     * Bound to the looper of the thread that builds this object. Toasts are posted here because
     * responses arrive on the timer thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the data of the session now running, so the next start() can send END for it. It stays
     * null when nothing was scheduled.
     */
    private ZonePlayerData lastData = null;

    public synchronized void start(final ZonePlayerData zoneData) {
        // Restarting with new data therefore ends the previous session first.
        stop(lastData);
        lastData = null;
        String authTimeInfo = zoneData.authTime;

        if (!StringUtil.isNotBlank(authTimeInfo)) {
            return;
        }

        authTimeInfo = authTimeInfo.trim();


        if (StringUtil.equals(authTimeInfo, RESPONSE_AUTH_NO)) {
            return;
        }

        int authTime = 0;
        try {
            // A non-numeric value leaves authTime at 0, so nothing is scheduled. For example, "30"
            // gives a period of 30000 ms.
            authTime = Integer.parseInt(authTimeInfo);
        } catch (NumberFormatException e) {
        }

        if (StringUtil.isNotBlank(zoneData.authURL) && StringUtil.isNotBlank(zoneData.siteID) && StringUtil.isNotBlank(zoneData.userID) && authTime > 0) {
            lastData = zoneData;
            timer = new Timer();
            // A zero delay sends START immediately. playId is always empty here.
            timer.schedule(new AuthSingleTimerTask(activity, zoneData.authURL, zoneData.siteID, zoneData.userID, "", Lib.getDeviceUUID(activity.getApplicationContext()), zoneData.mrl, this), 0, authTime * 1000);
        }
    }

    /**
     * Synchronized with start() so a restart cannot interleave with a stop.
     */
    public synchronized void stop(final ZonePlayerData data) {
        isSendFirstAuth = false;

        if (timer != null) {
            // END is sent only when a timer was running and data is given.
            if (data != null) {
                sendAuthEnd(data);
            }
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's thread. The context must be a Yesterday2Activity, because run() casts
     * it.
     */
    class AuthSingleTimerTask extends TimerTask {
        private Context context;
        private String url;
        private String siteId;
        private String userId;
        private String playId;
        private String deviceInfo;
        private AuthorizationListener listener;
        private String mrl;

        public AuthSingleTimerTask(Context context, String url, String siteId, String userId, String playId, String deviceInfo, String mrl, AuthorizationListener listener) {
            super();
            this.context = context;
            this.url = url;
            this.siteId = siteId;
            this.userId = userId;
            this.playId = playId;
            this.deviceInfo = deviceInfo;
            this.mrl = mrl;
            this.listener = listener;

        }

        @Override
        public void run() {
            Yesterday2Activity player = (Yesterday2Activity) context;
            if (StringUtil.isBlank(url)) return;

            //플레이어 완료 팝업이 표시되면 인증정보를 보내지 않는다.
            if (player.isPlayCompleteDialog()) return;

            String authURL = "";
            if (isSendFirstAuth) {
                authURL = generateAuthURL(url, LmsMode.PLAY, siteId, userId, playId, deviceInfo, mrl);
            } else {
                authURL = generateAuthURL(url, LmsMode.START, siteId, userId, playId, deviceInfo, mrl);
                isSendFirstAuth = true;
            }

            String response = null;
            try {
                // Uses the cookie from the player's current data. A failed request leaves response
                // null, which onAuthorization ignores.
                response = SafeNetwork.httpGet(context, authURL, ((ZonePlayerData) player.getZonePlayerData()).cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) listener.onAuthorization(response);
        }

    }

    /**
     * Returns null unless url, siteId and userId are non-blank. Parameters are joined with "?", or
     * with "&" when the URL already has a query: "auth?x=1" becomes "auth?x=1&mode=...". Only mrl
     * is URL-encoded, and a blank mrl is sent as empty.
     */
    private String generateAuthURL(
            String url,
            LmsMode mode,
            String siteId,
            String userId,
            String playId,
            String deviceInfo,
            String mrl) {
        String m = mrl;
        if (!StringUtil.isNotBlank(m)) {
            m = "";
        }

        String outputUrl = null;
        if (StringUtil.isNotBlank(url) && StringUtil.isNotBlank(siteId) && StringUtil.isNotBlank(userId)) {
            String conSymbol = "?";
            if (url.contains(conSymbol)) {
                conSymbol = "&";
            }

            // URL 셋업
            try {
                outputUrl = url + conSymbol + "mode=" + mode + "&status=" + mode.getValue() + "&site-id=" + siteId
                        + "&user-id=" + userId + "&playid=" + playId + "&device-id=" + PlayerSettings.instance().getDeviceInfo(activity, deviceInfo) +
                        "&mrl=" + URLEncoder.encode(m, "UTF-8");

                Log.v(">>>>>IMGTECH_TEST", "url: " + url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return outputUrl;
    }

    private void sendAuthEnd(final ZonePlayerData data) {
        // END goes out on its own thread so stop() does no network work on the caller's thread.
        SendAuthEnd send = new SendAuthEnd(activity, data);
        send.start();
    }

    class SendAuthEnd extends Thread {
        private Context context;
        private ZonePlayerData data;

        public SendAuthEnd(Context context, ZonePlayerData data) {
            this.context = context;
            this.data = data;
        }

        public void run() {
            // Values come from the data passed to stop(), which is the data the ended session
            // used.
            String url = data.authURL;
            String siteId = data.siteID;
            String userId = data.userID;
            String deviceInfo = Lib.getDeviceUUID(context.getApplicationContext());
            String m = data.mrl;

            if (StringUtil.isNotBlank(url) && StringUtil.isNotBlank(siteId) && StringUtil.isNotBlank(userId)) {
                String authURL = generateAuthURL(url, LmsMode.END, siteId, userId, "", deviceInfo, m);
                try {
                    SafeNetwork.httpGet(context, authURL, data.cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a response that trims to "0" ends playback. Any other plain text is ignored.
     */
    private void parseAuthPlainResponse(String response) {
        if (response != null && response.trim().equals("0")) {
        }else{
            return;
        }

        mHandler.post(new Runnable() {
            public void run() {
                activity.toast(activity.getResources().getString(R.string.toast_fail_auth_user));
            }
        });

        // The toast is posted to the handler, while finishActivity is called directly on the
        // calling thread.
        activity.finishActivity();
    }

    private void parseAuthResponse(JSONObject json) {
        if (json != null) {
            try {
                // A missing code defaults to "1", which takes no action. For code "0", the
                // server's message, or the default failure text, is shown before finishing.
                String code = json.has("code") ? json.getString("code") : "1";
                String message = json.has("message") ? json.getString("message") : activity.getResources().getString(R.string.toast_fail_auth_user);

                if (StringUtil.equals(code, "0")) {
                    final String msg = message;
                    mHandler.post(new Runnable() {
                        public void run() {
                            activity.toast(msg);
                        }
                    });
                    activity.finishActivity();
                }
            } catch (JSONException e) {
                Lib.log("auth response json fail: " + json.toString());
            }
        }
    }

    @Override
    public void onAuthorization(String response) {
        // Blank or null responses are ignored. Text that is not JSON falls back to the plain "0"
        // check.
        if (StringUtil.isNotBlank(response)) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                parseAuthPlainResponse(response);
                return;
            }
            parseAuthResponse(json);
        }
    }

}
