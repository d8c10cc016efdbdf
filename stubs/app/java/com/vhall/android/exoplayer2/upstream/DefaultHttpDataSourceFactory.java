// Stand-in for com.vhall.android.exoplayer2.upstream.DefaultHttpDataSourceFactory of the vhall ExoPlayer
// fork, which no repository we reach serves. Only the user-agent constructor, handed on to the
// com.google.android.exoplayer2 (2.19.1) DefaultHttpDataSource.Factory (default timeouts, no cross-protocol
// redirects).
package com.vhall.android.exoplayer2.upstream;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();

    public DefaultHttpDataSourceFactory(String userAgent) {
        factory.setUserAgent(userAgent);
    }

    @Override
    public com.google.android.exoplayer2.upstream.HttpDataSource createDataSource() {
        return factory.createDataSource();
    }

    @Override
    public com.google.android.exoplayer2.upstream.HttpDataSource.Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
        factory.setDefaultRequestProperties(defaultRequestProperties);
        return this;
    }
}
