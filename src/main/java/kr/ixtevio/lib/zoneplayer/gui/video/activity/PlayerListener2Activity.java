/*
 * Forms the player activity's event layer. It starts receivers for display casting, network state,
 * airplane mode and player broadcasts, then turns their callbacks and DogPlayerListener events
 * into dialogs, UI changes and calls on player2. Network and airplane changes go first into
 * PlayerSettings, then into player2, and only then are checked for a playback block in
 * _onChangeNetworkStates. Orientation is picked on each resume from PlayerSettings and the saved
 * rotation mode, and every change passes through setCurrentScreenOrientationType, which also
 * persists it. Key down and up events are routed by dispatchKeyEvent into _onKeyDown and _onKeyUp.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.playerdata.SetBoolean;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.service.handler.HandlerType;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerEvent;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerListener;
import kr.ixtevio.lib.zoneplayer.service.player.PlayerErrorType;
import kr.ixtevio.lib.zoneplayer.service.receiver.AirplaneModeReceiver;
import kr.ixtevio.lib.zoneplayer.service.receiver.DisplayCastReceiver;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;
import kr.ixtevio.lib.zoneplayer.service.receiver.PlayerReceiver;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;
import kr.ixtevio.lib.zoneplayer.service.state.TouchType;
import kr.ixtevio.lib.zoneplayer.service.state.lms.LmsMode;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;

public abstract class PlayerListener2Activity extends Yesterday2Activity implements DogPlayerListener {

    private NetworkStateReceiver networkStateReceiver;
    private AirplaneModeReceiver airplaneModeReceiver = null;
    private DisplayCastReceiver displayCastReceiver;
    private PlayerReceiver playerReceiver;
    /**
     * Fetched once in onCreate and reused by the volume keys in _onKeyUp.
     */
    private AudioManager mAudioManager;
    /**
     * Maximum STREAM_MUSIC volume, read in onCreate; it is both the upper clamp for key volume
     * steps and the divisor when volume is shown as a percentage.
     */
    private int mAudioMax;
    private TouchType mTouchAction;
    /**
     * Holds the requested volume (current plus or minus one) before it is clamped to the
     * 0..mAudioMax range.
     */
    private float mVolumeValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receivers start in onCreate and are stopped in onDestroy; except for playerReceiver,
        // each stop call's result is stored back, so the fields hold whatever stop returns.
        displayCastReceiver = DisplayCastReceiver.start(this, new DisplayCastReceiver.Listener() {
            public void onChangeHDMI(boolean on) {
                onChangeHDMIOfDisplayCastReceiver(on);
            }

            public void onChangePresentationDisplay(boolean isDisplayCast) {
                onChangePresentationDisplayOfDisplayCastReceiver(isDisplayCast);
            }
        });
        networkStateReceiver = NetworkStateReceiver.start(this, new NetworkStateReceiver.Listener() {
            public void onChangeNetworkState(NetworkStateReceiver.NetworkState state) {
                _onChangeNetworkState(state);
            }
        });
        airplaneModeReceiver = AirplaneModeReceiver.start(this, new AirplaneModeReceiver.Listener() {
            public void onChangeMode(boolean airplaneMode) {
                _onChangeAirplaneMode(airplaneMode);
            }
        });

        {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Every broadcast this receiver delivers is handed to _onPlayerReceiver, which reacts only
        // to the next and previous source actions.
        playerReceiver = new PlayerReceiver(this).start(intent -> _onPlayerReceiver(intent));
    }

    /**
     * 비행기 모드인가
     * @return 비행기 모드이면 true, 아니면 false
     */
    @Override
    public boolean isAirplaneMode() {
        // The live receiver state is preferred; if the field is null, the system setting is read
        // directly, with a missing value counting as off and any nonzero value as on.
        if(airplaneModeReceiver != null) {
            return airplaneModeReceiver.isAirplaneMode();
        }

        boolean isEnabled = Settings.System.getInt(this.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        return isEnabled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cast display that is already connected when the activity resumes triggers the Miracast
        // dialog, unless the stored configuration allows Miracast.
        if(displayCastReceiver!=null && displayCastReceiver.isConnectedDisplayCast()){
            if(!ConfigurationManager.getAllowMiracast(getApplicationContext())) {
                dialogMiracastDetect();
            }
        }

        // Value 0 restores the saved rotation mode (-1 means none was saved, so sensor rotation is
        // used), 1 forces landscape and 2 forces portrait. Any other value logs an error and falls
        // back to sensor rotation.
        switch (PlayerSettings.instance().getFixOrientation()){
            case 0:
                int mode = ConfigurationManager.getScreenRotationMode(this);
                if(mode == -1) {
                    enableChagneOrientation();
                }else{
                    setCurrentScreenOrientationType(mode);
                }
                break;

            case 1 :
                setCurrentScreenOrientationType(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case 2 :
                setCurrentScreenOrientationType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                enableChagneOrientation();
                Log.e(">>>>> ZONEPLAYER", "Wrong getFixOrientation().");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        displayCastReceiver = DisplayCastReceiver.stop(displayCastReceiver);
        networkStateReceiver = NetworkStateReceiver.stop(networkStateReceiver);
        airplaneModeReceiver = AirplaneModeReceiver.stop(airplaneModeReceiver);
        playerReceiver.stop();
    }

    /**
     * Per-content data decides first: captureOn TRUE suppresses the dialog and FALSE falls through
     * to it, even if Miracast is allowed globally. The global allow-Miracast setting is consulted
     * only when there is no data or captureOn is NONE.
     */
    private synchronized void onChangeHDMIOfDisplayCastReceiver(boolean on){
        ZonePlayerData data = this.getZonePlayerData();
        if(data!= null && data.captureOn != SetBoolean.NONE){
            if(data.captureOn == SetBoolean.TRUE) return;

        }else if(ConfigurationManager.getAllowMiracast(getApplicationContext())){
            return;
        }

        if(on){
            dialogMiracastDetect();
        }
    }

    /**
     * Uses the same gate as the HDMI callback. When the presentation display goes away, the alert
     * flag is cleared so a later cast can show the dialog again, and player2's detection flag is
     * reset. If the gate returns early, neither reset happens.
     */
    private synchronized void onChangePresentationDisplayOfDisplayCastReceiver(boolean isDisplayCast){
        ZonePlayerData data = this.getZonePlayerData();
        if(data!= null && data.captureOn != SetBoolean.NONE){
            if(data.captureOn == SetBoolean.TRUE) return;

        }else if(ConfigurationManager.getAllowMiracast(getApplicationContext())){
            return;
        }

        if(isDisplayCast){
            dialogMiracastDetect();
        }else{
            _isViewMiracastAlert = false;
            if(player2 !=null){
                player2.setDetectDisplayCast(false);
            }
        }
    }

    /**
     * Settings are updated even without a player, so the state is already known when one exists;
     * the blocking check runs only when player2 is present.
     */
    private synchronized void _onChangeNetworkState(NetworkStateReceiver.NetworkState state){
        PlayerSettings.instance().onChangeNetworkState(state);
        if(player2 !=null){
            player2.setNetworkState(state);
            _onChangeNetworkStates();
        }
    }

    private synchronized void _onChangeAirplaneMode(boolean on){
        PlayerSettings.instance().onChangeAirplaneMode(on);
        if(player2 !=null){
            player2.setAirplaneMode(on);
            _onChangeNetworkStates();
        }
    }

    /**
     * Callers check player2 for null before calling this. The check is skipped while the player
     * starter is running. Otherwise player2's network verdict picks one of three dialogs, and
     * every other verdict shows nothing.
     */
    private synchronized void _onChangeNetworkStates(){
        if(!isRunningPlayerStarter()) {
            switch (player2.isCanPlayOnNetwork()) {
                default:
                    break;

                case AIRPLANE_MODE:
                    dialogAirplainMode();
                    break;

                case PERMISSION_MOBILE:
                    dialogNetworkWarning();
                    break;

                case NO_NETWORK:
                    dialogNetworkIsNotEnabled();
                    break;
            }
        }
    }

    /**
     * Set once the Miracast dialog is shown so that repeated cast events do not stack dialogs; it
     * is cleared only when the presentation display ends.
     */
    private boolean _isViewMiracastAlert;
    @Override
    public synchronized void onAirplainMode() {
        dialogAirplainMode();
    }

    @Override
    public synchronized void onRetrySource(PlayerErrorType type, int errorCode) {
        dialogRetrySource(type, errorCode);
    }

    /**
     * player2 is flagged before the finishing check, so detection is recorded even while the
     * activity is closing. The dialog appears at most once until the flag is cleared, but the
     * toast is repeated on each call while the activity is not resumed.
     */
    private synchronized void dialogMiracastDetect(){

        if(player2 !=null){
            player2.setDetectDisplayCast(true);
        }

        if (isFinishing()) {
            return;
        }

        if(_isViewMiracastAlert == false){
            new PlayerDialog(PlayerDialog.STATE.DIALOG_MIRACAST_DETECT, this)
                    .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");

            _isViewMiracastAlert = true;
        }
        if(!isActivityResume()) {
            toast(getResources().getString(R.string.dialog_message_miracast_detect));
        }
    }

    /**
     * This private flag is set only once the capture dialog has been shown and is never cleared,
     * so that dialog appears at most once per activity instance.
     */
    private boolean isViewCaptureAlert;
    private void dialogCaptureDetect() {
        if (isFinishing()) {
            return;
        }


        // Pausing comes before the flag check, so every capture detection pauses playback even
        // after the dialog has already been shown.
        if (player2 !=null) {
            player2.pause();
        }

        if (isViewCaptureAlert) {
            return;
        }

        new PlayerDialog(PlayerDialog.STATE.DIALOG_DETECT_CAPTURE, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");

        isViewCaptureAlert = true;
    }

    /**
     * time is in milliseconds and is formatted by Lib.millisToString. PlayerSettings may supply a
     * custom message; when it returns null, the resource template is filled with the formatted
     * time.
     */
    private void dialogPlayContinue(long time){
        if (isFinishing()) {
            return;
        }

        String sTime = Lib.millisToString(time);

        PlayerSettings settings = PlayerSettings.instance();

        String msg = settings.getDialogPlayContinueMessage(this, getZonePlayerData(), sTime);
        if(msg == null) msg = String.format(getResources()
                    .getString(R.string.dialog_message_continue_yes_no), sTime);

        new PlayerDialog(PlayerDialog.STATE.DIALOG_CONTINUE_YES_NO, 0, msg, this)
                .show(getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Only capture detection and the continue-time prompt are handled; any other event is ignored.
     */
    public void onDogPlayerEvent(DogPlayerEvent event) {
        switch (event){
            case DETECT_CAPTURE:
                dialogCaptureDetect();
                break;

            case CONTINUE_TIME_DIALOG:
                dialogPlayContinue(event.getContinueTime());
                break;
        }
    }

    public void onChangeVideoSize(int width, int height) {
        // The resize is handed to playerHandler as a message instead of being applied inside the
        // callback.
        playerHandler.sendEmptyMessage(HandlerType.SURFACE_SIZE);
    }

    public void onChangeSeekState(SeekState state) {
        switch (state){
            case START_SEEK:
                startLoadingAnimation();
                break;

            case ENDED_SEEK:
                stopLoadingAnimation();
                break;
        }
    }

    /**
     * Each morph drawable is set and then started as an Animatable. Entering the playing state
     * also ends any loading animation, which the paused UI leaves as it is.
     */
    private void setPlayingUi() {
        stopLoadingAnimation();
        mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
        ((Animatable) mPlayPause.getDrawable()).start();
    }

    private void setPausedUi() {
        mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
        ((Animatable)mPlayPause.getDrawable()).start();
    }

    public void onChangePlayerState(PlayerState state) {
        ZonePlayerData data = getZonePlayerData();
        switch (state){
            // A new source resets variables, starts loading, and applies the content's watermark
            // configuration; passing null clears the watermark when the data has none.
            case STATE_SET_SOURCE: //setSource
                initVariables();
                startLoadingAnimation();

                onChangeStatusSetSource();

                if(data != null && data.watermarkData != null){
                    watermarkWidget.setWatermarkConfigure(data.watermarkData);
                }else{
                    watermarkWidget.setWatermarkConfigure(null);
                }

                btnModeMod.onSource(isOnlinePlay());
                break;

            case STATE_PREPARED: //prepared
                setPreparedUi();
                break;

            // In this order, the end of playback releases audio focus, reports study time, stops
            // every timer with LmsMode.END and then shows the end dialog.
            case STATE_ENDED: //ended
                setPausedUi();
                changeAudioFocus(false);

                userStudyMod.sendRateStudyTimeListenerTask(true, getZonePlayerData());
                stopAllTimerScheduler(LmsMode.END);
                dialogEndReached();
                break;

            case STATE_PAUSED: //paused
                setPausedUi();
                if(player2 !=null){
                    // currentTime is divided by 1000 to store whole seconds; for example, 95400
                    // becomes 95.
                    ConfigurationManager.setPauseProgress(getApplicationContext(), player2.currentTime()/1000L);
                }
                break;

            case STATE_PLAYING: //playing
                setPlayingUi();
                break;
        }
    }

    @Override
    public void onChangePlaybackSpeed(float newPlaybackSpeed) {
        // The label reads player2's current speed rather than the callback argument and is
        // prefixed with "X ".
        mRateText.setText("X " + Lib.formatRateString(player2.getPlaybackSpeed()));

    }

    /**
     * Last requested orientation; it starts at 0, and onRotateLock compares it with
     * SCREEN_ORIENTATION_SENSOR to decide which way to toggle.
     */
    protected int currentScreenOrientationType = 0;
    /**
     * Every orientation change goes through here: the request is recorded and applied, the lock
     * icon shows the rotation icon only for sensor mode, and the mode is saved so that onResume
     * case 0 can restore it.
     */
    protected synchronized void setCurrentScreenOrientationType(int requestedOrientation){
        currentScreenOrientationType = requestedOrientation;
        setRequestedOrientation(requestedOrientation);

        if(mRotationLock != null) {
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                mRotationLock.setImageResource(R.drawable.ic_screen_rotation);
            } else {
                mRotationLock.setImageResource(R.drawable.ic_screen_rotation_lock);
            }
        }

        ConfigurationManager.setScreenRotationMode(this, requestedOrientation);
    }


    public synchronized void enableChagneOrientation() {
        setCurrentScreenOrientationType(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Locks to the orientation currently shown. If the configuration reports neither portrait nor
     * landscape, nothing changes and sensor mode stays on.
     */
    public synchronized void disableChagneOrientation(){
        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setCurrentScreenOrientationType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setCurrentScreenOrientationType(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public synchronized void onRotateLock(View view) {
        if(currentScreenOrientationType == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
            disableChagneOrientation();
        }else{
            enableChagneOrientation();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return _onKeyUp(keyCode, event);
    }

    /**
     * Always returns false, and dispatchKeyEvent passes that value back directly. Plain up and
     * down change the volume on release, while Ctrl and Shift combinations on the same keys are
     * handled on press in _onKeyDown.
     */
    public boolean _onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                if (event.getScanCode() == 57) {
                    mPlayPause.requestFocus();
                    showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                    if (player2 != null) {
                        // Space toggles between pause and play based on player2's current state.
                        if (player2.isPlaying()) {
                            player2.pause();
                        } else {
                            player2.play();
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_ESCAPE:
                dialogFinishDialog();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mFastForward.requestFocus();
                showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                if (player2 != null) {
                    player2.fastForward();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                mFastRewind.requestFocus();
                showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                if (player2 != null) {
                    player2.fastRewind();
                }
                break;

            case KeyEvent.KEYCODE_EQUALS:
                showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                if (player2 != null) {
                    player2.setPlaybackSpeed(1.0f);
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (!event.isCtrlPressed() && !event.isShiftPressed()) {
                    mBackgroundLayout.requestFocus();
                    showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                    // Moves one step, clamps to 0..mAudioMax and shows the level as a percentage
                    // with integer division; for example, with a maximum of 15 and volume 7, 700 /
                    // 15 gives 46.
                    mVolumeValue = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                    final int volume = (int) Math.min(Math.max(mVolumeValue, 0), mAudioMax);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    mTouchAction = TouchType.VOLUME;
                    showVolumeDialog(volume * 100 / mAudioMax, 100);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!event.isCtrlPressed() && !event.isShiftPressed()) {
                    mBackgroundLayout.requestFocus();
                    showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                    mVolumeValue = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                    final int volume = (int) Math.min(Math.max(mVolumeValue, 0), mAudioMax);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    mTouchAction = TouchType.VOLUME;
                    showVolumeDialog(volume * 100 / mAudioMax, 100);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return _onKeyDown(keyCode, event);
    }

    /**
     * Ctrl with up or down changes playback speed by one step, and Shift with up or down changes
     * window brightness instead. Back is handled here on press and suppressed while mLocked is
     * true. The method always returns false.
     */
    public boolean _onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.isCtrlPressed() && !event.isShiftPressed()) {
                    mRateUp.requestFocus();
                    showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                    if (player2 != null) {
                        player2.setPlaybackSpeedDelta(true);
                    }

                } else if (event.isShiftPressed()) {
                    // Brightness moves in steps of 0.06 and is clamped to 0.01..1.0; for example,
                    // 0.97 plus 0.06 is clamped to 1.0 and shown as 100.
                    if (!PlayerSettings.instance().getUseBrightness()) {
                        final WindowManager.LayoutParams lp = getWindow().getAttributes();
                        playerBrightness = Math.min(Math.max(playerBrightness + 0.06f, 0.01f), 1.0f);
                        lp.screenBrightness = playerBrightness;
                        getWindow().setAttributes(lp);
                        showBrightnessDialog((int) (playerBrightness * 100), 100);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.isCtrlPressed() && !event.isShiftPressed()) {
                    mRateDown.requestFocus();
                    showOverlay(PlayerSettings.instance().getOverlayTimeoutOfKeyboard());
                    if (player2 != null) {
                        player2.setPlaybackSpeedDelta(false);
                    }
                } else if (event.isShiftPressed()) {
                    if (!PlayerSettings.instance().getUseBrightness()) {
                        final WindowManager.LayoutParams lp = getWindow().getAttributes();
                        playerBrightness = Math.min(Math.max(playerBrightness - 0.06f, 0.01f), 1.0f);
                        lp.screenBrightness = playerBrightness;
                        getWindow().setAttributes(lp);

                        showBrightnessDialog((int) (playerBrightness * 100), 100);
                    }
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                if (!mLocked) {
                    dialogFinishDialog();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down and up events go straight to the handlers, and their result is returned. Only other
        // actions reach the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return _onKeyDown(event.getKeyCode(), event);

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            return _onKeyUp(event.getKeyCode(), event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Null intents and other actions are ignored. For next or previous source, the received intent
     * itself is rewritten to ACTION_VIEW and replayed after 500 ms through a Handler bound to the
     * calling thread's looper.
     */
    private void _onPlayerReceiver(Intent intent){
        String action = (intent != null) ? intent.getAction() : null;
        if(action != null){
            switch (action){
                case "ixtevio.zoneplayer.ACTION_NEXT_SOURCE":
                case "ixtevio.zoneplayer.ACTION_PREVIOUS_SOURCE":
                    intent.setAction(Intent.ACTION_VIEW);
                    new Handler().postDelayed(new NewSource(intent), 500);
                    break;
            }
        }
    }

    /**
     * Runs the delayed source switch: on the UI thread it installs the rewritten intent as the
     * activity's intent and restarts the player with onBeginPlayer(true).
     */
    private class NewSource implements Runnable {
        private Intent intent;
        public NewSource(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    setIntent(intent);
                    onBeginPlayer(true);
                }
            });
        }
    }
}
