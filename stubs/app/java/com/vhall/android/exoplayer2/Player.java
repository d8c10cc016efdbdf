// Stand-in for com.vhall.android.exoplayer2.Player of the vhall ExoPlayer fork, which no repository we
// reach serves. Only the playback states and the listener interface that ExoPlayer2 uses; SimpleExoPlayer
// feeds the listener from com.google.android.exoplayer2 2.19.1 events.
package com.vhall.android.exoplayer2;

import com.vhall.android.exoplayer2.source.TrackGroupArray;
import com.vhall.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    int STATE_IDLE = com.google.android.exoplayer2.Player.STATE_IDLE;
    int STATE_BUFFERING = com.google.android.exoplayer2.Player.STATE_BUFFERING;
    int STATE_READY = com.google.android.exoplayer2.Player.STATE_READY;
    int STATE_ENDED = com.google.android.exoplayer2.Player.STATE_ENDED;

    /**
     * Player events, called on the player's application thread.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        /**
         * Called when playWhenReady or the playback state (one of the STATE_ constants) changes.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity(int reason);

        void onPlayerError(ExoPlaybackException error);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        /**
         * Called once the player has taken in a seek, after the seek call has returned.
         */
        void onSeekProcessed();
    }
}
