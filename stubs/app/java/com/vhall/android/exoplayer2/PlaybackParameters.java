// Stand-in for com.vhall.android.exoplayer2.PlaybackParameters of the vhall ExoPlayer fork, which no
// repository we reach serves. Hands on to com.google.android.exoplayer2.PlaybackParameters (2.19.1).
package com.vhall.android.exoplayer2;

/**
 * Playback speed, at normal pitch.
 */
public final class PlaybackParameters {

    final com.google.android.exoplayer2.PlaybackParameters parameters;

    public PlaybackParameters(float speed) {
        parameters = new com.google.android.exoplayer2.PlaybackParameters(speed);
    }
}
