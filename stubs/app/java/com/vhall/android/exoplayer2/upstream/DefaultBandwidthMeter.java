// Stand-in for com.vhall.android.exoplayer2.upstream.DefaultBandwidthMeter of the vhall ExoPlayer fork, which
// no repository we reach serves. Only the no-argument constructor; the meter is a com.google.android.exoplayer2
// (2.19.1) DefaultBandwidthMeter, which needs a Context: DefaultDataSourceFactory gives it.
package com.vhall.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Estimates the bandwidth from the transfers of the data sources it listens to.
 */
public final class DefaultBandwidthMeter {

    private com.google.android.exoplayer2.upstream.DefaultBandwidthMeter meter;

    public DefaultBandwidthMeter() {
    }

    synchronized TransferListener getTransferListener(Context context) {
        if (meter == null) {
            meter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context).build();
        }
        return meter;
    }
}
