// Stand-in for com.vhall.android.exoplayer2.SimpleExoPlayer of the vhall ExoPlayer fork, which no repository
// we reach serves. Only the members ExoPlayer2 calls, handed on to a com.google.android.exoplayer2 2.19.1
// ExoPlayer, whose events feed the fork's listener interfaces.
package com.vhall.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoSize;
import com.vhall.android.exoplayer2.analytics.AnalyticsListener;
import com.vhall.android.exoplayer2.source.MediaSource;
import com.vhall.android.exoplayer2.source.TrackGroupArray;
import com.vhall.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fork's player could be called from any thread. 2.19.1 accepts calls only on its application
 * thread (the looper of the thread that built it) and throws elsewhere, so calls from other threads
 * are handed over to that thread, and reads from other threads get the values last read on it.
 */
public class SimpleExoPlayer {

    private final ExoPlayer player;
    private final Handler handler;
    private final int[] rendererTypes;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean playWhenReady;
    private volatile long duration = com.google.android.exoplayer2.C.TIME_UNSET;
    private volatile long currentPosition;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        player = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        handler = new Handler(player.getApplicationLooper());
        rendererTypes = new int[player.getRendererCount()];
        for (int i = 0; i < rendererTypes.length; i++) {
            rendererTypes[i] = player.getRendererType(i);
        }
        player.addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int reason) {
                // The cached values are refreshed only here, in the two other callbacks that call
                // readState and in getter calls made on the player's thread, so during steady
                // playback an off-thread getCurrentPosition keeps returning the last such value
                // instead of advancing.
                readState();
                Object manifest = player.getCurrentManifest();
                for (Player.EventListener listener : listeners) {
                    listener.onTimelineChanged(new Timeline(timeline), manifest, reason);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                readState();
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }

            @Override
            public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition,
                                                com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
                readState();
                for (Player.EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(reason);
                }
                if (reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK) {
                    // 2.19.1 reports a seek inside seekTo(); the fork reported it as processed
                    // afterwards, from the player's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Player.EventListener listener : listeners) {
                                listener.onSeekProcessed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                ExoPlaybackException exception = new ExoPlaybackException(error);
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(exception);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onTracksChanged(Tracks tracks) {
                TrackGroupArray trackGroups = new TrackGroupArray(player.getCurrentTrackGroups());
                TrackSelectionArray trackSelections = new TrackSelectionArray(player.getCurrentTrackSelections());
                for (Player.EventListener listener : listeners) {
                    listener.onTracksChanged(trackGroups, trackSelections);
                }
            }
        });
    }

    private boolean isPlayerThread() {
        return Looper.myLooper() == player.getApplicationLooper();
    }

    private void runOnPlayerThread(Runnable runnable) {
        if (isPlayerThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /** Only on the player's thread. */
    private void readState() {
        playWhenReady = player.getPlayWhenReady();
        duration = player.getDuration();
        currentPosition = player.getCurrentPosition();
    }

    public void addListener(Player.EventListener listener) {
        // Listeners are added at once from any thread, but every callback to them runs on the
        // player's thread.
        listeners.addIfAbsent(listener);
    }

    public void addAnalyticsListener(final AnalyticsListener listener) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // Only the video size and first-frame events are passed on. When
                // addAnalyticsListener is called off-thread, this registration waits for the
                // posted call, and events before then do not reach the listener.
                player.addAnalyticsListener(new com.google.android.exoplayer2.analytics.AnalyticsListener() {
                    @Override
                    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
                        listener.onVideoSizeChanged(new AnalyticsListener.EventTime(eventTime), videoSize.width,
                                videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
                    }

                    @Override
                    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                        listener.onRenderedFirstFrame(new AnalyticsListener.EventTime(eventTime),
                                output instanceof Surface ? (Surface) output : null);
                    }
                });
            }
        });
    }

    /** The C.TRACK_TYPE_ of the renderer at that index. */
    public int getRendererType(int index) {
        return rendererTypes[index];
    }

    /**
     * The media source replaces what was playing; resetPosition starts it at its default position.
     * (The fork's resetState dropped the old playlist and timeline, which setting a new source does.)
     */
    public void prepare(final MediaSource mediaSource, final boolean resetPosition, boolean resetState) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setMediaSource(mediaSource, resetPosition);
                player.prepare();
            }
        });
    }

    public boolean getPlayWhenReady() {
        if (isPlayerThread()) {
            playWhenReady = player.getPlayWhenReady();
        }
        return playWhenReady;
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        // The cached flag changes at once, so an off-thread getPlayWhenReady right after this call
        // already returns the new value, while the player itself changes only when the posted call
        // runs.
        this.playWhenReady = playWhenReady;
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(playWhenReady);
            }
        });
    }

    /** Milliseconds, or C.TIME_UNSET while unknown. */
    public long getDuration() {
        if (isPlayerThread()) {
            duration = player.getDuration();
        }
        return duration;
    }

    /** Milliseconds. */
    public long getCurrentPosition() {
        if (isPlayerThread()) {
            currentPosition = player.getCurrentPosition();
        }
        return currentPosition;
    }

    public void seekTo(final long positionMs) {
        // In the same way, off-thread reads return the target position before the posted seek has
        // run.
        currentPosition = positionMs;
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.seekTo(positionMs);
            }
        });
    }

    public void setPlaybackParameters(final PlaybackParameters playbackParameters) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setPlaybackParameters(playbackParameters.parameters);
            }
        });
    }

    /**
     * Stops loading and playing; with reset the source and position are dropped as well, so the
     * player needs a new prepare.
     */
    public void stop(final boolean reset) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.stop();
                if (reset) {
                    player.clearMediaItems();
                }
            }
        });
    }

    public void release() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.release();
            }
        });
    }

    public void setVideoSurfaceHolder(final SurfaceHolder surfaceHolder) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setVideoSurfaceHolder(surfaceHolder);
            }
        });
    }

    public void clearVideoSurfaceHolder(final SurfaceHolder surfaceHolder) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.clearVideoSurfaceHolder(surfaceHolder);
            }
        });
    }
}
