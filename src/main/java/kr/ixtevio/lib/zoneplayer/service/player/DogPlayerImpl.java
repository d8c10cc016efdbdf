/*
 * Playback contract shared by the player classes: source loading, transport control, seeking,
 * speed, timing queries and surface attachment. DogPlayer supplies source2, seekTo, release,
 * getPlaybackSpeed and isEnableSpeed itself, routing seekTo and speed through its mods, and leaves
 * the rest to concrete subclasses.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import android.view.SurfaceHolder;

import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerType;

public interface DogPlayerImpl
{
	public boolean source2(SourceData sourceData);
	public void play();
	public boolean setRealSeekTo(long millisecond);
	public boolean setRealPlaybackSpeed(float rate);
	public boolean seekTo(long millisecond);
	public void pause();
	public void stop(boolean isPrepared);
	public void release();
	public long duration();
	public long currentTime();
	public long currentTime_real();
	public boolean isPlaying();
	public float getPlaybackSpeed();
	public void setSurfaceHolder(SurfaceHolder surfaceHolder);
	public PlayerType getPlayerType();
	public void clearSurfaceHolder(SurfaceHolder surfaceHolder);
	public boolean isEnableSpeed();

    public void setCacheCurrentTime(long cacheCurrentTime);
}
