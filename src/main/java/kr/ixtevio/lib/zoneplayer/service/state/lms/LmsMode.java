package kr.ixtevio.lib.zoneplayer.service.state.lms;

/**
 * Report modes; getValue() is the mode sent to the LMS server and stored with queued reports.
 */
public enum LmsMode {
	START("START"), // 학습 시작
	PLAY("PLAY"), // 학습 중
	END("END"), // 재생 완료
	/**
	 * getValue() cannot tell CLOSE from END. Compare the constants to keep them apart.
	 */
	CLOSE("END"); // 플레이어 닫기: 서버에는 종료(END)로 보고한다.

	private String value;

	private LmsMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

}
