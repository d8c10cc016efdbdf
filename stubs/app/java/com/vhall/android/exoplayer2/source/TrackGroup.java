// Stand-in for com.vhall.android.exoplayer2.source.TrackGroup of the vhall ExoPlayer fork, which no
// repository we reach serves. Only length and getFormat(int), read from a com.google.android.exoplayer2
// (2.19.1) TrackGroup.
package com.vhall.android.exoplayer2.source;

import com.vhall.android.exoplayer2.Format;

/**
 * Tracks of one kind that carry the same content (for example the bitrates of one video).
 */
public final class TrackGroup {

    public final int length;

    private final com.google.android.exoplayer2.source.TrackGroup trackGroup;

    TrackGroup(com.google.android.exoplayer2.source.TrackGroup trackGroup) {
        this.trackGroup = trackGroup;
        length = trackGroup.length;
    }

    public Format getFormat(int index) {
        return new Format(trackGroup.getFormat(index));
    }
}
