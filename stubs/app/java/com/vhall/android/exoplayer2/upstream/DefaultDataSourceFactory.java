// Stand-in for com.vhall.android.exoplayer2.upstream.DefaultDataSourceFactory of the vhall ExoPlayer fork,
// which no repository we reach serves. Only the two constructors ExoPlayer2 calls, handed on to the
// com.google.android.exoplayer2 (2.19.1) DefaultDataSource.Factory with an HTTP factory for the user agent.
package com.vhall.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Data sources that read file://, asset://, content:// and other local URIs directly and http(s)://
 * over HTTP with the given user agent.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DefaultDataSource.Factory factory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        factory = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
    }

    /**
     * The bandwidth meter listens to every transfer of the sources made.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this(context, userAgent);
        factory.setTransferListener(bandwidthMeter.getTransferListener(context));
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
