// Stand-in for com.vhall.android.exoplayer2.source.ExtractorMediaSource of the vhall ExoPlayer fork, which
// no repository we reach serves. Only Factory(data source factory).createMediaSource(Uri): a progressive
// source of com.google.android.exoplayer2 2.19.1 (ProgressiveMediaSource, default extractors).
package com.vhall.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.WrappingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A media file (MP4, MP3, ...) read whole through a data source and split by the extractors.
 */
public final class ExtractorMediaSource extends WrappingMediaSource implements MediaSource {

    private ExtractorMediaSource(com.google.android.exoplayer2.source.MediaSource mediaSource) {
        super(mediaSource);
    }

    public static final class Factory {

        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }
}
