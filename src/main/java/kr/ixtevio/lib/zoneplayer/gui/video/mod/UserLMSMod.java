/*
 * Reports playback progress for the current video to a remote LMS endpoint as one long GET URL.
 * start schedules a TimerTask that fires at once and then every lmsTime seconds, with a floor of
 * 10. Each tick checks playback, network and the viewing limit, writes progress to the local
 * database and sends the URL, retrying when the period is over 30 seconds. stop tries one final
 * report on its own thread through SendSingleLMSData and cancels the timer; start calls stop
 * first, so a running session is closed before a new one begins. When there is no network during
 * download or local-file playback, reports are stored as LMSDTO rows instead of being sent.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.biz.UserCallbackService;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.Debug;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.TitleType;
import kr.ixtevio.lib.zoneplayer.service.state.lms.LmsMode;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;
import kr.ixtevio.lib.zoneplayer.widget.SubtitlesLangAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLMSMod implements PlayerDialog.Listener {

    public static final String TAG = "UserLMSMod";
    private Yesterday2Activity activity;
    private ContentsDatabaseImpl cb;

    /**
     * Data of the running session; non-null means stop still owes a final report, and stop clears
     * it so a second stop sends nothing.
     */
    private ZonePlayerData lastData = null;
    private Timer timer = null;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds this
     * object; the timer and sender threads post the DRM error dialog through it.
     */
    private Handler handler = new Handler();
    /**
     * mFirstLmsSend stays false until the first timer tick has built its URL, which lets
     * makeLmsUrl label that first report START and later ones PLAY.
     */
    private boolean mLastLMSSend, mFirstLmsSend;

    public UserLMSMod(Yesterday2Activity activity, ContentsDatabaseImpl cb) {
        super();
        this.activity = activity;
        this.cb = cb;
        this.mLastLMSSend = false;
    }

    /**
     * Synchronized with stop and cancelLastLMS, so a restart cannot interleave with a final report
     * being started.
     */
    public synchronized void start(ZonePlayerData data) {
        stop(LmsMode.CLOSE);
        this.lastData = data;
        this.mFirstLmsSend = false;
        this.mLastLMSSend = false;
        // A blank lmsTime or exactly "0" turns periodic reporting off; the session data is still
        // kept for the final report in stop.
        if (StringUtil.isNotBlank(data.lmsTime) && !StringUtil.equals(data.lmsTime, "0")) {
            // LMS 전송 기능 시작
            int time = 0;
            try {
                // An unparseable value leaves time at 0 and takes the early return below, so no
                // timer is created.
                time = Integer.parseInt(data.lmsTime.trim());
            } catch (NumberFormatException e) {
                // ignore
            }
            if (time == 0) {
                return;
            }

            timer = new Timer();
            // Example: "5" is raised to 10, giving a 10000 ms period; "60" stays and gives 60000
            // ms.
            if (time < 10) time = 10;
            // Zero delay makes the first tick run at once on the Timer thread; schedule uses fixed
            // delay, so slow sends and retries push later ticks back.
            timer.schedule(new LMSTimerTask2(data), 0, time * 1000);
        }

    }

    /**
     * The final report runs on a separate thread, so this returns before any network work is done;
     * mode is passed straight through as the report's mode.
     */
    public synchronized void stop(LmsMode mode) {
        if (this.lastData != null) {
            // 마지막 LMS 전송
            sendSingLMSData(this.lastData, mode);
            this.lastData = null;
            this.mLastLMSSend = true;
        }

        if (timer != null) {
            // Cancelling stops further ticks; a tick that is already running still finishes.
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void cancelLastLMS() {
        this.mLastLMSSend = true;
    }

    /**
     * Holds the data captured when start scheduled it, so every tick of one session reports on the
     * same ZonePlayerData.
     */
    class LMSTimerTask2 extends TimerTask {
        ZonePlayerData data;

        public LMSTimerTask2(ZonePlayerData data) {
            this.data = data;
        }

        @Override
        public void run() {
            LMSTimerTask2Running(this.data);
        }
    }

    /**
     * Appends the query to data.lmsURL; lmsID, extInfo, the quality title and the subtitle title
     * are URL-encoded, while the other values go in as they are. Millisecond times are divided by
     * 1000 with the fraction dropped, e.g. currentLong 95999 gives 95.
     */
    private String makeLmsUrl(ZonePlayerData data, long durationLong,
                              long currentLong, LmsMode mode, boolean isPlaying, float playbackSpeed, long progressTime) {
        UserStudyMod userStudyMod = activity.getUserStudyMod();

        String rate = Lib.formatRateString(playbackSpeed);
        // progress-time is left empty when progressTime is zero or negative; otherwise the value
        // passed in is sent without dividing.
        String progressTimeStr = "";
        if (progressTime > 0) {
            progressTimeStr = Long.toString(progressTime);
        }

        String lmsURL = data.lmsURL;
        String siteID = data.siteID;
        String userID = data.userID;
        String deviceModel = Lib.getModelName();
        String deviceOS = Lib.getOsName();
        String appVersionName = Lib.getAppVersionName(activity.getApplicationContext());

        String lmsID = "";
        String lmsKey = "";
        String extInfo = "";
        String deviceinfo = "";
        String sourceTitle = "";
        String videoQuality = "";
        String subtitlesTitle = "";

        if (ZonePlayerData.isNotBlank(data.lmsID)) {
            try {
                lmsID = java.net.URLEncoder.encode("" + data.lmsID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                lmsID = data.lmsID + "";
            }
        }
        if (StringUtil.isNotBlank(data.lmsKey)) {
            lmsKey = data.lmsKey;
        } else {
            // With no lmsKey, the key becomes the local time formatted as yyyyMMddHHmmss, so it
            // changes from one report to the next.
            lmsKey = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        if (StringUtil.isNotBlank(data.extInfo)) {
            try {
                extInfo = java.net.URLEncoder.encode(data.extInfo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                extInfo = data.extInfo;
            }
        }
        deviceinfo = Lib.getDeviceUUID(activity.getApplicationContext());

        int currentQuality = data.getVideoQualityIndex();
        // Only a quality index inside arrayListMrl yields a quality title; otherwise video-quality
        // is sent empty.
        if (data.arrayListMrl.size() > currentQuality) {
            if (StringUtil.isNotBlank(PlayerSettings.instance().getPlayerSourceTitle(activity, data, TitleType.NORMAL))) {
                sourceTitle = PlayerSettings.instance().getPlayerSourceTitle(activity, data, TitleType.NORMAL);
                try {
                    videoQuality = java.net.URLEncoder.encode(sourceTitle, "UTF-8");
                } catch (Exception e1) {
                    videoQuality = "";
                }
            }
        }
        SubtitlesLangAdapter subtitlesLangAdapter = activity.getSubtitleMod().getSubtitlesAdapter();
        if (StringUtil.isNotBlank(subtitlesLangAdapter.getItem(data.subtitlesIndex))) {
            try {
                subtitlesTitle = java.net.URLEncoder.encode(subtitlesLangAdapter
                        .getItem(data.subtitlesIndex), "UTF-8");
            } catch (Exception e) {
                subtitlesTitle = "";
            }
        }

        // 시간 값은 초 단위로 보내며 소수점 이하는 버림
        if (mode == null) {
            if (this.mFirstLmsSend) {
                mode = LmsMode.PLAY;
            } else {
                mode = LmsMode.START;
            }
        }

        // Example: a base ending in "/lms" gets "?", while one ending in "/lms?x=1" gets "&" so
        // its existing query is kept.
        String separator = "?";
        if (lmsURL.contains("?")) {
            separator = "&";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(lmsURL).append(separator);
        sb.append("site-id=").append(siteID).append("&");
        sb.append("user-id=").append(userID).append("&");
        // The same encoded lmsID is sent under both lms-id and lmsauthid.
        sb.append("lms-id=").append(lmsID).append("&");
        // LMS ID에 포함된 lmsAuthId
        sb.append("lmsauthid=").append(lmsID).append("&");
        sb.append("lms-key=").append(lmsKey).append("&");
        sb.append("ext-info=").append(extInfo).append("&");

        // The device UUID is sent twice, as deviceinfo and as device-id.
        sb.append("deviceinfo=").append(deviceinfo).append("&");
        sb.append("device-id=").append(deviceinfo).append("&");
        sb.append("device-model=").append(deviceModel).append("&");
        // device-os is always the literal "Android"; the value from Lib.getOsName goes to
        // os-version.
        sb.append("device-os=").append("Android").append("&");
        sb.append("os-version=").append(deviceOS).append("&");
        sb.append("app-version=").append(appVersionName).append("&");
        sb.append("status=").append(1).append("&");
        sb.append("mode=").append(mode.getValue()).append("&");
        sb.append("time-stamp=")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .append("&");
        sb.append("duration-time=").append(String.valueOf(durationLong / 1000));
        sb.append("&");

        sb.append("play-cur-time=").append(String.valueOf(currentLong / 1000));
        sb.append("&");
        sb.append("current-position=").append(String.valueOf(currentLong / 1000));
        sb.append("&");

        // normal-time and base-time both carry getNormalTime, so they are always equal.
        sb
                .append("normal-time=")
                .append(userStudyMod.getNormalTime(data))
                .append("&")
                .append("base-time=")
                .append(userStudyMod.getNormalTime(data));
        sb.append("&");
        sb.append("rate-time=").append(userStudyMod.getRateTime(data));
        sb.append("&");

        sb.append("bookmark-list=").append(activity.makeBookmarkList());
        sb.append("&");
        sb.append("rate=").append(rate);
        sb.append("&");
        sb.append("video-quality=").append(videoQuality);
        sb.append("&");
        sb.append("subtitles-title=").append(subtitlesTitle);
        sb.append("&");

        sb.append("course-id=").append(data.courseID);
        sb.append("&");
        sb.append("lecture-id=").append(data.lectureID);
        sb.append("&");

        sb.append("is-playing=").append(isPlaying);
        sb.append("&");
        sb.append("progress-time=").append(progressTimeStr);

        String resultUrl = sb.toString();
        return resultUrl;
    }

    /**
     * Runs on the Timer thread. Order per tick: guards, pause filter, offline save,
     * completion-dialog skip, local DB save, viewing-limit check, then send; any early return
     * skips every later step, including the send.
     */
    private void LMSTimerTask2Running(ZonePlayerData data) {
        DogPlayer player = activity.getPlayer();
        if (data == null || StringUtil.isBlank(data.lmsURL)) {
            return;
        }
        if (player == null) {
            return;
        }

        // With the pause setting on, paused playback is still reported; with it off, a paused tick
        // does nothing.
        if (PlayerSettings.instance().LMS_isSendLmsOnPause()) {
            // pause 시에도 lms 발생시킨다.
        } else {
            if (player.isPlaying() == false) {
                // 재생 중이 아닌 경우는 아무 작업도 하지 않음.
                return;
            }
        }

        long durationLong = player.duration();
        long currentLong = player.currentTime();
        long studyTime = player.getStudyMod().getStudyTime();

        boolean networkAvailable = Lib.isNetworkAvailable(activity.getApplicationContext());
        // Offline streaming is not caught here; it falls through and the send attempt fails
        // instead.
        if (networkAvailable == false && (activity.isDownloadPlay() || player.isLocalFile())) {
            // 오프라인 재생 상태이므로 통신안되는 lms 전송은 무시하고 로컬 디비에 쌓는다.
            try {
                // Offline ticks are queued with mode PLAY, not START, and no URL is built.
                saveLmsData(data, durationLong, currentLong, LmsMode.PLAY);
            } catch (Exception e1) {
                // ignore
            }
            return;
        }

        // While the completion dialog is shown the tick is skipped entirely, including the local
        // DB save.
        if (activity.isPlayCompleteDialog()) {
            // 재생완료 다이얼로그
            return;
        }

        // 로컬 디비에 LMS 정보 저장
        activity.saveLMSInfoToLocalDB(durationLong / 1000, currentLong / 1000, studyTime,
                player.getStudyMod().getMaxTime() / 1000);

        // 시청시간 제한을 넘으면 Dialog Display하고 작업은 종료
        if (isUseTimeLimit(data)) {
            // Once the limit is passed, every tick shows the dialog and no report is sent.
            dialogUseTimeLimit(data.useLimitMessage);
            return;
        }

        String lmsURL = makeLmsUrl(data, durationLong, currentLong, null, player.isPlaying(),
                player.getPlaybackSpeed(), player.getStudyMod().getMaxTime());
        boolean debuggable = ConfigurationManager.getDebug(activity.getApplicationContext());
        if (debuggable) {
            Lib.log(lmsURL);
        }
        // An lmsTime that does not parse here stays 0, which gives a single send attempt with no
        // retries.
        int lmsTime = 0;
        try {
            lmsTime = Integer.parseInt(data.lmsTime);
        } catch (NumberFormatException e) {
            // ignore
            e.printStackTrace();
        }

        // Set before sending, so even a failed first send makes later ticks report PLAY.
        this.mFirstLmsSend = true;
        this._onceLMSTimerTask2RunningMain(data, lmsURL, lmsTime, false);

    }

    /**
     * Example: lmsTime 60 allows up to 5 attempts with a 1 s sleep after each failure, about 5 s
     * extra in the worst case; lmsTime 30 or less gets one attempt. Study time is cleared only
     * after an attempt returns true.
     */
    private void _onceLMSTimerTask2RunningMain(ZonePlayerData data, String lmsURL, int lmsTime,
                                               boolean once) {
        // 전송 주기가 30초를 넘으면 실패 시 1초 간격으로 최대 5회 시도
        if (lmsTime > 30) {
            // Any true result ends the loop, including the DRM-error case, which also returns
            // true.
            for (int k = 0; k < 5; k++) {
                if (_onceLMSTimerTask2Running(lmsURL, data.cookie, once)) {
                    // 성공적으로 보내졌을 때만 학습 시간을 초기화한다.
                    clearStudyTime(data);
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (_onceLMSTimerTask2Running(lmsURL, data.cookie, once)) {
                // 성공적으로 보내졌을 때만 학습 시간을 초기화한다.
                clearStudyTime(data);
            }
        }
    }

    /**
     * Clearing depends on a player setting; with it off, study time keeps adding up across
     * reports.
     */
    private void clearStudyTime(ZonePlayerData data) {
        boolean clearAfterSended = PlayerSettings.instance().getStudyTimeListenerIsClearAfterSended();
        if (clearAfterSended) {
            this.activity.getUserStudyMod().clearStudyTime(data);
        }
    }

    /**
     * Returns true when the GET completes without an exception and returns a non-null body; false
     * leads the caller to retry. With once set, any such body counts as success and the JSON is
     * not checked.
     */
    private boolean _onceLMSTimerTask2Running(String lmsURL, String cookie, boolean once) {
        UserDRMMod userDRMMod = this.activity.getUserDRMMod();

        // LMS 전송 결과에 따라 DRM Error를 내보낸다.

        String errorCode = "";
        String result = null;
        try {
            // Any exception from the request is caught and turns into a false result, not a thrown
            // error.
            result = SafeNetwork.httpGet(this.activity, lmsURL, cookie);
            errorCode = "";
        } catch (Exception e1) {
            result = null;
            errorCode = "1";
            e1.printStackTrace();
        }
        boolean debuggable = ConfigurationManager.getDebug(activity.getApplicationContext());
        if (debuggable) {
            Lib.log(lmsURL);
            Lib.log("response: " + result);
        }

        if (Debug.isDebugable(this.activity)) {
            Log.v(TAG, "send lms url: " + lmsURL);
        }

        // A body that is not JSON, or has no code field, is still treated as success after the
        // parse error is logged.
        if (errorCode.equals("") && result != null) {
            if (once) {
                return true;
            }
            // json형식 수신
            JSONObject rootObject;
            try {
                rootObject = new JSONObject(result);
                if (rootObject.has("code")) {
                    if (StringUtil.equals(rootObject.getString("code"), PlayerSettings.instance()
                            .getLMSTimerTaskCodeFalse())) {
                        // drm error
                        final String message = rootObject.has("message") ? rootObject.getString("message") : null;
                        // This runs on the Timer or sender thread, so the dialog is posted through
                        // the handler rather than shown directly.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                userDRMMod.dialogDRMError(message);
                            }
                        });

                        // 마지막 LMS전송 하지 않도록 셋팅...
                        cancelLastLMS();

                        // 에러 발생 후 return 시킴
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result.contains("1")) {
                // valid값
            } else {
                // invalid값.
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds one offline queue row from the player's current state; it returns quietly when there
     * is no player, and the row is written through LMSDBHelper.insert.
     */
    public void saveLmsData(ZonePlayerData data, long duration, long current, LmsMode mode) {

        UserStudyMod userStudyMod = activity.getUserStudyMod();

        DogPlayer player = this.activity.getPlayer();
        if (player == null) {
            return;
        }
        long maxTime = player.getStudyMod().getMaxTime();
        LMSDTO lmsdto = new LMSDTO();

        // -1 is set as the row's lmsID, so the insert is not tied to an existing row id.
        lmsdto.setLmsID(-1);
        lmsdto.setPlayMode(mode.getValue());

        lmsdto.setSiteId(data.siteID);
        lmsdto.setUserId(data.userID);
        lmsdto.setCourseId(data.courseID);
        lmsdto.setLectureId(data.lectureID);
        lmsdto.setLmsUrl(data.lmsURL);

        lmsdto.setLmsTime(data.lmsTime);
        lmsdto.setExtInfo(data.extInfo);

        // Times are stored in whole seconds as int; here progress time is divided by 1000 as well.
        lmsdto.setDurationTime((int) (duration / 1000));
        lmsdto.setCurrentTime((int) (current / 1000));
        lmsdto.setProgressTime((int) (maxTime / 1000));

        lmsdto.setNormalTime(userStudyMod.getNormalTime(data));
        lmsdto.setRateTime(userStudyMod.getRateTime(data));

        lmsdto.setBookmarkList(activity.makeBookmarkList());
        lmsdto.setIndexList(activity.makeIndexList());

        // The rate is stored as the raw float text, while the URL uses Lib.formatRateString.
        lmsdto.setRate(String.valueOf(player.getPlaybackSpeed()));
        lmsdto.setVideoQuality(PlayerSettings.instance().getPlayerSourceTitle(activity, data, TitleType.NORMAL));
        lmsdto.setSubtitlesTitle(activity.getSubtitleMod().getSubtitlesAdapter().getItem(
                data.subtitlesIndex));

        lmsdto.setDeviceInfo(Lib.getDeviceUUID(activity.getApplicationContext()));
        lmsdto.setEndTimeStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        if (ConfigurationManager.getDebug(activity.getApplicationContext())) {
            Lib.log(lmsdto.toString());
        }
        int ret = LMSDBHelper.with(activity.getApplicationContext()).insert(lmsdto);
        if (ConfigurationManager.getDebug(activity.getApplicationContext())) {
            Lib.log("LMSDBHelper.insert: " + ret);
        }
    }

    /**
     * Example: limitUseTime 30 with studyTime 1860 gives 31.0 > 30, so true; studyTime 1800 gives
     * exactly 30.0, which is not over the limit. A limit of zero or less, or no player, always
     * gives false.
     */
    public boolean isUseTimeLimit(ZonePlayerData data) {
        DogPlayer player = this.activity.getPlayer();
        if (player != null) {
            long studyTime = player.getStudyMod().getStudyTime();

            if (data.limitUseTime > 0 && data.limitUseTime < (studyTime / (60f))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing if the activity is finishing; otherwise it pauses playback before showing the
     * dialog, so viewing stops while the message is up.
     */
    void dialogUseTimeLimit(String alertMsg) {
        DogPlayer player = activity.getPlayer();

        if (activity.isFinishing() == true) {
            return;
        }

        if (player != null) {
            player.pause();
        }

        // 일단 dialog로 처리
        if (StringUtil.isBlank(alertMsg)) {
            // A blank message from the data falls back to the bundled dialog_use_time_limit
            // string.
            alertMsg = activity.getString(R.string.dialog_use_time_limit);
        }

        PlayerDialog dialog = new PlayerDialog(PlayerDialog.STATE.DIALOG_USE_TIME_LIMIT, -1, alertMsg, this);
        dialog.show(activity.getSupportFragmentManager(), "ZONEPLAYER_DIALOG");

    }

    /**
     * Closing the viewing-limit dialog finishes the activity, ending playback for good.
     */
    @Override
    public void onDialog(PlayerDialog.STATE state, int value, int value2) {
        if (state == PlayerDialog.STATE.DIALOG_USE_TIME_LIMIT) {
            // 시청시간 종료대화상자 닫기
            activity.finishActivity();
        }

    }

    /**
     * Returns false without starting a thread when the constructor left enable false: there is no
     * player, or the duration or current position is zero or less.
     */
    public boolean sendSingLMSData(ZonePlayerData data, LmsMode mode) {
        SendSingleLMSData sender = new SendSingleLMSData(activity, this, data, mode);
        if (!sender.enable) {
            return false;
        }
        sender.start();
        return true;
    }

    /**
     * The constructor reads player state on the caller's thread, so the report describes the
     * moment stop was called; run then does the storage and network work on this thread.
     */
    private class SendSingleLMSData extends Thread {
        Yesterday2Activity activity;
        ZonePlayerData data;
        LmsMode mode;
        UserLMSMod userLMSMod;
        long duration;
        long current;
        long maxTime;
        long studyTime;
        boolean enable = false;
        boolean isPlaying;
        float playbackSpeed;

        public SendSingleLMSData(Yesterday2Activity activity, UserLMSMod userLMSMod,
                                 ZonePlayerData data, LmsMode mode) {
            this.activity = activity;
            this.userLMSMod = userLMSMod;
            this.data = data;
            this.mode = mode;
            DogPlayer player = activity.getPlayer();
            if (player == null) {
                this.enable = false;
            }
            if (data == null) {
                this.enable = false;
            }
            if (player != null) {
                this.duration = player.duration();
                this.current = player.currentTime();
                this.maxTime = player.getStudyMod().getMaxTime();
                this.studyTime = player.getStudyMod().getStudyTime();
                this.isPlaying = player.isPlaying();
                this.playbackSpeed = player.getPlaybackSpeed();
                // Example: stopping before playback has moved gives current 0, so no final report
                // is sent.
                if (duration <= 0 || current <= 0) {
                    this.enable = false;
                } else {
                    this.enable = true;
                }
            }
        }

        @Override
        public void run() {

            UserStudyMod userStudyMod = activity.getUserStudyMod();
            // Here only download playback counts as offline, not local-file playback, and the
            // queued row always has mode END whatever mode was requested.
            if (Lib.isNetworkAvailable(activity.getApplicationContext()) == false //
                    && activity.isDownloadPlay()) {
                // 오프라인 재생 상태이므로 통신안되는 lms 전송은 무시하고 로컬 디비에 쌓는다.
                try {
                    userLMSMod.saveLmsData(data, duration, current, LmsMode.END);
                } catch (Exception e1) {
                    // ignore
                }
                return;
            }

            // 로컬 디비에 LMS 정보 저장
            activity.saveLMSInfoToLocalDB(duration / 1000, current / 1000, studyTime,
                    this.maxTime / 1000);
            if (data == null || StringUtil.isBlank(data.lmsURL)) {
                return;
            }

            String lmsURL = userLMSMod.makeLmsUrl(this.data, duration, current, this.mode,
                    this.isPlaying, this.playbackSpeed, maxTime);

            // The study-history broadcast goes out only when the study time period is positive;
            // any failure while building or sending it is swallowed so the report still goes out.
            if (userStudyMod.getStudyTimePeriod() > 0) {
                // 학습 이력을 브로드캐스트로 전달한다.
                try {
                    JSONObject studyData = new JSONObject();
                    try {
                        studyData.put("course-id", data.courseID);
                        studyData.put("lecture-id", data.lectureID);
                        studyData.put("base-time", userStudyMod.getNormalTime(data));
                        studyData.put("normal-time", userStudyMod.getNormalTime(data));
                        studyData.put("rate-time", userStudyMod.getRateTime(data));
                        studyData.put("current-position", current / 1000L);
                        studyData.put("play-cur-time", current / 1000L);
                        long progressTime = this.maxTime;
                        String progressTimeStr = "";
                        if (progressTime > 0) {
                            progressTimeStr = Long.toString(progressTime);
                        }
                        studyData.put("progress-time", progressTimeStr);
                        studyData.put("bookmark-list", activity.makeBookmarkList());
                        studyData.put("is-playing", this.isPlaying);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // 전송!!!
                    UserCallbackService.sendActionStudyHistoryBroadcast(activity, studyData
                            .toString());
                } catch (Exception e) {
                }
            }

            int lmsTime = 0;
            try {
                // A null or empty lmsTime is treated as 0, which means a single try.
                lmsTime = Integer
                        .parseInt(this.data.lmsTime == null || this.data.lmsTime.isEmpty() ? "0" : this.data.lmsTime);
            } catch (NumberFormatException e) {
                // ignore
                e.printStackTrace();
            }
            // once is true here, so any non-null response counts as success and no DRM check is
            // made; an lmsTime over 30 still allows up to five attempts.
            userLMSMod._onceLMSTimerTask2RunningMain(this.data, lmsURL, lmsTime, true);
        }
    }

}
