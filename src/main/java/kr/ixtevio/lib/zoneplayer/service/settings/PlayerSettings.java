/*
 * Supplies player configuration as one process-wide object registered by the first
 * instance(settings) call, and most getters return fixed defaults. A few methods do real work:
 * createDogPlayer picks a player implementation from device model and API level, getNextPlayerData
 * builds and parses the next or previous request, and getEndReachedDialogMessage chooses the
 * end-of-play text. The notification helpers read application info and build the status-bar
 * PendingIntent. Airplane-mode and network state are pushed in through the onChange methods and
 * held on this object.
 */
package kr.ixtevio.lib.zoneplayer.service.settings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import pellabex.android.solah.SolahDialog;
import pellabex.android.solah.sys.SolahActivity;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.ZonePlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Dog2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.v2.PlayerStarter;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.ExoPlayer2;
import kr.ixtevio.lib.zoneplayer.service.player.ExoPlayer3;
import kr.ixtevio.lib.zoneplayer.service.popupplayer.PopupSizeType;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;
import kr.ixtevio.lib.zoneplayer.service.state.TitleType;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;

public class PlayerSettings {
    /**
     * Null until the first instance(settings) call with a non-null argument; the static
     * synchronized methods lock the class, not the instance.
     */
    private static PlayerSettings INSTANCE;

    public static synchronized PlayerSettings instance() {
        return INSTANCE;
    }

    /**
     * The first non-null argument is kept and later arguments are ignored; a null argument leaves
     * the slot empty.
     */
    public static synchronized PlayerSettings instance(PlayerSettings settings) {
        if (INSTANCE == null) {
            INSTANCE = settings;
        }

        return INSTANCE;
    }

    public String getParsePlayDataDecode() {
        return "UTF-8";
    }

    public boolean isDebugLog() {
        return true;
    }

    /**
     * Returns the string "-1", not a number.
     */
    public String getLMSTimerTaskCodeFalse() {
        return "-1";
    }

    public int getWaitTimeForRetryOnError() {
        return 500;
    }

    public int getMaxValueForSeekTo() {
        return 3000;
    }

    public int getWaitTimeForNetwork() {
        return 5000;
    }

    public int getWaitTimeForNoneNetwork() {
        return 5000;
    }

    public boolean getSolahActivityDefault() {
        return true;
    }

    public boolean getBackgroundClose() {
        return false;
    }

    public boolean getUseParseDRMPlainResponse() {
        return false;
    }

    public boolean getParseDownloadPlayDataIsCert() {
        return true;
    }

    public boolean getUseSoundPlayerMenu() {
        return true;
    }

    public boolean getUsePopupPlayerMenu() {
        return true;
    }

    public boolean getUsePlayMode() {
        return false;
    }// 스트리밍/다운로드 재생 모드 아이콘(iv_mode) 표시

    public boolean getUseMediaRounter() {
        return true;
    }// true 면 미디어라우터, false면 미러링

    public boolean getUseHDMIReceiver() {
        return true;
    }

    public boolean getUseDialogDRMError() {
        return false;
    }// DRM에러 다이얼로그 띄울때 사용

    public boolean getMoreMenuQuality() {
        return false;
    }

    public int getEnableWifiRSS() {
        return -75;
    }

    public int getFixOrientation() {
        return 0;
    }

    /**
     * Empty here, so the seek bar keeps whatever colors it already has.
     */
    public void getProgressBarColors(Context c, BaseSeekBar bar) {
    }

    public boolean getAutoNextMediaSourceWithoutDialog() {
        return false;
    }

    // Study Time
    public int getStudyTimeListenerPeriod() {
        return 0;
    }// 보내는 주기(초단위)

    public int getStudyTimeListenerMinPeriod() {
        return 9;
    }

    public boolean getStudyTimeListenerIsClearAfterSended() {
        return true;
    }// 보낸후에 clear

    public SendTimeType getStudyTimeListenerSendTimeType() {
        return SendTimeType.SECONDS;
    }

    public boolean isVisibleSkipSetting() {
        return true;
    }

    public boolean isUseBookmark() {
        return true;
    }// 책갈피

    public boolean isUserAuthMod() {
        return true;
    }

    public int getValueDialogDRMError() {
        return 2;
    }

    public boolean isAlwaysShowNotification() {
        return true;
    }

    public boolean cantDeleteMediaNotification() {
        return true;
    }

    public boolean getUseBrightness() {
        return false;
    }

    public int getPopupFinishType() {
        return 1;
    }

    public boolean isReplayFirst() {
        return true;
    }

    public boolean isPlayCompleteAgain() {
        return true;
    }

    public int getTextBackgroundColor() {
        return 0;
    }

    public int getRepeatStartDrawable() {
        return R.drawable.ic_repeat_03;
    }

    public int getRepeatCompleteDrawable() {
        return R.drawable.ic_repeat_02;
    }

    public int getRepeatNoneDrawable() {
        return R.drawable.ic_repeat_01;
    }

    public int getMediaButtonType() {
        return 0;
    }

    public int getOverlayTimeoutOfKeyboard() {
        return 2 * 1000;
    }

    public boolean getAllowDataNetworkDefault() {
        return true;
    }

    public boolean isInitSpeedOnSetSource() {
        return false;
    }

    /**
     * Last value pushed through onChangeAirplaneMode; false until the first call.
     */
    private boolean isAirplaneMode = false;

    public void onChangeAirplaneMode(boolean isAirplaneMode) {
        this.isAirplaneMode = isAirplaneMode;
    }

    /**
     * Stays INIT until the first onChangeNetworkState call.
     */
    private NetworkStateReceiver.NetworkState networkState = NetworkStateReceiver.NetworkState.INIT;

    public void onChangeNetworkState(NetworkStateReceiver.NetworkState mNetworkState) {
        this.networkState = mNetworkState;
    }

    /**
     * Inflated with a null parent, so the view comes back detached and the root element's layout_
     * attributes are not applied; the caller must add it to a container to show it.
     */
    public View getCustomMoreLayoutView(Dog2Activity activity) {
        return LayoutInflater.from(activity).inflate(R.layout.layout_more_menu, null);
    }

    /**
     * Returns null here, so no custom player view is supplied.
     */
    public synchronized View customPlayerView(Dog2Activity activity) {
        return null;
    }

    public PopupSizeType getPopupSizeType() {
        return PopupSizeType.SIZE_NORMAL;
    }

    /**
     * Returns ExoPlayer3 only when the model is none of the three listed ones, compared
     * case-insensitively, and SDK_INT is above TIRAMISU (API 33). Example: any model on API 33
     * gets ExoPlayer2, and a listed model on API 34 also gets ExoPlayer2.
     */
    public DogPlayer createDogPlayer(Context context, boolean isSmiEnabled) {
        return (!"SM-T290".equalsIgnoreCase(Build.MODEL) && !"SM-T295N".equalsIgnoreCase(Build.MODEL)
                && !"TB-X104F".equalsIgnoreCase(Build.MODEL) && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) ?
                new ExoPlayer3(context, isSmiEnabled) :
                new ExoPlayer2(context, isSmiEnabled);
    }

    /**
     * UserID is ignored, so every user gets the same device UUID from Lib.
     */
    public String getDeviceInfo(Context context, String UserID) {
        return Lib.getDeviceUUID(context);
    }

    /**
     * PlayerStarter turns the current data and the next/previous type into a request string.
     * IntentDataParser, obtained for the activity, then parses that string together with s into
     * the new ZonePlayerData.
     */
    public ZonePlayerData getNextPlayerData(Dog2Activity activity, ZonePlayerData data, String s,
            PlayerStarter.NextPreviousType type) {
        return IntentDataParser.instance(activity)
                .parseRequestContents(s, PlayerStarter.getNextPrevPlayerString(data, type));
    }

    /**
     * Passes the code and text straight to the activity's error dialog.
     */
    public void onParseMessage(int i, String s, Yesterday2Activity activity) {
        activity.dialogError(i, s);
    }

    /**
     * Keeps whatever orientation the activity has already requested.
     */
    public int getWebFullOrientation(SolahActivity activity) {
        return activity.getRequestedOrientation();
    }

    /**
     * Null here, so no default preroll image is supplied.
     */
    public Drawable getDefaultPreroll() {
        return null;
    }

    public boolean isAutoIncrementSipTime(Context context) {
        return false;
    }

    //************************************************************************************
    // Dialog
    public SolahDialog getEndReachedDialogMessage(Dog2Activity activity, ZonePlayerData data, SolahDialog d) {
        // A non-blank nextData other than "end" gets the end-reached text. A blank nextData or
        // "end" gets the end-of-lecture text. The dialog returned is whatever setMessage returns
        // on d.
        if (StringUtil.isNotBlank(data.nextData) && !data.nextData.equals("end")) {
            return d.setMessage(activity.getString(R.string.dialog_message_end_reached));
        } else {
            return d.setMessage(activity.getString(R.string.dialog_message_end_lecture));
        }
    }

    public String getDialogPlayContinueMessage(Context context, ZonePlayerData data, String currentData) {
        return null;
    }

    /**
     * @param context
     * @return {@link R.string#play_close}
     */
    public String getResourceStringOfDialogEndReachedAtCloseBtn(Context context) {
        return context.getString(R.string.play_close);
    }

    /**
     * @param context
     * @return {@link R.string#replay_first}
     */
    public String getResourceStringOfDialogEndReachedAtReplayFirstBtn(Context context) {
        return context.getString(R.string.replay_first);
    }

    /**
     * @param context
     * @return {@link R.string#play_next}
     */
    public String getResourceStringOfDialogEndReachedAtPlayNextBtn(Context context) {
        return context.getString(R.string.play_next);
    }
    //************************************************************************************

    //************************************************************************************
    // Notification

    /**
     * @param context
     * @return the application label
     */
    public String getForegroundServiceAppName(Context context) {
        // The label is loaded through the PackageManager, so it follows the app's label resource
        // rather than the package name.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * @param context
     * @return return context.getString(R.string.foreground_service_app_contents);
     */
    public String getForegroundServiceAppContents(Context context) {
        return context.getString(R.string.foreground_service_app_contents);
    }

    /**
     * @param context
     * @return return context.getApplicationInfo().icon;
     */
    public int getForegroundServiceAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public PendingIntent getForegroundServiceAppIntent(Context context) {
        Intent i = new Intent(context, ZonePlayer2Activity.class);
        i.putExtra("INTENT_FROM_STATUS_BAR", true);
        // CLEAR_TOP with SINGLE_TOP makes an existing ZonePlayer2Activity in the task receive the
        // intent through onNewIntent, instead of a new copy being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call yields the same PendingIntent
        // with refreshed extras. FLAG_IMMUTABLE is required for apps targeting API 31 and above.
        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    //************************************************************************************

    public boolean LMS_isSendLmsOnPause() {
        return false;
    }

    public String getIndexColor() {
        // Six hex digits with no leading #.
        return "1788da";
    }

    public enum CustomVersionType {
        KG(0),
        NORMAL(1);

        private final int value;

        CustomVersionType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    public String getImageMp3PramKey() {
        return "image-url";
    }

    public TimeDisplayType getTimeDisplayType() {
        return TimeDisplayType.EXTENDS;
    }

    public CustomVersionType getCustomVersionType() {
        return CustomVersionType.NORMAL;
    }

    /**
     * Context and type are ignored, and the title always comes from the data itself.
     */
    public String getPlayerSourceTitle(Context context, ZonePlayerData data, TitleType type) {
        return data._getPlayTitle();
    }

    public enum SendTimeType {
        SECONDS,
        MINUTES
    }

    public enum TimeDisplayType {
        NORMAL(0),
        EXTENDS(1),
        EXTENDS_LIKE_EBS(2);

        private final int value;

        TimeDisplayType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }
}
