/*
 * Adapts an ExoPlayer instance to the DogPlayer base class, turning base-class calls such as play,
 * seek, source and track selection into player commands. Player callbacks come back through one
 * listener, which updates cached playing, duration and position values and maps ExoPlayer states
 * onto PlayerState notifications. source2 must run before playback controls take effect, because
 * the READY callback is what moves the base state from STATE_SET_SOURCE to STATE_PREPARED, and
 * most controls check isPrepared first. Errors are sorted into HTTP-status, "top bit not zero" or
 * other cases, and each one schedules a delayed onRetrySource call.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.player.needs.TrackData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerType;

public class ExoPlayer3 extends DogPlayer {
    /**
     * Built once in the constructor and kept for the object's lifetime; every control method
     * null-checks it before use.
     */
    private SimpleExoPlayer device = null;

    private DefaultTrackSelector trackSelector = null; // 오디오 트랙 선택을 위한 트랙 셀렉터

    private boolean _isExoSeeking = false; // 재생중 seek 유무
    /**
     * Mirrors the player's isPlaying flag so isPlaying() can answer without querying the player.
     */
    private boolean _cacheExoPlaying = false;
    /**
     * Duration in milliseconds, cached on media item transition and on each READY state, and reset
     * to 0 by source2; 0 means unknown, which turns off clamping in setRealSeekTo.
     */
    private long _cachedDuration = 0;
    /**
     * Position in milliseconds sampled on state and isPlaying changes, or set from outside through
     * setCacheCurrentTime; it goes stale while playback runs between those events.
     */
    private long _cacheCurrentTime = 0;

    /**
     * Single listener that forwards each ExoPlayer callback to the private handlers below, so all
     * state translation happens in one place.
     */
    private final Player.Listener playerEventListener = new Player.Listener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The state handler runs first, so it sees the previous cached position, and the
            // position is sampled after it.
            _onExoPlayerStateChanged(playWhenReady, playbackState);

            _cacheCurrentTime = device.getCurrentPosition();
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            _onExoPlayerPositionDiscontinuity(reason);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Every PlaybackException is treated as an ExoPlaybackException so the handlers can
            // read its type and its source or renderer cause.
            _onExoPlayerError((ExoPlaybackException) error);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            log("_onExoPlayerMediaItemTransition");

            // The duration can still be unknown at this point, so _onExoPlayerStateChanged reads
            // it again when the player reaches READY.
            _cachedDuration = device != null ? device.getDuration() : 0;
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            _onExoPlayerVideoSizeChanged(videoSize.width, videoSize.height);
        }

        @Override
        public void onRenderedFirstFrame() {
            log("onRenderedFirstFrame");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // The reason is not checked, so any discontinuity, seek or not, clears the seeking
            // flag and reports seek end to the base class.
            _onExoPlayerSeekProcessed();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            _cacheExoPlaying = isPlaying;
            // Sampling here means a pause leaves currentTime() at the position where playback
            // stopped.
            _cacheCurrentTime = device.getCurrentPosition();
        }
    };

    public ExoPlayer3(Context context, boolean isTypeForImg) {
        super(context, isTypeForImg);

        tagName = "ExoPlayer2";
        log("constructor");

        // 1. track selector 생성
        trackSelector = new DefaultTrackSelector(context);

        // 1.1. renderfactory 생성
        DefaultRenderersFactory _renderFactory = new DefaultRenderersFactory(context);
        // Lets ExoPlayer try another decoder when the first one fails to initialise, instead of
        // failing playback at once.
        _renderFactory.setEnableDecoderFallback(true);
        _renderFactory.setMediaCodecSelector(MediaCodecSelector.DEFAULT);
        // PREFER places extension renderers ahead of the platform MediaCodec renderers when both
        // can handle a format.
        _renderFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // 2. SimpleExoPlayer 생성
        device = new SimpleExoPlayer.Builder(context, _renderFactory).setTrackSelector(trackSelector).build();
        // The listener is added once here and is never removed; device.release() in release() ends
        // the callbacks.
        device.addListener(playerEventListener);

    }

    @Override
    public Object getDevice() {
        return device;
    }


    @Override
    public PlayerType getPlayerType() {
        return PlayerType.EXO_PLAYER;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    /// 재생과 관련한 함수
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isEnableSpeed() {
        return super.isEnableSpeed();
    }

    @Override
    public boolean isPlaying() {
        // Reads the cached flag from onIsPlayingChanged, so buffering or a pending playWhenReady
        // reports false until the player actually renders.
        return _cacheExoPlaying;
    }

    @Override
    public synchronized void play() {
        /// 출력 플레이어가 활성화 되어있는 경우에만 실행한다.
        if (checkPlayType() == false)
            return;

        // Returns without effect when the base class reports controls are disabled; the same check
        // guards seekTo, setRealSeekTo and setRealPlaybackSpeed.
        if (patchDisableControl())
            return;

        if (isPrepared() == false)
            return;

        if (device != null) {
            Log.v(">>>>>", "play()");

            try {
                // Only requests playback; the real PLAYING notification comes later from the READY
                // callback with playWhenReady true.
                device.setPlayWhenReady(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void pause() {
        if (device == null)
            return;

        if (isPrepared() == false)
            return;

        try {
            device.setPlayWhenReady(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void stop(boolean bStopAll) {
        if (device == null || isPrepared() == false)
            return;

        try {
            // A full stop also rewinds to the default position, so the next play after a prepare
            // starts from the beginning and not where playback stopped.
            if (bStopAll)
                device.seekToDefaultPosition();

            device.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The base class releases first; stop(true) after it still needs isPrepared() to be true
        // to rewind and stop, otherwise only device.release() runs.
        super.release();

        if (device != null) {
            stop(true);
            try {
                device.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //// Seek가 필요할 경우 사용하는 함수
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public long duration() {
        return _cachedDuration;
    }


    @Override
    public long currentTime() {
        return _cacheCurrentTime;
    }

    @Override
    public void setCacheCurrentTime(long currentTime) {
        _cacheCurrentTime = currentTime;
    }

    @Override
    public long currentTime_real() {
        if (device == null || isPrepared() == false)
            return 0;

        // Unlike currentTime(), this asks the player directly and returns 0 before the source is
        // prepared.
        return device.getCurrentPosition();
    }

    @Override
    public boolean seekTo(long timeMillis) {
        if (checkPlayType() == false)
            return false;

        if (device == null || patchDisableControl() || isPrepared() == false)
            return false;

        // The seeking flag is raised before the base class handles the seek; it is cleared by a
        // READY or ENDED state or by a position discontinuity.
        _isExoSeeking = true;
        return super.seekTo(timeMillis);

    }

    @Override
    public boolean setRealSeekTo(long timeMillis) {
        if (checkPlayType() == false)
            return false;

        if (patchDisableControl())
            return false;

        if (device == null)
            return false;

        // Minimum distance, in milliseconds, that a seek must keep from the end of the media.
        int lastMaxTimeForSeek = PlayerSettings.instance().getMaxValueForSeekTo();

        long totalTime = duration();
        long lastContinueTime = timeMillis;

        // Clamping applies only once a duration is cached. Example with duration 100000 and limit
        // 5000: a target of 98000 leaves 2000 remaining and becomes 95000, a target of 120000
        // leaves -20000 and becomes 0, and 50000 is kept.
        if (totalTime > 0) {
            long remaintime = totalTime - timeMillis;
            // 전체 길이를 넘어서는 위치는 처음으로 이동한다.
            if (remaintime < 0) {
                lastContinueTime = 0;
            } else if (remaintime < lastMaxTimeForSeek) {
                lastContinueTime = totalTime - lastMaxTimeForSeek;
            }
        }

        error(">>>>> seekTo: " + timeMillis
                + ", lastContinueTime:" + lastContinueTime
                + ", " + ((lastContinueTime == timeMillis) ? true : false)
                + ", duration: " + totalTime);

        _isExoSeeking = true;
        // Bypasses the isPrepared check used by seekTo, so this can seek a player whose source has
        // not reached READY yet.
        device.seekTo(lastContinueTime);

        return true;
    }

    @Override
    public boolean setRealPlaybackSpeed(float speed) {
        if (patchDisableControl() || isPrepared() == false) {
            return false;
        }

        // The single-argument constructor keeps pitch at 1, so only tempo changes.
        PlaybackParameters params = new PlaybackParameters(speed);
        device.setPlaybackParameters(params);

        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    /// 재생과 관련한 핵심 함수
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean source2(SourceData data) {

        // Caches are cleared before the base-class check, so even a rejected source leaves
        // isPlaying false and duration and position at 0.
        _cacheExoPlaying = false;
        _cachedDuration = 0;
        _cacheCurrentTime = 0;

        if (super.source2(data) == false) {
            return false;
        }

        Uri uri = getSourceUri();
        log("uri >>> " + uri.toString());

        DataSource.Factory dataSourceFactory;
        // http mode
        if (uri.getScheme().equals("http")
                || uri.getScheme().equals("https")) {
            Map<String, String> requestProperties = new HashMap<>();
            // Every HTTP or HTTPS request carries this extra header.
            requestProperties.put("player", "zoneplayer");

            dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setDefaultRequestProperties(requestProperties);
        }

        // file mode
        else if (uri.getScheme().equals("file")) {
            // Local files are read directly, without the HTTP stack.
            dataSourceFactory = () -> new FileDataSource();
        } else {
            // Any other scheme falls back to a plain HTTP factory with no extra header.
            dataSourceFactory = new DefaultHttpDataSource.Factory();
        }


        // DefaultMediaSourceFactory picks the media source type for the URI and reads through the
        // chosen data source factory.
        MediaSource source = new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(new MediaItem.Builder().setUri(uri).build());

        device.setMediaSource(source);

        // Preparing is asynchronous; source2 returns true before the player is ready, and the
        // READY callback later reports STATE_PREPARED.
        device.prepare();

        return true;
    }

    @Override
    public synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (device != null) {
            // Attaching a holder routes video output to that surface; with none attached, video
            // frames have nowhere to render.
            device.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public synchronized void clearSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (device != null) {
            device.clearVideoSurfaceHolder(surfaceHolder);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    /// 오디오 트랙 정보 관련 함수
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public List<TrackData> getAvailableAudioTracks() {
        // Each supported audio track becomes one TrackData whose index is the track's position
        // inside its group; with no tracks or no tracks command the list comes back empty.
        List<TrackData> resultData = new ArrayList<>();
        if (trackSelector != null && device != null) {
            if (device.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
                for (Tracks.Group trackGroup : device.getCurrentTracks().getGroups()) {
                    if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {
                        trackGroup.isSelected();
                        for (int i = 0; i < trackGroup.length; i++) {

                            if (trackGroup.isTrackSupported(i)) {
                                Format trackFormat = trackGroup.getTrackFormat(i);
                                if (trackFormat != null) {
                                    resultData.add(new TrackData(i, trackFormat.id, trackFormat.label, trackFormat.language));
                                }
                            }
                        }
                    }
                }
            }
        }

        return resultData;
    }

    @Override
    public TrackData getSelectedAudioTrack() {

        List<TrackData> audioTracks = getAvailableAudioTracks();

        // With more than one audio track and no choice recorded yet, the first track is chosen,
        // applied through selectAudioTrack and returned without scanning the current selection.
        if (audioTracks.size() > 1 && selectedAudioIndex == -1) {
            selectedAudioIndex = 0;

            TrackData target = audioTracks.get(0);
            selectAudioTrack(target);

            return target;
        }

        if (trackSelector != null && device != null) {
            if (device.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
                for (Tracks.Group trackGroup : device.getCurrentTracks().getGroups()) {
                    if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {

                        for (int i = 0; i < trackGroup.length; i++) {

                            // The first selected audio track found is returned; null means nothing
                            // is selected or the track list is unavailable.
                            boolean isTrackSelect = trackGroup.isTrackSelected(i);
                            if (isTrackSelect) {
                                Format trackFormat = trackGroup.getTrackFormat(i);
                                if (trackFormat != null)
                                    return new TrackData(i, trackFormat.id, trackFormat.label, trackFormat.language);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void selectAudioTrack(TrackData targetTrackData) {
        if (trackSelector != null && device != null) {
            if (device.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
                device.getCurrentTracks();
                // Mapped track info is null until the selector has mapped a source, in which case
                // the call does nothing.
                MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (currentMappedTrackInfo == null)
                    return;

                // Groups are read at index C.TRACK_TYPE_AUDIO, and the same value is passed to
                // setSelectionOverride below.
                TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(C.TRACK_TYPE_AUDIO);
                if (trackGroups == null || trackGroups.length == 0)
                    return;

                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup videoTrackGroup = trackGroups.get(groupIndex);

                    for (int trackIndex = 0; trackIndex < videoTrackGroup.length; trackIndex++) {

                        Format format = videoTrackGroup.getFormat(trackIndex);
                        // Each candidate is rebuilt as TrackData with the group index as its index
                        // and compared to the target with equals; the first match wins.
                        TrackData data = new TrackData(groupIndex, format.id, format.label, format.language);
                        if (data.equals(targetTrackData)) {

                            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
                            // The override pins exactly one track in that group; setParameters
                            // makes the selector pick again, which changes the playing audio
                            // track.
                            parametersBuilder.setSelectionOverride(C.TRACK_TYPE_AUDIO, trackGroups, new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
                            trackSelector.setParameters(parametersBuilder);

                            return;
                        }
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    /// ExoPlayer 콜백 함수들
    ////////////////////////////////////////////////////////////////////////////////////////////

    private void fetchExoSeekEndEvent() { // seek 중이었다면 seek 상태를 해제한다.
        if (_isExoSeeking == true) {
            _isExoSeeking = false;
        }
    }

    private void _onExoPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log("_onExoPlayerStateChanged, playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);


        // queueing 방식이 enable and ready to play 상태이다.
        if (playbackState == Player.STATE_READY) {

            // READY is the first point where the duration is normally known, so the cache is
            // refreshed on every READY.
            _cachedDuration = (device != null) ? device.getDuration() : 0;

            // The first READY after source2 only marks the player prepared; it sends no PLAYING or
            // PAUSED even when playWhenReady is already true.
            if (super.getPlayerState() == PlayerState.STATE_SET_SOURCE) {
                log("STATE_SET_SOURCE");

                // setPlayerState is called only here; the later PLAYING, PAUSED and ENDED branches
                // notify listeners through setOnChangePlayerState without changing the stored base
                // state.
                super.setPlayerState(PlayerState.STATE_PREPARED);
                super.setOnChangePlayerState(PlayerState.STATE_PREPARED);
            } else {
                // After preparation, READY with playWhenReady true counts as playing and false as
                // paused; either case ends any seek in progress.
                if (playWhenReady) {
                    log("STATE_PLAYING");
                    fetchExoSeekEndEvent();

                    super.setOnChangePlayerState(PlayerState.STATE_PLAYING);
                } else {
                    log("STATE_PAUSED");
                    fetchExoSeekEndEvent();

                    super.setOnChangePlayerState(PlayerState.STATE_PAUSED);
                }
            }
        }


        // StatePlaying 혹은 StatePaused 의 최종 상태이다. 재생이 끝난 상태로
        // 큐에 playlist completed 상태이다.
        else if (playbackState == Player.STATE_ENDED) {
            log("STATE_ENDED");
            // Reaching the end also ends any seek in progress, for example after a seek past the
            // last frame.
            fetchExoSeekEndEvent();

            super.setOnChangePlayerState(PlayerState.STATE_ENDED);
        }


        else if (playbackState == Player.STATE_BUFFERING) {
            // Buffering and idle are only logged and produce no notification, so listeners keep
            // the last reported state.
            log("STATE_BUFFERING");
        }


        else if (playbackState == Player.STATE_IDLE) {
            log("STATE_IDLE");
        }


        else {
            log("Unknown.... " + playbackState);
        }
    }

    private boolean _onExoPlayerError_HttpDataSourceException(final ExoPlaybackException error) {

        // The Handler is bound to the Looper of the thread running the error callback, so the
        // retry runs on that thread later.
        Handler hanlder = new Handler();
        // Delay in milliseconds before the retry callback runs; the same setting is used by every
        // error path.
        final int limitTimeForRetry = PlayerSettings.instance().getWaitTimeForRetryOnError();

        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException cause = error.getSourceException();

            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                error("_onExoPlayerError, --- cause is HttpDataSource.HttpDataSourceException");

                // An error occurred reading data from a {@link DataSource}.
                final HttpDataSource.HttpDataSourceException httpException = (HttpDataSource.HttpDataSourceException) cause;

                // Only HTTP responses with an invalid status code take this path; other
                // HttpDataSourceException cases return false and fall through to the next check.
                if (httpException instanceof HttpDataSource.InvalidResponseCodeException) {
                    error("_onExoPlayerError, --- httpException is HttpDataSource.InvalidResponseCodeException");

                    final HttpDataSource.InvalidResponseCodeException invalidResponseException = (HttpDataSource.InvalidResponseCodeException) httpException;

                    hanlder.postDelayed(() -> {
                        // The HTTP status code is passed on so the listener can decide how to
                        // retry.
                        dogPlayerListenerManager.onRetrySource(PlayerErrorType.HTTP_STATUS, invalidResponseException.responseCode);
                    }, limitTimeForRetry);

                    return true;
                }
            }
        }

        return false;
    }

    private boolean _onExoPlayerError_TOP_BIT_NOT_ZERO2(final Throwable error) {

        Handler hanlder = new Handler();
        final int limitTimeForRetry = PlayerSettings.instance().getWaitTimeForRetryOnError();

        if (error instanceof IllegalStateException) {

            String message = error.getMessage();
            // The message is lower-cased before the match, so any capitalisation of "top bit not
            // zero" is recognised.
            if (message != null && message.toLowerCase().contains("top bit not zero")) {
                // No status code applies here, so 0 is sent.
                hanlder.postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.TOP_BIT_NOT_ZERO, 0), limitTimeForRetry);
                return true;
            }

        }

        return false;
    }

    /**
     * Checks the source cause for source errors and the renderer cause for renderer errors; other
     * error types return false.
     */
    private boolean _onExoPlayerError_TOP_BIT_NOT_ZERO(final ExoPlaybackException error) {

        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Throwable cause = error.getSourceException();
            return _onExoPlayerError_TOP_BIT_NOT_ZERO2(cause);

        } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Throwable cause = error.getRendererException();
            return _onExoPlayerError_TOP_BIT_NOT_ZERO2(cause);
        }

        return false;
    }

    private void _onExoPlayerError(final ExoPlaybackException error) {

        Handler hanlder = new Handler();
        final int limitTimeForRetry = PlayerSettings.instance().getWaitTimeForRetryOnError();

        // Logs the type and stack trace before classifying, so every error is recorded whether or
        // not a specific handler claims it.
        error("_onExoPlayerError, type: " + error.type);
        error.printStackTrace();

        // Handlers run in order and the first one that returns true has already scheduled its
        // retry, so exactly one retry is posted per error.
        if (_onExoPlayerError_HttpDataSourceException(error)) {
            return;
        }

        if (_onExoPlayerError_TOP_BIT_NOT_ZERO(error)) {
            return;
        }

        // Anything not claimed above is retried as OTHERS with code 0 after the same delay.
        hanlder.postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.OTHERS, 0), limitTimeForRetry);
    }

    private void _onExoPlayerPositionDiscontinuity(int reason) {
        log("_onExoPlayerPositionDiscontinuity, reason: " + reason);
    }

    private void _onExoPlayerSeekProcessed() {
        log("_onExoPlayerSeekProcessed");

        // Clears the seeking flag and tells the base class the seek is done; this runs on every
        // position discontinuity.
        _isExoSeeking = false;
        setOnSeekEnded();
    }

    private void _onExoPlayerVideoSizeChanged(int width, int height) {
        log("_onExoPlayerVideoSizeChanged");

        // Passes the new pixel size to the base class so the display can adjust.
        setOnChangeVideoSize(width, height);
    }

}
