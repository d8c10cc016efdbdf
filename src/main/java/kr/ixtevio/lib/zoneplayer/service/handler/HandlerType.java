package kr.ixtevio.lib.zoneplayer.service.handler;

/**
 * Message types of DogPlayerHandler. getValue() is the Message.what code; each type has its own
 * code, so removeMessages clears only that type.
 */
public enum HandlerType {
	/**
	 * Codes must stay unique: HandlerTypeNames returns the first type whose code matches.
	 */
	PREPARED_ERROR(1), // 재생 준비 오류
	SURFACE_SIZE(2), // 화면 크기 변경
	FADE_OUT(3), // 컨트롤 숨김
	FADE_OUT_INFO(4), // 안내 문구 숨김
	REPEAT_MODE(5), // 구간 반복 확인
	INIT_LIST(6), // 북마크/목차 목록 초기화
	SCHEDULE_SUBTITLE(7), // 자막 갱신
	CHANGE_VIDEO_QUALITY(8), // 화질 변경
	SHOW_OVERLAY(9), // 팝업 컨트롤 표시
	HIDE_OVERLAY(10), // 팝업 컨트롤 숨김
	CHECK_OVERLAY(11); // 팝업 컨트롤 자동 숨김 확인

	private int value;

	private HandlerType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

}
