package kr.ixtevio.lib.zoneplayer.service.state;

/**
 * Player states reported to the listeners.
 */
public enum PlayerState {
	/**
	 * Listeners get these through LooperMod on its handler's thread.
	 */
	STATE_CREATE, // 생성
	STATE_RESET, // 초기화
	STATE_SET_SOURCE, // 소스 설정
	STATE_PREPARED, // 재생 준비 완료
	STATE_PLAYING, // 재생 중
	STATE_PAUSED, // 일시 정지
	STATE_ENDED, // 재생 완료
	STATE_BUFFERED, // 버퍼링
	STATE_ERROR; // 오류
}
