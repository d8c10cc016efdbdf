// Stand-in for com.vhall.android.exoplayer2.trackselection.DefaultTrackSelector of the vhall ExoPlayer fork,
// which no repository we reach serves. Only the members ExoPlayer2 calls (construction, parameters with a
// selection override), handed on to the com.google.android.exoplayer2 (2.19.1) DefaultTrackSelector.
package com.vhall.android.exoplayer2.trackselection;

import com.vhall.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;

    /**
     * Like the fork's constructor it needs no Context, so the parameters are the defaults without
     * the display's viewport.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
                com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT,
                adaptiveTrackSelectionFactory.factory));
    }

    private DefaultTrackSelector(com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector) {
        super(trackSelector);
        this.trackSelector = trackSelector;
    }

    /** A builder that starts from the current parameters. */
    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(trackSelector.buildUponParameters());
    }

    /** Applies the built parameters; the player selects its tracks again. */
    public void setParameters(ParametersBuilder parametersBuilder) {
        trackSelector.setParameters(parametersBuilder.builder);
    }

    public static final class ParametersBuilder {

        private final com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.Builder builder;

        private ParametersBuilder(com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.Builder builder) {
            this.builder = builder;
        }

        /**
         * For the renderer at rendererIndex, while it has exactly these track groups, plays the
         * tracks the override names instead of choosing.
         */
        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            builder.setSelectionOverride(rendererIndex, groups.getExoTrackGroupArray(), override.override);
            return this;
        }
    }

    /**
     * Tracks (format indices) of one group (index in the renderer's track groups).
     */
    public static final class SelectionOverride {

        private final com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride override;

        public SelectionOverride(int groupIndex, int... tracks) {
            override = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride(groupIndex, tracks);
        }
    }
}
