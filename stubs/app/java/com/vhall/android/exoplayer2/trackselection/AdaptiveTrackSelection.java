// Stand-in for com.vhall.android.exoplayer2.trackselection.AdaptiveTrackSelection of the vhall ExoPlayer
// fork, which no repository we reach serves. Only its Factory, handed on to the com.google.android.exoplayer2
// (2.19.1) AdaptiveTrackSelection.Factory with default settings.
package com.vhall.android.exoplayer2.trackselection;

/**
 * Picks, within a group of video tracks, the one the measured bandwidth allows.
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        final com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory factory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();

        public Factory() {
        }
    }
}
