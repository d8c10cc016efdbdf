package kr.ixtevio.lib.zoneplayer.service.handler;

/**
 * Maps a Message.what code back to its HandlerType.
 */
public class HandlerTypeNames {

	/**
	 * Returns null for a code that belongs to no type.
	 */
	public static HandlerType getHandler(int value) {
		// Linear scan over values(). With unique codes the first match is the only one.
		for (HandlerType handlerType : HandlerType.values()) {
			if (handlerType.getValue() == value) {
				return handlerType;
			}
		}
		return null;
	}
}
