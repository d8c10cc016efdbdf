// Stand-in for com.vhall.android.exoplayer2.ExoPlayerFactory of the vhall ExoPlayer fork, which no
// repository we reach serves. Only newSimpleInstance(Context, track selector), which ExoPlayer2 calls.
package com.vhall.android.exoplayer2;

import android.content.Context;

import com.vhall.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * A player with the default renderers and load control and the given track selector, bound to
     * the calling thread's looper (or the main looper).
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector.getExoTrackSelector());
    }
}
