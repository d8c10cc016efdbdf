// Stand-in for com.vhall.android.exoplayer2.source.TrackGroupArray of the vhall ExoPlayer fork, which no
// repository we reach serves. Only length and get(int), read from a com.google.android.exoplayer2 (2.19.1)
// TrackGroupArray, which the track selector's overrides hand back.
package com.vhall.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;

    private final com.google.android.exoplayer2.source.TrackGroupArray trackGroups;

    public TrackGroupArray(com.google.android.exoplayer2.source.TrackGroupArray trackGroups) {
        this.trackGroups = trackGroups;
        length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return new TrackGroup(trackGroups.get(index));
    }

    /** The 2.19.1 array this one reads. */
    public com.google.android.exoplayer2.source.TrackGroupArray getExoTrackGroupArray() {
        return trackGroups;
    }
}
