// Stand-in for com.vhall.android.exoplayer2.upstream.HttpDataSource of the vhall ExoPlayer fork, which no
// repository we reach serves. Only its Factory type (a com.google.android.exoplayer2 2.19.1 HTTP data source
// factory) and the two exceptions ExoPlayer2 tells apart; ExoPlaybackException gives them for the 2.19.1 ones.
package com.vhall.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource {

    interface Factory extends com.google.android.exoplayer2.upstream.HttpDataSource.Factory {
    }

    /**
     * An HTTP request failed (connection, reading, or the response).
     */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * The server answered with a status code outside 2xx.
     */
    final class InvalidResponseCodeException extends HttpDataSourceException {

        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, IOException cause) {
            super(cause);
            this.responseCode = responseCode;
        }
    }
}
