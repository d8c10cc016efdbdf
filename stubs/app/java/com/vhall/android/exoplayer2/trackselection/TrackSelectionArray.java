// Stand-in for com.vhall.android.exoplayer2.trackselection.TrackSelectionArray of the vhall ExoPlayer fork,
// which no repository we reach serves. It carries the com.google.android.exoplayer2 (2.19.1) selections a
// tracks change reports; ExoPlayer2 reads nothing from it.
package com.vhall.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private final com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections;

    public TrackSelectionArray(com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        this.trackSelections = trackSelections;
    }
}
