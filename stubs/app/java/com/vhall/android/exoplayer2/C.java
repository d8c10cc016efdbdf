// Stand-in for com.vhall.android.exoplayer2.C of the vhall ExoPlayer fork, which no repository we reach
// serves. Only the track types ExoPlayer2 reads, with the values of com.google.android.exoplayer2 2.19.1.
package com.vhall.android.exoplayer2;

public final class C {

    public static final int TRACK_TYPE_AUDIO = com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO;
    public static final int TRACK_TYPE_VIDEO = com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO;

    private C() {
    }
}
