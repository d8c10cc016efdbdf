// Stand-in for com.vhall.android.exoplayer2.trackselection.MappingTrackSelector of the vhall ExoPlayer fork,
// which no repository we reach serves. Only getCurrentMappedTrackInfo() and what ExoPlayer2 reads from it,
// handed on to a com.google.android.exoplayer2 (2.19.1) track selector.
package com.vhall.android.exoplayer2.trackselection;

import com.vhall.android.exoplayer2.source.TrackGroupArray;

/**
 * A track selector that maps the tracks of the playing media to the player's renderers.
 */
public abstract class MappingTrackSelector {

    private final com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector;

    MappingTrackSelector(com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** The 2.19.1 selector the player is built with. */
    public final com.google.android.exoplayer2.trackselection.TrackSelector getExoTrackSelector() {
        return trackSelector;
    }

    /**
     * The mapping of the latest selection, or null before the player has selected tracks.
     */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo info =
                trackSelector.getCurrentMappedTrackInfo();
        return info != null ? new MappedTrackInfo(info) : null;
    }

    public static final class MappedTrackInfo {

        private final com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo info;

        MappedTrackInfo(com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo info) {
            this.info = info;
        }

        public int getRendererCount() {
            return info.getRendererCount();
        }

        /** The C.TRACK_TYPE_ of the renderer at that index. */
        public int getRendererType(int rendererIndex) {
            return info.getRendererType(rendererIndex);
        }

        /** The track groups mapped to the renderer at that index. */
        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return new TrackGroupArray(info.getTrackGroups(rendererIndex));
        }
    }
}
