/*
 * Stand-in for the parts of the platform media player (android.media.MediaPlayer) that Robolectric's
 * ShadowMediaPlayer leaves out, for the start and the tests: the playback speed (PlaybackParams, which
 * the real player keeps natively, so Robolectric returns null) and the picture size a prepared video
 * reports (every described source is a 640x360 video). Everything else, and which sources play, stays
 * with ShadowMediaPlayer (sources described with ShadowMediaPlayer.addMediaInfo).
 * Registered in src/test/resources/robolectric.properties (shadows=).
 */
package stubs;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowHostMediaPlayer extends ShadowMediaPlayer {
	public static final int VIDEO_WIDTH = 640;
	public static final int VIDEO_HEIGHT = 360;

	private PlaybackParams params = new PlaybackParams().setSpeed(1f);
	private MediaPlayer.OnVideoSizeChangedListener sizeListener;

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return params;
	}

	@Implementation
	protected void setPlaybackParams(PlaybackParams params) {
		this.params = params;
	}

	@Implementation
	protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}

	@Implementation
	protected int getVideoWidth() {
		return isPrepared() ? VIDEO_WIDTH : 0;
	}

	@Implementation
	protected int getVideoHeight() {
		return isPrepared() ? VIDEO_HEIGHT : 0;
	}

	/** As a real player does, the picture size is reported once the video is prepared. */
	@Override
	public void invokePreparedListener() {
		super.invokePreparedListener();
		if (sizeListener != null) sizeListener.onVideoSizeChanged(null, VIDEO_WIDTH, VIDEO_HEIGHT);
	}
}
