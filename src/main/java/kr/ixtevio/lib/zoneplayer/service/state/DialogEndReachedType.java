package kr.ixtevio.lib.zoneplayer.service.state;

/**
 * Each constant carries an int code read through getValue(); ordinal() is not used as the code.
 */
public enum DialogEndReachedType {
	NONE(0), // 다이얼로그 출력 불필요
	NO_NEXT_SOURCE(1), // 다음 소스 없음
	HAS_NEXT_SOURCE(2); // 다음 소스 있음

	private int value;

	private DialogEndReachedType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

}
