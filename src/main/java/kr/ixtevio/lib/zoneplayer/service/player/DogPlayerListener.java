/*
 * Callbacks a player raises toward its UI. DogPlayer calls the network and restart callbacks on
 * DogPlayerListenerManager directly, and hands state, seek, duration, time, size, speed and event
 * changes to LooperMod. Listeners register through addDogPlayerListener.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;
import kr.ixtevio.lib.zoneplayer.service.state.SeekState;

public interface DogPlayerListener
{
	public void onChangePlayerState(PlayerState playerState);
	public void onChangeSeekState(SeekState seekWebPlayer);
	public void onChangeDuration(long duration, long offset);
	public void onChangeCurrentTime(long currentTime);
	public void onChangeVideoSize(int width, int height);
	public void onChangePlaybackSpeed(float speed);
	public void onRetrySource(PlayerErrorType playerErrorType, int retryCount);
	public void onDogPlayerEvent(DogPlayerEvent dogPlayerEvent);
	public void onAgainWatchingAtFirst();
	public void onDisableAllNetwork();
	public void onPermissionMobileNetwork();
	void onAirplainMode();
}
