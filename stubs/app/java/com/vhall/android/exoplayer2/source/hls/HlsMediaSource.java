// Stand-in for com.vhall.android.exoplayer2.source.hls.HlsMediaSource of the vhall ExoPlayer fork, which no
// repository we reach serves. Only Factory(HTTP data source factory).createMediaSource(Uri): an HLS source of
// com.google.android.exoplayer2 2.19.1 (exoplayer-hls).
package com.vhall.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.WrappingMediaSource;
import com.vhall.android.exoplayer2.source.MediaSource;
import com.vhall.android.exoplayer2.upstream.HttpDataSource;

/**
 * An HLS stream (.m3u8 playlist and its segments) loaded over HTTP.
 */
public final class HlsMediaSource extends WrappingMediaSource implements MediaSource {

    private HlsMediaSource(com.google.android.exoplayer2.source.MediaSource mediaSource) {
        super(mediaSource);
    }

    public static final class Factory {

        private final com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory factory;

        public Factory(HttpDataSource.Factory dataSourceFactory) {
            factory = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory);
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }
}
