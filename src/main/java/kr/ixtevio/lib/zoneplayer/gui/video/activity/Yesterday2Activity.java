/*
 * Abstract base activity for a media player screen: it inflates the layout, wires the overlay
 * controls, and turns touches on the player area into seek, volume, brightness, pinch-zoom and pan
 * gestures. It sizes the video surface for each aspect mode and loads subtitles on a background
 * task. It shows the finish, error, network, retry and end-of-media dialogs. Most state is shared
 * through the current ZonePlayerData in `data`, the inherited `player2`, and `playerHandler`,
 * which runs timed UI work (overlay fade, info fade, repeat polling, subtitle polling, quality
 * change) as typed messages. The expected order is onCreate building views and mods,
 * setZonePlayerData and preparePlayBack handing a SourceData to the player, setPreparedUi starting
 * the user mods and subtitles once prepared, and stopAllTimerScheduler, finishActivity and
 * onDestroy tearing them down.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import pellabex.android.solah.SolahDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.biz.UserCallbackService;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.MrlData;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserImpl;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.v2.PlayerStarter;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.AlertPlayMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.BtnModeMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.IndexWebMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.LectureWebMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UpdateTimeViewMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UserAuthMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UserDRMMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UserLMSMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UserStudyMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.audio.AudioMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.bookmark.BookmarkMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.bookmark.BookmarkWebMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.btn.BtnHelpMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.btn.BtnPipMod;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.btn.BtnQualityInMoreMenu;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.btn.BtnSkipSettingInMoreMenu;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.subtitle.SubtitleMod;
import kr.ixtevio.lib.zoneplayer.gui.widgets.watermark.WatermarkWidget;
import kr.ixtevio.lib.zoneplayer.interfaces.IndexSelectListener;
import kr.ixtevio.lib.zoneplayer.interfaces.SingleChoiceDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.SubtitlesLangSelectListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.dialog.PlayerSolahDialog;
import kr.ixtevio.lib.zoneplayer.service.handler.DogPlayerHandler;
import kr.ixtevio.lib.zoneplayer.service.handler.HandlerType;
import kr.ixtevio.lib.zoneplayer.service.player.PlayerErrorType;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceType;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.DialogEndReachedType;
import kr.ixtevio.lib.zoneplayer.service.state.TitleType;
import kr.ixtevio.lib.zoneplayer.service.state.lms.LmsMode;
import kr.ixtevio.lib.zoneplayer.subtitles.MultiSmiTrack;
import kr.ixtevio.lib.zoneplayer.subtitles.SmiData;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitlesFileManager;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.MediaTimeProvider;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.MediaTimeTrack;
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesCue;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.SingleChoiceDialog;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement the surface hooks, the sound-player and popup-player actions, the
 * decoder choice and isCalledPause. Several calls cast `this` to Dog2Activity, so a concrete
 * instance must also be of that type, or those casts throw ClassCastException.
 */
public abstract class Yesterday2Activity extends Ui2Activity {
    /**
     * Resolves the subtitle entries of `data` into files the track engines can read, and then
     * hands them to one of two engines. onPreExecute clears the old cue text, doInBackground keeps
     * only the entries that end up with a usable path, and onPostExecute starts the engine or
     * hides the subtitle UI when nothing is left.
     */
    private class SubtitlesInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask calls onPreExecute on the main thread, so this runnable runs at once; it
            // blanks the previous source's cue before the new list loads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (subtitleMod.getStrokeTextView() != null) {
                        subtitleMod.getStrokeTextView().setText("");
                    }
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Kept entries get contiguous IDs starting at 0, because subtitlesIndex only advances
            // when an entry is kept. For example, with three entries where the second fails to
            // download, the first gets ID 0 and the third gets ID 1.
            ArrayList<SubtitlesData> arrayList = new ArrayList<>();
            int subtitlesIndex = 0;
            // For downloaded content, an entry that already has a local path is kept as is. An
            // entry without one falls back to downloading its URL into the cache through
            // subtitlesCheck.
            if (isDownloadPlay()) {
                for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
                    if (StringUtil.isNotBlank(subtitlesData.subtitlesPath)) {
                        subtitlesData.subtitlesID = subtitlesIndex;
                        arrayList.add(subtitlesData);
                        subtitlesIndex++;
                    } else {
                        subtitlesIndex = subtitlesCheck(subtitlesIndex, arrayList, subtitlesData);
                    }
                }
            } else {
                // For streaming, only entries with a URL are considered, and each is downloaded.
                // An entry with no URL is dropped even if it carries a path.
                for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
                    if (StringUtil.isNotBlank(subtitlesData.subtitlesURL)) {
                        subtitlesIndex = subtitlesCheck(subtitlesIndex, arrayList, subtitlesData);
                    }
                }
            }
            // The entries are replaced inside the same list object rather than by assigning a new
            // list, so every holder of data.arrayListSubtitles sees the filtered list.
            data.arrayListSubtitles.clear();
            data.arrayListSubtitles.addAll(arrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The preference picks the engine: true feeds MediaTimeTrack through
            // mediaTimeProvider2, false feeds MultiSmiTrack through mMediaTimeProvider. Each
            // provider's onPrepared later marks subtitles as present and starts the polling loop.
            if (data.arrayListSubtitles != null && data.arrayListSubtitles.size() > 0) {
                if (ConfigurationManager.getSubtitlesTrack(getApplicationContext())) {
                    mediaTimeTrack.setTimeProvider(mediaTimeProvider2, data.arrayListSubtitles);
                } else {
                    mSmiTrack.setTimeProvider(mMediaTimeProvider, data.arrayListSubtitles);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleMod.setTvSubtitlesTitle(data);
                        subtitleMod.getSubtitlesAboveView().setVisibility(View.VISIBLE);
                        subtitleMod.getLayoutSubtitles().setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // With no usable subtitles the flag is cleared, so showOverlay, hideOverlay,
                // scheduleSubtitleListener and the subtitle menus all skip their subtitle work.
                subtitleMod.setExistSubtitles(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleMod.getSubtitlesAboveView().setVisibility(View.GONE);
                        subtitleMod.getLayoutSubtitles().setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Generated once when the class is initialized, so every instance of every subclass shares the
     * same id.
     */
    public static final int WEB_VIEW_ID = View.generateViewId();
    /**
     * Distance in pixels that a finger must travel from the down point on either axis before a
     * swipe is locked into a seek, brightness or volume gesture.
     */
    private static final int THRESHOLD = 80;
    /**
     * 3,600,000 ms, which is one hour. It is passed as an overlay timeout while the seek bar is
     * dragged or the more menu is open, so the controls stay up for the whole interaction.
     */
    private static final int OVERLAY_INFINITE = 3600000;
    protected View mBackgroundLayout;
    protected View mOverlayProgress;
    protected View mOverlayControllerLeft;
    protected View mOverlayControllerRight;
    protected View mOverlayController;
    protected View mSkipPervSource;
    protected View mSkipNextSource;
    protected View mFastRewind;
    /**
     * Aspect modes cycled by mRatioListener in the order 0 to 6 and interpreted by
     * changeSurfaceSize; mCurrentSize holds the active one and starts at best fit.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    private int mCurrentSize = 0;
    /**
     * Pinch-zoom bounds, 50% to 200% of the surface size that changeSurfaceSize last computed.
     */
    final float SCALE_MIN = 0.5f;
    final float SCALE_MAX = 2.0f;
    /**
     * The content currently loaded. It is replaced by setZonePlayerData and read by the overlay,
     * subtitle, dialog and handler code. tempData holds a candidate that parseSourceData and
     * patchPreroll work on.
     */
    protected ZonePlayerData data;
    protected ZonePlayerData tempData;
    protected PlayerDialog dialog;
    protected String infoURL;
    private static final int SYSTEM_UI = 40;
    protected int mUiVisibility = -1;
    protected RelativeLayout mRootLayout;
    protected FrameLayout surfaceFrame;
    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    protected WatermarkWidget watermarkWidget;
    protected ProgressBar mLoading;
    protected TextView mInfo;
    protected StrokeTextView mTitleTextView;
    protected TextView mDecoderTextView;
    protected ImageView mLock;
    protected ImageView mRatio;
    protected View mMore;
    protected View mZoom;
    protected ImageView mZoomReset;
    protected View mFastForward;

    protected BaseSeekBar mSeekBar;
    protected TextView tvDecoderOption;
    protected ImageView mRepeat;
    protected ContentsDatabaseImpl cb;
    protected BookmarkMod bookmarkMod;
    protected BookmarkWebMod bookmarkWebMod;
    protected IndexWebMod indexWebMod;
    protected LectureWebMod lectureWebMod;
    protected SubtitleMod subtitleMod;
    protected AudioMod audioMod;
    protected TextView mRateText;
    protected ImageView mRateUp;
    protected ImageView mRateDown;
    protected StrokeTextView mZoomText;
    protected ImageView mPlayPause;
    protected ImageView mRotationLock;
    /**
     * The last toast shown, kept so that toast() can cancel it before showing the next one.
     */
    protected Toast mToast;
    protected ImageView mFinish;
    protected SolahDialog mPlayCompleteDialog;
    /**
     * Created and acquired in each onResume and released in onPause, so it is held only while the
     * activity is in the foreground.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * lock screen
     */
    protected boolean mLocked;
    /**
     * overlay util.
     */
    protected boolean mShowing;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch of the seek bar.
     */
    protected boolean mDragging;
    protected AudioManager mAudioManager;
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Window brightness from 0 to 1, last set by a brightness gesture or loaded in onResume.
     * onPause persists it when the app manages brightness itself.
     */
    protected float playerBrightness;
    /**
     * Position of the finger at ACTION_DOWN. When the view is zoomed, the surface position is
     * subtracted from it so that panning keeps the finger's grab offset.
     */
    protected float mTouchX;
    protected float mTouchY;
    /**
     * The gesture chosen for the current swipe. All three are reset on ACTION_DOWN, and at most
     * one is set per swipe. The stream volume and brightness at the start of the swipe are
     * captured when the gesture is chosen, and each move applies its delta to those values.
     */
    protected boolean mChangeVolume;
    protected boolean mChangeBrightness;
    // audio volume
    protected int mGestureDownVolume;
    protected boolean mChangePosition;
    /**
     * A-B repeat state in milliseconds. The mode turns on only once both points are set, and the
     * end point is polled every second through REPEAT_MODE.
     */
    protected boolean mRepeatMode;
    protected long mRepeatStart;
    protected long mRepeatEnd;
    protected DisplayMetrics mScreen;
    /**
     * screen brightness
     */
    protected float mGestureDownBrightness;
    /**
     * The music stream volume captured by getHardwareSettings. It is written back in onDestroy
     * when the restore-hardware-settings preference is on.
     */
    protected int restoreVolume;

    /**
     * multi touch in progress
     */
    protected boolean isMultiTouch;

    //alert
    protected AlertPlayMod alertPlayMod;

    /**
     * multi touch resize
     */
    protected float oldDist;
    /**
     * The distance between the two pinch pointers in this move event; the previous event's
     * distance is held in oldDist, and 0 there means no earlier sample.
     */
    protected float newDist;
    /**
     * The zoom factor applied to resizeWidth and resizeHeight, which are the base surface size
     * that changeSurfaceSize stored for the current aspect mode.
     */
    protected float resizeScale;
    protected double resizeWidth;
    protected double resizeHeight;
    protected boolean isViewCaptureAlert;
    /**
     * Set once a pinch has changed the scale. While it is set, one-finger drags pan the surface
     * instead of seeking, and the zoom indicator follows the overlay.
     */
    protected boolean isViewScale;

    /**
     * volume, bright progress bar
     */
    protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
    /**
     * The volume, brightness and seek feedback dialogs are built lazily on first use and reused.
     * All three are closed by fadeOutInfo.
     */
    protected Dialog mVolumeDialog;
    protected TextView mDialogVolumeTextView;
    protected ProgressBar mDialogVolumeProgressBar;
    protected ImageView mDialogVolumeImageView;
    protected Dialog mBrightnessDialog;
    protected TextView mDialogBrightnessTextView;
    protected ProgressBar mDialogBrightnessProgressBar;
    protected ImageView mDialogBrightnessImageView;
    protected Dialog mProgressDialog;
    protected TextView mDialogCurrentTime;
    protected TextView mDialogSeekTime;
    protected ImageView mDialogIcon;
    /**
     * popup window
     */
    protected PopupWindow mPwMoreMenu;
    /**
     * The subtitle language picker. Its content view comes from subtitleMod and is opened from the
     * subtitle row or its close button.
     */
    protected PopupWindow mPwSubtitles;
    protected TextView mTvRotation;

    /**
     * animation
     */
    protected Animation mFadeOut;
    protected Animation mFadeIn;
    protected Animation mLeftEnter;

    protected BtnHelpMod btnHelpMod;
    protected BtnPipMod btnPipMod;
    protected BtnModeMod btnModeMod;
    protected BtnQualityInMoreMenu btnQualityInMoreMenu;
    protected BtnSkipSettingInMoreMenu btnSkipSettingInMoreMenu;

    /**
     * Whether the subtitle text view is shown; set from the preference in scheduleSubtitleListener
     * and toggled by mClosedCaptionListener.
     */
    protected boolean isViewClosedCaption;
    /**
     * uiMod
     */
    protected UserStudyMod userStudyMod;
    protected UserAuthMod userAuthMod;
    protected UserDRMMod userDrmMod;
    protected UserLMSMod userLMSMod;
    protected UpdateTimeViewMod updateTimeViewMod;


    /**
     * Set by finishActivity and cleared by initVariables. isWillBeFinish exposes it to code that
     * runs while the activity is closing.
     */
    private boolean _isWillBeFinish;

    /**
     * Extra views registered with addCustomControlView; they fade in and out with the overlay but
     * are never shown while locked.
     */
    protected ArrayList<View> customControlViews = new ArrayList<>();
    /**
     * Remembers whether playback was running when audio focus was lost, so that regaining focus
     * resumes only a player that was playing.
     */
    private boolean isPlayingAtChangeAudioFocus = false;
    /**
     * The one network, retry or notice dialog being tracked. Each new such dialog dismisses the
     * previous one, and the dismiss listener clears the reference.
     */
    protected SolahDialog solahDialogOfNetwork = null;
    /**
     * Only dialogRetrySource reads or changes this, and it only increments it, so only the first
     * source failure in an activity's lifetime gets the silent one-second retry.
     */
    private int dialogRetrySourceCount = 0;

    /**
     * Gives the anonymous listener classes below a reference to the activity, since `this` inside
     * them is the listener object.
     */
    protected final Yesterday2Activity THIS = this;

    public Animation getAnimationFadeOut() {
        return mFadeOut;
    }

    public Animation getAnimationFadeIn() {
        return mFadeIn;
    }

    /**
     * Synchronized so that callers on other threads, such as the handler runnables and the parsing
     * executor, read `data` under the activity's monitor, which setZonePlayerData does not take.
     */
    public synchronized ZonePlayerData getZonePlayerData() {
        return data;
    }

    /**
     * The content view is either a custom view from PlayerSettings or the default layout. initView
     * then looks up the same view ids, so a custom view must contain them; findViewById would
     * return null and the setup calls on those views would fail. The database instance is fetched
     * before initView because the mods built there receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Dog2Activity cast requires the running instance to be that subclass.
        View customView = PlayerSettings.instance().customPlayerView((Dog2Activity) this);
        if (customView == null) {
            setContentView(R.layout.activity_media_player_2);
        } else {
            setContentView(customView);
        }

        /**
         * active Database.
         */
        cb = ContentsDatabaseImpl.getInstance(getApplicationContext());
        /**
         * set Activity Layout
         */
        initView();
        /**
         * set animation
         */
        initAnimation();


        // Hardware volume keys then adjust the music stream, which is the same stream the volume
        // gesture and restoreHardwareSettings change.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // Whenever the system clears the fullscreen flag, for example when the bars are revealed,
        // the immersive sticky flags are applied again, so the navigation bar hides again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Releases the wake lock acquired in onResume. When brightness is handled by the player
     * (getUseBrightness false), the last gesture brightness is saved so the next session starts
     * from it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (wakeLock != null) {
            wakeLock.release();
        }

        if (!PlayerSettings.instance().getUseBrightness()) {
            ConfigurationManager.setPlayerBrightness(getApplicationContext(), playerBrightness);
        }
    }

    /**
     * Runs on every return to the foreground. It hides navigation, refreshes the screen sizes used
     * by the gesture code, takes a new wake lock, and loads the saved player brightness.
     */
    @Override
    public void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        /**
         * get Screen Width or Height
         */
        mScreen = new DisplayMetrics();
        // mScreen supplies the density used by pinch zoom; the width and height set below drive
        // the gesture thresholds and scale.
        getWindowManager().getDefaultDisplay().getMetrics(mScreen);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;


        // A new dim wake lock is acquired on each resume, which keeps the screen on (it may dim)
        // during playback; onPause releases it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "zone-player");
            wakeLock.acquire();
        }

        if (!PlayerSettings.instance().getUseBrightness()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The window's current brightness is passed as the fallback for the saved value, and
            // whatever comes back is recorded in playerBrightness for onPause to persist.
            lp.screenBrightness = ConfigurationManager.getPlayerBrightness(getApplicationContext(), lp.screenBrightness);
            playerBrightness = lp.screenBrightness;
        }
    }

    /**
     * The alert timer is reset before completeDestroyApp stops the user mods, gives up audio focus
     * and restores the volume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        alertPlayMod.resetTimer();
        completeDestroyApp();
    }

    @Override
    public synchronized void onBackPressed() {
        // While unlocked, the finish-confirm dialog is shown in place of the system back handling.
        // While locked, the system back handling runs.
        if (!mLocked) {
            dialogFinishDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called from the SurfaceHolder callback registered in initView; subclasses attach and detach
     * the player output here.
     */
    protected abstract void onSurfaceCreated(SurfaceHolder holder);

    protected abstract void onSurfaceDestroyed(SurfaceHolder holder);

    /**
     * When the view is not zoomed, the zoom state is reset. A SURFACE_SIZE message then recomputes
     * the surface on the handler queue; changeSurfaceSize swaps width and height if the decor view
     * still reports the old orientation. An open more menu is closed and the stored screen size is
     * refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isViewScale) {
            initSurfaceScale();
        }
        playerHandler.sendEmptyMessage(HandlerType.SURFACE_SIZE);

        if (mPwMoreMenu != null) {
            if (mPwMoreMenu.isShowing()) {
                mPwMoreMenu.dismiss();
            }
        }

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Any trackball movement shows the controls for 8 seconds and consumes the event.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        showOverlay(8000);
        return true;
    }

    @Override
    public void onParseFail(int errorCode) {

    }

    /**
     * Maps a PlayerDialog button to an action per dialog type; 1 is the confirming button. The
     * continue dialog has three outcomes: -1 restarts from 0, 1 seeks to the player's stored
     * continue time, and anything else finishes. The data, network, miracast, capture, DRM and
     * time-limit dialogs finish whatever is pressed. Any other state, such as DIALOG_ERROR_FINISH,
     * cancels the last LMS report and finishes only on 1.
     */
    @Override
    public void onDialog(PlayerDialog.STATE state, int which, int button) {
        if (state == PlayerDialog.STATE.DIALOG_FINISH_YES_NO) {
            if (button == 1) {
                // player2 is used without a null check here, unlike the continue branch below.
                player2.pause();
                finishActivity();
            }
        } else if (state == PlayerDialog.STATE.DIALOG_CONTINUE_YES_NO) {
            if (button == -1) {
                if (player2 != null) {
                    player2.seekTo(0);
                    alertPlayMod.start();
                }
            } else if (button == 1) {
                if (player2 != null) {
                    player2.seekTo(player2.getContinueTime());
                    alertPlayMod.start();
                }
            } else {
                finishActivity();
            }
        } else if (state == PlayerDialog.STATE.DIALOG_UPDATE_YES_NO) {
            if (button == 1) {
                updateStore();
            } else {
                // Declining the update cancels the pending LMS report before closing, and the
                // alert timer is reset as well.
                userLMSMod.cancelLastLMS();
                finishActivity();
                alertPlayMod.resetTimer();
            }
        } else if (state == PlayerDialog.STATE.DIALOG_DATA_INFO_ERROR) {
            finishActivity();
        } else if (state == PlayerDialog.STATE.DIALOG_NETWORK_FAIL) {
            finishActivity();
        } else if (state == PlayerDialog.STATE.DIALOG_MIRACAST_DETECT) {
            finishActivity();
        } else if (state == PlayerDialog.STATE.DIALOG_DETECT_CAPTURE) {
            finishActivity();
        } else if (state == PlayerDialog.STATE.DIALOG_DRM_ERROR) {
            finishActivity();
        } else if (state == PlayerDialog.STATE.DIALOG_USE_TIME_LIMIT) {
            finishActivity();
        } else if (state == PlayerDialog.STATE.DIALOG_OVERLAY_PERMISSION) {
            // Opens the system overlay-permission screen only when the user confirms.
            if (button == 1) {
                showOverlayPermissionWindow();
            }
        } else {
            if (button == 1) {
                userLMSMod.cancelLastLMS();
                finishActivity();
            }
        }
    }

    /**
     * Server commands are handled by PlayerSettings, which receives this activity.
     */
    @Override
    public void onParseMessage(int type, String command) {
        PlayerSettings.instance().onParseMessage(type, command, this);
    }

    /**
     * Finds the views, creates every mod, and attaches the listeners, in that order, because the
     * mods take views such as mSeekBar and the more-menu layout in their constructors.
     * super.initView runs first so that inherited views are ready.
     */
    @Override
    protected void initView() {
        super.initView();

        mRootLayout = findViewById(R.id.layout_root);

        surfaceFrame = findViewById(R.id.frame_player);
        surfaceView = findViewById(R.id.surface_player);

        // When capture is not allowed, the surface is marked secure, so Android keeps its content
        // out of screenshots and non-secure displays.
        if (!ConfigurationManager.getAllowCapture(getApplicationContext())) {
            surfaceView.setSecure(true);
        }

        surfaceHolder = surfaceView.getHolder();
        // surfaceChanged only logs. Resizing is driven by SURFACE_SIZE messages and the aspect and
        // zoom handlers, not by this callback.
        SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                log("surfaceCreated");
                onSurfaceCreated(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                log("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                log("surfaceDestroyed");
                onSurfaceDestroyed(surfaceHolder);
            }
        };
        surfaceHolder.addCallback(mSurfaceCallback);

        watermarkWidget = new WatermarkWidget(this, (FrameLayout) findViewById(R.id.watermarkview));
        mLoading = findViewById(R.id.player_loading);
        mInfo = findViewById(R.id.player_info);
        mBackgroundLayout = findViewById(R.id.player_background);
        mOverlayControllerLeft = findViewById(R.id.player_controller_left);
        mOverlayControllerRight = findViewById(R.id.player_controller_right);
        // The speed controls on the right are hidden when speed playback is disabled; showOverlay
        // and hideOverlay check the same condition before animating them.
        if (!isEnableSpeedPlayer()) {
            mOverlayControllerRight.setVisibility(View.INVISIBLE);
        }
        mOverlayController = findViewById(R.id.player_controller);
        mOverlayProgress = findViewById(R.id.layout_seek_bar);
        mRotationLock = findViewById(R.id.player_rotation_lock);
        mFinish = findViewById(R.id.player_finish);
        mTitleTextView = findViewById(R.id.player_title);
        mLock = findViewById(R.id.player_lock);
        mRatio = findViewById(R.id.player_ratio);
        mMore = findViewById(R.id.player_more);
        mDecoderTextView = findViewById(R.id.decoder_tv);
        // The stored decoder mode indexes the decoder_option string array, so it must lie within
        // that array's bounds.
        mDecoderTextView.setText(getResources().getStringArray(R.array.decoder_option)[ConfigurationManager.getDecoderMode(getApplicationContext())]);
        mZoom = findViewById(R.id.player_zoom);
        mZoomReset = findViewById(R.id.player_zoom_reset);
        mZoomText = findViewById(R.id.player_zoom_text);

        // Both skip buttons start hidden. onChangeStatusSetSource and startSkipNextViewTimer
        // reveal them once the content has a previous or next source.
        mSkipPervSource = findViewById(R.id.player_skip_prev_source);
        mSkipNextSource = findViewById(R.id.player_skip_next_source);

        mSkipPervSource.setVisibility(View.INVISIBLE);
        mSkipNextSource.setVisibility(View.INVISIBLE);

        mFastRewind = findViewById(R.id.player_fast_rewind);
        mPlayPause = findViewById(R.id.player_play);
        mFastForward = findViewById(R.id.player_fast_forward);
        mSeekBar = findViewById(R.id.player_seek_bar);
        PlayerSettings.instance().getProgressBarColors(this, mSeekBar);
        mRepeat = findViewById(R.id.player_repeat);
        mRateUp = findViewById(R.id.rate_up);
        mRateDown = findViewById(R.id.rate_down);
        mRateText = findViewById(R.id.player_rate);

        PlayerSettings _PS_ = PlayerSettings.instance();

        /**
         * overlay menu view & add layout
         */
        View customView = _PS_.getCustomMoreLayoutView((Dog2Activity) this);
        /**
         * Left Bookmark Menu activate
         */
        bookmarkMod = new BookmarkMod(this, cb, mSeekBar);
        // The more-menu layout must be non-null and must contain the subtitle, audio, help, PiP,
        // quality, skip and decoder rows, because each mod and lookup below searches inside it.
        bookmarkMod.initView();
        bookmarkWebMod = new BookmarkWebMod(this, cb, mSeekBar);
        bookmarkWebMod.initView();

        /**
         * Right Index Menu activate
         */
        indexWebMod = new IndexWebMod(this);

        // The index and lecture web panels are closed on every non-gesture tap in mOnTouch.
        lectureWebMod = new LectureWebMod(this);

        /**
         * Right More Menu activate
         */
        subtitleMod = new SubtitleMod(this, customView);
        audioMod = new AudioMod(this, customView);

        // The more menu and the subtitle picker share the popup_width dimension and wrap their
        // content in height.
        mPwMoreMenu = new PopupWindow(getResources().getDimensionPixelSize(R.dimen.popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        View layoutDecoder = customView.findViewById(R.id.layout_decoder);
        tvDecoderOption = customView.findViewById(R.id.tv_decoder_option);
        tvDecoderOption.setText(getResources().getStringArray(R.array.decoder_option)[ConfigurationManager.getDecoderMode(getApplicationContext())]);
        ivImage = findViewById(R.id.iv_image);
        btnHelpMod = new BtnHelpMod((Dog2Activity) this, customView);
        btnPipMod = new BtnPipMod((Dog2Activity) this, customView);

        btnModeMod = new BtnModeMod((Dog2Activity) this);
        btnQualityInMoreMenu = new BtnQualityInMoreMenu((Dog2Activity) this, customView);
        btnSkipSettingInMoreMenu = new BtnSkipSettingInMoreMenu((Dog2Activity) this, customView);

        // The sound-player row is hidden unless the feature is enabled and the menu setting is on;
        // the same pair of checks guards its click listener below.
        View layoutSoundPlayer = customView.findViewById(R.id.layout_sound_player);
        layoutSoundPlayer.setVisibility(View.GONE);
        if (isEnableSoundPlayer()) {
            if (PlayerSettings.instance().getUseSoundPlayerMenu()) {
                layoutSoundPlayer.setVisibility(View.VISIBLE);
            }
        }


        mPwSubtitles = new PopupWindow(getResources().getDimensionPixelSize(R.dimen.popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        View closeView = subtitleMod.getSubtitlesView().findViewById(R.id.iv_close);

        mPwSubtitles.setContentView(subtitleMod.getSubtitlesView());
        mPwMoreMenu.setContentView(customView);

        /**
         * long player title
         */
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
        // The title is laid out to the right of the finish button, so a long title cannot run
        // underneath it.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.player_finish);
        mTitleTextView.setLayoutParams(lp);

        /**
         * setCorrectionLocation
         */
        DisplayMetrics dm = new DisplayMetrics();
        // The seek bar receives the display metrics to correct its touch position.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSeekBar.setCorrectionOffset(dm);

        // The user mods are built after cb and mSeekBar exist; setPreparedUi starts them, and
        // stopAllTimerScheduler and completeDestroyApp stop them.
        userStudyMod = new UserStudyMod(this);
        userAuthMod = new UserAuthMod(this, cb);
        userDrmMod = new UserDRMMod(this, cb);
        userLMSMod = new UserLMSMod(this, cb);
        alertPlayMod = new AlertPlayMod(this);
        updateTimeViewMod = new UpdateTimeViewMod(this, mSeekBar);

        /**
         * TouchListener Activate
         */
        findViewById(R.id.layout_player).setOnTouchListener(mOnTouch);
        // All of these views share mOnTouch, but it only acts on layout_player. Touches on the
        // control bars and header are consumed without toggling the overlay or starting a gesture.
        mOverlayControllerLeft.setOnTouchListener(mOnTouch);
        mOverlayControllerRight.setOnTouchListener(mOnTouch);
        mOverlayController.setOnTouchListener(mOnTouch);
        findViewById(R.id.player_header).setOnTouchListener(mOnTouch);
        findViewById(R.id.player_progress).setOnTouchListener(mOnTouch);

        /**
         * Click Listener Activate
         */
        mFinish.setOnClickListener(mFinishListener);
        // Listeners are attached last, after every mod they reach (subtitleMod, btnPipMod,
        // alertPlayMod and the rest) has been created.
        mRatio.setOnClickListener(mRatioListener);
        mZoomReset.setOnClickListener(mZoomResetListener);
        mSkipPervSource.setOnClickListener(mSkipPrevListener);
        mSkipNextSource.setOnClickListener(mSkipNextListener);
        mFastRewind.setOnClickListener(mFastRewindListener);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mFastForward.setOnClickListener(mFastForwardListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mRepeat.setOnClickListener(mRepeatListener);
        layoutDecoder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDecoderSetting();
                hideOverlay();
            }
        });
        if (isEnableSoundPlayer() && PlayerSettings.instance().getUseSoundPlayerMenu()) {
            layoutSoundPlayer.setOnClickListener(soundPlayerListener);
        }
        subtitleMod.getLayoutSubtitles().setOnClickListener(mSubtitlesMenuListener);
        subtitleMod.getSubtitlesAdapter().setOnSubtitlesLangSelectListener(mLangSelectedListener);
        closeView.setOnClickListener(mSubtitlesListener);

        mMore.setOnClickListener(mMoreMenuListener);

        // Tapping the speed label resets playback to normal speed, 1.0, and keeps the overlay up
        // for the keyboard timeout.
        mRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                if (player2 != null) {
                    player2.setPlaybackSpeed(1.0f);
                }
            }
        });

        mLock.setOnClickListener(mLockListener);
    }

    /**
     * initialize animation
     */
    private void initAnimation() {
        // The fade animations are shared by every overlay view; mLeftEnter is used only when the
        // zoom indicator first appears.
        mFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLeftEnter = AnimationUtils.loadAnimation(this, R.anim.left_enter);
    }


    /**
     * Resets pinch-zoom state and moves the surface back to its origin. hideZoomMode runs before
     * isViewScale is cleared because it only animates while that flag is still true.
     */
    protected void initSurfaceScale() {
        resizeScale = 1.0f;
        surfaceView.setTranslationX(0.0f);
        surfaceView.setTranslationY(0.0f);

        oldDist = 0.0f;
        newDist = 0.0f;
        resizeWidth = 0.0;
        resizeHeight = 0.0;
        hideZoomMode();

        isViewScale = false;
    }

    /**
     * Clears A-B repeat, the finishing flag, the study time and the saved pause progress. It is
     * used on destroy and when replaying from the start.
     */
    public void initVariables() {
        mRepeatMode = false;
        _isWillBeFinish = false;
        mRepeatStart = 0;
        mRepeatEnd = 0;
        if (player2 != null) {
            player2.getStudyMod().setStudyTime(0);
        }
        ConfigurationManager.setPauseProgress(getApplicationContext(), 0);
    }

    /**
     * The flag is set first so isWillBeFinish reports true to any code that runs during the LMS
     * close and the final study-time send, both of which happen before finish().
     */
    public void finishActivity() {
        _isWillBeFinish = true;
        userLMSMod.stop(LmsMode.CLOSE);
        userStudyMod.sendRateStudyTimeListenerTask(true, getZonePlayerData());
        finish();
    }

    public boolean isWillBeFinish() {
        return _isWillBeFinish;
    }

    /**
     * Stops subtitle polling and deletes the subtitle cache only for streamed content. It stops
     * every user mod, restores the volume while mAudioManager is still set, gives up audio focus,
     * and then clears the playback variables.
     */
    private void completeDestroyApp() {
        cancelScheduleSubtitle();
        if (mSubtitlesFileMgr != null && subtitleMod.getExistSubtitles()) {
            if (!isDownloadPlay()) {
                mSubtitlesFileMgr.deleteCacheFile();
            }
        }
        userAuthMod.stop(null);
        userDrmMod.stop();
        userLMSMod.stop(LmsMode.CLOSE);
        userStudyMod.stop();

        restoreHardwareSettings();
        changeAudioFocus(false);
        initVariables();

        if (mAudioManager != null) {
            mAudioManager = null;
        }
    }

    /**
     * Stores the info-url query parameter of the intent data URI, when present, and returns
     * whatever the intent parser produces, cast to ZonePlayerData. It does not assign `data`
     * itself.
     */
    public ZonePlayerData initData() {
        Intent intent = getIntent();

        IntentDataParserImpl intentDataParser = IntentDataParser.instance(getApplicationContext(), intent, this);

        if (intent.getData() != null) {
            String infoUrl = intent.getData().getQueryParameter("info-url");
            infoURL = infoUrl;
        }

        ZonePlayerData data = (ZonePlayerData) intentDataParser.parseIntentData();


        return data;
    }

    /**
     * mShowing records whether the overlay is currently displayed. showOverlay and hideOverlay run
     * their animations only on a change of this state, so repeated calls do not replay fades.
     */
    public synchronized boolean isShowingControl() {
        return mShowing;
    }

    /**
     * mLocked is true while the screen is locked. Touches on the player then only toggle the lock
     * button, the controls stay hidden, and the back key falls through to the system.
     */
    public synchronized boolean isLockedScreen() {
        return mLocked;
    }

    /**
     * Uses the default 8-second timeout.
     */
    public void showOverlay() {
        showOverlay(8000);
    }

    /**
     * The fade-ins run only when the overlay is hidden, but the FADE_OUT rescheduling runs on
     * every call, so calling while visible extends the timeout. When locked, only the background
     * and lock button appear. A time of 0 schedules no hide but leaves any pending FADE_OUT in
     * place; for example, showOverlay(0) two seconds after showOverlay(8000) still hides after the
     * remaining six seconds.
     */
    public void showOverlay(int time) {
        /**
         * if time is 0, don't hide overlay
         */
        if (!mShowing) {
            // The flag is set before the views animate, so a nested call sees the overlay as
            // showing.
            mShowing = true;

            if (!mLocked) {
                showHeaderWithoutLock(mFadeIn, View.VISIBLE);
                btnPipMod.show();
                btnModeMod.show();
                if (isUseBookmark(data)) {
                    mOverlayControllerLeft.startAnimation(mFadeIn);
                    mOverlayControllerLeft.setVisibility(View.VISIBLE);
                }

                if (isEnableSpeedPlayer()) {
                    mOverlayControllerRight.startAnimation(mFadeIn);
                    mOverlayControllerRight.setVisibility(View.VISIBLE);
                }

                mOverlayController.startAnimation(mFadeIn);
                mOverlayController.setVisibility(View.VISIBLE);
                mOverlayProgress.startAnimation(mFadeIn);
                mOverlayProgress.setVisibility(View.VISIBLE);

                if (isViewScale) {
                    mZoom.startAnimation(mFadeIn);
                    mZoom.setVisibility(View.VISIBLE);
                }

                // Removing ALIGN_PARENT_BOTTOM (value 0 clears the rule) lifts subtitles off the
                // bottom edge while the controls are visible; hideOverlay puts the rule back.
                if (subtitleMod.getExistSubtitles()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleMod.getStrokeTextView().getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    subtitleMod.getStrokeTextView().setLayoutParams(lp);
                }

                for (View customControlView : customControlViews) {
                    customControlView.startAnimation(mFadeIn);
                    customControlView.setVisibility(View.VISIBLE);
                }
            }

            mBackgroundLayout.startAnimation(mFadeIn);
            mBackgroundLayout.setVisibility(View.VISIBLE);

            mLock.startAnimation(mFadeIn);
            mLock.setVisibility(View.VISIBLE);
        }
        // When time is 0, the obtained message is simply not sent.
        Message msg = playerHandler.obtainMessage(HandlerType.FADE_OUT);
        if (time != 0) {
            playerHandler.removeMessages(HandlerType.FADE_OUT);
            playerHandler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * The subtitle bottom rule is restored even when the overlay is already hidden. The fades run
     * only when it is showing. While locked, only the background and lock button fade, and
     * mShowing is still cleared.
     */
    public void hideOverlay() {
        if (subtitleMod.getExistSubtitles()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleMod.getStrokeTextView().getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            subtitleMod.getStrokeTextView().setLayoutParams(lp);
        }
        if (mShowing) {
            if (!mLocked) {
                showHeaderWithoutLock(mFadeOut, View.INVISIBLE);
                btnPipMod.hide();
                btnModeMod.hide();
                if (data != null && isUseBookmark(data)) {
                    mOverlayControllerLeft.startAnimation(mFadeOut);
                    mOverlayControllerLeft.setVisibility(View.INVISIBLE);
                }

                if (isEnableSpeedPlayer()) {
                    mOverlayControllerRight.startAnimation(mFadeOut);
                    mOverlayControllerRight.setVisibility(View.INVISIBLE);
                }
                mOverlayController.startAnimation(mFadeOut);
                mOverlayController.setVisibility(View.INVISIBLE);
                mOverlayProgress.startAnimation(mFadeOut);
                mOverlayProgress.setVisibility(View.INVISIBLE);

                if (isViewScale) {
                    mZoom.startAnimation(mFadeOut);
                    mZoom.setVisibility(View.INVISIBLE);
                }

                for (View customControlView : customControlViews) {
                    customControlView.startAnimation(mFadeOut);
                    customControlView.setVisibility(View.INVISIBLE);
                }
            }

            mBackgroundLayout.startAnimation(mFadeOut);
            mBackgroundLayout.setVisibility(View.GONE);

            mLock.startAnimation(mFadeOut);
            mLock.setVisibility(View.INVISIBLE);

            mShowing = false;

            // The more menu is closed together with the overlay, so it never stays open over
            // hidden controls.
            if (mPwMoreMenu != null && mPwMoreMenu.isShowing()) {
                mPwMoreMenu.dismiss();
            }
        }
    }

    /**
     * Synchronized on the activity so registrations from any thread update the list under its
     * monitor; the view is expected to already be in the layout.
     */
    public synchronized void addCustomControlView(View v) {
        customControlViews.add(v);
    }

    /**
     * These are the header and top-row buttons that lockScreen hides while leaving the lock button
     * visible.
     */
    protected void showHeaderWithoutLock(final Animation animation, final int visibility) {
        mFinish.startAnimation(animation);
        mFinish.setVisibility(visibility);
        mTitleTextView.startAnimation(animation);
        mTitleTextView.setVisibility(visibility);
        mMore.startAnimation(animation);
        mMore.setVisibility(visibility);
        mRatio.startAnimation(animation);
        mRatio.setVisibility(visibility);
        mRotationLock.startAnimation(animation);
        mRotationLock.setVisibility(visibility);
        mRepeat.startAnimation(animation);
        mRepeat.setVisibility(visibility);
    }

    /**
     * Immersive fullscreen when true; when false, the fullscreen layout is kept with the system
     * bars shown.
     */
    private void dimStatusBarEx(boolean dim) {
        if (dim) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Blank text is ignored. Any pending FADE_OUT_INFO is replaced, so the latest duration wins: a
     * 1000 ms call made 500 ms after a 3000 ms call hides 1000 ms later.
     */
    private void showInfo(String text, int duration) {
        if (StringUtil.isBlank(text)) {
            return;
        }
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        playerHandler.removeMessages(HandlerType.FADE_OUT_INFO);
        playerHandler.sendEmptyMessageDelayed(HandlerType.FADE_OUT_INFO, duration);
    }

    /**
     * Same as the string version but takes a resource id, with no blank check.
     */
    protected void showInfo(int text, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        playerHandler.removeMessages(HandlerType.FADE_OUT_INFO);
        playerHandler.sendEmptyMessageDelayed(HandlerType.FADE_OUT_INFO, duration);
    }

    /**
     * Shows text with no automatic hide and cancels any pending hide, so the seek time stays
     * visible while the seek bar is dragged. hideInfo ends it.
     */
    private void showInfo(String text) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        playerHandler.removeMessages(HandlerType.FADE_OUT_INFO);
    }

    /**
     * Schedules the fade without cancelling an earlier one, so the soonest pending message hides
     * the text first.
     */
    private void hideInfo(int duration) {
        playerHandler.sendEmptyMessageDelayed(HandlerType.FADE_OUT_INFO, duration);
    }

    private void hideInfo() {
        hideInfo(0);
    }

    /**
     * A single FADE_OUT_INFO also closes the gesture feedback dialogs. That is why the show
     * methods of those dialogs reuse this message for their own timeout.
     */
    private void fadeOutInfo() {
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(mFadeOut);
            mInfo.setVisibility(View.INVISIBLE);
        }
        dismissBrightnessDialog();
        dismissVolumeDialog();
        dismissProgressDialog();
    }

    /**
     * Callers set mLocked to true first. The header, side and bottom controls fade, then
     * hideOverlay runs; with mLocked set, hideOverlay only fades the background and lock button
     * and clears mShowing. The following tap on the player shows just the lock button.
     */
    protected void lockScreen() {
        try {
            mLock.setImageResource(R.drawable.vector_lock_close);
        } catch (Exception ignore) {
        }

        showInfo(R.string.locked, 1000);
        if (mShowing) {
            showHeaderWithoutLock(mFadeOut, View.INVISIBLE);

            try {
                mLock.startAnimation(mFadeOut);
                mLock.setVisibility(View.INVISIBLE);
                if (isUseBookmark(data)) {
                    mOverlayControllerLeft.startAnimation(mFadeOut);
                    mOverlayControllerLeft.setVisibility(View.INVISIBLE);
                }

                if (isEnableSpeedPlayer()) {
                    mOverlayControllerRight.startAnimation(mFadeOut);
                    mOverlayControllerRight.setVisibility(View.INVISIBLE);
                }

                mOverlayController.startAnimation(mFadeOut);
                mOverlayController.setVisibility(View.INVISIBLE);

                mOverlayProgress.startAnimation(mFadeOut);
                mOverlayProgress.setVisibility(View.INVISIBLE);

                btnPipMod.hide();
                btnModeMod.hide();

                for (View customControlView : customControlViews) {
                    customControlView.startAnimation(mFadeOut);
                    customControlView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ignore) {
            }
        }
        hideOverlay();
    }

    /**
     * mShowing is forced to false so that showOverlay runs the full fade-in, now with mLocked
     * already cleared by the caller.
     */
    protected void unlockScreen() {
        showInfo(R.string.unlocked, 1000);
        mLock.setImageResource(R.drawable.vector_lock_open);

        mShowing = false;
        showOverlay();
    }

    /**
     * The speed step is applied by player2; the overlay stays up so the new rate can be read.
     */
    public void onRateUp(View v) {
        player2.setPlaybackSpeedDelta(true);
        showOverlay();
    }

    public void onRateDown(View v) {
        player2.setPlaybackSpeedDelta(false);
        showOverlay();
    }

    public void onRotateLock(View v) {

    }

    /**
     * Toggles between landscape and portrait. A stored 0 (sensor) or 2 (portrait) becomes 1
     * (landscape), and anything else becomes 2. For example, stored 1 becomes 2. The new value is
     * persisted before the orientation is requested.
     */
    public void onRotate(View v) {
        int what;
        switch (ConfigurationManager.getRotation(getApplicationContext())) {
            case 0:
            case 2:
                what = 1;
                break;
            default:
                what = 2;
                break;
        }

        ConfigurationManager.setRotation(getApplicationContext(), what);
        setRotation(what);
    }

    /**
     * Called every second by the REPEAT_MODE loop. Once playback passes point B, it jumps back to
     * point A. Because the check runs once a second, playback can pass B by up to about a second
     * before the jump. Removing REPEAT_MODE first leaves the handler's re-post as the only pending
     * poll.
     */
    private void monitorRepeatEnd() {
        playerHandler.removeMessages(HandlerType.REPEAT_MODE);
        if (player2 != null && mRepeatMode && player2.currentTime() > mRepeatEnd) {
            player2.seekTo(mRepeatStart);
        }
    }

    /**
     * The seek bar decides which repeat step a tap means and returns a code. 1001 clears the
     * points to -1; 1002 records A; 1003 records B and starts the one-second poll; -1 and -2
     * reject a section that is too short or invalid with a toast. The position is cast to int
     * milliseconds for the seek bar.
     */
    private void setRepeatSection() {
        long currentPosition = player2.currentTime();
        int what = 0;
        if (mSeekBar == null) {
            return;
        }
        what = mSeekBar.setRepeatSection((int) currentPosition);
        switch (what) {
            case 1001:
                // repeat cleared
                mRepeatMode = false;
                // -1 marks both points as unset; mRepeatMode is already false, so monitorRepeatEnd
                // ignores them.
                mRepeatEnd = -1;
                mRepeatStart = -1;
                mRepeat.setImageResource(PlayerSettings.instance().getRepeatNoneDrawable());
                break;
            case 1002:
                // A point set
                mRepeatStart = currentPosition;
                mRepeat.setImageResource(PlayerSettings.instance().getRepeatStartDrawable());
                break;
            case 1003:
                // B point set, A-B repeat starts
                mRepeatMode = true;
                mRepeatEnd = currentPosition;
                playerHandler.sendEmptyMessage(HandlerType.REPEAT_MODE);
                mRepeat.setImageResource(PlayerSettings.instance().getRepeatCompleteDrawable());
                break;
            case -1:
                // too short repeat section
                toast(getResources().getString(R.string.toast_too_short_repeat));
                break;
            case -2:
                // invalid repeat section
                toast(getResources().getString(R.string.toast_invalid_repeat));
                break;
        }
    }

    /**
     * The activity is closed first, then the store page is opened with a URI built from the
     * url_play_store resource followed by this package name.
     */
    private void updateStore() {
        finishActivity();
        Uri uri = Uri.parse(getResources().getString(R.string.url_play_store) + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * The previous toast is cancelled, so rapid messages replace each other instead of queueing.
     */
    public void toast(String text) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * The focus listener is created once and reused, because AudioManager matches an abandon call
     * to its request by listener. Gaining focus resumes only a player that was playing at the
     * loss, then clears that memory; a transient or permanent loss pauses a playing player. Other
     * focus changes are ignored.
     */
    protected void changeAudioFocus(boolean acquire) {
        if (mAudioFocusListener == null) {
            mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            if (player2 != null) {
                                if (isPlayingAtChangeAudioFocus) {
                                    player2.play();
                                }
                            }
                            isPlayingAtChangeAudioFocus = false;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (player2 != null) {
                                isPlayingAtChangeAudioFocus = player2.isPlaying();
                                if (isPlayingAtChangeAudioFocus) {
                                    player2.pause();
                                }
                            }
                            break;
                        default:
                    }
                }
            };
        }

        // The AudioManager is fetched locally, so this works regardless of the mAudioManager
        // field, which completeDestroyApp clears.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            if (acquire) {
                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }
        }
    }

    protected abstract void onClickedSoundPlayer();

    protected abstract void selectedDecoderMode(int mode);

    /**
     * Does nothing when no subtitles are loaded. Otherwise it sets the text visibility from the
     * preference and restarts the SCHEDULE_SUBTITLE loop. Removing the pending message first keeps
     * a single loop running; the handler then re-posts it every 500 ms.
     */
    public void scheduleSubtitleListener() {
        if (subtitleMod.getExistSubtitles()) {
            if (ConfigurationManager.getUseSubtitles(getApplicationContext())) {
                isViewClosedCaption = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleMod.getStrokeTextView().setVisibility(View.VISIBLE);
                    }
                });
            } else {
                isViewClosedCaption = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleMod.getStrokeTextView().setVisibility(View.GONE);
                    }
                });
            }

            playerHandler.removeMessages(HandlerType.SCHEDULE_SUBTITLE);
            playerHandler.sendEmptyMessageDelayed(HandlerType.SCHEDULE_SUBTITLE, 0);
        }
    }

    /**
     * Stops the subtitle polling loop; the check means it has no effect before subtitles are
     * marked present.
     */
    private void cancelScheduleSubtitle() {
        if (subtitleMod.getExistSubtitles()) {
            playerHandler.removeMessages(HandlerType.SCHEDULE_SUBTITLE);
        }
    }

    /**
     * Plays the enter animation only on the first zoom step, while isViewScale is still false.
     */
    private void showZoomMode() {
        if (!isViewScale) {
            mZoom.startAnimation(mLeftEnter);
            mZoom.setVisibility(View.VISIBLE);
        }
    }

    private void hideZoomMode() {
        if (isViewScale) {
            mZoom.startAnimation(mFadeOut);
            mZoom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * continueTime is in seconds as a string. Blank, "0" or non-numeric values all mean starting
     * from 0, and "125" becomes 125,000 ms. The continue-time dialog is suppressed when the caller
     * asks or when the content's continueAlert is 0. If player2 rejects the source, the preroll
     * image is hidden.
     */
    public synchronized void preparePlayBack(String sourceUrl, String sourceTitle, String continueTime, boolean notDialogContinueTime) {
        long playbackContinueTime = 0;
        if (StringUtil.isNotBlank(continueTime) && !StringUtil.equals(continueTime, "0")) {
            try {
                playbackContinueTime = Long.parseLong(continueTime);
            } catch (NumberFormatException e) {
                playbackContinueTime = 0;
            }
        }

        long playbackContinueTimeMS = 0;
        if (playbackContinueTime > 0) {
            playbackContinueTimeMS = playbackContinueTime * 1000;
        }
        mTitleTextView.setText(sourceTitle != null ? sourceTitle : "");

        SourceData sourceData = new SourceData();
        sourceData.source(data, sourceUrl, sourceTitle, data.courseName, data.imageURL);
        sourceData.setCurrentTime(playbackContinueTimeMS);
        // skip the continue-time dialog when requested or when continue_alert is 0
        if (notDialogContinueTime || data.continueAlert == 0) {
            // The setter name carries its spelling as defined on SourceData.
            sourceData.setDisableCotninueTimeDialog(true);
        } else {
            sourceData.setDisableCotninueTimeDialog(false);
        }

        // player2 must already exist; it is dereferenced without a null check.
        if (!player2.source2(sourceData)) {
            hidePreroll();
        }
    }

    /**
     * Each two-finger move compares the finger distance with the previous one and steps the scale
     * by 0.08/density. With density 2, for example, each event adds 0.04, so 1.00 becomes 1.04 and
     * shows 104%. The first move only records the distance. A step past a bound shows the 200% or
     * 50% label without resizing; the stored scale then sits just beyond the bound until a move in
     * the other direction brings it back.
     */
    private void doResizeScale(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // Euclidean distance between pointer 0 and pointer 1, in pixels.
            newDist = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            if (newDist > 0.0f && oldDist > 0.0f) {
                if (newDist > oldDist) {
                    if (resizeScale < SCALE_MAX) {
                        resizeScale = Lib.formatFloat(resizeScale + 0.08f / mScreen.density);

                        if (resizeScale > SCALE_MAX) {
                            showInfo("200%", 1000);
                            mZoomText.setText("200%");
                        } else {
                            changeSurfaceScale();
                            showInfo((int) (resizeScale * 100) + "%", 1000);
                            mZoomText.setText((int) (resizeScale * 100) + "%");
                        }

                        isViewScale = true;
                    }
                } else {
                    if (resizeScale > SCALE_MIN) {
                        resizeScale = Lib.formatFloat(resizeScale - 0.08f / mScreen.density);

                        if (resizeScale < SCALE_MIN) {
                            showInfo("50%", 1000);
                            mZoomText.setText("50%");
                        } else {
                            changeSurfaceScale();
                            showInfo((int) (resizeScale * 100) + "%", 1000);
                            mZoomText.setText((int) (resizeScale * 100) + "%");
                        }

                        isViewScale = true;
                    }
                }
            }
            // Stored on every two-pointer event, so the next event compares with this one rather
            // than with the start of the pinch.
            oldDist = newDist;
        }
    }

    /**
     * coef is the horizontal pixel distance from the down point, and one full screen width maps to
     * 80,000 ms. For example, on a 1080-pixel-wide screen a 270-pixel drag gives 20,000 ms. The
     * target is clamped to 0..duration. With seek false, as during moves, only the preview dialog
     * updates; ACTION_UP passes true to commit. A zero duration shows the not-seekable notice
     * instead.
     */
    private void doSeekTouch(float coef, boolean seek) {
        float scrollDelta;
        long duration = player2.duration();
        long time = player2.currentTime();

        scrollDelta = coef * 80000 / mScreenWidth;

        long position = (long) (time + scrollDelta);
        if (position > duration) {
            position = duration;
        } else if (position < 0) {
            position = 0;
        }

        // When the study mod enforces a maximum reached position, a target past it seeks to the
        // maximum and shows a toast.
        if (seek && (duration > 0)) {
            if (player2 != null && player2.getStudyMod().isUseMaxTime()) {
                if (position > player2.getStudyMod().getMaxTime()) {
                    player2.seekTo(player2.getStudyMod().getMaxTime());
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    player2.seekTo(position);
                }
            } else {
                player2.seekTo(position);
            }
        }
        if (duration > 0) {
            String text = Lib.millisToStringWithoutHour(position);

            // Only a non-negative change gets an explicit plus sign in front of the formatted
            // offset.
            long changeTime = position - time;
            String seekTime = (changeTime >= 0 ? "+" : "") + Lib.millisToStringWithoutHour(changeTime);

            showProgressDialog(coef, text, seekTime, 100);
        } else {
            showInfo(R.string.un_seek_able_stream, 1000);
        }
    }

    /**
     * Moves the surface by the finger's raw position minus the offset stored at ACTION_DOWN, so a
     * zoomed video follows the finger.
     */
    private void doPanTouch(MotionEvent e) {
        float x = e.getRawX() - mTouchX;
        float y = e.getRawY() - mTouchY;

        SurfaceView surfaceView = this.surfaceView;

        surfaceView.getHolder().setFixedSize(player2.getVideoWidth(), player2.getVideoHeight());
        surfaceView.setX(x);
        surfaceView.setY(y);
        surfaceView.invalidate();
    }

    /**
     * Fits the video into the decor view for mCurrentSize and stores the result as the base size
     * for pinch zoom. For example, on a 1920x1080 landscape decor with a 1440x1080 (4:3) video,
     * best fit sees dar 1.78 ≥ ar 1.33, so the width becomes 1080 × 1.33 = 1440 and the height
     * stays 1080. A zero decor or video dimension logs and leaves the layout unchanged.
     */
    protected void changeSurfaceSize() {
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();
        log("sw: " + sw + ", sh: " + sh);

        // The decor size can lag behind an orientation change, so the dimensions are swapped when
        // their shape contradicts the reported orientation.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        double dw;
        double dh;
        // swap when the decor view size doesn't match the orientation yet
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        } else {
            dw = sw;
            dh = sh;
        }

        if (dw * dh == 0 || player2.getVideoWidth() * player2.getVideoHeight() == 0) {
            Lib.log("Invalid surface size");
            return;
        }

        double ar = (double) player2.getVideoWidth() / player2.getVideoHeight();
        double dar = dw / dh;

        // Best fit and the fixed ratios letterbox inside the decor, the horizontal and vertical
        // modes fit one axis and may overflow the other, fill keeps the decor size, and original
        // uses the video's own pixel size.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case SURFACE_ORIGINAL:
                dh = player2.getVideoHeight();
                dw = player2.getVideoWidth();
                break;
        }

        resizeWidth = dw;
        resizeHeight = dh;

        // The buffer stays at the video's pixel size while the view is stretched, so the system
        // scales frames to the layout size.
        surfaceHolder.setFixedSize(player2.getVideoWidth(), player2.getVideoHeight());

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) Math.ceil(dw);
        lp.height = (int) Math.ceil(dh);
        surfaceView.setLayoutParams(lp);

        // The watermark is clamped to the decor size because the fit-one-axis and original modes
        // can make the surface larger than the screen.
        watermarkWidget.setSize(dw > sw ? sw : dw, dh > sh ? sh : dh);

        // Here the frame wraps the surface; changeSurfaceScale switches it to MATCH_PARENT for
        // zoom.
        ViewGroup.LayoutParams frameLp = surfaceFrame.getLayoutParams();
        frameLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        frameLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        surfaceFrame.setLayoutParams(frameLp);

        surfaceView.invalidate();
        surfaceFrame.invalidate();
    }

    /**
     * Scales the base size stored by changeSurfaceSize. For example, 1920x1080 at a scale of 1.5
     * becomes 2880x1620. The stored base itself is left unchanged, so later steps always scale
     * from the fitted size.
     */
    protected void changeSurfaceScale() {
        double dw = resizeWidth * resizeScale;
        double dh = resizeHeight * resizeScale;

        surfaceView.getHolder().setFixedSize(player2.getVideoWidth(), player2.getVideoHeight());

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) Math.ceil(dw);
        lp.height = (int) Math.ceil(dh);
        surfaceView.setLayoutParams(lp);

        ViewGroup.LayoutParams frameLp = surfaceFrame.getLayoutParams();
        frameLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        frameLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceFrame.setLayoutParams(frameLp);

        surfaceView.invalidate();
        surfaceFrame.invalidate();
    }

    /**
     * The single gesture handler for the player area. ACTION_DOWN records the start point and
     * clears the gesture flags; ACTION_MOVE either zooms, pans or runs the locked-in gesture;
     * ACTION_UP commits a seek or treats the touch as a tap. It always consumes the event.
     */
    private final View.OnTouchListener mOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The other views that share this listener swallow their touches here.
            if (v.getId() != R.id.layout_player) {
                return true;
            }

            // While locked, the only response is showing or hiding the lock button on release.
            if (mLocked) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mShowing) {
                        showOverlay(8000);
                    } else {
                        hideOverlay();
                    }
                }

                return true;
            }

            // Once two pointers are seen, the whole touch counts as multi-touch until ACTION_UP,
            // so lifting one finger does not start a seek.
            if (event.getPointerCount() == 2) {
                isMultiTouch = true;
            }

            float mx = event.getX();
            float my = event.getY();
            float deltaX = mx - mTouchX;
            float deltaY = my - mTouchY;
            float absDeltaX = Math.abs(deltaX);
            float absDeltaY = Math.abs(deltaY);

            // getAction keeps the pointer-index bits, so secondary pointer down and up events
            // match none of these cases and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dismissBrightnessDialog();
                    dismissVolumeDialog();
                    dismissProgressDialog();

                    mTouchX = mx;
                    mTouchY = my;
                    mChangeVolume = false;
                    mChangeBrightness = false;
                    mChangePosition = false;
                    // When zoomed, the start point is stored relative to the surface's position so
                    // that doPanTouch keeps the grab offset.
                    if (isViewScale) {
                        mTouchX -= surfaceView.getX();
                        mTouchY -= surfaceView.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With two fingers down, every move goes to pinch zoom. With one finger on a
                    // zoomed surface, it pans. Otherwise the swipe becomes a seek, brightness or
                    // volume gesture.
                    if (isMultiTouch) {
                        showZoomMode();
                        doResizeScale(event);
                    } else {
                        if (isViewScale) {
                            doPanTouch(event);
                        } else {
                            // The gesture is chosen once per swipe, on the first move beyond
                            // THRESHOLD. A horizontal distance of at least 80 px seeks; otherwise
                            // a vertical swipe on the left half controls brightness and on the
                            // right half controls volume. For example, on a 1080-pixel-wide screen
                            // a move from (100, 500) to (110, 400) is 100 px vertical on the left
                            // half, so it controls brightness.
                            if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                                if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                                    if (absDeltaX >= THRESHOLD) {
                                        // A swipe that starts within 40 px of the top or bottom
                                        // edge selects no gesture.
                                        if (mTouchY > 40 && mTouchY < mScreenHeight - 40) {
                                            mChangePosition = true;
                                        }
                                    } else if (mTouchX < mScreenWidth * 0.5f) {
                                        if (mTouchY > 40 && mTouchY < mScreenHeight - 40) {
                                            mChangeBrightness = true;
                                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                                            // A negative window brightness means the window
                                            // follows the system setting, so the system value on
                                            // its 0–255 scale is read instead. An explicit window
                                            // value is scaled from 0–1 to 0–255.
                                            if (lp.screenBrightness < 0) {
                                                try {
                                                    mGestureDownBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                                } catch (Settings.SettingNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                mGestureDownBrightness = lp.screenBrightness * 255;
                                            }
                                        }
                                    } else {
                                        if (mTouchY > 40 && mTouchY < mScreenHeight - 40) {
                                            mChangeVolume = true;
                                            mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                        }
                                    }
                                }
                            }

                            if (mChangePosition) {
                                doSeekTouch(deltaX, false);
                            } else if (mChangeVolume) {
                                // Screen y grows downward, so the delta is negated to make an
                                // upward swipe raise the volume.
                                deltaY = -deltaY;

                                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                // A swipe of two-thirds of the screen height spans the full range.
                                // For example, with max 15, height 1080 and a 360-pixel upward
                                // swipe, delta = 15 × 360 × 1.5 / 1080 = 7.
                                int delta = (int) (max * deltaY * 1.5 / mScreenHeight);
                                int volume = mGestureDownVolume + delta;
                                if (volume > max) {
                                    volume = max;
                                } else if (volume < 0) {
                                    volume = 0;
                                }
                                // The percentage shown is computed separately. With a start volume
                                // of 7 out of 15, the integer 700/15 gives 46, and adding 360 ×
                                // 150 / 1080 = 50 shows 96%.
                                int value = (int) (mGestureDownVolume * 100 / max + deltaY * 1.5 * 100 / mScreenHeight);
                                if (value > 100) {
                                    value = 100;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                showVolumeDialog(value, 100);
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                            } else if (mChangeBrightness && !PlayerSettings.instance().getUseBrightness()) {
                                deltaY = -deltaY;
                                int delta = (int) (255 * deltaY * 1.5 / mScreenHeight);
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                // The 0–255 sum is mapped back to 0–1 for the window. The lower
                                // clamp is 0.01 rather than 0, and the upper clamp is 1.
                                if ((mGestureDownBrightness + delta) / 255 >= 1) {
                                    params.screenBrightness = 1;
                                    playerBrightness = params.screenBrightness;
                                } else if ((mGestureDownBrightness + delta) / 255 <= 0) {
                                    params.screenBrightness = 0.01f;
                                    playerBrightness = params.screenBrightness;
                                } else {
                                    params.screenBrightness = (mGestureDownBrightness + delta) / 255;
                                    playerBrightness = params.screenBrightness;
                                }

                                // The start brightness plus the swipe's share of 150% of the
                                // screen height, clamped to 0..100 for the dialog.
                                int value = (int) (mGestureDownBrightness * 100 / 255 + deltaY * 1.5 * 100 / mScreenHeight);
                                if (value > 100) {
                                    value = 100;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                showBrightnessDialog(value, 100);
                                getWindow().setAttributes(params);
                            }
                        }
                    }
                    break;
                // Ending a multi-touch only clears the flag, so a pinch never counts as a tap.
                // Otherwise the web panels close, a touch with no gesture toggles the overlay, and
                // a seek gesture is committed using the distance from the down point.
                case MotionEvent.ACTION_UP:
                    if (isMultiTouch) {
                        isMultiTouch = false;
                    } else {
                        bookmarkWebMod.close();
                        indexWebMod.close();
                        lectureWebMod.close();

                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            if (!mShowing) {
                                showOverlay(8000);
                            } else {
                                hideOverlay();
                            }
                        }

                        if (mChangePosition) {
                            if (!isViewScale) {
                                doSeekTouch(deltaX, true);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Does nothing when the system handles brightness. The dialog is built on first use, the value
     * is clamped to 0..100, and its fraction is stored as the player brightness. For example, 64
     * is stored as 0.64.
     */
    protected void showBrightnessDialog(int progress, int duration) {
        if (!PlayerSettings.instance().getUseBrightness()) {
            if (mBrightnessDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_brightness, null);

                mDialogBrightnessImageView = view.findViewById(R.id.brightness_image_tip);
                mDialogBrightnessTextView = view.findViewById(R.id.tv_brightness);
                mDialogBrightnessProgressBar = view.findViewById(R.id.brightness_progressbar);

                mBrightnessDialog = createDialogWithView(view);
            }
            if (!mBrightnessDialog.isShowing()) {
                mBrightnessDialog.show();
            }

            if (progress > 100) {
                progress = 100;
            } else if (progress < 0) {
                progress = 0;
            }

            mDialogBrightnessImageView.setBackgroundResource(R.drawable.ic_wb_sunny_white);
            mDialogBrightnessTextView.setText(progress + "%");
            mDialogBrightnessProgressBar.setProgress(progress);

            // Shares FADE_OUT_INFO with the info text. Callers pass 100 ms, so the dialog closes
            // about a tenth of a second after the last move event.
            playerHandler.removeMessages(HandlerType.FADE_OUT_INFO);
            playerHandler.sendEmptyMessageDelayed(HandlerType.FADE_OUT_INFO, duration);

            ConfigurationManager.setPlayerBrightness(getApplicationContext(), progress / 100f);
        }
    }

    private void dismissBrightnessDialog() {
        if (!PlayerSettings.instance().getUseBrightness()) {
            if (mBrightnessDialog != null) {
                try {
                    mBrightnessDialog.dismiss();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Built on first use and then reused. The icon is chosen from the raw value before clamping,
     * so zero or below shows the muted icon.
     */
    protected void showVolumeDialog(int progress, int duration) {
        if (mVolumeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_volume, null);

            mDialogVolumeImageView = view.findViewById(R.id.volume_image_tip);
            mDialogVolumeTextView = view.findViewById(R.id.tv_volume);
            mDialogVolumeProgressBar = view.findViewById(R.id.volume_progressbar);

            mVolumeDialog = createDialogWithView(view);
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }

        if (progress <= 0) {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.ic_volume_off_white);
        } else {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.ic_volume_up_white);
        }
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }

        mDialogVolumeTextView.setText(progress + "%");
        mDialogVolumeProgressBar.setProgress(progress);

        playerHandler.removeMessages(HandlerType.FADE_OUT_INFO);
        playerHandler.sendEmptyMessageDelayed(HandlerType.FADE_OUT_INFO, duration);
    }

    private void dismissVolumeDialog() {
        try {
            if (mVolumeDialog != null) {
                mVolumeDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the target time and the signed offset; a positive coef shows the forward icon, and
     * zero or negative shows the rewind icon.
     */
    private void showProgressDialog(float coef, String text, String seekTime, int duration) {
        if (mProgressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);

            mDialogCurrentTime = view.findViewById(R.id.tv_current);
            mDialogSeekTime = view.findViewById(R.id.tv_seek);
            mDialogIcon = view.findViewById(R.id.duration_image_tip);

            mProgressDialog = createDialogWithView(view);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        mDialogSeekTime.setText(seekTime);
        mDialogCurrentTime.setText(text);
        if (coef > 0) {
            mDialogIcon.setImageResource(R.drawable.ic_fast_forward);
        } else {
            mDialogIcon.setImageResource(R.drawable.ic_fast_rewind);
        }

        // Callers pass 100 ms, so the dialog closes shortly after the drag stops producing moves.
        playerHandler.removeMessages(HandlerType.FADE_OUT_INFO);
        playerHandler.sendEmptyMessageDelayed(HandlerType.FADE_OUT_INFO, duration);
    }

    private void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds a feedback popup centered on the screen that never takes focus or touches. The
     * gesture that opened it keeps reaching the player view underneath.
     */
    public Dialog createDialogWithView(View v) {
        Dialog dialog = new Dialog(this, R.style.dialog_control);
        dialog.setContentView(v);
        Window localWindow = dialog.getWindow();
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        localWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = localWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        localWindow.setAttributes(params);

        return dialog;
    }

    /**
     * Applies only when the restore preference is on and mAudioManager is still set;
     * completeDestroyApp calls it before clearing that field.
     */
    private void restoreHardwareSettings() {
        if (ConfigurationManager.getRestoreHardwareSettings(getApplicationContext())) {
            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoreVolume, 0);
            }
        }
    }

    /**
     * mAudioManager must already be set, which onCreate does; the volume is captured only when the
     * restore preference is on.
     */
    protected void getHardwareSettings() {
        if (ConfigurationManager.getRestoreHardwareSettings(getApplicationContext())) {
            restoreVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Milliseconds are stored as whole seconds. For example, 95,500 ms becomes "95". The whole
     * data object is then saved as the latest-played record.
     */
    private void saveLatestInfo(long durationTime, long playCurTime) {
        if (data == null) {
            return;
        }

        data.durationTime = Long.toString(durationTime / 1000);
        data.playCurTime = Long.toString(playCurTime / 1000);
        cb.addLatestInfo(data);
    }

    /**
     * Joins the non-blank bookmark start times with commas. For example, "10", "" and "75" give
     * "10,75". It returns an empty string when there is no data or no usable entry.
     */
    public String makeBookmarkList() {
        StringBuilder values = new StringBuilder();
        if (data == null) {
            return "";
        }

        for (BookmarkData bookmarkData : data.arrayListBookmark) {
            if (bookmarkData == null || !StringUtil.isNotBlank(bookmarkData.startTime)) {
                continue;
            }

            if (values.length() > 0) {
                values.append(",");
            }

            try {
                values.append(bookmarkData.startTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return values.toString();
    }

    /**
     * Builds the same comma-separated list from the index entries' start times.
     */
    public String makeIndexList() {
        StringBuilder values = new StringBuilder();
        if (data == null) {
            return "";
        }

        for (IndexData indexData : data.arrayListIndex) {
            if (indexData == null || !StringUtil.isNotBlank(indexData.startTime)) {
                continue;
            }
            if (values.length() > 0) {
                values.append(",");
            }

            try {
                values.append(indexData.startTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return values.toString();
    }

    /**
     * Opens the system overlay-permission page for this package with request code 9999.
     */
    private void showOverlayPermissionWindow() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        int OVERLAY_PERMISSION_REQ_CODE = 9999;
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
    }

    /**
     * A plain-text reply of "0" after trimming means the user was rejected. A toast is posted to
     * the main thread and the activity finishes. Any other reply, including null, is ignored.
     */
    private void parseAuthPlainResponse(String response) {
        if (response != null) {
            if (response.trim().equals("0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(getResources().getString(R.string.toast_fail_auth_user));
                    }
                });

                finishActivity();
            }
        }
    }

    /**
     * A missing code defaults to "1", and a missing message falls back to the auth-failure string.
     * Only code "0" toasts and finishes. A JSON read error is only logged.
     */
    private void parseAuthResponse(JSONObject obj) {
        if (obj != null) {
            try {
                String code = obj.has("code") ? obj.getString("code") : "1";
                final String message = obj.has("message") ? obj.getString("message") : getResources().getString(R.string.toast_fail_auth_user);

                if (StringUtil.equals(code, "0")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast(message);
                        }
                    });
                    finishActivity();
                }
            } catch (JSONException e) {
                Lib.log("auth response json fail: " + obj.toString());
            }
        }
    }

    /**
     * True only for a JSON body whose code is "1". A blank body, malformed JSON or a missing code
     * all give false.
     */
    private boolean parseLMSResponse(String response) {
        if (StringUtil.isNotBlank(response)) {
            try {
                boolean isOK = false;
                JSONObject json = new JSONObject(response);
                String code = json.has("code") ? json.getString("code") : null;
                isOK = StringUtil.equals(code, "1");
                return isOK;
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Progress is the current position as a truncated percentage of the duration. For example,
     * 30,000 out of 120,000 gives 25. A zero duration makes the float division NaN or Infinity,
     * which the int cast turns into 0 or Integer.MAX_VALUE. maxTime is stored only when the study
     * mod enforces a maximum; otherwise null is stored.
     */
    public void saveLMSInfoToLocalDB(long duration, long currentTime, long studyTime, long maxTime) {
        if (data == null) {
            return;
        }

        if (ZonePlayerData.isNotBlank(data.fileID)) {
            int progress = (int) (((float) currentTime / (float) duration) * 100.0f);

            if (player2 != null && player2.getStudyMod().isUseMaxTime()) {
                cb.saveStudyProgress(data.fileID + "", Long.toString(currentTime), Long.toString(studyTime), Long.toString(maxTime), progress);
            } else {
                cb.saveStudyProgress(data.fileID + "", Long.toString(currentTime), Long.toString(studyTime), null, progress);
            }
        }
    }

    /**
     * Saves the position as pause progress (in seconds) and the latest info before stopping the
     * mods, so a later restart can resume. player2 must be non-null. Unlike completeDestroyApp,
     * the auth mod is stopped with the current data.
     */
    protected void stopAllTimerScheduler(LmsMode lmsMode) {
        long duration = player2.duration();
        long currentTime = player2.currentTime();
        ConfigurationManager.setPauseProgress(getApplicationContext(), currentTime / 1000);
        saveLatestInfo(duration, currentTime);

        userAuthMod.stop(data);
        userDrmMod.stop();
        userLMSMod.stop(lmsMode);
        userStudyMod.stop();
        cancelScheduleSubtitle();
    }

    /**
     * Restarts the current quality's source from 0; passing "0" makes the continue time 0 even
     * though the dialog is not suppressed.
     */
    public synchronized void onAgainWatchingAtFirst() {
        resetPlayCompleteDialog();
        startLoadingAnimation();
        initVariables();
        preparePlayBack(data.arrayListMrl.get(data.videoQualityIndex).url, PlayerSettings.instance().getPlayerSourceTitle(THIS, data, TitleType.NORMAL), "0", false);
    }

    protected synchronized void resetPlayCompleteDialog() {
        if (mPlayCompleteDialog != null) {
            mPlayCompleteDialog.dismiss();
            mPlayCompleteDialog = null;
        }
    }

    /**
     * Every PlayerDialog uses the same fragment tag, and its result comes back through onDialog.
     */
    public synchronized void dialogFinishDialog() {
        if (isFinishing()) {
            return;
        }

        new PlayerDialog(PlayerDialog.STATE.DIALOG_FINISH_YES_NO, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void dialogError(int errorCode) {
        if (isFinishing()) {
            return;
        }

        new PlayerDialog(PlayerDialog.STATE.DIALOG_ERROR_FINISH, errorCode, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    public void dialogError(int errorCode, String msg) {
        if (isFinishing()) {
            return;
        }

        new PlayerDialog(PlayerDialog.STATE.DIALOG_ERROR_FINISH, errorCode, msg, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * The Play button tells the player the network state is allowed and restarts without the
     * mobile-network check; Finish closes the player.
     */
    public synchronized void dialogNetworkWarning() {
        if (isFinishing()) {
            return;
        }

        if (solahDialogOfNetwork != null) {
            solahDialogOfNetwork.dismiss();
        }

        solahDialogOfNetwork = PlayerSolahDialog.create(this)
                .setMessage(getString(R.string.dialog_message_network_warning))
                .setPositiveButton(getString(R.string.play), (dialog) -> restartPlayerStarterOfNetworkWarring())
                .setNegativeButton(getString(R.string.finish), (dialog) -> finishActivity())
                .setOnDismissListener((dialog) -> closeDialogOfNetwork())
                .build()
                .show();
    }

    /**
     * Used as the dismiss listener of every SolahDialog in this class. It clears the tracked
     * reference whichever of those dialogs is dismissed.
     */
    protected synchronized void closeDialogOfNetwork() {
        if (solahDialogOfNetwork != null) {
            solahDialogOfNetwork = null;
        }
    }

    /**
     * When the activity is not resumed, a toast carries the same message as well as the dialog.
     * Retry restarts the starter with its normal checks.
     */
    public synchronized void dialogNetworkIsNotEnabled() {
        if (isFinishing()) {
            return;
        }

        if (solahDialogOfNetwork != null) {
            solahDialogOfNetwork.dismiss();
        }

        String message = getString(R.string.dialog_message_network_is_not_enabled);
        if (!isActivityResume()) {
            toast(message);
        }

        solahDialogOfNetwork = PlayerSolahDialog.create(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.retry), (dialog) -> restartPlayerStarter())
                .setNegativeButton(getString(R.string.close), (dialog) -> finishActivity())
                .setOnDismissListener((dialog) -> closeDialogOfNetwork())
                .build()
                .show();
    }

    public synchronized void dialogAirplainMode() {
        if (solahDialogOfNetwork != null) {
            solahDialogOfNetwork.dismiss();
        }

        solahDialogOfNetwork = PlayerSolahDialog.create(this)
                .setMessage(getString(R.string.no_play_airplanemode))
                .setPositiveButton(getString(R.string.retry), (dialog) -> restartPlayerStarter())
                .setNegativeButton(getString(R.string.finish), (dialog) -> finishActivity())
                .setOnDismissListener((dialog) -> closeDialogOfNetwork())
                .build()
                .show();
    }

    /**
     * Both restart methods create a new PlayerStarter for this activity; this one also skips the
     * mobile-network check.
     */
    public synchronized void restartPlayerStarterOfNetworkWarring() {
        if (player2 != null) {
            player2.allowNetworkState();
        }
        new PlayerStarter((Dog2Activity) this).setNotCheckMobileNetwork().start();
    }

    public synchronized void restartPlayerStarter() {
        new PlayerStarter((Dog2Activity) this).start();
    }

    /**
     * The first failure in the activity's lifetime retries silently after one second. Later
     * failures show a dialog. HTTP 416 and the top-bit error have their own messages; any other
     * HTTP status or error type uses the unknown message. For example, HTTP 404 shows the unknown
     * message.
     */
    public synchronized void dialogRetrySource(PlayerErrorType errorType, int code) {
        if (solahDialogOfNetwork != null) {
            solahDialogOfNetwork.dismiss();
        }

        if (dialogRetrySourceCount == 0) {
            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // thread that has one. The restart itself is still pushed to the main thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartPlayerStarter();
                    }
                });
            }, 1000);
            dialogRetrySourceCount++;
            return;
        }

        String message = null;

        if (errorType == PlayerErrorType.HTTP_STATUS) {
            if (code == 416) {
                message = String.format(getString(R.string.retry_source_http_status), code);
            }
        } else if (errorType == PlayerErrorType.TOP_BIT_NOT_ZERO) {
            message = getString(R.string.retry_source_top_bit_not_zero);
        }

        if (StringUtil.isBlank(message)) {
            message = getString(R.string.retry_source_unknown);
        }

        solahDialogOfNetwork = PlayerSolahDialog.create(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.retry), (dialog) -> restartPlayerStarter())
                .setNegativeButton(getString(R.string.finish), (dialog) -> finishActivity())
                .setOnDismissListener((dialog) -> closeDialogOfNetwork())
                .build()
                .show();
    }

    /**
     * Pauses playback, removes any previous end dialog, and then decides the next step. Since &&
     * binds tighter than ||, a next source exists when nextData is non-blank and not "end", or
     * when either next-request field is non-blank. With the auto-next setting the next source
     * starts at once and no dialog appears; otherwise the dialog offers a next button or only
     * close and replay.
     */
    protected synchronized void dialogEndReached() {
        if (isFinishing()) {
            return;
        }

        if (player2 != null) {
            player2.pause();
        }

        // 팝업 호출 전에 기존 팝업을 제거
        resetPlayCompleteDialog();

        // 다음 혹은 뒤로 가기가 가능한 플레이어 컨텐츠의 다음 스텝을 결정한다.
        DialogEndReachedType type = DialogEndReachedType.NONE;
        if (StringUtil.isNotBlank(data.nextData) && !data.nextData.equals("end") || StringUtil.isNotBlank(data.cbRequestNextUrlData) || StringUtil.isNotBlank(data.requestNextURL)) {
            if (PlayerSettings.instance().getAutoNextMediaSourceWithoutDialog()) {
                new PlayerStarter(getActivity(), PlayerStarter.NextPreviousType.NEXT).start();
            } else {
                type = DialogEndReachedType.HAS_NEXT_SOURCE;
            }
        } else {
            type = DialogEndReachedType.NO_NEXT_SOURCE;
        }

        // 자동으로 다음 재생하는 경우 팝업을 띄우지 않음
        if (type == DialogEndReachedType.NONE) {
            return;
        }

        realDialogEndReached(type);
    }

    /**
     * Assembles the end dialog: close as the positive button, an optional replay-from-start
     * negative button, the message from PlayerSettings (which returns the builder to use), and a
     * play-next neutral button only when a next source exists.
     */
    protected void realDialogEndReached(DialogEndReachedType dialogEndReachedType) {
        mPlayCompleteDialog = PlayerSolahDialog.create(this)
                .setPositiveButton(PlayerSettings.instance().getResourceStringOfDialogEndReachedAtCloseBtn(getContext()), new SolahDialog.OnClickListener() {
                    @Override
                    public void onClick(SolahDialog dialog) {
                        if (player2 != null) {
                            player2.pause();
                        }
                        finishActivity();
                    }
                })
                .setOnDismissListener((dialog) -> closeDialogOfNetwork());

        if (PlayerSettings.instance().isReplayFirst()) {
            mPlayCompleteDialog.setNegativeButton(PlayerSettings.instance().getResourceStringOfDialogEndReachedAtReplayFirstBtn(getContext()), new SolahDialog.OnClickListener() {
                @Override
                public void onClick(SolahDialog dialog) {
                    playerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSeekBar.setProgress(0);
                            if (player2 != null) {
                                player2.play();
                            }
                            onAgainWatchingAtFirst();
                        }
                    });
                }
            });
        }

        // The builder returned by PlayerSettings replaces the one assembled above, and the next
        // button is added to that returned builder.
        mPlayCompleteDialog = PlayerSettings.instance().getEndReachedDialogMessage((Dog2Activity) this, data, mPlayCompleteDialog);

        if (dialogEndReachedType == DialogEndReachedType.HAS_NEXT_SOURCE) {
            mPlayCompleteDialog.setNeutralButton(PlayerSettings.instance().getResourceStringOfDialogEndReachedAtPlayNextBtn(getContext()), new SolahDialog.OnClickListener() {
                @Override
                public void onClick(SolahDialog dialog) {
                    // A direct next source starts a NEXT PlayerStarter after clearing the finished
                    // flag and the dialog. Otherwise the callback data is sent on a background
                    // thread through reqNextURLData.
                    if (StringUtil.isNotBlank(data.nextData) || StringUtil.isNotBlank(data.requestNextURL)) {
                        player2.setFinished(false);
                        resetPlayCompleteDialog();
                        new PlayerStarter(getActivity(), PlayerStarter.NextPreviousType.NEXT).start();
                    } else if (StringUtil.isNotBlank(data.cbRequestNextUrlData)) {
                        reqNextURLData();
                    }
                }
            });
        }

        mPlayCompleteDialog.build().show();
    }

    /**
     * The choice is handled in onDialog: 1 opens the store, and anything else cancels the last LMS
     * report and closes.
     */
    public void dialogUpdateAlert() {
        if (isFinishing()) {
            return;
        }

        new PlayerDialog(PlayerDialog.STATE.DIALOG_UPDATE_YES_NO, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    protected void dialogOverlayPermission() {
        if (isFinishing()) {
            return;
        }

        new PlayerDialog(PlayerDialog.STATE.DIALOG_OVERLAY_PERMISSION, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * The current decoder mode is preselected, and the chosen index goes to the subclass through
     * selectedDecoderMode.
     */
    private void dialogDecoderSetting() {
        if (isFinishing()) {
            return;
        }

        SingleChoiceDialog.getInstance(0, ConfigurationManager.getDecoderMode(getApplicationContext()), mDecoderSettingListener)
                .show(getSupportFragmentManager(), "SINGLE_CHOICE_DIALOG");
    }

    private final SingleChoiceDialogListener mDecoderSettingListener = new SingleChoiceDialogListener() {
        @Override
        public void onDialog(int STATE, int which) {
            selectedDecoderMode(which);
        }
    };

    /**
     * Lists data.arrayListMrl with the current quality index selected; data must be set before
     * this is called.
     */
    public void dialogVideoQualitySetting() {
        if (isFinishing()) {
            return;
        }

        SingleChoiceDialog.getInstance(1, data.videoQualityIndex, data.arrayListMrl, videoQualityListener)
                .show(getSupportFragmentManager(), "SINGLE_CHOICE_DIALOG");
    }

    /**
     * Persists and applies the chosen quality and updates the menu label, then saves the current
     * position in seconds as pause progress before stopping the player. The CHANGE_VIDEO_QUALITY
     * message then reloads the new quality's URL, resuming from that saved progress.
     */
    private final SingleChoiceDialogListener videoQualityListener = new SingleChoiceDialogListener() {
        @Override
        public void onDialog(int STATE, int which) {
            if (data != null) {
                ConfigurationManager.setVideoQualityIndex(IMGApplication.context, which);
                data.videoQualityIndex = which;

                btnQualityInMoreMenu.setText(PlayerSettings.instance().getPlayerSourceTitle(THIS, data, TitleType.NORMAL));
            }

            ConfigurationManager.setPauseProgress(getApplicationContext(), player2.currentTime() / 1000);
            player2.stop(true);
            playerHandler.sendEmptyMessage(HandlerType.CHANGE_VIDEO_QUALITY);
        }
    };

    // 0: sensor, 1: landscape, 2: portrait
    private void setRotation(int rotation) {
        // Values other than 0, 1 and 2 leave the requested orientation unchanged.
        switch (rotation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
    }

    /**
     * The menu drops down below the more button; callers keep the overlay up first so the menu
     * does not outlive its anchor's visibility.
     */
    protected void toggleShowMoreMenu() {
        if (mPwMoreMenu != null) {
            if (mPwMoreMenu.isShowing()) {
                mPwMoreMenu.dismiss();
            } else {
                mPwMoreMenu.showAsDropDown(mMore);
            }
        }
    }

    /**
     * All logging from this class goes to verbose with a fixed tag and prefix.
     */
    @Override
    protected void log(String text) {
        Log.v(">>>>>>", "[Base2Activity] " + text);
    }

    /**
     * The playback speed is read before the subtitle task starts and written back afterwards, so
     * it stays as it was.
     */
    protected synchronized void onPreparedOfPlayerHandler() {
        float speed = player2.getPlaybackSpeed();
        setSubtitlesBundles2();
        player2.setPlaybackSpeed(speed);
    }

    /**
     * Percent-encodes everything except letters, digits and the listed characters. Path and query
     * delimiters and existing % escapes pass through, while a space becomes %20.
     */
    private String parseEncodedURL(String path) {
        return Uri.encode(path, "@#&=*+-_.,:!?()/~'%");
    }

    /**
     * Runs on the thread pool executor, so the task does not queue behind other AsyncTasks using
     * the default serial executor.
     */
    private void setSubtitlesBundles2() {
        SubtitlesInitTask task = new SubtitlesInitTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads the entry's URL into a cache file. A result of 0 counts as success: the entry gets
     * the next ID and the file's absolute path. On failure the entry is dropped and the index is
     * returned unchanged. It runs on the subtitle task's background thread.
     */
    private int subtitlesCheck(int subtitlesIndex, ArrayList<SubtitlesData> arrayList, SubtitlesData subtitlesData) {
        File subtitlesPath = mSubtitlesFileMgr.createCacheFile(getApplicationContext(), subtitlesData.subtitlesURL);
        if (mSubtitlesFileMgr.getSubtitlesFile(subtitlesData.subtitlesURL, subtitlesPath) == 0) {
            subtitlesData.subtitlesID = subtitlesIndex;
            subtitlesData.subtitlesPath = subtitlesPath.getAbsolutePath();
            arrayList.add(subtitlesData);
            subtitlesIndex += 1;
        }
        return subtitlesIndex;
    }

    /**
     * Resumes the new quality from the pause progress (in seconds) saved before the switch; the
     * continue dialog is not suppressed here unless the content's continueAlert is 0.
     */
    private void setContentsByVideoQuality(MrlData mrlData) {
        preparePlayBack(mrlData.url, mrlData.title, Long.toString(ConfigurationManager.getPauseProgress(getApplicationContext())), false);
    }

    public SourceData parseSourceData(ZonePlayerData tempData) {
        MrlData mrlData = tempData.arrayListMrl.get(tempData.videoQualityIndex);

        // Same conversion as preparePlayBack: blank, "0" or non-numeric playCurTime gives 0,
        // otherwise seconds × 1000. It does not touch the title view or the dialog flag.
        long playbackContinueTime = 0;
        if (StringUtil.isNotBlank(tempData.playCurTime) && !StringUtil.equals(tempData.playCurTime, "0")) {
            try {
                playbackContinueTime = Long.parseLong(tempData.playCurTime);
            } catch (NumberFormatException e) {
                playbackContinueTime = 0;
            }
        }

        long playbackContinueTimeMS = 0;
        if (playbackContinueTime > 0) {
            playbackContinueTimeMS = playbackContinueTime * 1000;
        }

        SourceData sourceData = new SourceData();
        sourceData.source(tempData, mrlData.url, mrlData.title, tempData.courseName, tempData.imageURL);
        sourceData.setCurrentTime(playbackContinueTimeMS);

        return sourceData;
    }

    /**
     * Shows the current data's preroll image via the handler, then blocks the calling thread for
     * tempData's preroll time. For example, "3" waits 3,000 ms. A non-numeric time waits 400 ms,
     * and a blank one does not wait.
     */
    public void patchPreroll(ZonePlayerData tempData) {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                ZonePlayerData zonePlayerData = getZonePlayerData();
                if (zonePlayerData == null) {
                    return;
                }

                showPreroll(zonePlayerData.prerollUrl);
            }
        });

        if (StringUtil.isNotBlank(tempData.prerollTime)) {
            long prerollTimeMS = 400;
            try {
                int prerollTime = Integer.parseInt(tempData.prerollTime);
                prerollTimeMS = prerollTime * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(prerollTimeMS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new data is assigned before the version check, so it is in place even when the update
     * dialog appears.
     */
    public void setZonePlayerData(ZonePlayerData data) {
        this.data = data;

        if (StringUtil.isNotBlank(data.reqVersion)) {
            if (Lib.isLowerReqVersion(getApplicationContext(), data.reqVersion)) {
                dialogUpdateAlert();
            }
        }
    }

    /**
     * Handles a newly set source. UI work is posted to the handler: the skip buttons appear at
     * once only when a previous or next source exists and no reveal delay is set, the bookmark bar
     * hides if unused, the quality label refreshes, and the speed controls follow the speed
     * setting. It then seeds the study time and the max-time rule, and starts the delayed reveal.
     */
    protected void onChangeStatusSetSource() {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                ZonePlayerData zonePlayerData = getZonePlayerData();
                if (zonePlayerData == null) {
                    return;
                }

                mSkipPervSource.setVisibility(View.INVISIBLE);
                if ((StringUtil.isNotBlank(zonePlayerData.prevData) || StringUtil.isNotBlank(zonePlayerData.requestPrevURL)) && zonePlayerData.nextVisibleTime <= 0) {
                    mSkipPervSource.setVisibility(View.VISIBLE);
                }

                mSkipNextSource.setVisibility(View.INVISIBLE);
                if ((StringUtil.isNotBlank(zonePlayerData.nextData) || StringUtil.isNotBlank(zonePlayerData.requestNextURL) || StringUtil.isNotBlank(zonePlayerData.cbRequestNextUrlData)) && zonePlayerData.nextVisibleTime <= 0) {
                    mSkipNextSource.setVisibility(View.VISIBLE);
                }

                if (!isUseBookmark(zonePlayerData)) {
                    mOverlayControllerLeft.setVisibility(View.INVISIBLE);
                }

                btnQualityInMoreMenu.setText(PlayerSettings.instance().getPlayerSourceTitle(THIS, zonePlayerData, TitleType.NORMAL));

                if (!isEnableSpeedPlayer()) {
                    mOverlayControllerRight.startAnimation(mFadeOut);
                    mOverlayControllerRight.setVisibility(View.INVISIBLE);
                } else {
                    mOverlayControllerRight.startAnimation(mFadeIn);
                    mOverlayControllerRight.setVisibility(View.VISIBLE);
                }
            }
        });

        player2.getStudyMod().setStudyTime(data.studyTime);

        // progressTimeExit takes priority over progressTime as the furthest position the learner
        // may seek to; with neither set, the limit is disabled.
        if (StringUtil.isNotBlank(data.progressTime) || StringUtil.isNotBlank(data.progressTimeExit)) {
            String progressTime = StringUtil.isNotBlank(data.progressTimeExit) ? data.progressTimeExit : data.progressTime;
            player2.getStudyMod().enableMaxTime(progressTime);
        } else {
            player2.getStudyMod().disableMaxTime();
        }

        startSkipNextViewTimer();
    }

    /**
     * When nextVisibleTime is positive, a one-shot Timer reveals the skip buttons after that many
     * seconds. For example, 30 reveals them after 30,000 ms. The reveal runs on the main thread
     * and reads `data` when it fires, so it reflects whatever content is loaded then.
     */
    private void startSkipNextViewTimer() {
        if (data.nextVisibleTime > 0) {
            Timer skipTimer = new Timer();
            skipTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the activity may already be finishing when the timer fires
                            if (isFinishing()) {
                                return;
                            }

                            // The same availability rules as onChangeStatusSetSource, without the
                            // delay condition.
                            if ((StringUtil.isNotBlank(data.prevData) || StringUtil.isNotBlank(data.requestPrevURL))) {
                                mSkipPervSource.setVisibility(View.VISIBLE);
                            }
                            if ((StringUtil.isNotBlank(data.nextData) || StringUtil.isNotBlank(data.requestNextURL) || StringUtil.isNotBlank(data.cbRequestNextUrlData))) {
                                mSkipNextSource.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, data.nextVisibleTime * 1000);
        }
    }

    public abstract boolean isCalledPause();

    /**
     * Stops the current session's timers, then parses the new lecture on a single-thread executor
     * and continues on the main thread. A downloaded copy redirects the chosen quality URL to the
     * local HTTP port. An outdated app shows the update dialog and stops. Playback starts only
     * when the launching intent's action is ACTION_VIEW, without the continue dialog.
     */
    public void goLectureUrl(String url) {
        stopAllTimerScheduler(LmsMode.CLOSE);
        Log.d("goLectureUrl", "Starting goLectureUrl method.");

        IntentDataParserImpl intentDataParser = IntentDataParser.instance(getApplicationContext());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            Log.d("goLectureUrl", "Parsing request contents.");
            ZonePlayerData data = intentDataParser.parseRequestContents(null, url);

            handler.post(() -> {
                Log.d("goLectureUrl", "Finished parsing request contents.");
                if (data != null) {
                    ZoneDownloadData fileInfoDetail = cb.getFileInfoDetail(data.courseID, data.lectureID);
                    if (fileInfoDetail.filePath != null) {
                        data.arrayListMrl.get(data.videoQualityIndex).url = "http://localhost:" + IMGApplication.mZoneHttpDPort + fileInfoDetail.filePath;
                    }

                    if (StringUtil.isNotBlank(data.reqVersion)) {
                        if (Lib.isLowerReqVersion(getApplicationContext(), data.reqVersion)) {
                            dialogUpdateAlert();
                            return;
                        }
                    }

                    // The new data is installed, the bookmark panel resets, and the old subtitle
                    // loop stops before the new source is prepared.
                    setZonePlayerData(data);
                    bookmarkWebMod.reset();
                    cancelScheduleSubtitle();

                    if ((getIntent().getAction() != null) && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                        MrlData mrlData = data.arrayListMrl.get(data.videoQualityIndex);
                        Log.d("goLectureUrl", "Preparing playback.");
                        preparePlayBack(mrlData.url, PlayerSettings.instance().getPlayerSourceTitle(THIS, data, TitleType.NORMAL), data.playCurTime, true);
                    }
                } else {
                    Log.e("goLectureUrl", "Data parsing resulted in null.");
                }
            });
        });
    }

    /**
     * "end" means there is no further lecture: the dialog offers close only, or replay and close,
     * depending on isPlayCompleteAgain. Any other result shows a network notice when offline. When
     * online it shows either a finishing error dialog, handled by onDialog, or a data-error notice
     * that only stops the loading spinner.
     */
    public void onPostExecuteErorr(String result) {
        if (result.equals("end")) {
            SolahDialog dialog = PlayerSolahDialog.create(this);

            if (PlayerSettings.instance().isPlayCompleteAgain()) {
                dialog.setMessage(getString(R.string.dialog_message_end_lecture));
                dialog.setPositiveButton(getString(R.string.close), new SolahDialog.OnClickListener() {
                    @Override
                    public void onClick(SolahDialog dialog) {
                        finishActivity();
                    }
                });
            } else {
                dialog.setMessage(getString(R.string.dialog_message_end_lecture));
                dialog.setNeutralButton(getString(R.string.replay), new SolahDialog.OnClickListener() {
                    @Override
                    public void onClick(SolahDialog dialog) {
                        playerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSeekBar.setProgress(0);

                                if (player2 != null) {
                                    player2.play();
                                }
                            }
                        });

                        // Runs immediately on the click, so the restart begins before the posted
                        // seek-to-zero and play runnable.
                        onAgainWatchingAtFirst();
                    }
                });
                dialog.setPositiveButton(getString(R.string.play_close), new SolahDialog.OnClickListener() {
                    @Override
                    public void onClick(SolahDialog dialog) {
                        finishActivity();
                    }
                });
            }

            dialog.setOnDismissListener((_dialog) -> closeDialogOfNetwork());
            dialog.show();
        } else {
            if (!Lib.isNetworkAvailable(getApplicationContext())) {
                PlayerSolahDialog.create(this)
                        .setMessage(getString(R.string.dialog_message_network_is_not_enabled))
                        .setNeutralButton(getString(R.string.ok), new SolahDialog.OnClickListener() {
                            @Override
                            public void onClick(SolahDialog dialog) {
                                dialog.dismiss();
                                stopLoadingAnimation();
                            }
                        })
                        .setOnDismissListener((_dialog) -> closeDialogOfNetwork())
                        .show();
            } else {
                if (PlayerSettings.instance().isPlayCompleteAgain()) {
                    dialogError(-1, getString(R.string.dialog_message_data_info_error));
                } else {
                    PlayerSolahDialog.create(this)
                            .setMessage(getString(R.string.dialog_message_data_error))
                            .setPositiveButton(getString(R.string.ok), new SolahDialog.OnClickListener() {
                                @Override
                                public void onClick(SolahDialog dialog) {
                                    dialog.dismiss();
                                    stopLoadingAnimation();
                                    player2.isFinished();
                                }
                            })
                            .setOnDismissListener((_dialog) -> closeDialogOfNetwork())
                            .show();
                }
            }
        }
    }


    /**
     * listener
     */
    private final View.OnClickListener mMoreMenuListener = new View.OnClickListener() {
        // The overlay is kept up for an hour while the menu is open; hideOverlay dismisses the
        // menu when the overlay goes.
        @Override
        public void onClick(View v) {
            showOverlay(OVERLAY_INFINITE);
            toggleShowMoreMenu();
        }
    };

    /**
     * A range-seek variant: the released value is treated as an Integer position in milliseconds,
     * and moving the range keeps the overlay up.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener mSeekBarListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(RangeSeekBar seekBar, Object seekBarValue) {
            mDragging = false;
            showOverlay(8000);
            hideInfo();
            int progress = (Integer) seekBarValue;
            player2.seekTo(progress);
        }

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar seekBar, Object minRowPosition, Object maxRowPosition) {
            mDragging = true;
            showOverlay(OVERLAY_INFINITE);
        }
    };

    /**
     * The index start time is in seconds, so "90" seeks to 90,000 ms. If it is not numeric, the
     * list position itself becomes the seek target.
     */
    private final IndexSelectListener mIndexSelectListener = new IndexSelectListener() {
        @Override
        public void onSelectIndex(int position, IndexData indexData) {
            long progress = position;
            try {
                progress = Integer.parseInt(indexData.startTime) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            player2.seekTo((int) progress);
        }
    };

    /**
     * Remembers whether playback was running, pauses, and asks for confirmation. OK stops all
     * timers and starts the previous source; Cancel resumes only if it was playing before.
     */
    private final View.OnClickListener mSkipPrevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean playpause = player2.isPlaying();
            player2.pause();
            PlayerSolahDialog.create(THIS)
                    .setMessage(getString(R.string.dialog_message_skip_prev))
                    .setNeutralButton(getString(R.string.ok), new SolahDialog.OnClickListener() {
                        @Override
                        public void onClick(SolahDialog dialog) {
                            dialog.dismiss();
                            stopAllTimerScheduler(LmsMode.CLOSE);
                            new PlayerStarter(getActivity(), PlayerStarter.NextPreviousType.PREVIOUS).start();
                        }
                    })
                    .setPositiveButton(getString(R.string.cancel), new SolahDialog.OnClickListener() {
                        @Override
                        public void onClick(SolahDialog dialog) {
                            if (playpause && player2 != null) {
                                player2.play();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener((dialog) -> closeDialogOfNetwork())
                    .show();
        }
    };

    /**
     * Same flow as the previous-source button, for the next source.
     */
    private final View.OnClickListener mSkipNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean playpause = player2.isPlaying();
            player2.pause();
            PlayerSolahDialog.create(THIS)
                    .setMessage(getString(R.string.dialog_message_skip_next))
                    .setNeutralButton(getString(R.string.ok), new SolahDialog.OnClickListener() {
                        @Override
                        public void onClick(SolahDialog dialog) {
                            dialog.dismiss();
                            stopAllTimerScheduler(LmsMode.CLOSE);
                            new PlayerStarter(getActivity(), PlayerStarter.NextPreviousType.NEXT).start();
                        }
                    })
                    .setPositiveButton(getString(R.string.cancel), new SolahDialog.OnClickListener() {
                        @Override
                        public void onClick(SolahDialog dialog) {
                            if (playpause && player2 != null) {
                                player2.play();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener((dialog) -> closeDialogOfNetwork())
                    .show();
        }
    };

    private final View.OnClickListener mFastRewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player2 != null) {
                player2.fastRewind();
            }
        }
    };

    private final View.OnClickListener mFastForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player2 != null) {
                player2.fastForward();
            }
        }
    };

    /**
     * The alert timer follows play and pause, so it counts only while playing.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player2 != null) {
                if (player2.isPlaying()) {
                    player2.pause();
                    alertPlayMod.stopTimer();
                } else {
                    player2.play();
                    alertPlayMod.start();
                }
            }

            showOverlay(8000);
        }
    };

    /**
     * The flag changes before lockScreen or unlockScreen runs, because both depend on its new
     * value.
     */
    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLocked) {
                mLocked = false;
                unlockScreen();
            } else {
                mLocked = true;
                lockScreen();
            }
        }
    };

    /**
     * Toggles caption visibility with XOR; it does nothing until the subtitle text view exists.
     */
    private final View.OnClickListener mClosedCaptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subtitleMod.getStrokeTextView() != null) {
                isViewClosedCaption ^= true;
                if (isViewClosedCaption) {
                    subtitleMod.getStrokeTextView().setVisibility(View.VISIBLE);
                } else {
                    subtitleMod.getStrokeTextView().setVisibility(View.GONE);
                }
            }
        }
    };

    private final View.OnClickListener mFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogFinishDialog();
        }
    };

    /**
     * Any zoom is reset first because changeSurfaceSize ignores the zoom scale. The mode then
     * advances, wrapping from 6 (original) back to 0 (best fit), the surface is recomputed, and
     * the mode's label and icon are shown.
     */
    private final View.OnClickListener mRatioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOverlay(8000);
            initSurfaceScale();

            if (mCurrentSize < SURFACE_ORIGINAL) {
                mCurrentSize++;
            } else {
                mCurrentSize = 0;
            }

            changeSurfaceSize();
            switch (mCurrentSize) {
                case SURFACE_BEST_FIT:
                    showInfo(R.string.surface_best_fit, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen);
                    break;
                case SURFACE_FIT_HORIZONTAL:
                    showInfo(R.string.surface_fit_horizontal, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen_horizon);
                    break;
                case SURFACE_FIT_VERTICAL:
                    showInfo(R.string.surface_fit_vertical, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen_vertical);
                    break;
                case SURFACE_FILL:
                    showInfo(R.string.surface_fill, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen_full);
                    break;
                case SURFACE_16_9:
                    showInfo(R.string.surface_16_9, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen_169);
                    break;
                case SURFACE_4_3:
                    showInfo(R.string.surface_4_3, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen_43);
                    break;
                case SURFACE_ORIGINAL:
                    showInfo(R.string.surface_original, 1000);
                    mRatio.setImageResource(R.drawable.ic_player_screen_center);
                    break;
            }

            showOverlay(8000);
        }
    };

    /**
     * Only acts while zoomed: it restores the fitted size for the current aspect mode.
     */
    private final View.OnClickListener mZoomResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isViewScale) {
                initSurfaceScale();
                changeSurfaceSize();
                showInfo("100%", 1000);
            }
        }
    };

    private final View.OnClickListener mRepeatListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showOverlay(8000);
            setRepeatSection();
        }
    };

    /**
     * Closes the more menu if it is open, then hands off to the subclass.
     */
    private final View.OnClickListener soundPlayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(mPwMoreMenu == null || !mPwMoreMenu.isShowing())) {
                mPwMoreMenu.dismiss();
            }
            onClickedSoundPlayer();
        }
    };

    /**
     * Opens or closes the language picker from the more menu, hiding the overlay when it opens; it
     * does nothing when no subtitles are loaded.
     */
    private final View.OnClickListener mSubtitlesMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subtitleMod.getExistSubtitles()) {
                if (mPwSubtitles != null) {
                    if (mPwSubtitles.isShowing()) {
                        mPwSubtitles.dismiss();
                    } else {
                        mPwSubtitles.showAtLocation(mMore, Gravity.CENTER, 0, 0);
                        hideOverlay();
                    }
                }
            }
        }
    };

    /**
     * The picker's own close button; unlike the menu row, opening from here leaves the overlay as
     * it is.
     */
    private final View.OnClickListener mSubtitlesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subtitleMod.getExistSubtitles()) {
                if (mPwSubtitles != null) {
                    if (mPwSubtitles.isShowing()) {
                        mPwSubtitles.dismiss();
                    } else {
                        mPwSubtitles.showAtLocation(mMore, Gravity.CENTER, 0, 0);
                    }
                }
            }
        }
    };

    /**
     * Stores the choice in data.subtitlesIndex and refreshes whichever engine the preference
     * selects, the same choice made in SubtitlesInitTask. The label is then updated on the main
     * thread.
     */
    private final SubtitlesLangSelectListener mLangSelectedListener = new SubtitlesLangSelectListener() {
        @Override
        public void onSelectSubtitlesLang(int position, String subtitlesLang) {
            data.subtitlesIndex = position;
            if (ConfigurationManager.getSubtitlesTrack(getApplicationContext())) {
                mediaTimeTrack.refreshSubtitles(data.subtitlesIndex);
            } else {
                mSmiTrack.refreshSubtitles(data.subtitlesIndex);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subtitleMod.setTvSubtitlesTitle(data);
                }
            });
        }
    };

    /**
     * Created with the instance, before onCreate. It runs the timed UI work by message type:
     * REPEAT_MODE re-posts itself every second while repeat is on, SCHEDULE_SUBTITLE feeds the
     * player time to the subtitle engine every 500 ms while player2 exists, and INIT_LIST fills
     * the bookmark lists one second after setPreparedUi.
     */
    public DogPlayerHandler playerHandler = new DogPlayerHandler(new DogPlayerHandler.DogPlayerHandlerListener() {
        @Override
        public void handleMessage(HandlerType type, Message msg, WeakHandler handler) {
            switch (type) {
                // A prepare failure shows the finishing error dialog with code 100 and a fixed
                // message.
                case PREPARED_ERROR:
                    String failText = "콘텐츠 URL 혹은 네트워크 상태를 확인해 주세요.";
                    dialogError(100, failText);
                    break;
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case FADE_OUT:
                    hideOverlay();
                    break;
                case FADE_OUT_INFO:
                    fadeOutInfo();
                    break;
                case REPEAT_MODE:
                    if (mRepeatMode) {
                        monitorRepeatEnd();
                        // monitorRepeatEnd has just removed any pending REPEAT_MODE, so this
                        // re-post is the only one queued.
                        handler.sendMessageDelayed(playerHandler.obtainMessage(HandlerType.REPEAT_MODE), 1000);
                    }
                    break;
                case INIT_LIST:
                    bookmarkMod.initList(data, data.arrayListBookmark, data.arrayListIndex);
                    bookmarkWebMod.initList(data, data.arrayListBookmark);
                    break;
                case SCHEDULE_SUBTITLE:
                    if (player2 != null) {
                        if (ConfigurationManager.getSubtitlesTrack(Yesterday2Activity.this)) {
                            mediaTimeTrack.onTimedEvent(data.subtitlesIndex, player2.currentTime());
                        } else {
                            mSmiTrack.onTimedEvent(data.subtitlesIndex, player2.currentTime());
                        }
                        playerHandler.sendEmptyMessageDelayed(HandlerType.SCHEDULE_SUBTITLE, 500);
                    }
                    break;
                // The quality index was updated by videoQualityListener before this message was
                // sent.
                case CHANGE_VIDEO_QUALITY:
                    MrlData mrlData = data.arrayListMrl.get(data.videoQualityIndex);
                    setContentsByVideoQuality(mrlData);
                    break;
            }
        }
    });

    /**
     * seek bar event
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // Dragging keeps the overlay up for an hour. On release, the overlay returns to the
        // keyboard timeout and the time label is hidden. The seek is clamped to the study maximum
        // when that rule is active, with a toast.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            showOverlay(OVERLAY_INFINITE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
            hideInfo();
            int progress = seekBar.getProgress();

            if (player2.getStudyMod().isUseMaxTime()) {
                if (progress > player2.getStudyMod().getMaxTime()) {
                    player2.seekTo(player2.getStudyMod().getMaxTime());
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    player2.seekTo(progress);
                }
            } else {
                player2.seekTo(progress);
            }
        }

        // Only user drags show the time label, which stays up with no timeout until release.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                showInfo(Lib.millisToString(progress));
            }
        }
    };

    /**
     * Bridges MultiSmiTrack to this screen. scheduleUpdate starts parsing with or without an
     * explicit encoding. onPrepared with a parsed list marks subtitles as present, fills the
     * picker with titles, and starts the polling loop. onData renders a cue as HTML. Time is fed
     * by the SCHEDULE_SUBTITLE loop, so getCurrentTimeUs and the notification methods do nothing.
     */
    private class PlayerMediaTimeProvider implements kr.ixtevio.lib.zoneplayer.subtitles.MediaTimeProvider {
        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, String SubtitlesPath, String encode, String ENCODE) {
            if (StringUtil.isNotBlank(encode)) {
                listener.initialize(SubtitlesPath, encode, ENCODE);
            } else {
                listener.initialize(SubtitlesPath, ENCODE);
            }
        }

        /**
         * The list-based form passes the already resolved subtitle entries to the listener.
         */
        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> arrayListSubtitles) {
            if (listener != null) {
                listener.initialize(arrayListSubtitles);
            }
        }

        /**
         * The single-file form only marks subtitles as present on code 0 and does not start
         * polling.
         */
        @Override
        public void onPrepared(int code) {
            if (code == 0) {
                subtitleMod.setExistSubtitles(true);
            }
        }

        @Override
        public void onPrepared(int code, final ArrayList<SubtitlesData> parsedData) {
            if (code == 0) {
                subtitleMod.setExistSubtitles(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> arrayList = new ArrayList<String>();
                        for (int i = 0; i < parsedData.size(); i++) {
                            arrayList.add(parsedData.get(i).subtitlesTitle);
                        }
                        subtitleMod.getSubtitlesAdapter().setSubtitlesList(arrayList);

                        // Only a non-zero saved language index triggers a refresh after the list
                        // is filled.
                        if (data.subtitlesIndex > 0) {
                            mSmiTrack.refreshSubtitles(data.subtitlesIndex);
                        }
                    }
                });
                scheduleSubtitleListener();
            }
        }

        @Override
        public void onData(SmiData smiData) {
            subtitleMod.getStrokeTextView().setText(Html.fromHtml(smiData.getText()));
        }

        /**
         * Always 0; the engine's time comes from onTimedEvent calls, not from this provider.
         */
        @Override
        public long getCurrentTimeUs(boolean b, boolean b1) throws IllegalStateException {
            return 0;
        }

        @Override
        public void notifyAt(long arg, OnMediaTimeListener listener) {
        }

        @Override
        public void cancelNotifications(OnMediaTimeListener listener) {
        }
    }

    /**
     * Field initializers run when the instance is constructed, before onCreate, so these engines
     * and providers exist before any subtitle task uses them.
     */
    protected PlayerMediaTimeProvider mMediaTimeProvider = new PlayerMediaTimeProvider();
    protected MultiSmiTrack mSmiTrack = new MultiSmiTrack();

    /**
     * Bridges MediaTimeTrack. It passes the application context when initializing, receives
     * language names directly for the picker, restores a non-zero saved index, and starts polling.
     * cancelNotifications stops the listener.
     */
    private class PlayerMediaTimeProvider2 implements MediaTimeProvider {
        @Override
        public void scheduleUpdate(MediaTimeProvider.OnMediaTimeListener listener, ArrayList<SubtitlesData> arrayListSubtitles) {
            if (listener != null) {
                listener.initialize(getApplicationContext(), arrayListSubtitles);
            }
        }

        @Override
        public void onPrepared(int code, final ArrayList<String> langList) {
            if (code == 0) {
                subtitleMod.setExistSubtitles(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> arrayList = new ArrayList<String>();
                        arrayList.addAll(langList);
                        subtitleMod.getSubtitlesAdapter().setSubtitlesList(arrayList);


                        if (data.subtitlesIndex > 0) {
                            mediaTimeTrack.refreshSubtitlesReserved(data.subtitlesIndex);
                        }
                    }
                });
                scheduleSubtitleListener();
            }
        }

        @Override
        public void onData(SubtitlesCue smiData) {
            String text = smiData.getText();
            subtitleMod.getStrokeTextView().setText(Html.fromHtml(text));
        }

        @Override
        public void cancelNotifications(MediaTimeProvider.OnMediaTimeListener listener) {
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * The file manager receives the activity during construction, before onCreate has run.
     */
    protected PlayerMediaTimeProvider2 mediaTimeProvider2 = new PlayerMediaTimeProvider2();
    protected MediaTimeTrack mediaTimeTrack = new MediaTimeTrack();
    protected SubtitlesFileManager mSubtitlesFileMgr = new SubtitlesFileManager(this);

    public UserStudyMod getUserStudyMod() {
        return userStudyMod;
    }

    public UserDRMMod getUserDRMMod() {
        return userDrmMod;
    }

    public SubtitleMod getSubtitleMod() {
        return subtitleMod;
    }

    public BookmarkWebMod getBookmarkWebMod() {
        return bookmarkWebMod;
    }

    public RelativeLayout getRootLayout() {
        return mRootLayout;
    }

    public String getInfoUrl() {
        return infoURL;
    }

    /**
     * Subclasses open the popup player; forced is passed through unchanged.
     */
    public abstract boolean onClickedPopupPlayer(boolean forced);

    /**
     * Null checks let these run before initView has found the spinner.
     */
    protected void startLoadingAnimation() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    protected void stopLoadingAnimation() {
        if (mLoading != null) {
            mLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when the player reports prepared. It takes audio focus, hides the spinner, shows the
     * controls and the title, and shows the cover image only for MP3 sources. It fills the
     * bookmark lists after one second, starts the user mods, and loads subtitles. Finally it
     * starts the alert timer and prepares the audio mod.
     */
    protected void setPreparedUi() {
        changeAudioFocus(true);
        stopLoadingAnimation();
        showOverlay(8000);
        mTitleTextView.setText(player2 != null ? player2.getTitle() : "");

        if (ivImage != null) {
            // show the cover image only for audio sources
            if (data != null && data.imageURL != null && player2 != null && player2.getSourceType() == SourceType.MP3) {
                showPreroll(data.imageURL);
            } else {
                hidePreroll();
            }
        }

        if (data != null) {
            if (player2 != null) {
                player2.duration();
            }
            if (data.arrayListBookmark != null) {
                playerHandler.sendMessageDelayed(playerHandler.obtainMessage(HandlerType.INIT_LIST), 1000);
            }
        }

        // The study, LMS and DRM mods always start with the data; the auth mod starts only when
        // PlayerSettings enables it. The alert mod then receives the data as a new item.
        if (data != null) {
            userStudyMod.start(data);
            userLMSMod.start(data);
            userDrmMod.start(data);
            if (PlayerSettings.instance().isUserAuthMod()) {
                userAuthMod.start(data);
            }
            alertPlayMod.addAlertPlayItem(data);
        }

        // Starts the subtitle task while keeping the current speed, and then the alert timer.
        onPreparedOfPlayerHandler();
        alertPlayMod.start();
        audioMod.prepare();
    }

    /**
     * True while an end-of-media dialog built by realDialogEndReached is held;
     * resetPlayCompleteDialog clears it.
     */
    public synchronized boolean isPlayCompleteDialog() {
        return mPlayCompleteDialog != null;
    }

    /**
     * Sends the next-source callback data off the main thread. It reads data.cbRequestNextUrlData
     * when the thread runs, wraps it under a single JSON key, and posts it through
     * UserCallbackService with the given activity.
     */
    public class ReqNextURLData extends Thread {
        private Base2Activity activity;

        public ReqNextURLData(Base2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                json.put("cb-request-next-url-data", data.cbRequestNextUrlData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserCallbackService.sendActionCbNextSource(activity, json.toString());
        }
    }

    /**
     * Each call starts a new thread; nothing here limits concurrent requests.
     */
    private void reqNextURLData() {
        ReqNextURLData task = new ReqNextURLData(this);
        task.start();
    }

    /**
     * After the superclass switches to real online play, the fast-forward and rewind buttons are
     * removed from the layout on the main thread.
     */
    @Override
    public void setRealOnlinePlay() {
        super.setRealOnlinePlay();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFastForward != null) {
                    mFastForward.setVisibility(View.GONE);
                }

                if (mFastRewind != null) {
                    mFastRewind.setVisibility(View.GONE);
                }
            }
        });
    }
}
