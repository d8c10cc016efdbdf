package kr.ixtevio.lib.zoneplayer.service.state;

/**
 * Start and end of a seek.
 */
public enum SeekState {
	/**
	 * Both go through LooperMod's handler, so a START_SEEK raised before an ENDED_SEEK also
	 * arrives first.
	 */
	START_SEEK, // 탐색 시작
	ENDED_SEEK; // 탐색 완료
}
