package kr.ixtevio.lib.zoneplayer.service.state;

/**
 * Where playback goes on when the player screen is left.
 */
public enum PlayerDisplayType {
	/**
	 * Leaving the player screen does not keep playback going.
	 */
	NONE, // 없음
	POPUP_PLAYER; // 팝업 플레이어
}
