// Stand-in for com.vhall.android.exoplayer2.util.Util of the vhall ExoPlayer fork, which no repository we
// reach serves. Only getUserAgent, handed on to com.google.android.exoplayer2.util.Util (2.19.1).
package com.vhall.android.exoplayer2.util;

import android.content.Context;

public final class Util {

    private Util() {
    }

    /**
     * "applicationName/versionName (Linux;Android release) ExoPlayerLib/version".
     */
    public static String getUserAgent(Context context, String applicationName) {
        return com.google.android.exoplayer2.util.Util.getUserAgent(context, applicationName);
    }
}
