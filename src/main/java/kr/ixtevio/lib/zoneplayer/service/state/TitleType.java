/*
 * Enumerates title kinds, currently one, each with a fixed integer code.
 */
package kr.ixtevio.lib.zoneplayer.service.state;

public enum TitleType {
	NORMAL(1); //일반 타이틀

	private int value;

	private TitleType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

}
