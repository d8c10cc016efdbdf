// Stand-in for com.vhall.android.exoplayer2.ExoPlaybackException of the vhall ExoPlayer fork, which no
// repository we reach serves. It carries the com.google.android.exoplayer2 (2.19.1) playback error and
// gives its type and causes; HTTP causes come back as the fork's HttpDataSource exceptions.
package com.vhall.android.exoplayer2;

import com.google.android.exoplayer2.PlaybackException;
import com.vhall.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = com.google.android.exoplayer2.ExoPlaybackException.TYPE_SOURCE;
    public static final int TYPE_RENDERER = com.google.android.exoplayer2.ExoPlaybackException.TYPE_RENDERER;

    /**
     * TYPE_SOURCE, TYPE_RENDERER, or another type of 2.19.1 (an error that is not an
     * ExoPlaybackException counts as unexpected).
     */
    public final int type;

    private final com.google.android.exoplayer2.ExoPlaybackException exception;

    ExoPlaybackException(PlaybackException error) {
        super(error.getMessage(), error);
        if (error instanceof com.google.android.exoplayer2.ExoPlaybackException) {
            exception = (com.google.android.exoplayer2.ExoPlaybackException) error;
            type = exception.type;
        } else {
            exception = null;
            type = com.google.android.exoplayer2.ExoPlaybackException.TYPE_UNEXPECTED;
        }
    }

    /**
     * Only for TYPE_SOURCE; throws IllegalStateException for other types.
     */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        IOException cause = exception.getSourceException();
        if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) {
            int responseCode = ((com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) cause).responseCode;
            return new HttpDataSource.InvalidResponseCodeException(responseCode, cause);
        }
        if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) {
            return new HttpDataSource.HttpDataSourceException(cause);
        }
        return cause;
    }

    /**
     * Only for TYPE_RENDERER; throws IllegalStateException for other types.
     */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException();
        }
        return exception.getRendererException();
    }
}
