/*
 * Drives an ExoPlayer SimpleExoPlayer behind the DogPlayer base class. The constructor builds the
 * player with an adaptive DefaultTrackSelector and registers two listeners. Their callbacks go to
 * private _onExo methods, which turn ExoPlayer events into PlayerState changes, seek-end and
 * video-size notifications, and delayed onRetrySource calls on dogPlayerListenerManager. source2
 * lets the base class resolve the source, builds an HLS or extractor media source for its type,
 * and prepares the player. The first STATE_READY after that marks the player prepared. Play,
 * pause, stop, seekTo and the time queries return early until isPrepared holds, and the audio
 * track methods work through the selector's mapped track info.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.vhall.android.exoplayer2.C;
import com.vhall.android.exoplayer2.ExoPlaybackException;
import com.vhall.android.exoplayer2.ExoPlayerFactory;
import com.vhall.android.exoplayer2.Format;
import com.vhall.android.exoplayer2.PlaybackParameters;
import com.vhall.android.exoplayer2.Player;
import com.vhall.android.exoplayer2.SimpleExoPlayer;
import com.vhall.android.exoplayer2.Timeline;
import com.vhall.android.exoplayer2.analytics.AnalyticsListener;
import com.vhall.android.exoplayer2.source.ExtractorMediaSource;
import com.vhall.android.exoplayer2.source.MediaSource;
import com.vhall.android.exoplayer2.source.TrackGroup;
import com.vhall.android.exoplayer2.source.TrackGroupArray;
import com.vhall.android.exoplayer2.source.hls.HlsMediaSource;
import com.vhall.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.vhall.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.vhall.android.exoplayer2.trackselection.MappingTrackSelector;
import com.vhall.android.exoplayer2.trackselection.TrackSelectionArray;
import com.vhall.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.vhall.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.vhall.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.vhall.android.exoplayer2.upstream.HttpDataSource;
import com.vhall.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.player.needs.TrackData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerType;

public class ExoPlayer2 extends DogPlayer {
    /**
     * Created in the constructor and used by every control method; each of them checks it for null
     * before use.
     */
    private SimpleExoPlayer device = null;
    /**
     * The media source most recently built by source2.
     */
    private MediaSource mediaSource;
    /**
     * Kept so the track methods can read mapped track info and set selection overrides on the same
     * selector the player uses.
     */
    private DefaultTrackSelector trackSelector = null;
    public ExoPlayer2(Context context, boolean isStraemingService) {
        super(context, isStraemingService);
        tagName = "ExoPlayer2";
        log("constructor");
        // The same selector instance goes to the player factory and into the field, so overrides
        // set later apply to this player.
        MappingTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        this.trackSelector = (DefaultTrackSelector)trackSelector;
        // The application context is passed so the player does not hold the possibly shorter-lived
        // context given to the constructor.
        this.device = ExoPlayerFactory.newSimpleInstance(context.getApplicationContext(), trackSelector);

        // Listeners are attached before any source is set, so the first state change after source2
        // is seen.
        this.device.addListener(playerEventListener);
        this.device.addAnalyticsListener(analyticsListener);
    }

    /**
     * Set to true by seekTo and setRealSeekTo. Cleared when the seek is processed, or when an
     * ENDED, PLAYING or PAUSED state is reported.
     */
    private boolean            _isExoSeeking = false;
    /**
     * Only clears the flag; listeners hear about the end of a seek through
     * _onExoPlayerSeekProcessed.
     */
    private void fetchExoSeekEndEvent() {
        if(_isExoSeeking == false) {
            return;
        }
        _isExoSeeking = false;
    }

    private void _onExoPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log("_onExoPlayerStateChanged, playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);

        if(playbackState == Player.STATE_ENDED) {
            log("STATE_ENDED");
            fetchExoSeekEndEvent();
            setOnChangePlayerState(PlayerState.STATE_ENDED);
        } else if(playbackState == Player.STATE_READY) {
            // The first READY after a source is set is reported as PREPARED even if playWhenReady
            // is true. Because the stored state also changes to PREPARED, later READY events fall
            // through to the PLAYING or PAUSED branches.
            if(getPlayerState() == PlayerState.STATE_SET_SOURCE) {
                log("STATE_SET_SOURCE");
                setPlayerState(PlayerState.STATE_PREPARED);
                setOnChangePlayerState(PlayerState.STATE_PREPARED);
            } else if(playWhenReady) {
                log("STATE_PLAYING");
                fetchExoSeekEndEvent();
                setOnChangePlayerState(PlayerState.STATE_PLAYING);
            } else {
                log("STATE_PAUSED");
                fetchExoSeekEndEvent();
                setOnChangePlayerState(PlayerState.STATE_PAUSED);
            }
        } else if(playbackState == Player.STATE_BUFFERING) {
            log("STATE_BUFFERING");
        } else if(playbackState == Player.STATE_IDLE) {
            log("STATE_IDLE");
        } else {
            log("Unknown.... " + playbackState);
        }
    }

    /**
     * Each path ends in exactly one onRetrySource call, posted after the configured wait
     * (postDelayed takes milliseconds). An HTTP response-code error gives HTTP_STATUS with the
     * code. An IllegalStateException whose message contains "top bit not zero" in any case gives
     * TOP_BIT_NOT_ZERO with 0. Anything else gives OTHERS with 0. Example: a 404 response posts
     * onRetrySource(HTTP_STATUS, 404).
     */
    private void _onExoPlayerError(ExoPlaybackException error) {
        // The no-argument Handler uses the Looper of the thread delivering the error, so the retry
        // callbacks run on that thread.
        final Handler handler = new Handler();
        final int delayForRetry = PlayerSettings.instance().getWaitTimeForRetryOnError();
        error("_onExoPlayerError, type: " + error.type);
        error.printStackTrace();
        if(error.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException excpt = error.getSourceException();
            if (excpt instanceof HttpDataSource.HttpDataSourceException) {
                error("_onExoPlayerError, --- cause is HttpDataSource.HttpDataSourceException");
                HttpDataSource.HttpDataSourceException ex = (HttpDataSource.HttpDataSourceException)excpt;
                if(ex instanceof HttpDataSource.InvalidResponseCodeException) {
                    error("_onExoPlayerError, --- httpException is HttpDataSource.InvalidResponseCodeException");
                    HttpDataSource.InvalidResponseCodeException exexpt = (HttpDataSource.InvalidResponseCodeException)ex;
                    // Copied into a final local so the lambda can capture it.
                    final int _exceptionId = exexpt.responseCode;
                    // the listener re-sets the source, which refreshes the url
                    handler.postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.HTTP_STATUS, _exceptionId), delayForRetry);
                    return;
                }
            }
        }
        // retry on java.lang.IllegalStateException: top bit not zero
        Throwable excp = null;
        // Error types other than source and renderer leave excp null and end in the OTHERS retry.
        if(error.type == ExoPlaybackException.TYPE_SOURCE) {
            excp = error.getSourceException();
        } else if(error.type == ExoPlaybackException.TYPE_RENDERER) {
            excp = error.getRendererException();
        }
        if (excp != null) {
            String excpString = null;
            if(excp instanceof IllegalStateException) {
                excpString = excp.getMessage();
                if (excpString != null) {
                    if(excpString.toLowerCase().contains("top bit not zero")) {
                        handler.postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.TOP_BIT_NOT_ZERO, 0), delayForRetry);
                        return;
                    }
                }
            }
        }

        handler.postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.OTHERS, 0), delayForRetry);
    }

    private int videoRendererIndex = 0;

    private void _onExoPlayerTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        log("_onExoPlayerTracksChanged");
        // The mapped info is null until the selector has mapped tracks, and then the method does
        // nothing.
        final MappingTrackSelector.MappedTrackInfo trackInfos = this.trackSelector.getCurrentMappedTrackInfo();
        if(trackInfos != null) {
            int rendererCount = trackInfos.getRendererCount();
            // Stops at the first renderer that has at least one track group and is of video type.
            // If none is found, videoRendererIndex keeps its previous value, which starts at 0.
            for (int i=0; i < rendererCount; i++) {
                TrackGroupArray trackGroupsx = trackInfos.getTrackGroups(i);
                if (trackGroupsx != null) {
                    if (trackGroupsx.length > 0) {
                        if (this.device != null) {
                            int type = this.device.getRendererType(i);
                            if (type == C.TRACK_TYPE_VIDEO) {
                                // found a video track renderer
                                videoRendererIndex = i;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private void _onExoPlayerPositionDiscontinuity(int reason) {
        log("_onExoPlayerPositionDiscontinuity, reason: " + reason);
    }

    /**
     * The only place in this file that sends the seek-end notification.
     */
    private void _onExoPlayerSeekProcessed() {
        log("_onExoPlayerSeekProcessed");
        _isExoSeeking = false;
        setOnSeekEnded();
    }

    private void _onExoPlayerVideoSizeChanged(int width, int height) {
        log("_onExoPlayerVideoSizeChanged");
        setOnChangeVideoSize(width, height);
    }

    private final Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            _onExoPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            _onExoPlayerPositionDiscontinuity(reason);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            _onExoPlayerError(error);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            _onExoPlayerTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onSeekProcessed() {
            _onExoPlayerSeekProcessed();
        }
    };
    /**
     * Only video size changes are forwarded to listeners; the first rendered frame is just logged.
     */
    private AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            _onExoPlayerVideoSizeChanged(width, height);
        }

        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
            log("onRenderedFirstFrame");
        }
    };

    @Override
    public Object getDevice() {
        return this.device;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.EXO_PLAYER;
    }

    @Override
    public boolean isEnableSpeed() {
        return super.isEnableSpeed();
    }

    @Override
    public boolean isPlaying() {
        // Reports playWhenReady, so it is also true while buffering with the intent to play. A
        // null device, an unprepared player or an exception reading the flag all give false.
        if(this.device == null) {
            return false;
        }
        if(isPrepared() == false) {
            return false;
        }
        try {
            return this.device.getPlayWhenReady();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized void play() {
        // The guards run in order: play type, disabled control, prepared, device. Any of them
        // failing makes the call a silent no-op.
        if (this.checkPlayType() == false) {
            return;
        }
        if(patchDisableControl()) {
            return;
        }
        if(isPrepared() == false) {
            return;
        }
        if(this.device == null) {
            return;
        }
        isFinished();
        Log.v(">>>>>", "play()");
        try {
            // Listeners are not told here; the resulting state change reaches them through
            // _onExoPlayerStateChanged as PLAYING.
            this.device.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void pause() {
        if(this.device == null) {
            return;
        }
        if(isPrepared() == false) {
            return;
        }
        try {
            // As with play, PAUSED is reported later by the state-change callback, not here.
            this.device.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void stop(boolean reset) {
        if(this.device == null) {
            return;
        }
        if(isPrepared() == false) {
            return;
        }
        // Exceptions from stop are swallowed. reset is passed through to ExoPlayer, which then
        // also clears its playlist and position.
        try {
            this.device.stop(reset);
        } catch (Exception e) {}
    }

    @Override
    public void release() {
        // The base class is released first. stop(true) then acts only if the player still counts
        // as prepared.
        super.release();
        if(this.device != null) {
            this.stop(true);
            try {
                this.device.release();
            } catch (Exception e) {}
        }
    }

    @Override
    public long duration() {
        if(this.device == null) {
            return 0;
        }
        if(isPrepared() == false) {
            return 0;
        }
        // While the duration is unknown, ExoPlayer returns C.TIME_UNSET, a negative value.
        // setRealSeekTo treats any value of 0 or less as unknown.
        long duration = this.device.getDuration();
        return duration;
    }

    @Override
    public long currentTime() {
        if(this.device == null) {
            return 0;
        }
        if(isPrepared() == false) {
            return 0;
        }
        return this.device.getCurrentPosition();
    }

    @Override
    public long currentTime_real() {
        return this.currentTime();
    }

    @Override
    public boolean seekTo(long newCurrentTime) {
        if(checkPlayType() == false) {
            return false;
        }
        if(this.device == null) {
            return false;
        }
        if(patchDisableControl()) {
            return false;
        }
        if(isPrepared() == false) {
            return false;
        }
        // The flag is set before the base seekTo runs, so a seek that ExoPlayer processes right
        // away still finds it set.
        _isExoSeeking = true;
        boolean result = super.seekTo(newCurrentTime);
        return result;
    }

    @Override
    public boolean setRealSeekTo(long newCurrentTime) {
        if(checkPlayType() == false) {
            return false;
        }
        if(patchDisableControl()) {
            return false;
        }
        if(this.device == null) {
            return false;
        }
        // Keeps seeks out of the last maxValue milliseconds. With duration 100000 and maxValue
        // 3000: a target of 99000 gives diff 1000 < 3000, so the seek goes to 97000. A target of
        // 50000 is kept. A target of 120000 gives a negative diff and seeks to 0. With an unknown
        // duration, the target is used as is.
        long maxValue = PlayerSettings.instance().getMaxValueForSeekTo();

        long duration = this.duration();
        long lastContinueTime = 0;
        if(duration > 0) {
            long diff = duration - newCurrentTime;
            // a target past the end leaves lastContinueTime at 0
            if(diff >= 0) {
                if(diff < maxValue) {
                    lastContinueTime = (duration - maxValue);
                } else {
                    lastContinueTime = newCurrentTime;
                }
            }
        } else {
            lastContinueTime = newCurrentTime;
        }
        // True when the target was not moved; it is only written to the log.
        final boolean isFixed = (lastContinueTime == newCurrentTime);
        this.error(">>>>> seekTo: " + newCurrentTime + ", lastContinueTime:" + lastContinueTime + ", " + isFixed + ", duration: " + duration);

        _isExoSeeking = true;
        this.device.seekTo(lastContinueTime);
        return true;
    }

    @Override
    public boolean setRealPlaybackSpeed(float newPlaybackSpeed) {
        if(patchDisableControl()) {
            return false;
        }
        if(isPrepared() == false) {
            return false;
        }

        // Applied directly to the player; listeners are not told about the new speed from here.
        PlaybackParameters playbackParameters = new PlaybackParameters(newPlaybackSpeed);
        this.device.setPlaybackParameters(playbackParameters);
        return true;
    }

    @Override
    public boolean source2(SourceData sourceData) {
        // The base class validates and stores the source; the URI and type read below come from
        // it.
        if(super.source2(sourceData) == false) {
            return false;
        }

        Uri uri = this.getSourceUri();
        log("uri >>> " + uri.toString());
        // M3U8 goes through HlsMediaSource over an HTTP data source. MP3 and MP4 use an extractor
        // source with a bandwidth meter. Every other type uses an extractor source without one.
        // All of them send the "zoneplayer" user agent.
        switch(this.getSourceType()) {
            case M3U8: {
                HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "zoneplayer"));
                HlsMediaSource.Factory factorys = new HlsMediaSource.Factory(httpDataSourceFactory);
                mediaSource = factorys.createMediaSource(uri);
            } break;
            case MP3:
            case MP4: {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "zoneplayer"), bandwidthMeter);
                ExtractorMediaSource.Factory factorys = new ExtractorMediaSource.Factory(dataSourceFactory);
                mediaSource = factorys.createMediaSource(uri);
            } break;

            default:
            {
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "zoneplayer"));
                ExtractorMediaSource.Factory factorys = new ExtractorMediaSource.Factory(dataSourceFactory);
                mediaSource = factorys.createMediaSource(uri);
            }
            break;
        }
        // resetPosition and resetState are both true, so playback starts from the default position
        // with no state left from the previous source. The READY event that follows triggers
        // PREPARED.
        device.prepare(mediaSource, true, true);
        return true;
    }

    /**
     * Empty: this player keeps no cached position.
     */
    @Override
    public void setCacheCurrentTime(long cacheCurrentTime) {
    }

    @Override
    public synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if(this.device != null) {
            this.device.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public synchronized void clearSurfaceHolder(SurfaceHolder surfaceHolder) {
        if(this.device != null) {
            // ExoPlayer clears the surface only if this holder is the one currently set.
            this.device.clearVideoSurfaceHolder(surfaceHolder);
        }
    }

    /**
     * Flattens every track of every group on every audio renderer into one list. Each TrackData
     * index is the track's position within its own group, so tracks from different groups can
     * share an index: two groups with one track each both give index 0.
     */
    @Override
    public List<TrackData> getAvailableAudioTracks() {
        final List<TrackData> result = new ArrayList<TrackData>();
        final MappingTrackSelector.MappedTrackInfo trackInfos = this.trackSelector.getCurrentMappedTrackInfo();
        if(trackInfos != null) {
            int rendererCount = trackInfos.getRendererCount();
            for (int i=0; i < rendererCount; i++) {
                int type = trackInfos.getRendererType(i);
                if(type == C.TRACK_TYPE_AUDIO) {
                    final TrackGroupArray trackGroups = trackInfos.getTrackGroups(i);
                    for(int i2=0; i2 < trackGroups.length; i2++) {
                        final TrackGroup trackGroup = trackGroups.get(i2);
                        for(int i3=0; i3 < trackGroup.length; i3++) {
                            final Format format = trackGroup.getFormat(i3);
                            final TrackData trackData = new TrackData(i3, format.id, format.label, format.language);
                            result.add(trackData);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public TrackData getSelectedAudioTrack() {
        final List<TrackData> audioTracks = this.getAvailableAudioTracks();
        boolean testSelectAudioTrack = true;
        // -1 means no track has been chosen yet. The first call picks index 0 and applies it
        // through selectAudioTrack; later calls return the stored index without selecting again.
        // An index outside the list gives null, even after it has been set to 0 because the list
        // was empty.
        if(this.selectedAudioIndex == -1) {
            testSelectAudioTrack = false;
            this.selectedAudioIndex = 0;
        }
        if(selectedAudioIndex >= 0) {
            if(selectedAudioIndex < audioTracks.size()) {
                final TrackData result = audioTracks.get(selectedAudioIndex);
                if(testSelectAudioTrack == false) {
                    this.selectAudioTrack(result);
                }
                return result;
            }
        }
        return null;
    }

    @Override
    public void selectAudioTrack(TrackData trackData) {
        final MappingTrackSelector.MappedTrackInfo trackInfos = this.trackSelector.getCurrentMappedTrackInfo();
        if(trackInfos == null) {
            return;
        }
        final TrackGroupArray trackGroups = trackInfos.getTrackGroups(C.TRACK_TYPE_AUDIO);
        if(trackGroups == null) {
            return;
        }
        if(trackGroups.length == 0) {
            return;
        }
        // Candidates are compared with TrackData.equals. On the first match, selectedAudioIndex
        // becomes the matching position in getAvailableAudioTracks and a selection override for
        // group i, track i2 is installed. A TrackData with no match leaves both the index and the
        // selector unchanged.
        boolean selected = false;
        for(int i=0; i < trackGroups.length; i++) {
            final TrackGroup group = trackGroups.get(i);
            for(int i2=0; i2 < group.length; i2++) {
                final Format format = group.getFormat(i2);
                final TrackData trackDatax = new TrackData(i, format.id, format.label, format.language);
                if(trackDatax.equals(trackData)) {
                    // found a title
                    selected = true;
                    List<TrackData> audioTracks = this.getAvailableAudioTracks();
                    for(int index=0; index < audioTracks.size(); index++) {
                        final TrackData indexData = audioTracks.get(index);
                        if(indexData.equals(trackData)) {
                            this.selectedAudioIndex = index;
                            break;
                        }
                    }
                    DefaultTrackSelector.ParametersBuilder parametersBuilder = this.trackSelector.buildUponParameters();
                    parametersBuilder.setSelectionOverride(C.TRACK_TYPE_AUDIO, trackGroups, new DefaultTrackSelector.SelectionOverride(i, i2));
                    this.trackSelector.setParameters(parametersBuilder);
                    break;
                }
            }
            // Leaves the outer loop as well once a match has been applied, so at most one override
            // is set per call.
            if(selected == true) {
                break;
            }
        }
    }
}//end of class
