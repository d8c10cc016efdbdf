// Stand-in for com.vhall.android.exoplayer2.Format of the vhall ExoPlayer fork, which no repository we
// reach serves. Only the fields ExoPlayer2 reads, taken from a com.google.android.exoplayer2.Format (2.19.1).
package com.vhall.android.exoplayer2;

/**
 * A track's format: its id, label and language (each may be null).
 */
public final class Format {

    public final String id;
    public final String label;
    public final String language;

    public Format(com.google.android.exoplayer2.Format format) {
        id = format.id;
        label = format.label;
        language = format.language;
    }
}
