// Stand-in for com.vhall.android.exoplayer2.analytics.AnalyticsListener of the vhall ExoPlayer fork, which
// no repository we reach serves. Only the two events ExoPlayer2 listens to; SimpleExoPlayer feeds them from
// com.google.android.exoplayer2 2.19.1 analytics events.
package com.vhall.android.exoplayer2.analytics;

import android.view.Surface;

public interface AnalyticsListener {

    /**
     * When an event happened; it carries the 2.19.1 event time, which ExoPlayer2 does not read.
     */
    final class EventTime {

        private final com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime;

        public EventTime(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime) {
            this.eventTime = eventTime;
        }
    }

    void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
                            float pixelWidthHeightRatio);

    /**
     * surface is null when the first frame went to an output that is not a Surface.
     */
    void onRenderedFirstFrame(EventTime eventTime, Surface surface);
}
