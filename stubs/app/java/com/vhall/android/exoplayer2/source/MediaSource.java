// Stand-in for com.vhall.android.exoplayer2.source.MediaSource of the vhall ExoPlayer fork, which no
// repository we reach serves. The fork's sources are com.google.android.exoplayer2 (2.19.1) media sources,
// so SimpleExoPlayer plays them as they are.
package com.vhall.android.exoplayer2.source;

public interface MediaSource extends com.google.android.exoplayer2.source.MediaSource {
}
