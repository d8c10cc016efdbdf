/*
 * Adapts the platform MediaPlayer to the DogPlayer base. source2 rebuilds the device, hands it the
 * source URI with a request header and starts asynchronous preparation. The device's callbacks
 * come back into the base class as state, video-size, seek-end and retry events. Control methods
 * check the play type, the disable-control patch and preparation before touching the device, and
 * read calls return false or 0 instead of throwing. Speed changes are allowed only when the
 * constructor flag enables them, and the surface holder is remembered so a replaced device can be
 * re-attached to the same display.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.player.needs.TrackData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerType;

public class MediaPlayer2 extends DogPlayer {

    /**
     * Replaced by createDevice on every new source, so a reference obtained from getDevice can go
     * stale after source2.
     */
    private MediaPlayer device = null;


    /**
     * The speed flag only picks the log tag and gates speed changes; the device is built here so
     * one exists before the first source2 call.
     */
    public MediaPlayer2(Context context, boolean isEnableSpeed, boolean isLogPrint) {
        super(context, isLogPrint);
        if (isEnableSpeed == true) {
            tagName = "MediaPlayer2";
        } else {
            tagName = "MediaPlayer";
        }
        this._isEnableSpeed = isEnableSpeed;
        createDevice();
    }

    /**
     * Releases any previous device before building a new one and registers all five listeners on
     * each new instance, so callbacks keep flowing after a source change; being synchronized with
     * getDevice, that getter never returns a device whose listeners are still being set.
     */
    private synchronized void createDevice() {
        boolean setDisplay = false;

        if (device != null) {
            device.release();
            setDisplay = true;
        }

        device = new MediaPlayer();

        device.setOnPreparedListener(_onPreparedListener);
        device.setOnErrorListener(_onErrorListener);
        device.setOnVideoSizeChangedListener(_onVideoSizeChangeListener);
        device.setOnSeekCompleteListener(_onSeekCompleteListener);
        device.setOnCompletionListener(_onCompletionListener);

        // The display is re-attached only when an earlier device was replaced; on the very first
        // build nothing is attached here.
        if (surfaceHolder != null && setDisplay == true) {
            device.setDisplay(surfaceHolder);
        }
    }

    @Override
    public synchronized Object getDevice() {
        return device;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.MEDIA_PLAYER;
    }

    private boolean _isEnableSpeed;

    @Override
    public boolean isEnableSpeed() {
        // Both this instance's flag and the base class must allow speed control; the flag alone
        // can only turn it off.
        if (_isEnableSpeed == false) {
            return false;
        }
        return super.isEnableSpeed();
    }

    @Override
    public boolean isPlaying() {
        // A device that is still preparing is not queried, so this reports false until preparation
        // completes.
        if (device == null || isPrepared() == false) {
            return false;
        }
        try {
            return device.isPlaying();
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void play() {
        // Each guard returns silently, so a play request made before preparation finishes is
        // dropped, not queued.
        if (checkPlayType() == false) {
            /// Player type error.
            return;
        }

        if (patchDisableControl() == true) {
            return;
        }

        if (isPrepared() == false) {
            return;
        }

        try {
            if (device != null && device.isPlaying() == false) {
                device.start();
                // The state is reported only after re-reading the device, so a start that does not
                // take effect sends no PLAYING event.
                if (isPlaying() == true) {
                    setOnChangePlayerState(PlayerState.STATE_PLAYING);
                }
            }
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (device != null && isPrepared() == true && device.isPlaying() == true) {
                device.pause();
                // Same re-check as play: PAUSED is reported only if the device really stopped.
                if (isPlaying() == false) {
                    setOnChangePlayerState(PlayerState.STATE_PAUSED);
                }
            }
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
        }
    }

    @Override
    public void stop(boolean isUseReset) {
        // Does nothing before preparation and reports no state change; with isUseReset the device
        // returns to its idle state and needs a new source2 before it can play again.
        if (device == null || isPrepared() == false) {
            return;
        }
        try {
            device.stop();
            if (isUseReset == true) {
                device.reset();
            }
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Base cleanup runs first; pause and release each have their own try, so a failed pause
        // still lets release run.
        super.release();

        if (device != null) {
            try {
                if (isPrepared() == true && device.isPlaying() == true) {
                    device.pause();
                }
            } catch (Exception e) {
                log("Warring exception: ");
                e.printStackTrace();
            }

            try {
                device.release();
            } catch (Exception e) {
                log("Warring exception: ");
                e.printStackTrace();
            }
        }
    }

    @Override
    public long duration() {
        // Milliseconds as the device reports them; 0 stands for unknown before preparation or
        // after an exception, so SeekMod and ContinueTimeMod see a zero duration until the source
        // is prepared.
        if (device == null || isPrepared() == false) {
            return 0;
        }

        try {
            return device.getDuration();
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long currentTime() {
        if (device == null || isPrepared() == false) {
            return 0;
        }

        try {
            return device.getCurrentPosition();
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long currentTime_real() {
        return currentTime();
    }

    @Override
    public boolean seekTo(long position) {
        if (checkPlayType() == false) {
            /// Player type error.
            return false;
        }

        if (patchDisableControl() == true) {
            return false;
        }

        // Prepared seeks are passed to the base seekTo rather than straight to the device.
        if (device != null && patchDisableControl() == false && isPrepared() == true) {
            return super.seekTo(position);
        } else {
            return false;
        }
    }

    @Override
    public boolean setRealSeekTo(long position) {
        if (checkPlayType() == false) {
            /// Player type error.
            return false;
        }

        if (patchDisableControl() == true) {
            return false;
        }

        if (device == null) {
            return false;
        }

        try {
            // The position is narrowed to int milliseconds, the type MediaPlayer.seekTo takes;
            // true means the request was issued, and completion arrives later through the
            // seek-complete listener.
            device.seekTo((int) position);
            return true;
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setRealPlaybackSpeed(float playbackSpeed) {
        // Unlike seekTo this skips the play-type check; it fails when control is disabled, before
        // preparation, or when speed was turned off at construction, and SpeedMod stores and
        // persists a new speed only on a true result.
        if (patchDisableControl() == true) {
            return false;
        }

        if (isPrepared() == false) {
            return false;
        }

        if (_isEnableSpeed == false) {
            return false;
        }

        try {
            boolean wasPlaying = device.isPlaying();
            PlaybackParams pp = device.getPlaybackParams();
            pp.setSpeed(playbackSpeed);
            device.setPlaybackParams(pp);
            // Setting params may start or stop the device; keep the previous play/pause state.
            if (wasPlaying == false && device.isPlaying() == true) {
                device.pause();
            } else if (wasPlaying == true && device.isPlaying() == false) {
                setOnChangePlayerState(PlayerState.STATE_PAUSED);
            }
            return true;
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Kept so createDevice can re-attach the display to a replacement device.
     */
    private SurfaceHolder surfaceHolder;

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (device == null) {
            return;
        }
        try {
            // Stored before setDisplay, so the holder is remembered even if setDisplay throws.
            this.surfaceHolder = surfaceHolder;
            device.setDisplay(surfaceHolder);
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
        }
    }

    @Override
    public void clearSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (device == null) {
            return;
        }
        try {
            this.surfaceHolder = null;
            device.setDisplay(null);
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
        }
    }

    @Override
    public boolean source2(final SourceData sourceData) {
        // A false result from base validation leaves the current device untouched.
        if (super.source2(sourceData) == false) {
            return false;
        }

        Uri mediaUri = getSourceUri();

        HashMap<String, String> headers = new HashMap<String, String>();
        // Sent as a request header with the data-source request.
        headers.put("player", "zoneplayer");

        // A fresh device is built for every source so no state from the previous one carries over;
        // the display is re-attached inside createDevice.
        createDevice();

        try {
            device.setDataSource(context.getApplicationContext(), mediaUri, headers);
            // true only means preparation has started; readiness arrives in onPrepared, and
            // failures come either as an exception here or later through onError.
            device.prepareAsync();
            return true;
        } catch (Exception e) {
            log("Warring exception: ");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setCacheCurrentTime(long currentTime) { }

    // Listeners.

    private final MediaPlayer.OnPreparedListener _onPreparedListener = new MediaPlayer.OnPreparedListener() {

        // Each listener field only forwards to a private handler below; field initializers run
        // before the constructor body, so createDevice can already register them on the first
        // device.
        @Override
        public void onPrepared(MediaPlayer mp) {
            _onPreparedOfMediaPlayer(mp);
        }
    };

    private final MediaPlayer.OnErrorListener _onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return _onErrorOfMediaPlayer(mp, what, extra);
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener _onVideoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            onVideoSizeChangedOfMediaPlayer(mp, width, height);
        }
    };

    private final MediaPlayer.OnSeekCompleteListener _onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            _onSeekCompleteOfMediaPlayer(mediaPlayer);
        }
    };

    private final MediaPlayer.OnCompletionListener _onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            _onCompletionOfMediaPlayer(mediaPlayer);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private void _onPreparedOfMediaPlayer(MediaPlayer mp) {
        // PREPARED is reported before the pause, and any exception from pause is swallowed so it
        // cannot undo that report.
        log("_onPreparedOfMediaPlayer");

        setOnChangePlayerState(PlayerState.STATE_PREPARED);

        try {
            device.pause();
        } catch (Exception e) { }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call the completion
     * listener. As in ExoPlayer3, the listeners are offered a retry after the settings' wait.
     */
    private boolean _onErrorOfMediaPlayer(MediaPlayer mp, int what, int extra) {
        // new Handler() binds to the looper of the thread delivering this callback; the retry
        // always uses OTHERS with a 0 argument whatever what and extra are, which are only logged.
        log("_onErrorOfMediaPlayer: what: " + what + ", , extra: " + extra);
        new Handler().postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.OTHERS, 0),
                PlayerSettings.instance().getWaitTimeForRetryOnError());
        return true;
    }

    private void onVideoSizeChangedOfMediaPlayer(MediaPlayer mediaPlayer, int width, int height) {
        log("onVideoSizeChangedOfMediaPlayer: width: " + width + ", , height: " + height);
        // Size changes go straight to the base class with no filtering.
        setOnChangeVideoSize(width, height);
    }

    private void _onSeekCompleteOfMediaPlayer(MediaPlayer mediaPlayer) {
        log("_onSeekCompleteOfMediaPlayer");
        setOnSeekEnded();
    }

    private void _onCompletionOfMediaPlayer(MediaPlayer mediaPlayer) {
        log("_onCompletionOfMediaPlayer");
        setOnChangePlayerState(PlayerState.STATE_ENDED);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public List<TrackData> getAvailableAudioTracks() {
        // This backend offers no audio track choice: an empty list, no selection, and a select
        // that does nothing.
        return new ArrayList<>();
    }

    @Override
    public TrackData getSelectedAudioTrack() {
        return null;
    }

    @Override
    public void selectAudioTrack(TrackData track) { }
}
