/*
 * Runs one player start or next/previous switch for the activity. background() picks the play
 * data, either from the settings' next/previous lookup or from an ACTION_VIEW intent. It then
 * checks that the network is usable and that mobile data is allowed, and only after that stores
 * the data on the activity. post() reads that stored data back and hands the URL, title and start
 * position to preparePlayBack, resuming in place when the URL matches the one the player already
 * holds. The constructor raises the activity's running flag and finished() lowers it.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity.v2;

import android.content.Intent;
import android.util.Log;

import pellabex.android.util.AsyncTaskThread;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.biz.UserCallbackService;
import kr.ixtevio.lib.zoneplayer.data.MrlData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.TitleType;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.NetUtil;

public class PlayerStarter extends AsyncTaskThread {
    private Dog2Activity activity;
    /**
     * Which source to load: NONE takes data from the launching intent, while NEXT and PREVIOUS ask
     * the settings for the neighbour of the current data.
     */
    private NextPreviousType nextPreviousType;
    /**
     * Next or previous reference captured in background() and passed to onPostExecuteErorr in
     * post() when no data is on the activity.
     */
    private String nextPrevData;

    /**
     * The constructor sets both defaults: the mobile data check runs and a full start proceeds.
     * The two setters below flip them and return this, so they can be chained after construction.
     */
    private boolean isCheckMobileNetworkPermission;
    private boolean isCheckOnlyNetworks;

    public PlayerStarter setNotCheckMobileNetwork() {
        this.isCheckMobileNetworkPermission = false;
        return this;
    }

    public PlayerStarter setCheckOnlyNetworks() {
        this.isCheckOnlyNetworks = true;
        return this;
    }

    public PlayerStarter(Dog2Activity activity) {
        this(activity, NextPreviousType.NONE);
    }

    public PlayerStarter(Dog2Activity activity, NextPreviousType nextPreviousType) {
        super(activity);
        this.activity = activity;
        this.nextPreviousType = nextPreviousType;
        isCheckMobileNetworkPermission = true;
        isCheckOnlyNetworks = false;
        // Stays set until finished() clears it, whether or not an exception is passed to
        // finished().
        activity.setIsRunningPlayerStarter(true);
    }

    @Override
    public void finished(Exception e) {
        if (e != null) {
            e.printStackTrace();
        }

        activity.setIsRunningPlayerStarter(false);
    }

    /**
     * Wifi 연결, 데이터 네트워크 허용, 다운로드 파일 재생 중 하나라도 해당하면 true
     */
    public boolean isMobileNetworkAllowed(SourceData sourceData) {
        DogPlayer player = activity.getPlayer();

        // The player's own allow state counts only when a player exists; a null player just drops
        // that fourth condition.
        return Lib.isWifi(activity.getApplicationContext())
                || ConfigurationManager.getAllowDataNetwork(activity.getApplicationContext())
                || activity.isDownloadPlay(sourceData)
                || (player != null && player.isAllowNetworkState2());
    }

    private boolean checkMobileNetworkPermission(SourceData sourceData) {
        if (isMobileNetworkAllowed(sourceData)) {
            return true;
        }

        // When no condition holds, the player is paused and the warning dialog is shown on the UI
        // thread. The caller gets false at once, without waiting for the user's choice.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DogPlayer player = activity.getPlayer();
                if (player != null) {
                    player.pause();
                }

                activity.dialogNetworkWarning();
            }
        });

        return false;
    }

    private boolean checkEnableNetwork(SourceData sourceData) {
        // Locally downloaded sources skip both the airplane-mode test and the wait, and always
        // pass.
        if (!activity.isDownloadPlay(sourceData)) {
            Log.v(">>>>>>", ">>>>> No download file.");

            //----- 비행기 모드 체크
            final DogPlayer player = activity.getPlayer();
            if (player != null && player.isAirplaneMode()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dialogAirplainMode();
                    }
                });
                return false;
            }

            // Polls every 100 ms until the network reports enabled. Waiting longer than
            // getWaitTimeForNetwork, compared in milliseconds, shows the not-enabled dialog and
            // fails; with a wait time of 3000, about 30 polls run before giving up.
            Long s = System.currentTimeMillis(), e;

            while (!NetUtil.isEnableNetwork3(activity.getApplicationContext())) {
                e = System.currentTimeMillis();
                if (e - s > PlayerSettings.instance().getWaitTimeForNetwork()) {
                    activity.runOnUiThread(() -> activity.dialogNetworkIsNotEnabled());
                    return false;
                }

                // An interrupted sleep is ignored and the loop simply polls again.
                try {
                    Thread.sleep(100);
                } catch (Exception exception) {
                }
            }


        }

        return true;
    }

    @Override
    public boolean background() {
        ZonePlayerData zpd = null;

        switch (nextPreviousType) {
            case NEXT:
            case PREVIOUS:
                ZonePlayerData currentZpd = activity.getZonePlayerData();
                // Taken from the current data before the lookup, for post()'s error report.
                nextPrevData = getNextPrevPlayerString(currentZpd, nextPreviousType);

                zpd = PlayerSettings.instance().getNextPlayerData(
                        activity,
                        currentZpd,
                        activity.getInfoUrl(),
                        nextPreviousType
                );

                // A neighbour that requires a newer app version shows the update alert and aborts.
                // A missing neighbour falls back to the current data instead of failing.
                if (zpd != null) {
                    if (StringUtil.isNotBlank(zpd.reqVersion)) {
                        if (Lib.isLowerReqVersion(activity.getApplicationContext(), zpd.reqVersion)) {
                            activity.runOnUiThread(() -> activity.dialogUpdateAlert());
                            return false;
                        }
                    }
                } else {
                    zpd = currentZpd;
                }
                break;
            default:
                // Without NEXT/PREVIOUS, data is only built for an ACTION_VIEW intent; any other
                // launch leaves zpd null and the start fails.
                if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                    zpd = activity.initData();
                }

                break;
        }
        if (zpd == null) {
            return false;
        }

        SourceData sourceData = activity.parseSourceData(zpd);

        // The enabled-network wait runs first and the mobile data policy second. Nothing on the
        // activity changes until both pass, so a failed check leaves the current data and
        // bookmarks as they were.
        if (!checkEnableNetwork(sourceData)) {
            return false;
        }

        //--- 모바일 네트워크 체크
        if (isCheckMobileNetworkPermission && !checkMobileNetworkPermission(sourceData)) {
            return false;
        }

        // In check-only mode, a start that passed every network check still returns false here,
        // before the activity's data is replaced.
        if (isCheckOnlyNetworks) {
            return false;
        }

        // The new data, the bookmark reset, the preroll patch and the play-data callback with its
        // course and lecture IDs all happen only after every check has passed.
        activity.setZonePlayerData(zpd);
        activity.getBookmarkWebMod().reset();
        activity.patchPreroll(zpd);

        //--- Callback Action 실행
        UserCallbackService.sendActionReceivePlayData(activity, zpd.courseID, zpd.lectureID);

        return true;
    }

    @Override
    public void post() {
        ZonePlayerData zpd = activity.getZonePlayerData();
        DogPlayer player = activity.getPlayer();

        // No data on the activity: a next/previous start reports the captured reference as an
        // error, while a plain start ends silently.
        if (zpd == null) {
            switch (nextPreviousType) {
                case NEXT:
                case PREVIOUS:
                    activity.onPostExecuteErorr(nextPrevData);
                default:
                    break;
            }
            return;
        }

        MrlData mrlData = zpd.getMrlData();
        String currentSourceUrl = player.getCurrentSourceUrl();
        long lastCurrentTime = player.getLastCurrentTime();
        String playCurTime;
        boolean isContinue = false;

        // The same URL as the player's means a reload of the current source, so the position comes
        // from the player in whole seconds: 65432 ms gives "65", and 1000 ms or less gives "0". A
        // different URL starts from the data's saved playCurTime.
        if (currentSourceUrl != null && currentSourceUrl.equals(mrlData.url)) {
            if (lastCurrentTime > 1000) {
                playCurTime = (int) Math.floor(lastCurrentTime / 1000) + "";
            } else {
                playCurTime = "0";
            }

            isContinue = true;
        } else {
            playCurTime = zpd.playCurTime;
        }

        activity.preparePlayBack(mrlData.url, PlayerSettings.instance().getPlayerSourceTitle(activity, zpd, TitleType.NORMAL), playCurTime, isContinue);

        // HLS sources are also marked as real online play after preparation.
        if (player.isHls()) {
            activity.setRealOnlinePlay();
        }
    }

    public enum NextPreviousType {
        /**
         * The numeric values 0, 1 and 2 are exposed through getValue.
         */
        NONE(0), NEXT(1), PREVIOUS(2);

        private int value;

        NextPreviousType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Prefers the inline next/prev data over the request URL and treats blank strings as absent;
     * for example, blank nextData with a set requestNextURL returns that URL. Returns null for
     * NONE or when both are blank.
     */
    public static String getNextPrevPlayerString(ZonePlayerData zpd, NextPreviousType nextPreviousType) {
        String result = null;
        switch (nextPreviousType) {
            case NEXT:
                result = StringUtil.isNotBlank(zpd.nextData) ? zpd.nextData : null;
                if (result == null) {
                    result = StringUtil.isNotBlank(zpd.requestNextURL) ? zpd.requestNextURL : null;
                }
                break;
            case PREVIOUS:
                result = StringUtil.isNotBlank(zpd.prevData) ? zpd.prevData : null;
                if (result == null) {
                    result = StringUtil.isNotBlank(zpd.requestPrevURL) ? zpd.requestPrevURL : null;
                }
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public boolean previous() {
        return true;
    }
}
