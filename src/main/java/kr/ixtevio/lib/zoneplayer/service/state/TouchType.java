/*
 * Lists touch-gesture kinds, each with a fixed integer code from 0 to 3 that getValue returns.
 */
package kr.ixtevio.lib.zoneplayer.service.state;

public enum TouchType {
	NONE(0), // 없음
	VOLUME(1), // 볼륨
	BRIGHTNESS(2), // 밝기
	SEEK(3); // 탐색

	private int value;

	private TouchType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

}
