// Stand-in for com.vhall.android.exoplayer2.Timeline of the vhall ExoPlayer fork, which no repository we
// reach serves. It carries the com.google.android.exoplayer2.Timeline (2.19.1) a timeline change reports;
// ExoPlayer2 reads nothing from it.
package com.vhall.android.exoplayer2;

public final class Timeline {

    private final com.google.android.exoplayer2.Timeline timeline;

    Timeline(com.google.android.exoplayer2.Timeline timeline) {
        this.timeline = timeline;
    }
}
