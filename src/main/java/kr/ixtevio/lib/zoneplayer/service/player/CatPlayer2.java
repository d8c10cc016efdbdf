/*
 * Adapts a Media3 ExoPlayer to the `DogPlayer` contract. The constructor builds the player with a
 * track selector that forces the highest supported bitrate and a renderers factory that prefers
 * extension decoders with fallback. It also registers a listener that forwards seek completion,
 * video size changes and errors to the base class. `source2` picks a data source by URI scheme,
 * sets the media and prepares it. Most control calls first check `isPrepared`, and some also check
 * `checkPlayType` and `patchDisableControl`, then act on the ExoPlayer. `_isExoSeeking` is set
 * when a seek starts and cleared when a seek-caused position discontinuity arrives.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.player.needs.TrackData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerType;

@OptIn(markerClass = UnstableApi.class)
public class CatPlayer2 extends DogPlayer {
    /**
     * Created once in the constructor, exposed untyped through `getDevice`, and released in
     * `release`.
     */
    private final ExoPlayer device;

    /**
     * True from a seek request until the matching seek discontinuity callback.
     */
    private boolean _isExoSeeking = false;

    public CatPlayer2(Context context, boolean log) {
        super(context, log);

        // Build the track selector.
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(context)
                .setForceHighestSupportedBitrate(true)
                .build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        trackSelector.setParameters(trackSelectorParameters);
        // Decoder fallback lets a lesser decoder be tried when the preferred one fails to
        // initialise, extension renderers are placed ahead of the platform ones, and audio track
        // playback params carry speed changes.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setEnableDecoderFallback(true)
                .setMediaCodecSelector(MediaCodecSelector.DEFAULT)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setEnableAudioTrackPlaybackParams(true);
        this.device = new ExoPlayer.Builder(context)
                .setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector)
                .build();
        // Passing true makes ExoPlayer handle audio focus itself with the default attributes.
        this.device.setAudioAttributes(AudioAttributes.DEFAULT, true);
        this.device.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                _onExoPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // Only seek-caused discontinuities end a seek; automatic transitions and other
                // reasons are ignored.
                if(reason == Player.DISCONTINUITY_REASON_SEEK ||
                   reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
                     _onExoPlayerSeekProcessed();
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                _onExoPlayerVideoSizeChanged(videoSize.width, videoSize.height);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Every playback error schedules a retry through the listener manager after the
                // configured wait, always with type `OTHERS` and 0. `new Handler()` posts to the
                // looper of the thread running this callback.
                new Handler().postDelayed(() -> dogPlayerListenerManager.onRetrySource(PlayerErrorType.OTHERS, 0),
                        PlayerSettings.instance().getWaitTimeForRetryOnError());
            }
        });
    }

    // State changes are not handled here.
    private void _onExoPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    private void _onExoPlayerVideoSizeChanged(final int width, final int height) {
        log("_onExoPlayerVideoSizeChanged");
        setOnChangeVideoSize(width, height);
    }

    /**
     * The flag is cleared before the base class is told, so anything reacting to seek end already
     * sees no seek in progress.
     */
    private void _onExoPlayerSeekProcessed() {
        log("_onExoPlayerSeekProcessed");
        this._isExoSeeking = false;
        this.setOnSeekEnded();
    }

    private void fetchExoSeekEndEvent() {
        if(this._isExoSeeking) {
            this._isExoSeeking = false;
        }
    }

    @Override
    public Object getDevice() {
        return this.device;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.CAT_PLAYER;
    }

    //
    // 플레이 설정이 가능한가?
    //
    @Override
    public boolean isEnableSpeed() {
        boolean supper = super.isEnableSpeed();
        return supper;
    }

    //
    // 플레이 중인가?
    //
    @Override
    public boolean isPlaying() {
        // ExoPlayer reports playing only while ready with play-when-ready set, so a buffering or
        // paused player returns false here.
        return this.device != null && this.device.isPlaying();
    }

    //
    // 플레이를 시작한다.
    //
    @Override
    public void play() {
        // Each guard returns silently, so a rejected play gives the caller no signal.
        if(!checkPlayType()) return;
        if(patchDisableControl()) return;
        if(!isPrepared()) return;

        if(this.device != null) {
            Log.v(">>>>>","play()");
            try {
                this.device.play();
            } catch (Exception e) {
                // Exceptions from ExoPlayer are printed and swallowed rather than passed to the
                // caller.
                e.printStackTrace();
            }
        }
    }

    //
    // 플레이를 중지한다.
    //
    @Override
    public void pause() {
        if(this.device != null && isPrepared()) {
            try {
                this.device.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //
    // 플레이를 중지한다.
    //
    @Override
    public void stop(boolean isAllGraphClear) {
        if(this.device != null && isPrepared()) {
            try {
                if(isAllGraphClear) {
                    // When full clearing is asked, the position goes back to the default before
                    // stopping, so a later prepare does not resume where playback stopped.
                    this.device.seekToDefaultPosition();
                }
                this.device.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //
    // 플레이어를 초기화 상태로 돌린다.
    //
    @Override
    public void release() {
        super.release();

        if(this.device != null) {
            // Stopping before release goes through `stop(true)`, which does nothing unless
            // `isPrepared` still holds.
            this.stop(true);

            try {
                this.device.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //
    // 전체 데이터의 크기/길이를 제공한다.
    //
    @Override
    public long duration() {
        if(this.device != null && isPrepared()) {
            // While the duration is unknown ExoPlayer returns `C.TIME_UNSET`, which is negative,
            // so callers such as `setRealSeekTo` that test for a value above 0 treat it as
            // unknown.
            return this.device.getDuration();
        }
        return 0;
    }

    //
    // 현재 플레이 위치를 제공한다.
    //
    @Override
    public long currentTime() {
        if(this.device != null && isPrepared()) {
            return this.device.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long currentTime_real() {
        return this.currentTime();
    }

    //
    // 현재 플레이 위치를 설정한다.
    //
    @Override
    public boolean seekTo(long time_in_ms) {
        if(!checkPlayType()) return false;
        if(this.device == null || patchDisableControl() || !isPrepared()) return false;

        // The flag is raised before delegating, so a discontinuity arriving during the base seek
        // still clears it.
        this._isExoSeeking = true;
        boolean isOk = super.seekTo(time_in_ms);
        return isOk;
    }

    @Override
    public boolean setRealSeekTo(long arg_time_in_ms) {
        if(!checkPlayType()) return false;
        if(patchDisableControl()) return false;
        if(this.device == null) return false;

        // For example, with a duration of 60000 ms and a gap setting of 3000: a target of 58000
        // leaves 2000 remaining, so it seeks to 57000; a target of 30000 is kept; a target of
        // 61000 leaves -1000, so it stays at 0.
        int gapEndTimeForSeekException_in_ms = PlayerSettings.instance().getMaxValueForSeekTo();
        long durationTime = duration();
        long temp_time_in_ms = 0;

        // Keep the target at least the configured gap before the end; a target past the end goes to the start.
        if(durationTime > 0) {
            long remain_in_ms = durationTime - arg_time_in_ms;
            if(remain_in_ms >= 0) {
                if(remain_in_ms < gapEndTimeForSeekException_in_ms) {
                    temp_time_in_ms = durationTime - gapEndTimeForSeekException_in_ms;
                } else {
                    temp_time_in_ms = arg_time_in_ms;
                }
            }
        } else {
            // With a duration of 0 or an unknown (negative) duration the target is used unchanged.
            temp_time_in_ms = arg_time_in_ms;
        }

        // Logged at error level; the boolean shows whether the requested target was kept
        // unchanged.
        error(">>>>> seekTo: " + arg_time_in_ms + ", lastContinueTime:" + temp_time_in_ms + ", " + (temp_time_in_ms == arg_time_in_ms) + ", duration: " + durationTime);

        this._isExoSeeking = true;
        // ExoPlayer seeks asynchronously; completion arrives later through
        // `onPositionDiscontinuity`.
        this.device.seekTo(temp_time_in_ms);
        return true;
    }

    //
    // 현재 재생 속도를 설정한다.
    //
    @Override
    public boolean setRealPlaybackSpeed(float playbackSpeed) {
        if(patchDisableControl()) return false;
        if(!isPrepared()) return false;

        // speed
        device.setPlaybackSpeed(playbackSpeed);
        return true;
    }

    //
    // 플레이어에 컨텐츠를 연결한다.
    //
    @Override
    public boolean source2(SourceData sourceData) {
        // Nothing here runs unless the base class accepts the source data; only then is
        // `getSourceUri` read.
        if(!super.source2(sourceData)) return false;

        final Uri _sourceUri = getSourceUri();
        log("uri >>> " + _sourceUri.toString());

        DataSource.Factory dataSourceFactory;
        // Scheme matching is case-sensitive. http and https requests carry the header `player:
        // zoneplayer`, file URIs read through `FileDataSource`, and any other scheme gets an HTTP
        // factory without that header.
        if("http".equals(_sourceUri.getScheme()) || "https".equals(_sourceUri.getScheme())) {
            Map<String, String> requestProperties = new HashMap<>();
            requestProperties.put("player", "zoneplayer");
            dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setDefaultRequestProperties(requestProperties);
        } else if("file".equals(_sourceUri.getScheme())) {
            dataSourceFactory = new FileDataSource.Factory();
        } else {
            dataSourceFactory = new DefaultHttpDataSource.Factory();
        }

        MediaSource mediaSource = new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(new MediaItem.Builder().setUri(_sourceUri).build());
        // Setting the media source replaces whatever was loaded before, and `prepare` starts
        // loading it.
        this.device.setMediaSource(mediaSource);
        this.device.prepare();
        return true;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        if(this.device != null) {
            this.device.setVideoSurfaceHolder(holder);
        }
    }

    @Override
    public void clearSurfaceHolder(SurfaceHolder holder) {
        if(this.device != null) {
            this.device.clearVideoSurfaceHolder(holder);
        }
    }

    @Override
    public void setCacheCurrentTime(long time_in_ms) {

    }

    @Override
    public List<TrackData> getAvailableAudioTracks() {
        // A new empty list on every call, never null, so callers can iterate it directly.
        List<TrackData> list = new ArrayList<TrackData>();
        return list;
    }

    @Nullable
    @Override
    public TrackData getSelectedAudioTrack() {
        // Callers must handle null, since no selected track is ever reported.
        return null;
    }

    @Override
    public void selectAudioTrack(TrackData track) {

    }
}
