/*
 * Sends every HandlerType through DogPlayerHandler with the same 500 ms delay and removes FADE_OUT
 * before that delay runs out. It then advances the main looper 500 ms. The listener must receive
 * all the others back as the same HandlerType values, in enum order.
 */
package kr.ixtevio.lib.zoneplayer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.handler.DogPlayerHandler;
import kr.ixtevio.lib.zoneplayer.service.handler.HandlerType;
import kr.ixtevio.lib.zoneplayer.service.handler.HandlerTypeNames;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

/** The player's message types survive the trip through DogPlayerHandler's message codes. */
@RunWith(RobolectricTestRunner.class)
public class HandlerTypeNamesTest {

	@Test
	public void everyTypeComesBackAsItselfAndRemovingOneLeavesTheOthers() {
		final List<HandlerType> received = new ArrayList<>();
		DogPlayerHandler handler = new DogPlayerHandler(new DogPlayerHandler.DogPlayerHandlerListener() {
			@Override
			public void handleMessage(HandlerType handlerType, Message msg, WeakHandler weakHandler) {
				received.add(handlerType);
			}
		});
		// Equal delays keep send order, which is why received can be compared with the order of
		// values().
		for (HandlerType type : HandlerType.values()) {
			handler.sendEmptyMessageDelayed(type, 500);
		}
		// Removing by type drops only FADE_OUT's pending message.
		handler.removeMessages(HandlerType.FADE_OUT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		List<HandlerType> expected = new ArrayList<>(Arrays.asList(HandlerType.values()));
		expected.remove(HandlerType.FADE_OUT);
		assertEquals(expected, received);
		// Code 0 maps to no HandlerType.
		assertNull(HandlerTypeNames.getHandler(0));
	}
}
