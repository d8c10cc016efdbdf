/*
 * Abstract base for the media players. It holds the current SourceData, the prepared, finished and
 * state flags, and the capture, display-cast, airplane and network gates, while concrete engines
 * do the playback itself. Engine callbacks come in through the protected setOn* methods. These
 * update local state and the helper mods, then forward to LooperMod; the constructor routes the
 * mods' own listener events through the same methods. User controls such as seekTo, fastForward
 * and fastRewind pass patchDisableControl and checkPlayType before reaching SeekMod, and a new
 * source must go through source2, which resets per-source state before storing it. Most methods
 * synchronize on the instance.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.service.player.mod.ContinueTimeMod;
import kr.ixtevio.lib.zoneplayer.service.player.mod.LooperMod;
import kr.ixtevio.lib.zoneplayer.service.player.mod.ProgressTimer;
import kr.ixtevio.lib.zoneplayer.service.player.mod.SeekMod;
import kr.ixtevio.lib.zoneplayer.service.player.mod.SpeedMod;
import kr.ixtevio.lib.zoneplayer.service.player.mod.StudyMod;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceType;
import kr.ixtevio.lib.zoneplayer.service.player.needs.TrackData;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;

public abstract class DogPlayer implements DogPlayerImpl {
    public static final String USER_AGENT = "zoneplayer";
    public static final String APPLICATION_NAME = "zoneplayer";
    public static final String TAG_MEDIA_PLAYER = "MediaPlayer";
    public static final String TAG_MEDIA_PLAYER2 = "MediaPlayer2";
    public static final String TAG_EXO_PLAYER2 = "ExoPlayer2";
    public static final String TAG_EXO_PLAYER3 = "ExoPlayer3";
    /**
     * Prefixed to every log and error line and returned by getTag; subclasses may overwrite it.
     */
    protected String tagName = "DogPlayerCompat";
    protected Context context;

    private int videoWidth, videoHeight;
    protected DogPlayerListenerManager dogPlayerListenerManager;
    /**
     * Set only when setOnChangePlayerState receives STATE_PREPARED; cleared on STATE_RESET,
     * STATE_SET_SOURCE and release.
     */
    private boolean _isPrepareded = false;
    /**
     * Written only by setPlayerState, not by setOnChangePlayerState, so it moves only when source2
     * or a subclass calls setPlayerState.
     */
    private PlayerState playerState = PlayerState.STATE_CREATE;//현재 상태
    /**
     * Bound to the looper of the thread that constructs the player and shared by ProgressTimer and
     * LooperMod.
     */
    private final Handler handler = new Handler();
    protected SourceData sourceData = new SourceData();
    /**
     * Set on STATE_ENDED and cleared by source2; while it is true, checkPlayType refuses seeks and
     * skips.
     */
    private boolean _isFinished = false;//비디오 끝
    /**
     * Last position accepted by setOnChangeCurrentTime; initVariable does not reset it, so it
     * outlives a source change until the next accepted update.
     */
    private long lastCurrentTime = 0;
    /**
     * Reset to -1 by initVariable for each new source.
     */
    protected int selectedAudioIndex = -1;

    private Toast mToast;
    private boolean _isDetectCapture;
    private boolean _isDetectDisplayCast = false;
    private boolean _isAirplaneMode = false;

    /**
     * Latches true once mobile data is permitted, and nothing in this class clears it. After the
     * first grant, mobile playback is no longer checked against the configuration.
     */
    private boolean _isAllowNetworkState = false;
    private NetworkStateReceiver.NetworkState networkState = NetworkStateReceiver.NetworkState.INIT;
    private final StudyMod studyMod;
    private final ProgressTimer progressTimer;
    private final LooperMod looperMod;
    private final ContinueTimeMod continueTimeMod;
    private final SpeedMod speedMod;
    private final SeekMod seekMod;

    public DogPlayer(Context context, boolean is_airplaneMode) {
        this.context = context;
        dogPlayerListenerManager = new DogPlayerListenerManager();
        studyMod = new StudyMod(this);
        // Mod callbacks go back through the setOn* methods, so they meet the same seek guard and
        // LooperMod dispatch as engine events.
        progressTimer = new ProgressTimer(this, handler, context, new ProgressTimer.Listener() {
            @Override
            public void changeDuration(long duration, long currentTime) {
                DogPlayer.this.setOnChangeDuration(duration, currentTime);
            }

            @Override
            public void changeCurrentTime(long currentTime) {
                DogPlayer.this.setOnChangeCurrentTime(currentTime);
            }
        });
        looperMod = new LooperMod(this, handler, dogPlayerListenerManager);
        continueTimeMod = new ContinueTimeMod(this, new ContinueTimeMod.Listener() {
            @Override
            public void changePlayerState(PlayerState playerState) {
                DogPlayer.this.setOnChangePlayerState(playerState);
            }

            @Override
            public void showContinueTimeDialog(long lastCurrentTime) {
                // The continue time is stored on the shared enum constant before dispatch, so
                // listeners read it from the event itself.
                DogPlayerEvent event = DogPlayerEvent.CONTINUE_TIME_DIALOG;
                event.setContinueTime(lastCurrentTime);
                DogPlayer.this.setOnDogPlayerEvent(event);
            }
        });
        speedMod = new SpeedMod(this, context, new SpeedMod.Listener() {
            @Override
            public void changePlaybackSpeed(float playbackSpeed) {
                DogPlayer.this.setOnChangePlaybackSpeed(playbackSpeed);
            }
        });
        seekMod = new SeekMod(this, context, new SeekMod.Listener() {
            @Override
            public void changeSeekState(SeekState seekState) {
                DogPlayer.this.setOnChangeSeekState(seekState);
            }
        });
        // May pause at once if the network gate already fails for the initial, empty source.
        this.setAirplaneMode(is_airplaneMode);
        _isFinished = false;
    }

    /**
     * Clears per-source state in the player and in each mod. source2 calls it before swapping in
     * the new SourceData, so the outgoing SourceData is the one reset here.
     */
    protected synchronized void initVariable() {
        videoWidth = videoHeight = 0;
        selectedAudioIndex = -1;
        seekMod.initVariable();
        studyMod.initVariable();
        progressTimer.initVariable();
        continueTimeMod.initVariable();
        sourceData.initVariable();
    }

    public String getTag() {
        return tagName;
    }

    public synchronized boolean isPrepared() {
        return _isPrepareded;
    }

    /**
     * True while a source URL is set but STATE_PREPARED has not arrived, or while a seek is
     * running; with no URL and no seek it is false.
     */
    public synchronized boolean isBuffering() {
        if (sourceData.getCurrentSourceUrl() != null &&
                !isPrepared()) {
            return true;
        }
        if (isSeeking()) return true;
        return false;
    }

    public synchronized final SourceData getSourceData()
    {
        return sourceData;
    }

    public synchronized final SourceData getCloneSourceData() {
        return sourceData.clone();
    }

    public synchronized final String getCurrentSourceUrl()
    {
        return sourceData.getCurrentSourceUrl();
    }

    public synchronized final String getTitle() {
        return sourceData.getTitle();
    }

    public synchronized final String getArtist() {
        return sourceData.getArtist();
    }

    public synchronized final String getImageUrl() {
        return sourceData.getImageUrl();
    }

    public synchronized final Bitmap getCachedBitmapImage() {
        return sourceData.getCachedBitmapImage();
    }

    public synchronized void setCachedImage(String url, Bitmap bitmap) {
        sourceData.setCachedImage(url, bitmap);
    }

    public synchronized final SourceType getSourceType() {
        return sourceData.getSourceType();
    }

    public synchronized final Uri getSourceUri() {
        return sourceData.getSourceUri();
    }

    public synchronized boolean isHls() {
        return getSourceType() == SourceType.M3U8;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    protected synchronized void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    public synchronized final PlayerState getPlayerState() {
        return playerState;
    }

    public synchronized long getLastCurrentTime() {
        return lastCurrentTime;
    }

    public synchronized void setLastCurrentTime(long lastCurrentTime) {
        this.lastCurrentTime = lastCurrentTime;
    }

    public synchronized boolean isDetectDisplayCast() {
        return _isDetectDisplayCast;
    }

    /**
     * Turning detection on pauses running playback; turning it off does not resume.
     */
    public synchronized void setDetectDisplayCast(boolean displaycast) {
        this._isDetectDisplayCast = displaycast;

        if (this._isDetectDisplayCast && isPlaying()) {
            pause();
        }
    }

    /**
     * Re-evaluates the network gate after the change and pauses when the resulting state's value
     * is below 1.
     */
    public synchronized void setAirplaneMode(boolean airplaneMode) {
        this._isAirplaneMode = airplaneMode;

        if (isCanPlayOnNetwork().getValue() < 1) {
            pause();
        }
    }

    public synchronized boolean isAirplaneMode() {
        return _isAirplaneMode;
    }

    public synchronized void allowNetworkState() {
        _isAllowNetworkState = true;
    }

    public synchronized boolean isAllowNetworkState2() {
        return _isAllowNetworkState;
    }

    public synchronized NetworkStateReceiver.NetworkState getNetworkState() {
        return networkState;
    }

    public synchronized void setNetworkState(NetworkStateReceiver.NetworkState networkState) {
        this.networkState = networkState;

        if (isCanPlayOnNetwork().getValue() < 1) {
            pause();
        }
    }

    /**
     * Local files pass every check. Airplane mode is tested before the network type. NONE_NETWORK
     * blocks online sources. MOBILE blocks online sources until allowed; if the configuration
     * allows data, it latches allowNetworkState so later calls skip the lookup. Any other network
     * state returns OK. Example: an online source on MOBILE with data disallowed in configuration
     * returns PERMISSION_MOBILE.
     */
    public synchronized PlayerNetworkState isCanPlayOnNetwork() {
        if (isAirplaneMode() && !isLocalFile()) return PlayerNetworkState.AIRPLANE_MODE;

        switch (networkState) {
            case NONE_NETWORK:
                if (!isLocalFile())
                    return PlayerNetworkState.NO_NETWORK;
                break;

            case MOBILE:
                if (!isLocalFile() && !isAllowNetworkState2()) {
                    if (ConfigurationManager.getAllowDataNetwork(context.getApplicationContext())) {
                        allowNetworkState();
                    } else {
                        return PlayerNetworkState.PERMISSION_MOBILE;
                    }
                }
                break;
        }

        return PlayerNetworkState.OK;
    }

    public synchronized boolean isFinished() {
        return _isFinished;
    }

    public synchronized void setFinished(boolean _isFinished) {
        this._isFinished = _isFinished;
    }

    public synchronized void addDogPlayerListener(DogPlayerListener listener) {
        dogPlayerListenerManager.addDogPlayerListener(listener);
    }

    public synchronized void removeDogPlayerListener(DogPlayerListener listener) {
        dogPlayerListenerManager.removeDogPlayerListener(listener);
    }

    public synchronized StudyMod getStudyMod() {
        return studyMod;
    }

    public synchronized final boolean isDetectCapture() {
        return _isDetectCapture;
    }

    /**
     * Reached only through the DETECT_CAPTURE and CANCEL_DETECT_CAPTURE events in
     * setOnDogPlayerEvent.
     */
    private void setDetectCapture(boolean detectCapture) {
        this._isDetectCapture = detectCapture;
    }

    public synchronized long getContinueTime() {
        return continueTimeMod.getContinueTime();
    }

    public synchronized void playContinueTime(boolean ask) {
        // The dialog flag is the inverse of the source's disable setting, so a source that
        // disables the dialog passes false.
        continueTimeMod.playContinueTime(ask, !sourceData.getDisableCotninueTimeDialog());
    }

    public synchronized void setPlaybackSpeedDelta(boolean up) {
        speedMod.setPlaybackSpeedDelta(up);
    }

    public synchronized void setPlaybackSpeed(float speed) {
        speedMod.setPlaybackSpeed(speed);
    }

    public synchronized float getPlaybackSpeed() {
        return speedMod.getPlaybackSpeed();
    }

    public synchronized boolean isSeeking() {
        return seekMod.isSeeking();
    }

    public synchronized void setSkipTime(int skipTime) {
        seekMod.setSkipTime(skipTime);
    }

    /**
     * Unlike fastForward, the play-type check runs first, and patchDisableControl runs only once a
     * device exists. With no device it returns false without a toast.
     */
    public synchronized boolean fastRewind() {
        if (checkPlayType() == false) return false;
        if (getDevice() != null) {
            if (patchDisableControl() == false) {
                if (isPrepared()) {
                    seekMod.fastRewind();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gate toasts come before any other check; the skip then also needs a device and a prepared
     * engine.
     */
    public synchronized boolean fastForward() {
        if (patchDisableControl()) return false;
        if (checkPlayType() == false) return false;

        if (getDevice() != null) {
            if (isPrepared()) {
                seekMod.fastForward();
                return true;
            }
        }
        return false;
    }

    /**
     * After the gates it goes straight to SeekMod without the device or prepared checks the skip
     * methods apply, and returns true whenever the gates pass.
     */
    public synchronized boolean seekTo(long millisecond) {
        if (patchDisableControl()) return false;
        if (checkPlayType() == false) return false;

        Log.v(">>>>>", ">>>> millisecond: " + millisecond);

        seekMod.seekTo(millisecond);
        return true;
    }

    /**
     * Returns true after a toast when a control must be refused. The checks run in order: capture,
     * display cast, then network, so only the first blocking reason is shown. Network refusals
     * also notify listeners so the UI can react.
     */
    protected synchronized boolean patchDisableControl() {
        if (isDetectCapture()) {
            toast(context.getResources().getString(R.string.dialog_message_detect_capture));
            return true;
        }

        if (_isDetectDisplayCast) {
            toast(context.getResources().getString(R.string.dialog_message_miracast_detect));
            return true;
        }

        PlayerNetworkState networkState = isCanPlayOnNetwork();
        switch (networkState) {
            case AIRPLANE_MODE:
                toast(context.getResources().getString(R.string.dialog_message_network_is_not_enabled));
                dogPlayerListenerManager.onAirplainMode();
                return true;

            case NO_NETWORK:
                toast(context.getResources().getString(R.string.dialog_message_network_is_not_enabled));
                dogPlayerListenerManager.onDisableAllNetwork();
                return true;

            case PERMISSION_MOBILE:
                toast(context.getResources().getString(R.string.popup_message_network_warning));
                dogPlayerListenerManager.onPermissionMobileNetwork();
                return true;
        }
        return false;
    }

    /**
     * The new source is stored before the gate check. A refused source therefore stays current,
     * but no state change is announced and false is returned. On success, ContinueTimeMod gets the
     * source's saved position, and the state moves to STATE_SET_SOURCE, which clears the prepared
     * flag.
     */
    public synchronized boolean source2(SourceData sourceData) {
        initVariable();
        this.sourceData = sourceData;

        if (patchDisableControl()) {
            return false;
        }

        continueTimeMod.source(sourceData.getCurrentTime());
        setPlayerState(PlayerState.STATE_SET_SOURCE);
        setOnChangePlayerState(PlayerState.STATE_SET_SOURCE);
        _isFinished = false;
        return true;
    }

    /**
     * ContinueTimeMod is told first. The position from SeekMod is announced after ENDED_SEEK and
     * lands only if SeekMod no longer reports seeking, since setOnChangeCurrentTime drops updates
     * during a seek.
     */
    protected synchronized void setOnSeekEnded() {
        continueTimeMod.onSeekEnded();
        long currentTime = seekMod.onSeekEnded();

        setOnChangeSeekState(SeekState.ENDED_SEEK);
        setOnChangeCurrentTime(currentTime);
    }

    /**
     * Subclasses may override this to add conditions; here only a finished video blocks controls.
     */
    protected boolean checkPlayType() {
        if (isFinished()) return false;
        return true;
    }

    public synchronized void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public abstract List<TrackData> getAvailableAudioTracks();

    public abstract TrackData getSelectedAudioTrack();

    public abstract void selectAudioTrack(TrackData trackData);

    /**
     * Clears the prepared flag, releases the listener manager and stops the progress timer; the
     * finished flag and the source are left as they are.
     */
    public synchronized void release() {
        _isPrepareded = false;
        dogPlayerListenerManager.release();
        progressTimer.stop();
    }

    public abstract Object getDevice();

    protected synchronized void setOnChangeVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        looperMod.setOnChangeVideoSize(width, height);
    }

    /**
     * Local flags and the progress timer change before LooperMod forwards the state, so listeners
     * already see isPrepared true on STATE_PREPARED. STATE_BUFFERED and STATE_ERROR change nothing
     * here.
     */
    protected synchronized void setOnChangePlayerState(PlayerState playerState) {
        switch (playerState) {
            case STATE_RESET:
            case STATE_SET_SOURCE:
                _isPrepareded = false;
                break;
            case STATE_PREPARED:
                _isPrepareded = true;
                progressTimer.start();
                break;
            case STATE_PLAYING:
                progressTimer.start();
                break;
            case STATE_ENDED:
                _isFinished = true;
                progressTimer.stop();
                break;
            case STATE_PAUSED:
                progressTimer.stop();
                break;
            case STATE_BUFFERED:
                break;
            case STATE_ERROR:
                break;
        }

        looperMod.setOnChangePlayerState(playerState);

        // On prepare, the current speed is re-applied when speed is enabled and settings keep it
        // across sources; otherwise it resets to 1. Duration and position are then reported from
        // zero.
        if (playerState == PlayerState.STATE_PREPARED) {
            if (isEnableSpeed() && (!PlayerSettings.instance().isInitSpeedOnSetSource())) {
                setPlaybackSpeed(getPlaybackSpeed());
            } else {
                setPlaybackSpeed(1);
            }

            long duration = duration();
            setOnChangeDuration(duration, 0);
            setOnChangeCurrentTime(0);

            // DVR sources jump near the live edge: with a duration of 5000 ms the seek goes to
            // 4990, and a duration of 5 gives -5, which is clamped to 0.
            if (isDVR()) {
                long seektime = duration() - 10;
                seekTo(seektime >= 0 ? seektime : 0);
            }
        }
    }

    protected synchronized void setOnChangeSeekState(SeekState seekState) {
        looperMod.setOnChangeSeekState(seekState);
    }

    protected synchronized void setOnChangeDuration(long duration, long offset) {
        looperMod.setOnChangeDuration(duration, offset);
    }

    /**
     * Updates during a seek are dropped so the position does not jump back. StudyMod keeps the
     * highest position seen: with a max of 30000, an update of 31000 raises it to 31000, while
     * 29000 leaves it.
     */
    protected synchronized void setOnChangeCurrentTime(long currentTime) {
        if (seekMod.isSeeking()) return;
        if (currentTime > studyMod.getMaxTime()) {
            studyMod.setMaxTime2(currentTime);
        }

        sourceData.setCurrentTime(currentTime);
        looperMod.setOnChangeCurrentTime(currentTime);
        this.lastCurrentTime = currentTime;
    }

    protected synchronized void setOnChangePlaybackSpeed(float playbackSpeed) {
        looperMod.setOnChangePlaybackSpeed(playbackSpeed);
    }

    /**
     * Capture flags change before forwarding, so listeners see isDetectCapture already matching
     * the event.
     */
    public synchronized void setOnDogPlayerEvent(DogPlayerEvent dogPlayerEvent) {
        switch (dogPlayerEvent) {
            case DETECT_CAPTURE:
                setDetectCapture(true);
                break;
            case CANCEL_DETECT_CAPTURE:
                setDetectCapture(false);
                break;
        }
        looperMod.setOnDogPlayerEvent(dogPlayerEvent);
    }

    public synchronized boolean isLocalFile() {
        if (sourceData != null) {
            return sourceData.isLocalFile();
        }
        return false;
    }

    public synchronized boolean isOnlineFile() {
        return !isLocalFile();
    }

    public void setAgainWatchingAtFirst() {
        dogPlayerListenerManager.onAgainWatchingAtFirst();
    }

    /**
     * True only when the source's ZonePlayerData liveMode is exactly "live"; any missing link
     * gives false.
     */
    public boolean isLive() {
        return (getSourceData() != null
                && getSourceData().getZonePlayerData() != null
                && getSourceData().getZonePlayerData().liveMode != null
                &&  getSourceData().getZonePlayerData().liveMode.equals("live"));
    }

    /**
     * Same chain as isLive, matching "dvr" instead.
     */
    public boolean isDVR() {
        return (getSourceData() != null
                && getSourceData().getZonePlayerData() != null
                && getSourceData().getZonePlayerData().liveMode != null
                &&  getSourceData().getZonePlayerData().liveMode.equals("dvr"));
    }

    /**
     * A per-source offRatePlay of TRUE disables speed control and FALSE enables it; any other
     * value, or no ZonePlayerData, falls back to the configured play-rate setting.
     */
    @Override
    public boolean isEnableSpeed() {
        ZonePlayerData zonePlayerData = sourceData != null ? sourceData.getZonePlayerData() : null;

        if (zonePlayerData != null) {
            switch (zonePlayerData.offRatePlay) {
                case TRUE:
                    return false;

                case FALSE:
                    return true;
            }
        }
        return ConfigurationManager.getPlayRateUse(context);
    }

    /**
     * Written only when debug logging is enabled in PlayerSettings, unlike error, which always
     * logs.
     */
    public void log(String message) {
        if (PlayerSettings.instance().isDebugLog()) {
            Log.v(APPLICATION_NAME, "[" + tagName + "] " + message);
        }
    }

    public void error(String message) {
        Log.e(APPLICATION_NAME, "[" + tagName + "] " + message);
    }

    /**
     * Cancels any toast still showing, so rapid refusals replace one another instead of queuing.
     */
    public void toast(String val) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, val, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
