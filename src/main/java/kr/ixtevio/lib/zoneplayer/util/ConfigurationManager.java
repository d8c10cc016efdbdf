/*
 * Keeps player settings in Android SharedPreferences through static setters and getters that hold
 * no state of their own. Setters put one value under a fixed key and call apply(). apply() updates
 * the in-memory copy at once and writes to disk later, so a getter called right after sees the new
 * value. Getters read that key and return a default when nothing is stored. Most defaults are
 * literals, but two come from the PlayerSettings singleton and one from the caller. Every key
 * lives in the app's default preferences except the video quality index, which has its own private
 * file named "video_prefs".
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

public class ConfigurationManager {
    /**
     * These strings are the names the values are saved under on disk. Changing one strands any
     * value saved under the old string. Each key must also always be read with the same type it
     * was written with, because the typed SharedPreferences getters throw ClassCastException when
     * the stored value has another type.
     */
    private static final String KEY_PLAY_RATE = "play_rate";
    private static final String KEY_PLAY_RATE_USE = "play_rate_use";
    private static final String KEY_HTTP_CONNECTING_MODE = "http_connecting_mode";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_WINDOW_PLAYER = "window_player";
    private static final String KEY_USE_SUBTITLES = "use_subtitles";
    private static final String KEY_ROTATION = "rotation";
    private static final String KEY_USE_DOWNLOAD_NOTIFICATION = "use_download_notification";
    private static final String KEY_USE_EXT_SDCARD = "use_ext_sdcard";
    private static final String KEY_PAUSE_PROGRESS = "pause_progress";
    private static final String KEY_SUBTITLES_TRACK = "subtitles_track";
    private static final String KEY_SUBTITLES_FILE = "subtitles_file";
    private static final String KEY_FAST_SEEK_TIME = "fast_seek_time";
    private static final String KEY_PLAY_END_ALERT = "play_end_alert";
    private static final String KEY_FIRST_PLAYER_GUIDE = "first_player_guide";
    private static final String KEY_SCREEN_OFF_PLAY = "screen_off_play";
    private static final String KEY_HOME_KEY_CLOSE = "home_key_close";
    private static final String KEY_DECODER_MODE = "decoder_mode";
    private static final String KEY_IS_ADMIN = "is_admin";
    private static final String KEY_MODE_VERSION = "mode_version";
    private static final String KEY_ALLOW_DATA_NETWORK = "allow_data_network";
    private static final String KEY_HEADSET_DETECT = "headset_detect";
    private static final String KEY_RESTORE_HARDWARE_SETTINGS = "restore_hardware_settings";
    private static final String KEY_ALLOW_MIRACAST = "allow_miracast";
    private static final String KEY_ALLOW_CAPTURE = "allow_capture";
    private static final String KEY_ALLOW_RATE4X = "allow_rate4x";
    private static final String KEY_ALLOW_NON_DRM_AUTH = "allow_non_drm_auth";
    private static final String KEY_PLAYER_BRIGHTNESS = "player_brightness";
    private static final String KEY_LECTURE_TOAST = "lecture_toast";
    private static final String KEY_DEBUG_LOG_VIEW = "debug_log_view";

    /**
     * Unlike the keys above, these store their own constant names as the key strings. They are
     * just as much part of the saved data, so their string values must not change.
     */
    private static final String KEY_PREVIOUS_SSL_MODE = "KEY_PREVIOUS_SSL_MODE";

    private static final String KEY_PLAY_SOUND_ON_SCREEN_LOCK_MODE = "KEY_PLAY_SOUND_ON_SCREEN_LOCK_MODE";
    private static final String KEY_SCREEN_ROTATION_FIXED_MODE = "KEY_SCREEN_ROTATION_FIXED_MODE";
    private static final String KEY_SCREEN_ROTATION_MODE = "KEY_SCREEN_ROTATION_MODE";

    public static void setAllowDataNetwork(final Context context, final boolean allowDataNetwork) {
        // Each call opens a fresh editor, and nothing is written until apply() runs on it at the
        // end.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_ALLOW_DATA_NETWORK, allowDataNetwork);
        editor.apply();
    }

    public static boolean getAllowDataNetwork(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is fetched from PlayerSettings.instance() on every read while the key is
        // absent, so until setAllowDataNetwork is first called the result follows that setting.
        // Once a value is stored, the stored value wins.
        return sharedPref.getBoolean(KEY_ALLOW_DATA_NETWORK, PlayerSettings.instance().getAllowDataNetworkDefault());
    }

    public static void setHeadsetDetect(final Context context, final boolean headset) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_HEADSET_DETECT, headset);
        editor.apply();
    }

    public static boolean getHeadsetDetect(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setHeadsetDetect stores a value.
        return sharedPref.getBoolean(KEY_HEADSET_DETECT, false);
    }

    public static void setRestoreHardwareSettings(final Context context, final boolean restoreHardwareSettings) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_RESTORE_HARDWARE_SETTINGS, restoreHardwareSettings);
        editor.apply();
    }

    public static boolean getRestoreHardwareSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike most flags here this defaults to true, so an untouched install reads true.
        return sharedPref.getBoolean(KEY_RESTORE_HARDWARE_SETTINGS, true);
    }

    public static void setModeVersion(final Context context, final int version) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(KEY_MODE_VERSION, version);
        editor.apply();
    }

    public static int getModeVersion(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 99 when no mode version is stored. A stored value can only be told apart from
        // the unset case if callers never store 99 themselves.
        return sharedPref.getInt(KEY_MODE_VERSION, 99);
    }

    public static void setDecoderMode(final Context context, final int mode) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(KEY_DECODER_MODE, mode);
        editor.apply();
    }

    public static boolean alreadyDecoderMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Checks presence rather than the value because getDecoderMode returns 1 both when 1 was
        // stored and when nothing was. On a fresh install this returns false while getDecoderMode
        // returns 1. After setDecoderMode(ctx, 1) this returns true and the mode is still 1.
        return sharedPref.contains(KEY_DECODER_MODE);
    }

    public static int getDecoderMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(KEY_DECODER_MODE, 1);
    }

    public static void setRotation(final Context context, final int rotation) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(KEY_ROTATION, rotation);
        editor.apply();
    }

    public static int getRotation(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads 0 when no rotation has been stored.
        return sharedPref.getInt(KEY_ROTATION, 0);
    }

    public static void setUseExtSDCard(final Context context, final boolean use) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_USE_EXT_SDCARD, use);
        editor.apply();
    }

    public static boolean getUseExtSDCard(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until setUseExtSDCard stores a value.
        return sharedPref.getBoolean(KEY_USE_EXT_SDCARD, false);
    }

    public static void setIsAdmin(final Context context, final boolean isAdmin) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_IS_ADMIN, isAdmin);
        editor.apply();
    }

    public static boolean getIsAdmin(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_IS_ADMIN, false);
    }

    /**
     * The four allow flags that follow (miracast, capture, rate4x and non-DRM auth) all default to
     * false. Each reads as off until its setter stores true.
     */
    public static void setAllowMiracast(final Context context, final boolean allowMiracast) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_ALLOW_MIRACAST, allowMiracast);
        editor.apply();
    }

    public static boolean getAllowMiracast(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_ALLOW_MIRACAST, false);
    }

    public static void setAllowCapture(final Context context, final boolean allowCapture) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_ALLOW_CAPTURE, allowCapture);
        editor.apply();
    }

    public static boolean getAllowCapture(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_ALLOW_CAPTURE, false);
    }

    public static void setAllowRate4x(final Context context, final boolean allowRate4x) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_ALLOW_RATE4X, allowRate4x);
        editor.apply();
    }

    public static boolean getAllowRate4x(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_ALLOW_RATE4X, false);
    }

    public static void setAllowNonDRMAuth(final Context context, final boolean allowNonDRMAuth) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_ALLOW_NON_DRM_AUTH, allowNonDRMAuth);
        editor.apply();
    }

    public static boolean getAllowNonDRMAuth(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_ALLOW_NON_DRM_AUTH, false);
    }

    /**
     * Stored as a long so large progress values are not truncated.
     */
    public static void setPauseProgress(final Context context, final long progress) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(KEY_PAUSE_PROGRESS, progress);
        editor.apply();
    }

    public static long getPauseProgress(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads 0 when nothing was saved, so a saved zero and an unset value look the same to
        // callers.
        return sharedPref.getLong(KEY_PAUSE_PROGRESS, 0);
    }

    public static void setSubTitlesFile(final Context context, final String subtitleFile) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Passing null to putString removes the key, after which getSubtitlesFile returns the
        // empty string again.
        editor.putString(KEY_SUBTITLES_FILE, subtitleFile);
        editor.apply();
    }

    public static String getSubtitlesFile(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the empty string rather than null when unset, so callers can use the result
        // without a null check.
        return sharedPref.getString(KEY_SUBTITLES_FILE, "");
    }

    public static void setFastSeekTime(final Context context, final int fastSeekTime) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(KEY_FAST_SEEK_TIME, fastSeekTime);
        editor.apply();
    }

    public static int getFastSeekTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 10 until a value is stored. Neither side checks the range, so zero or negative
        // values are stored and returned as given.
        return sharedPref.getInt(KEY_FAST_SEEK_TIME, 10);
    }

    public static void setPlayEndAlert(final Context context, final boolean playEndAlert) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PLAY_END_ALERT, playEndAlert);
        editor.apply();
    }

    public static boolean getPlayEndAlert(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The play-end alert, download notification, first player guide and subtitles track flags
        // all default to true.
        return sharedPref.getBoolean(KEY_PLAY_END_ALERT, true);
    }

    public static void setUseDownloadNotification(final Context context, final boolean use) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_USE_DOWNLOAD_NOTIFICATION, use);
        editor.apply();
    }

    public static boolean getUseDownloadNotification(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_USE_DOWNLOAD_NOTIFICATION, true);
    }

    public static void setUseSubtitles(final Context context, final boolean use) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_USE_SUBTITLES, use);
        editor.apply();
    }

    public static boolean getUseSubtitles(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_USE_SUBTITLES, false);
    }

    /**
     * Stores the rate exactly as given; reformatting happens only when it is read through
     * getPlayRate.
     */
    public static void setPlayRate(final Context context, final float rate) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat(KEY_PLAY_RATE, rate);
        editor.apply();
    }

    public static float getPlayRate(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        float defaultRate = 1.0f;
        // The stored float (1.0f when unset) is turned into text by Lib.formatRateString and
        // parsed back. Callers therefore get the rate in the form that formatter produces, not the
        // raw stored float. If the formatted text is not a valid float, Float.parseFloat throws
        // NumberFormatException.
        return Float.parseFloat(Lib.formatRateString(sharedPref.getFloat(KEY_PLAY_RATE, defaultRate)));
    }

    public static void setFirstPlayerGuide(final Context context, final boolean firstPlayerGuide) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_FIRST_PLAYER_GUIDE, firstPlayerGuide);
        editor.apply();
    }

    public static boolean getFirstPlayerGuide(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_FIRST_PLAYER_GUIDE, true);
    }

    public static void setDebug(final Context context, final boolean debug) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_DEBUG, debug);
        editor.apply();
    }

    public static boolean getDebug(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until setDebug stores true.
        return sharedPref.getBoolean(KEY_DEBUG, false);
    }

    public static void setSubtitlesTrack(final Context context, final boolean subtitlesTrack) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_SUBTITLES_TRACK, subtitlesTrack);
        editor.apply();
    }

    public static boolean getSubtitlesTrack(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_SUBTITLES_TRACK, true);
    }

    public static void setWindowPlayer(final Context context, final boolean windowPlayer) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_WINDOW_PLAYER, windowPlayer);
        editor.apply();

    }

    public static void setScreenOffPlay(final Context context, final boolean screenOffPlay) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_SCREEN_OFF_PLAY, screenOffPlay);
        editor.apply();
    }

    public static boolean getScreenOffPlay(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until setScreenOffPlay stores a value.
        return sharedPref.getBoolean(KEY_SCREEN_OFF_PLAY, false);
    }

    public static void setHomeKeyClose(final Context context, final boolean HomeKeyClose) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_HOME_KEY_CLOSE, HomeKeyClose);
        editor.apply();
    }

    public static boolean getHomeKeyClose(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when never stored.
        return sharedPref.getBoolean(KEY_HOME_KEY_CLOSE, true);
    }

    public static void setPlayerBrightness(final Context context, final float brightness) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat(KEY_PLAYER_BRIGHTNESS, brightness);
        editor.apply();
    }

    public static float getPlayerBrightness(Context context, float defaultBrightness) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The caller supplies the fallback, so different callers can get different defaults while
        // nothing is stored. Once a brightness is set, it is returned whatever argument is passed.
        return sharedPref.getFloat(KEY_PLAYER_BRIGHTNESS, defaultBrightness);
    }

    public static void setHttpConnectingMode(final Context context, final boolean mode) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_HTTP_CONNECTING_MODE, mode);
        editor.apply();
    }

    public static boolean getHttpConnectingMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when never stored.
        return sharedPref.getBoolean(KEY_HTTP_CONNECTING_MODE, true);
    }

    public static boolean getPlaySoundOnScreenLockMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(KEY_PLAY_SOUND_ON_SCREEN_LOCK_MODE, true);
    }

    /**
     * The parameter named introduced is simply the value written under the key; the getter above
     * returns true until this is called.
     */
    public static void setPlaySoundOnScreenLockMode(Context context, boolean introduced) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PLAY_SOUND_ON_SCREEN_LOCK_MODE, introduced);
        editor.apply();
    }

    // 화면 회전 모드
    public static int getScreenRotationMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when never stored, so -1 means unset unless a caller stores -1 itself.
        return sharedPref.getInt(KEY_SCREEN_ROTATION_MODE, -1);
    }

    public static void setScreenRotationMode(Context context, int value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(KEY_SCREEN_ROTATION_MODE, value);
        editor.apply();
    }

    public static boolean getPlayRateUse(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the play-rate setting reads as in use until false is stored.
        return sharedPref.getBoolean(KEY_PLAY_RATE_USE, true);
    }

    public static void setPlayRateUse(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PLAY_RATE_USE, value);
        editor.apply();
    }

    public static void setLectureToast(final Context context, final boolean lectureToast) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_LECTURE_TOAST, lectureToast);
        editor.apply();
    }

    public static boolean getLectureToast(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default comes from PlayerSettings' getSolahActivityDefault and is read on each call
        // while the key is absent.
        return sharedPref.getBoolean(KEY_LECTURE_TOAST, PlayerSettings.instance().getSolahActivityDefault());
    }

    // 기본값 : true
    public static void setPreviousSSlMode(final Context context, final boolean sslMode) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PREVIOUS_SSL_MODE, sslMode);
        editor.apply();
    }

    public static boolean getPreviousSSlMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The true fallback applies only until setPreviousSSlMode stores a value.
        return sharedPref.getBoolean(KEY_PREVIOUS_SSL_MODE, true);
    }

    public static void setVideoQualityIndex(Context context, int index) {
        // Uses a separate private file named video_prefs, unlike every other setting here, which
        // lives in the default preferences. Clearing the default preferences therefore leaves this
        // index untouched.
        SharedPreferences prefs = context.getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_VIDEO_QUALITY_INDEX, index).apply();
    }

    /**
     * Declared after its first use, which Java allows because method bodies may refer to any
     * static field of the class.
     */
    private static final String KEY_VIDEO_QUALITY_INDEX = "video_quality_index";

    public static int getVideoQualityIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        // Returns -1 when no index was stored. A caller that uses the result as a list position
        // must check for -1 first.
        return prefs.getInt(KEY_VIDEO_QUALITY_INDEX, -1);
    }


}
