/*
 * Base player activity that binds a DogPlayer to the on-screen surface and, at each pause, decides
 * whether playback continues in the background (media notification, popup window) or is paused and
 * later restored. Both lifecycle and surface callbacks call onBeginPlayer, which starts the player
 * only after the activity is resumed and a surface has been created at least once; later calls
 * either swap in a new player or only recheck networks. Click handlers and onPause set flags, the
 * popup Uri and the play state saved at pause, and onResume clears or applies them. Replacing the
 * player, whether for new data or a decoder change, moves the network state to the new player,
 * releases the old one and rebinds the media session. On destroy the receiver, popup, session and
 * service are torn down and the player is released on the main thread after a delay.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.v2.PlayerStarter;
import kr.ixtevio.lib.zoneplayer.service.DogMediaService;
import kr.ixtevio.lib.zoneplayer.service.devices.Screen;
import kr.ixtevio.lib.zoneplayer.service.notification.DogMediaSession;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerFactory;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.popupplayer.PopupDisplay;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerDisplayType;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.lms.LmsMode;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public abstract class Dog2Activity extends PlayerListener2Activity {

    public static final String SAVE_INTENT = "SAVE_INTENT";
    /**
     * Extra flags read by onNewIntent; INTENT_FROM_STATUS_SESSION is also put on the intent the
     * media session carries, built in onAfterCreate.
     */
    public static final String INTENT_FROM_STATUS_BAR = "INTENT_FROM_STATUS_BAR";
    public static final String INTENT_FROM_POPUP_PLAYER = "INTENT_FROM_POPUP_PLAYER";
    public static final String INTENT_WILL_BE_CLOSE_FROM_POPUP_PLAYER = "INTENT_WILL_BE_CLOSE_FROM_POPUP_PLAYER";
    public static final String INTENT_FOR_GO_LEACTURE_URL = "INTENT_FOR_GO_LEACTURE_URL";
    public static final String INTENT_FROM_STATUS_SESSION = "INTENT_FROM_STATUS_SESSION";

    /**
     * Set in onPause and never cleared in this class, so once the activity has paused,
     * loadInitializer returns early on every later call.
     */
    private boolean _isCalledPause = false;
    public boolean isCalledPause(){
        return _isCalledPause;
    }
    /**
     * Set by onUserLeaveHint and cleared in onResume; onPause uses it to tell a user leaving the
     * app apart from other reasons the activity pauses while the screen is on.
     */
    private boolean _onUserLeaveHint;
    /**
     * True only when onPause took the background-close branch; onStop then finishes the activity.
     */
    private boolean isBackground;
    private DogMediaSession mediaSession;
    private PopupDisplay popupDisplay;

    /**
     * Becomes true on the first full start in onBeginPlayer; after that, onBeginPlayer only
     * replaces the player or rechecks networks.
     */
    private boolean isInitialize = false;
    /**
     * Tracks whether the current player holds the surface holder, so a replacement player is
     * attached to the surface only when the old one was.
     */
    private boolean isConnectedSurfaceHolder;

    private boolean isSurfaceCreated;
    /**
     * Latches true on the first onSurfaceCreated; later surface creations only reattach the holder
     * instead of starting the player again.
     */
    private boolean isCalledSurfaceCreated;
    //---------------------------------------------------------------------------------------------
    // 로직 관련
    //---------------------------------------------------------------------------------------------

    private boolean isClickedSoundPlayer = false;
    /**
     * Uri taken from the launching intent when the popup player is chosen; null means no popup was
     * requested since the last resume, and the network dialogs stay hidden while it is set.
     */
    private Uri isClickedPopupPlayer = null;

    /**
     * Set by finishActivity before finishing, so the onPause that follows pauses playback instead
     * of moving it to a notification or popup.
     */
    private boolean isWillBeFinishActivity = false;

    /**
     * Play state captured before a pause. onResume uses it to play or pause, and
     * onPreparedOfPlayerHandler uses it while not resumed; null means nothing to restore.
     */
    private PlayerState playerStateOnPause = null;



    //---------------------------------------------------------------------------------------------
    // Activity Overrid
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system recreated the activity; it closes instead of
        // restoring, and onSaveInstanceState below writes nothing of its own.
        if(savedInstanceState != null) {
            finish();
            return;
        }

        onAfterCreate();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        log("onNewIntent");
        // The popup asks the activity to close: playback is paused and finishActivity marks the
        // activity as finishing.
        if(intent.getBooleanExtra(INTENT_WILL_BE_CLOSE_FROM_POPUP_PLAYER, false)){
            if(player2 != null) {
                player2.pause();
            }
            finishActivity();
        } else if(intent.getBooleanExtra(INTENT_FROM_POPUP_PLAYER, false) ||
                intent.getBooleanExtra(INTENT_FROM_STATUS_BAR, false) ||
                intent.getBooleanExtra(INTENT_FROM_STATUS_SESSION, false)){
            // 팝업플레이어에서 온 인텐트이거나 상태바 SoundPlayer 에서 인텐트 일때,
            // 음성플레이어 모드에서 미디어 데이터를 교체하지 않습니다.
        } else if(intent.getBooleanExtra(INTENT_FOR_GO_LEACTURE_URL, false)) {
            // The lecture URL is rebuilt as infoURL + "?" + infoURLData; a missing extra is
            // concatenated as the text "null".
            goLectureUrl(intent.getStringExtra("infoURL") + "?" + intent.getStringExtra("infoURLData"));
        } else {
            // Only intents with none of the flags above reach the parent's handling; the popup,
            // status bar and session cases fall through silently so the current media is kept.
            super.onNewIntent(intent);
        }
    }
    //---------------------------------------------------------------------------------------------
    // 내부 함수 설명
    //---------------------------------------------------------------------------------------------
    private void onAfterCreate() {
        // Runs only on a fresh create, after onCreate has ruled out a restored instance.
        setIsRunningPlayerStarter(true);

        if (isEnableSoundPlayer()) {
            Intent intent = getIntent();
            // The media session is created only when sound-player mode is enabled and the intent
            // has data; every later use null-checks mediaSession for that reason.
            if (intent != null && intent.getData() != null) {
                Intent pintent = new Intent(this, CustomPlayer.getPlayerClass());
                pintent.putExtra(INTENT_FROM_STATUS_SESSION, true);
                pintent.setData(intent.getData());
                // The session gets the player present at creation; each player swap later calls
                // setDogPlayer so the session follows the current instance.
                mediaSession = new DogMediaSession(this, player2, pintent);
            }
        }

        DogMediaService.startService(this);

        // Registers the exit broadcast receiver; onDestroy unregisters it through
        // stopActionExitPlayer.
        startActionExitPlayer();
    }


    @Override
    public void onRestart(){
        log("onRestart");
        super.onRestart();
    }

    @Override
    public void onStart(){
        log("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();

        surfaceView.setVisibility(View.VISIBLE);

        // Resuming ends any sound-player or popup hand-off, so these flags are reset before the
        // next onPause reads them.
        isClickedSoundPlayer = false;
        isClickedPopupPlayer = null;
        _onUserLeaveHint = false;

        // The popup and notification stand in for the activity only while it is hidden, so both
        // close once it is visible again.
        closePopup();
        closeNotification();
        // Does nothing until the surface has been created; once initialized and with no dialog
        // open, this only rechecks networks.
        onBeginPlayer(false);

        // Example: if onPause saw the player playing and paused it, STATE_PLAYING was saved and
        // playback resumes here; a saved STATE_PAUSED keeps it paused.
        if(playerStateOnPause != null) {
            if (playerStateOnPause == PlayerState.STATE_PLAYING) {
                player2.play();
            } else {
                player2.pause();
            }
            playerStateOnPause = null;
        }
        isBackground = false;
        //----------------------------------------------------------------------------------------------
        // App Overlay
        //----------------------------------------------------------------------------------------------
        showOverlay();
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();

        closeMoreMenu();

        // Hiding the surface and detaching the holder below keeps the player from rendering to a
        // surface that is going away; onSurfaceCreated reattaches it later.
        surfaceView.setVisibility(View.GONE);

        clearSurfaceHolder();

        // Cleared before the branches so only the branch taken decides what onResume will restore.
        playerStateOnPause = null;
        _isCalledPause = true;

        boolean playSoundOnScreenLockMode = ConfigurationManager.getPlaySoundOnScreenLockMode(this);

        // The first matching branch wins, so the order matters: background close, then finishing,
        // sound player, popup, no screen-off support, screen on, and screen off last.
        // isChangingConfigurations keeps rotation from counting as going to the background.
        if(PlayerSettings.instance().getBackgroundClose() && !isChangingConfigurations()) {
            // 백그라운드에서 완전 종료하기 모드입니다.
            isBackground = true;
            // Saves whether playback was running so onResume can restore it after the pause on the
            // next line.
            playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
            player2.pause();
        } else if(isWillBeFinishActivity) {
            // Activity를 완전 종료합니다.
            playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
            // Saved and paused the same way, although a finishing activity is not normally
            // resumed.
            player2.pause();
        } else if(isClickedSoundPlayer) {
            // 음성 플레이어를 클릭한 경우 - 음성모드 사용하기를 설정할 경우에만 활성화 할 수 있습니다.
            openNotification();

        } else if(isClickedPopupPlayer != null) {

            //팝업 플레이어를 클릭한 경우
            playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
            openPopup(isClickedPopupPlayer);
            openNotification();


        } else if(!Screen.canScreenOff()) {
            //화면 꺼짐을 사용하지 않는 경우
            playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
            player2.pause();
        } else if(!Screen.isScreenOff(this)) {
            // With the screen on but no leave hint, nothing is paused; the player keeps its
            // current state while something else covers the activity.
            if(_onUserLeaveHint) {
                PlayerDisplayType displayType = PlayerDisplayType.NONE;
                // On Android 12 and later, leaving the app while playing, or with the
                // always-show-notification setting on, can start the popup automatically;
                // onClickedPopupPlayer(false) stores the intent's Uri without going home again.
                if(((player2.isPlaying() || PlayerSettings.instance().isAlwaysShowNotification())) &&
                        isEnablePopupPlayer() &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && onClickedPopupPlayer(false)){
                    displayType = PlayerDisplayType.POPUP_PLAYER;
                    openPopup(isClickedPopupPlayer);
                    openNotification();
                }

                // If the popup could not open, for example because overlay permission is missing
                // or the intent has no data, playback is paused and its state saved.
                if(displayType == PlayerDisplayType.NONE) {
                    playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
                    player2.pause();
                }
            }
        } else {
            //- 화면이 꺼졌습니다.
            if(playSoundOnScreenLockMode){
                //화면 잠금 모드에서 음성 강의 듣기가 켜져있는 경우,
                openNotification();
            } else {
                //화면 잠금 모드에서 음성 강의 듣기가 꺼져있는 경우,
                playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
                player2.pause();
            }
        }

    }
    @Override
    public void onStop(){
        log("onStop");
        super.onStop();
        // Finishes only when onPause took the background-close branch, and checks the setting
        // again in case it changed in between.
        if(isBackground && PlayerSettings.instance().getBackgroundClose()) {
            finishActivity();
        }
    }
    @Override
    public void onDestroy(){
        log("onDestroy");
        super.onDestroy();
        stopActionExitPlayer();

        // Paused here and released later by DestoryThread, while the popup, session and service
        // are shut down right away.
        player2.pause();

        closePopup();

        if(mediaSession != null) {
            mediaSession.destory();
        }
        DogMediaService.stopService(this);
        // Passes the current player, so the thread releases the instance in use at destroy time
        // even if the field changes afterwards.
        DestoryThread dt = new DestoryThread(player2);
        dt.start();
    }



    @Override
    public void onUserLeaveHint() {
        log("onUserLeaveHint");
        _onUserLeaveHint = true;
        super.onUserLeaveHint();
    }
    @Override
    public void finishActivity() {
        // Set before super so that the onPause triggered by finishing sees it and pauses playback.
        isWillBeFinishActivity = true;
        super.finishActivity();
    }



    //---------------------------------------------------------------------------------------------
    // 내부 함수 구현
    //---------------------------------------------------------------------------------------------
    private void closeMoreMenu() {
        if (mPwMoreMenu != null && mPwMoreMenu.isShowing()) {
            mPwMoreMenu.dismiss();
        }
    }
    @Override
    protected synchronized void onClickedSoundPlayer() {
        // The flag blocks repeat clicks until onResume clears it; going home triggers onPause,
        // which then opens the notification and leaves playback running.
        if(isEnableSoundPlayer() && !isClickedSoundPlayer) {
            isClickedSoundPlayer = true;
            Screen.goHome(this);
        }
    }
    @Override
    public synchronized boolean onClickedPopupPlayer(boolean isUserAction) {
        log("onClickedPopupPlayer");

        closeMoreMenu();
        // Returns false without side effects when popup mode is off.
        if (!isEnablePopupPlayer()) {
            return false;
        }

        // Without overlay permission, only a user click shows the permission dialog; in both cases
        // playback is paused and false is returned.
        if(!Settings.canDrawOverlays(getApplicationContext())) {
            if(isUserAction) {
                dialogOverlayPermission();
            }
            player2.pause();
            return false;
        }

        Intent intent = getIntent();
        Uri getUri = intent != null ? intent.getData() : null;

        // Succeeds only once per resume and only when the launching intent has a Uri; a second
        // call before onResume returns false.
        if (isClickedPopupPlayer == null && getUri != null) {
            isClickedPopupPlayer = getUri;
            // A user click saves the play state and goes home, and onPause then opens the popup; a
            // call from onPause only stores the Uri.
            if(isUserAction) {
                playerStateOnPause = player2.isPlaying() ? PlayerState.STATE_PLAYING : PlayerState.STATE_PAUSED;
                Screen.goHome(this);
            }
            return true;
        }
        return false;
    }
    public synchronized void onBeginPlayer(boolean _shouldLoadNewData) {
        log("onBeginServicePlayer, isActivityResume: " + isActivityResume());

        // Both a resumed activity and a created surface are needed; onResume and onSurfaceCreated
        // each call this, so whichever comes second starts the player.
        if (!isActivityResume() || !isCalledSurfaceCreated) {
            return;
        }

        if (!isInitialize) {
            isInitialize = true;

            //---------------------------------------------------------------------------------------------
            // 서피스 뷰 + 플레이어 연결
            //---------------------------------------------------------------------------------------------

            player2.addDogPlayerListener(this);

            isConnectedSurfaceHolder = true;
            // Attached directly rather than through setSurfaceHolder, so the flag is set on the
            // line above.
            player2.setSurfaceHolder(surfaceHolder);

            // ---------------------------------------------------------------------------------------------
            // 소스 설정 + 미디어 정보 가져오기
            // ---------------------------------------------------------------------------------------------

            loadInitializer();

            // The first full start; the later branches reuse PlayerStarter to start again or to
            // recheck networks only.
            new PlayerStarter(this).start();

        } else if(_shouldLoadNewData) {

            // New data: bookmark state and the play-complete dialog are reset before a new player
            // is built from the current intent.
            bookmarkMod.reset();

            resetPlayCompleteDialog();

            DogPlayer o_newPlayer = DogPlayerFactory.createDogPlayerCompat(this, getIntent(), isAirplaneMode());

            if (player2 != null) {
                // The new player inherits the network state and the allow-network decision, so the
                // user is not asked about mobile data again.
                o_newPlayer.setNetworkState(player2.getNetworkState());
                if(player2.isAllowNetworkState2()) {
                    o_newPlayer.allowNetworkState();
                }
                // The old player drops the surface before release so the new one can take it.
                player2.clearSurfaceHolder(surfaceHolder);
                player2.release();
            }

            player2 = o_newPlayer;

            if (mediaSession != null) {
                mediaSession.setDogPlayer(o_newPlayer);
            }

            // Always true here, because this branch runs only after initialization; the surface is
            // reattached only if onPause has not detached it.
            if (isInitialize) {
                player2.addDogPlayerListener(this);
                if (isConnectedSurfaceHolder) {
                    player2.setSurfaceHolder(surfaceHolder);
                    initSurfaceScale();
                    changeSurfaceSize();
                    changeSurfaceScale();
                }
                new PlayerStarter(this).start();
            }

        } else if(!isPlayCompleteDialog() && solahDialogOfNetwork == null) {
            loadInitializer();
            new PlayerStarter(this).setCheckOnlyNetworks().start();
        }


    }

    private void loadInitializer() {
        // Skipped once onPause has run at least once, since _isCalledPause is never reset.
        if (isCalledPause()){
            return;
        }
        initSurfaceScale();

        //---------------------------------------------------------------------------------------------
        // 하드웨어 세팅
        //---------------------------------------------------------------------------------------------
        getHardwareSettings();
    }
    /**
     * Both helpers keep isConnectedSurfaceHolder in step with the player so that player swaps know
     * whether to reattach.
     */
    private synchronized void clearSurfaceHolder() {
        isConnectedSurfaceHolder = false;
        player2.clearSurfaceHolder(surfaceHolder);
    }
    private synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        isConnectedSurfaceHolder = true;
        player2.setSurfaceHolder(surfaceHolder);
    }

    @Override
    protected synchronized void onSurfaceCreated(SurfaceHolder surfaceHolder) {

        isSurfaceCreated = true;
        this.surfaceHolder = surfaceHolder;

        // First creation starts the player through onBeginPlayer; later creations, such as after
        // onPause, only reattach the holder to the existing player.
        if(!isCalledSurfaceCreated){
            isCalledSurfaceCreated = true;
            onBeginPlayer(false);
        } else {
            setSurfaceHolder(surfaceHolder);
        }
    }
    @Override
    protected synchronized void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag changes; the holder was already detached in onPause.
        isSurfaceCreated = false;
    }




    private synchronized void openNotification() {
        if(mediaSession != null) {
            mediaSession.open();
        }
    }

    private synchronized void closeNotification() {
        if(mediaSession != null) {
            mediaSession.close();
        }
    }

    private synchronized void openPopup(Uri uri) {
        // A popup display is created only when popup mode is enabled, but one created earlier is
        // still reused if the mode was later turned off.
        if(isEnablePopupPlayer()) {
            if(popupDisplay == null) {
                popupDisplay = new PopupDisplay(this);
            }
        }
        if(popupDisplay != null) {
            popupDisplay.openPopup(player2, uri);
        }
    }

    private synchronized void closePopup() {
        if(popupDisplay != null) {
            popupDisplay.closePopup();
        }
    }


    @Override
    protected synchronized void selectedDecoderMode(int decoderMode) {
        // Choosing the mode already in use does nothing, so no player is rebuilt.
        if (decoderMode != ConfigurationManager.getDecoderMode(getApplicationContext())) {
            ConfigurationManager.setDecoderMode(getApplicationContext(), decoderMode);
            Lib.toaster(getApplicationContext(), R.string.toast_decoder_changing);
            startLoadingAnimation();

            // The saved mode is used as an index into the decoder_option string array; mode 1
            // shows the second label in both text views.
            mDecoderTextView.setText(getResources().getStringArray(R.array.decoder_option)[ConfigurationManager.getDecoderMode(getApplicationContext())]);
            tvDecoderOption.setText(getResources().getStringArray(R.array.decoder_option)[ConfigurationManager.getDecoderMode(getApplicationContext())]);


            // Unlike onBeginPlayer, the new player is built from the chosen decoder mode rather
            // than from the intent.
            DogPlayer o_newPlayer = DogPlayerFactory.createDogPlayerCompat(this, decoderMode, isAirplaneMode());
            SourceData o_Source = new SourceData();
            if (player2 != null) {
                o_newPlayer.setNetworkState(player2.getNetworkState());
                if(player2.isAllowNetworkState2()) {
                    o_newPlayer.allowNetworkState();
                }
                // The old player's source is cloned before release, and its continue-time dialog
                // is turned off so the restart does not ask again.
                o_Source = player2.getCloneSourceData(); // 클론 & 복사
                o_Source.setDisableCotninueTimeDialog(true);
                player2.clearSurfaceHolder(surfaceHolder);
                player2.release();

            }

            player2 = o_newPlayer;

            if (mediaSession != null) {
                mediaSession.setDogPlayer(o_newPlayer);
            }

            if (isInitialize) {
                player2.addDogPlayerListener(this);
                if (isConnectedSurfaceHolder) {
                    player2.setSurfaceHolder(surfaceHolder);
                    initSurfaceScale();
                    changeSurfaceSize();
                    changeSurfaceScale();
                }

                // With no usable cloned source, the player starts fresh; otherwise timers are
                // reset and the cloned source is loaded directly.
                if(!o_Source.isEnable()){
                    new PlayerStarter(this).start();
                } else {
                    stopAllTimerScheduler(LmsMode.END); // 리셋한다.
                    player2.source2(o_Source);
                }
            }
        }
    }

    @Override
    protected synchronized void onPreparedOfPlayerHandler() {
        super.onPreparedOfPlayerHandler();

        // In the foreground it always passes true; in the background it passes true only if
        // playback was running when the activity paused.
        if(isActivityResume()) {

            player2.playContinueTime(true);
        } else {
            player2.playContinueTime(playerStateOnPause == PlayerState.STATE_PLAYING);
        }
    }

    @Override
    public void onChangePlayerState(PlayerState playerState) {
        // The session is updated before the parent, so the notification shows the new state as the
        // UI reacts.
        if (mediaSession != null) {
            mediaSession.onPlayerChangePlayerState(playerState);
        }

        super.onChangePlayerState(playerState);
    }

    @Override
    public void onChangePlaybackSpeed(float playbackSpeed) {
        super.onChangePlaybackSpeed(playbackSpeed);
        if(mediaSession != null) {
            mediaSession.onPlayerChangePlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public void onChangeCurrentTime(long currentTime) {
        // The current time is cast to int to match the seek bar's range.
        mSeekBar.setProgress((int) currentTime);

        // When the study mode has a maximum time, that limit is given to the seek bar on every
        // tick.
        if (player2 != null && player2.getStudyMod().isUseMaxTime()) {
            mSeekBar.setMaxTimeCur(player2.getStudyMod().getMaxTime());
        }

        if (mediaSession != null) {
            mediaSession.onPlayerChangeCurrentTime(currentTime);
        }

        if (watermarkWidget != null){
            watermarkWidget.update();
        }

        updateTimeViewMod.updateCurrent(currentTime);
    }

    @Override
    public void onChangeDuration(long duration, long startPosition) {
        // The start position is shown right away, so the bar does not begin at zero before the
        // first time update.
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) startPosition);
        updateTimeViewMod.updateCurrent(startPosition, duration);
    }



    /**
     * Both overrides write nothing, so the activity saves no state; onCreate finishes any instance
     * recreated with a bundle.
     */
    public void onSaveInstanceState(Bundle outState) {}
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {}

    private void patchIgnoringBatteryOptimizations() {
        // 배터리 최적화를 해제하기 위해 필요한 부분임

        PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Opens the system request screen only when the app is not already exempt from battery
        // optimization.
        boolean IgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());
        if(!IgnoringBatteryOptimizations){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void onPermissionMobileNetwork() {
        // While a popup was requested the activity is in the background, so the mobile-network
        // warning is not shown.
        if(isClickedPopupPlayer == null) {
            dialogNetworkWarning();
        }
    }

    @Override
    public void onDisableAllNetwork() {
        // Also suppressed while a popup was requested.
        if(isClickedPopupPlayer == null) {
            dialogNetworkIsNotEnabled();
        }
    }

    private BroadcastReceiver mReceiverOfExitPlayerReceiver = null;
    private void startActionExitPlayer() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.kr.ixtevio.lib.zoneplayer.ExitPlayer");

        // Any broadcast with this action finishes the activity, with the same pause-on-finish path
        // as finishActivity.
        mReceiverOfExitPlayerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishActivity();
            }
        };

        // Android 8 and later use the overload that takes receiver flags and mark the receiver as
        // exported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            registerReceiver(mReceiverOfExitPlayerReceiver, filter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(mReceiverOfExitPlayerReceiver, filter);
        }

    }

    private void stopActionExitPlayer() {
        // The receiver is always registered in onAfterCreate, but an instance finished in onCreate
        // never registers it, so this is null-checked.
        if(mReceiverOfExitPlayerReceiver != null) {
            unregisterReceiver(mReceiverOfExitPlayerReceiver);
        }
    }

    /**
     * Releases a given player on the main thread after a delay, off the thread that runs
     * onDestroy.
     */
    private class DestoryThread extends Thread {
        private long firstTime;
        private DogPlayer player2;
        public DestoryThread(DogPlayer player2){
            this.player2 = player2;
            this.firstTime = System.currentTimeMillis();

        }
        public void run() {
            // The first check sees about 0 ms elapsed, so it sleeps 3000 ms; by then more than
            // 1000 ms have passed and the loop ends. Interruptions are ignored and the loop runs
            // again while under one second.
            while (System.currentTimeMillis() - firstTime <= 1000){
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {

                }
            }
            // Release is posted to the main looper so it runs on the thread that runs the
            // activity's callbacks.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    player2.release();
                }
            });
        }
    }
}
